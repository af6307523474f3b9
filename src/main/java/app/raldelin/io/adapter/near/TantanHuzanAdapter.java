/*
 * Binds each NearPerson to one item_tatan_huzan row with name, gender icon, distance and avatar.
 * It also shows an isfriend marker driven by the item's status.
 */
package app.raldelin.io.adapter.near;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.CommonUtil;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TantanHuzanAdapter extends BaseQuickAdapter<NearPerson, BaseViewHolder> {

    public TantanHuzanAdapter(@Nullable List<NearPerson> data) {
        super(R.layout.item_tatan_huzan, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearPerson item) {
        // A null entry returns early, so the recycled row keeps its previous contents.
        if (item == null) return;
        helper.setText(R.id.tvName , item.getNickname() == null ? "" : item.getNickname() );
        // The isfriend marker is visible only when status is exactly "1"; null or any other status
        // hides it.
        helper.setGone(R.id.isfriend , "1".equals(item.getStatus()) );
        // An empty or null gender hides the icon and leaves its old image in place. Otherwise the
        // icon is shown, with sex_man for "1" and sex_woman for every other value.
        if(TextUtils.isEmpty(item.getGender())){
            helper.setGone(R.id.gender , false );
        }else{
            helper.setGone(R.id.gender , true );
            if("1".equals(item.getGender())){
                helper.setImageResource(R.id.gender , R.drawable.sex_man);
            }else{
                helper.setImageResource(R.id.gender , R.drawable.sex_woman);
            }
        }
        // A null distance gives empty text instead of calling the formatter.
        helper.setText(R.id.tvDistance , item.getDistance() == null ? "" : CommonUtil.conversionDis(item.getDistance()) );
        // The avatar falls back to default_user.
        ImgLoadUtils.loadDefaleId(mContext,helper.getView(R.id.img),item.getHeadsmall(),R.mipmap.default_user);
    }

}
