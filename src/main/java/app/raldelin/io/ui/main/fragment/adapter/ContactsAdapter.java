/*
 * Binds a list of Login contacts to contact rows and reports row taps to an optional
 * ClickListener. For each row it picks the avatar, shows or hides a new-friend tip, and shows a
 * display name coloured from the current theme. Register the listener with setClickListener; it
 * can be set or replaced at any time because it is read only when a row is tapped.
 */
package app.raldelin.io.ui.main.fragment.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ContactsAdapter extends BaseQuickAdapter<Login, BaseViewHolder> {
    /**
     * May stay null, in which case taps on rows are ignored.
     */
    private ClickListener clickListener;
    private ThemeResourceHelper themeHelper = ThemeResourceHelper.getInstance(mContext);

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ContactsAdapter(@Nullable List<Login> data) {
        super(R.layout.contact_item_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Login item) {
        ImageView imageView = helper.getView(R.id.img_head);
        // A drawable already attached to the item wins over loading the headsmall image, which
        // falls back to the default_user placeholder.
        if (item.getDefDrawable() != null) {
            imageView.setImageDrawable(item.getDefDrawable());
        } else {
            ImgLoadUtils.loadDefaleId(mContext, imageView, item.headsmall, R.mipmap.default_user);
        }
        // The tip is visible only when newFriends is exactly 1; any other value hides it.
        helper.setVisible(R.id.img_tip, item.newFriends == 1);

        // The remark is preferred, and an empty or null remark falls back to the nickname.
        String nickname = item.getRemark();
        if (TextUtils.isEmpty(nickname)) {
            nickname = item.getNickname();
        }
        // The helper is fetched again with the adapter's context on each bind, before its theme
        // colour is read.
        themeHelper = ThemeResourceHelper.getInstance(mContext);
        helper.setText(R.id.text_name, nickname);
        helper.setTextColor(R.id.text_name,
                themeHelper.getColorByAttr(R.attr.theme_text_color, mContext.getResources().getColor(R.color.theme_text_color)));
        // The listener is set on every bind and captures this row's item, so a recycled row
        // reports the Login it currently shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            }
        });

    }

    public interface ClickListener {
        void onClick(Login login);
    }
}
