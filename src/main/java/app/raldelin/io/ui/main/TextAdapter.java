/*
 * Binds each ItemOption to a bsv_list_item row showing icon, name and amount. The amount is masked
 * with asterisks when the stored hide flag is set. When it is not masked, the app language picks
 * the currency.
 */
package app.raldelin.io.ui.main;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.main.fragment.ItemOption;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TextAdapter extends BaseQuickAdapter<ItemOption, BaseViewHolder> {

    public TextAdapter(@Nullable List<ItemOption> data) {
        super(R.layout.bsv_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemOption item) {
        helper.setImageResource(R.id.found_money_bsv1,item.getImage_path());
        boolean isVisible = UserCountMsg.getIns().getIsHindBsv();
        helper.setText(R.id.text, item.getName());
        // A language string containing "zh", such as "zh_CN", shows the CNY value with "¥ "; every
        // other language shows the USD value with "$ ".
        if (BMapApiApp.getInstance().getLocalLanguage().contains("zh")) {
            helper.setText(R.id.bsv_money, isVisible ? "******" : "¥ " + item.getCnyB());
        } else {
            helper.setText(R.id.bsv_money, isVisible ? "******" : "$ " + item.getUsdB());
        }
    }

}
