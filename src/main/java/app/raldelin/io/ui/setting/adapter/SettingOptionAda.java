/*
 * Multi-type settings list. Type 0 rows use item_option, and type 5 uses item_setting_logout,
 * which is inflated without any binding. For normal rows the value comes from a string resource id
 * when that id is nonzero, and otherwise from a plain string.
 */
package app.raldelin.io.ui.setting.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.setting.SettingOption;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 设置列表: 普通行 (名称、新提示红点、值、箭头), 类型 5 为退出登录按钮
 */
public class SettingOptionAda extends BaseMultiItemQuickAdapter<SettingOption, BaseViewHolder> {

    public SettingOptionAda(@Nullable List<SettingOption> data) {
        super(data);
        addItemType(0, R.layout.item_option);
        addItemType(5, R.layout.item_setting_logout);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingOption item) {
        // The logout layout has no views that this adapter fills.
        if (item.getItemType() == 5) {
            return;
        }
        helper.setText(R.id.tv_name, item.getName());
        helper.setGone(R.id.v_tip, item.isShowTip());
        // The resource id wins, so valueStr is ignored when both are set. A null or empty valueStr
        // gives an empty text, so a reused row loses its stale value.
        if (item.getValue() != 0) {
            helper.setText(R.id.tv_value, item.getValue());
        } else {
            helper.setText(R.id.tv_value, TextUtils.isEmpty(item.getValueStr()) ? "" : item.getValueStr());
        }
    }
}
