/*
 * Shows a recharge bill's amount and pay method on a read-only screen, using the same flow as the
 * deduction detail screen. It reads the BillBean from the "data" extra, binds the two TextViews,
 * then fills them. initData and initView must both run before setData, which skips filling when no
 * bean was passed.
 */
package app.raldelin.io.ui.ipphone.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.ui.ipphone.entity.BillEntity;

public class BillDetailRechargeActivity extends BaseActivity {


    private BillEntity.BillBean billBean;
    private TextView bill_detail_recharge_tv_money;
    private TextView bill_detail_recharge_tv_pay_method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail_recharge);
        initTitle();
        initData();
        initView();
        setData();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.ip_bill_detail_ded_title);
    }

    private void initData() {
        billBean = (BillEntity.BillBean) getIntent().getSerializableExtra("data");
        if (billBean != null) Log.e("扣费订单详细", "initData: "+billBean );
    }

    private void initView() {
        bill_detail_recharge_tv_money = (TextView) findViewById(R.id.bill_detail_recharge_tv_money);
        bill_detail_recharge_tv_pay_method = (TextView) findViewById(R.id.bill_detail_recharge_tv_pay_method);
    }
    private void setData() {
        if (billBean != null){
            bill_detail_recharge_tv_money.setText(billBean.getMoney());
            // The value is set without an empty check, so an empty or null pay method leaves the
            // view blank instead of keeping its layout text.
            bill_detail_recharge_tv_pay_method.setText(billBean.getUbank());
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
