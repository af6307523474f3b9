/*
 * Binds SettingOption entries to rows, each showing the option's name and drawable. Replacing the
 * whole list goes through setNewData, which only hands the list to the base adapter.
 */
package app.raldelin.io.ui.main.fragment.adapter;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.setting.SettingOption;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<SettingOption, BaseViewHolder> {

    public MineAdapter(@Nullable List<SettingOption> data) {
        super(R.layout.mine_theme_iewm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingOption item) {
        helper.setText(R.id.info,item.getName());
        helper.setImageDrawable(R.id.icon,item.getImage());
    }

    @Override
    public void setNewData(@Nullable List<SettingOption> data) {
        super.setNewData(data);
    }
}
