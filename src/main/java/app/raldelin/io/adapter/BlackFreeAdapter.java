/*
 * Binds one row of a blocked or do-not-disturb list. Type 1 looks the id up in UserTable and any
 * other type looks it up in RoomTable; the row shows the found name with a matching default
 * avatar. Taps on item_black_free_btn go through BaseQuickAdapter's child-click listener, so the
 * owning screen handles removal.
 */
package app.raldelin.io.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.module.BlackFreeListMoudle;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 黑名单/免打扰列表的一行: 头像、名字 (本地的用户或群), 右边"移除"
 */
public class BlackFreeAdapter extends BaseQuickAdapter<BlackFreeListMoudle.ListData, BaseViewHolder> {

    public BlackFreeAdapter(@Nullable List<BlackFreeListMoudle.ListData> data) {
        super(R.layout.item_black_free, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlackFreeListMoudle.ListData item) {
        // The raw id is shown when no local record is found.
        String name = item.id;
        String head = null;
        // type 1 为单聊 (用户), 其余为群
        if (item.type == 1) {
            // A new table object and query are made for every row as it is bound.
            Login user = new UserTable(AbsTable.DBType.Readable).query(item.id);
            if (user != null) {
                // A non-empty remark wins over the nickname.
                name = TextUtils.isEmpty(user.remark) ? user.nickname : user.remark;
                head = user.headsmall;
            }
        } else {
            Room room = new RoomTable(AbsTable.DBType.Readable).query(item.id);
            if (room != null) {
                // Groups get no head URL, so default_room_img always shows for them.
                name = room.groupName;
            }
        }
        helper.setText(R.id.item_black_free_name, name);
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.item_black_free_head), head,
                item.type == 1 ? R.drawable.contact_default_header : R.drawable.default_room_img);
        helper.addOnClickListener(R.id.item_black_free_btn);
    }
}
