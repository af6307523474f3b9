/*
 * Binds each Animation to a vertical row with a header, a description, a GIF cover and a download
 * ProgressButton whose state shows whether the animation is already stored locally. The button's
 * state listener is held in a field set through setButtonStateListener and attached on every bind.
 * Clicks on the button are forwarded through the adapter's child click mechanism. Storage is
 * checked on each bind by querying a readable AnimationTable by id.
 */
package app.raldelin.io.ui.mine.adpters;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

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

public class AnimationVerticalAdapter extends BaseQuickAdapter<Animation, BaseViewHolder> {
    /**
     * Read during convert, so it must be set before rows are bound; rows bound earlier keep
     * whatever value, possibly null, was present then.
     */
    private ProgressButton.OnStateListener stateListener;

    public AnimationVerticalAdapter(int layoutResId, @Nullable List<Animation> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Animation item) {
        final TextView textViewHeader = (TextView) helper.getView(R.id.animation_header);
        final TextView textViewContent = (TextView) helper.getView(R.id.animation_content);

        final ProgressButton progressButton = (ProgressButton) helper.getView(R.id.animation_download);
        final ImageView animation_avater = (ImageView) helper.getView(R.id.animation_avater);

        // Each bind resets the button's tag to 0, so a recycled view does not keep the tag from
        // its previous row.
        progressButton.setTag(Integer.parseInt("0"));
        progressButton.setOnStateListener(stateListener);

        // Registers the download button so its clicks reach the adapter's child click listener
        // together with this row's position.
        helper.addOnClickListener(R.id.animation_download);

        // Outside Chinese locales, the header and the description each fall back on their own to
        // the Chinese field when the English one is empty.
        if (ResearchCommon.isZh(mContext)) {
            textViewHeader.setText(item.getGif_name());
            textViewContent.setText(item.getGif_desc());
        } else {
            if (!TextUtils.isEmpty(item.getGif_english_name())) {// 取英文名字
                textViewHeader.setText(item.getGif_english_name());
            } else {
                textViewHeader.setText(item.getGif_name());
            }

            if (!TextUtils.isEmpty(item.getGif_english_desc())) {// 取英文描述
                textViewContent.setText(item.getGif_english_desc());
            } else {
                textViewContent.setText(item.getGif_desc());
            }
        }

        ImgLoadUtils.loadGifId(mContext, animation_avater, item.getGif_cover(), R.drawable.theme_bubble_item_motive_bubble_default);

        // Not stored: clickable, black "download" text and the initial state. Stored: not
        // clickable, the finished state and white "downloaded" text. Both branches set
        // clickability, text, color and state, so a recycled row is fully reset.
        if (!isFolderExists(item.getId())) {
            progressButton.setClickable(true);
            progressButton.setText(mContext.getResources().getString(R.string.download));
            progressButton.setTextColor(Color.BLACK);
            progressButton.initState();
        } else {
            progressButton.setClickable(false);
            progressButton.iniStateFinish();
            progressButton.setText(mContext.getResources().getString(R.string.downloaded));
            progressButton.setTextColor(Color.WHITE);

        }
    }

    /**
     * True for any non-null query result for the id.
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

    public void setButtonStateListener(ProgressButton.OnStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
