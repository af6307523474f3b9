/*
 * Shows one deduction bill's details on a read-only screen. onCreate sets the layout and title,
 * reads the BillEntity.BillBean passed under the "data" intent extra, binds the five TextViews,
 * then copies the bean's fields into them. The order matters because setData needs both the bean
 * from initData and the views from initView. If the extra is absent, every view keeps its layout
 * text.
 */
package app.raldelin.io.ui.ipphone.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.ui.ipphone.entity.BillEntity;

public class BillDetailDedActivity extends BaseActivity {


    /**
     * Bill handed over by the caller; null when the intent had no "data" extra, in which case
     * setData leaves the screen unfilled.
     */
    private BillEntity.BillBean billBean;
    private TextView bill_detail_ded_tv_reason;
    private TextView bill_detail_ded_tv_money;
    private TextView bill_detail_ded_tv_pay_method;
    private TextView bill_detail_ded_tv_pay_time;
    private TextView bill_detail_ded_tv_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail_ded);
        initTitle();
        initData();
        initView();
        setData();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.ip_bill_detail_ded_title);

    }

    private void setData() {
        if (billBean != null){
            bill_detail_ded_tv_reason.setText(billBean.getName());
            bill_detail_ded_tv_money.setText(billBean.getMoney());
            // The pay method view keeps its layout default unless the bean has a non-null,
            // non-empty value, e.g. "" leaves it untouched.
            if (billBean.getUbank() != null && !billBean.getUbank().equals("")){
                bill_detail_ded_tv_pay_method.setText(billBean.getUbank());
            }
            bill_detail_ded_tv_pay_time.setText(billBean.getCtime());
            bill_detail_ded_tv_num.setText(billBean.getOut_trade_no());
        }
    }

    private void initData() {
        // getSerializableExtra gives null for a missing extra; a value of another type fails the
        // cast with ClassCastException.
        billBean = (BillEntity.BillBean) getIntent().getSerializableExtra("data");
        if (billBean != null) Log.e("扣费订单详细", "initData: "+billBean );
    }

    private void initView() {
        bill_detail_ded_tv_reason = (TextView) findViewById(R.id.bill_detail_ded_tv_reason);
        bill_detail_ded_tv_money = (TextView) findViewById(R.id.bill_detail_ded_tv_money);
        bill_detail_ded_tv_pay_method = (TextView) findViewById(R.id.bill_detail_ded_tv_pay_method);
        bill_detail_ded_tv_pay_time = (TextView) findViewById(R.id.bill_detail_ded_tv_pay_time);
        bill_detail_ded_tv_num = (TextView) findViewById(R.id.bill_detail_ded_tv_num);
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
