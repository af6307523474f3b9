/*
 * Binds PrivateOption rows into item_option, where each row shows either a switch or an arrow, and
 * reports switch flips to the listener given at construction. A flip also writes the new state
 * back into the item, so a row that is rebound after scrolling shows what the user set rather than
 * the value it started with.
 */
package app.raldelin.io.ui.setting.adapter;

import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.setting.PrivateOption;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 隐私/通知设置: 带开关的行, 或带右侧文字和箭头的行
 */
public class PrivateOptionAda extends BaseQuickAdapter<PrivateOption, BaseViewHolder> {

    /**
     * 开关被用户拨动
     */
    public interface OnItemChildCheckedChanged {
        /**
         * pos is an index into the data list, not the adapter position, because header rows are
         * already subtracted.
         */
        void onCheckedChanged(int pos, boolean nowState);
    }

    /**
     * May be null; switch flips then only update the item.
     */
    private OnItemChildCheckedChanged listener;

    public PrivateOptionAda(@Nullable List<PrivateOption> data, OnItemChildCheckedChanged listener) {
        super(R.layout.item_option, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PrivateOption item) {
        helper.setText(R.id.tv_name, item.getName());
        // The value is a string resource id and 0 means no text; the empty string is set so that a
        // reused row drops its old value.
        helper.setText(R.id.tv_value, item.getValue() == 0 ? "" : mContext.getString(item.getValue()));
        // setGone's flag means visible here, so exactly one of the two shows: switch rows hide the
        // arrow, and all other rows hide the switch.
        helper.setGone(R.id.img_arrow, !item.isHasSwitch());
        helper.setGone(R.id.sw, item.isHasSwitch());
        CompoundButton sw = helper.getView(R.id.sw);
        // 先去掉监听再设置状态, 复用的行不会误报
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(item.isState());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated first, so the listener already finds the new state on the
                // item.
                item.setState(isChecked);
                if (listener != null) {
                    // Example: with one header view, the third data row has adapter position 3 and
                    // is reported as 2. The position is read when the flip happens, not captured
                    // at bind time, so it stays correct after rows move.
                    listener.onCheckedChanged(helper.getAdapterPosition() - getHeaderLayoutCount(), isChecked);
                }
            }
        });
    }
}
