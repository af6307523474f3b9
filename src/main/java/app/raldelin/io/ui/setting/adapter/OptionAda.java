/*
 * Binds each OptionBean to one item_option row, writing its name and value texts and toggling the
 * arrow; the list passed in becomes the adapter's data.
 */
package app.raldelin.io.ui.setting.adapter;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.setting.OptionBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 设置页的一行: 名称、右侧的值、箭头
 */
public class OptionAda extends BaseQuickAdapter<OptionBean, BaseViewHolder> {

    public OptionAda(@Nullable List<OptionBean> data) {
        super(R.layout.item_option, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OptionBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_value, item.getValue());
        // In this BRVAH version the flag of setGone means visible: true shows the arrow, and false
        // removes it from layout (GONE, not INVISIBLE).
        helper.setGone(R.id.img_arrow, item.isShowArrow());
    }
}
