/*
 * Binds each ItemOption to the bsv_list_item row layout: icon, name, rate text and USD amount.
 */
package app.raldelin.io.ui.find.adapter;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.fragment.ItemOption;

import com.app.base.utils.BigDecimalUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

public class ExplorMoneyListAdapter extends BaseQuickAdapter<ItemOption,BaseViewHolder>{

    public ExplorMoneyListAdapter(@Nullable List<ItemOption> data) {
        super(R.layout.bsv_list_item,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, ItemOption item) {
        helper.setImageResource(R.id.found_money_bsv1, item.getImage_path());
        helper.setText(R.id.text, item.getName());
        helper.setText(R.id.bsv_money_rate, item.getSbvB());
        // getUsdB is shown unchanged, only prefixed with "$ ".
        helper.setText(R.id.bsv_money, "$ "+item.getUsdB());
    }


    /**
     * 格式化金额
     */
    private String formatMoney(Double price, Double usdRate) {
        // new BigDecimal(double) keeps each double's exact binary value, and the product goes back
        // to a double before moneyFormat. A null argument throws NullPointerException when
        // unboxed.
        double moneyV = new BigDecimal(price).multiply(new BigDecimal(usdRate)).doubleValue();
        return BigDecimalUtils.moneyFormat(moneyV,8);
    }


}
