/*
 * Binds each Animation to a horizontal row: it loads the GIF cover, picks a display name by
 * locale, and styles the ProgressButton by whether the animation is already stored locally. The
 * stored check, isFolderExists, opens a readable AnimationTable and queries it by id on every
 * bind, so each row it renders costs one database lookup.
 */
package app.raldelin.io.ui.mine.adpters;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.animation.ProgressButton;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AnimationHorizontalAdapter extends BaseQuickAdapter<Animation, BaseViewHolder> {

    public AnimationHorizontalAdapter(int layoutResId, @Nullable List<Animation> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Animation item) {
        ImageView horizontalImageView = (ImageView) helper.getView(R.id.horizontal_img);
        ImgLoadUtils.loadGifId(mContext, horizontalImageView, item.getGif_cover(), R.drawable.theme_bubble_item_motive_bubble_default);

        ProgressButton horizontalbutton = (ProgressButton) helper.getView(R.id.horizontal_icon);

        // A stored animation gets the success background and cannot be clicked; otherwise only the
        // plain status background is applied.
        if (!isFolderExists(item.getId())) {
            horizontalbutton.setBackgroundResource(R.drawable.animation_status);
        } else {
            horizontalbutton.setClickable(false);
            horizontalbutton.setBackgroundResource(R.drawable.animation_status_suc);
        }
        // Chinese locales show gif_name; other locales show the English name when it is non-empty
        // and fall back to gif_name when it is not.
        if (ResearchCommon.isZh(mContext)) {
            helper.setText(R.id.horizontal_text, item.getGif_name());
        } else {
            if (!TextUtils.isEmpty(item.getGif_english_name())) {// 取英文名字
                helper.setText(R.id.horizontal_text, item.getGif_english_name());
            } else {
                helper.setText(R.id.horizontal_text, item.getGif_name());
            }
        }
    }

    /**
     * Returns true when the query yields any non-null object for the id, and false when it yields
     * null.
     */
    boolean isFolderExists(String id) {
        AnimationTable animationDB = new AnimationTable(AbsTable.DBType.Readable);
        Object animation = animationDB.query(id);
        if (animation == null) {
            return false;
        } else {
            return true;
        }
    }
}
