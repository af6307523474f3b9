/*
 * Shows each BubbleAndThemeOption as a background image, a name and a selection marker, and
 * separately keeps a selectedPosition index with a getter and setter. The marker's visibility
 * comes from each item's own isSelected flag, not from selectedPosition, so callers that change
 * the selection must update the items' flags and refresh the rows.
 */
package app.raldelin.io.ui.mine.adpters;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ui.mine.beans.BubbleAndThemeOption;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BottomOptionAdapter extends BaseQuickAdapter<BubbleAndThemeOption, BaseViewHolder> {
    /**
     * 选中位置
     */
    private int selectedPosition = 0;

    public BottomOptionAdapter(int layoutResId, @Nullable List<BubbleAndThemeOption> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BubbleAndThemeOption item) {
        ImageView imageView = helper.getView(R.id.image_option_background);
        ImgLoadUtils.load(mContext, imageView, item.getBackgroundResId());
        helper.setText(R.id.text_option_name, item.getOptionName());
        helper.setVisible(R.id.img_select, item.isSelected());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; it triggers no rebinding.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
