/*
 * Binds Room entries to a group list row. The name is shown with the member count, and the
 * creator's avatar is found by matching member uids against the room's getUid(). Up to five member
 * avatars are stacked in a PileLayout. The name's text size follows the global font-size setting,
 * which is read from BMapApiApp on every bind.
 */
package app.raldelin.io.adapter;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.image.ImgLoadUtils;
import com.app.base.widget.PileLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<Room, BaseViewHolder> {

    public GroupListAdapter(int layoutResId, @Nullable List<Room> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Room group) {
        int fontSizeProgress = getFontSize();
        TextView textView = helper.getView(R.id.text_group_name);
        // Settings 0 to 3 map to 14, 16, 18 and 20 sp. Any other value leaves whatever size the
        // recycled view already had.
        switch (fontSizeProgress) {
            case 0:
                textView.setTextSize(14f);
                break;
            case 1:
                textView.setTextSize(16f);
                break;
            case 2:
                textView.setTextSize(18f);
                break;
            case 3:
                textView.setTextSize(20f);
                break;
            default:
                break;
        }

        String creator = group.getUid();
        List<Login> rooms = group.getmUserList();
        int groupCount = 0;
        if (rooms != null) {
            helper.setText(R.id.text_group_name,  group.getGroupName() +
                    "(" + rooms.size() + ")");
            String headUrl = null;
            // headUrl stays null when no member's uid matches the creator, and that null is passed
            // to the loader with the default header as placeholder.
            for (Login user : rooms) {
                if (user.getUid().equals(creator)) {
                    headUrl = user.getHeadsmall();
                    break;
                }
            }
            ImgLoadUtils.loadCircle(mContext, (ImageView) helper.getView(R.id.image_creator), headUrl,
                    R.drawable.contact_default_header);
            PileLayout pileLayout = (PileLayout) helper.getView(R.id.pile_layout);
            // Clearing is needed because rows are recycled, and the pile would otherwise keep the
            // previous group's avatars.
            pileLayout.removeAllViews();
            // Caps the pile at five, taking the first members in list order. Three members give
            // three avatars, and eight members give five.
            if (rooms.size() < 5) {
                groupCount = rooms.size();
            } else {
                groupCount = 5;
            }
            pileLayout.removeAllViews();
            for (int i = 0; i < groupCount; i++) {
                ImageView imageView =(ImageView) LayoutInflater.from(mContext).inflate(R.layout
                        .combine_item_image, pileLayout, false);
                ImgLoadUtils.loadCircleWidthBorder(mContext, imageView, rooms.get(i)
                        .getHeadsmall(), 2, -1,
                        R.drawable.contact_default_header);
                pileLayout.addView(imageView);
            }
        } else {
            // With no member list the count shows 0, and the creator image and the pile are left
            // as they were.
            helper.setText(R.id.text_group_name, group.getGroupName() + "(" + 0 + ")");
        }
    }

    public int getFontSize() {
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }
}
