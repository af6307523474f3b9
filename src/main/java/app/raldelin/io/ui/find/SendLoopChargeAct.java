/*
 * Lets the user mark a post as free or paid and, for paid, enter a price that is checked before
 * returning. Tapping a row moves the check mark and shows the price field only for the Charge row.
 * Done validates the field when it is visible and returns "mode" and, when paid, "money" with
 * RESULT_OK. The minimum price and the hint and toast texts depend on whether the app language
 * starts with "zh".
 */
package app.raldelin.io.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.SendAuthAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.utils.MoneyValueFilter;

import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendLoopChargeAct extends BaseActivity {


    RecyclerView recyclerView;
    SendAuthAda sendAuthAda;

    /**
     * Its visibility acts as the paid/free switch read by onDone: visible means paid.
     */
    private EditText etMoney;

    private Intent resultData;
    private Boolean canForword = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sendloop_chrage);
        showBackWithText(true);

        final List<String> authStrs = new ArrayList<>();

        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null){
            titleBarView.setRightText(R.string.done);
            titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDone();
                }
            });
        }

        etMoney = (EditText) findViewById(R.id.etMoney);
        MoneyValueFilter moneyValueFilter = new MoneyValueFilter();
        // The money filter is configured with two digits before anything is typed.
        etMoney.setFilters(new InputFilter[]{moneyValueFilter.setDigits(2)});
        recyclerView = findViewById(R.id.recyclerView);
        // Chinese locales get the timeline_tip_input_charge hint, others
        // timeline_tip_input_charge2; the same language test picks the toast text and the minimum
        // in onDone.
        boolean bL = BMapApiApp.getInstance().getLocalLanguage().startsWith("zh");
        if (bL){
            etMoney.setHint(getString(R.string.timeline_tip_input_charge));
        }else {
            etMoney.setHint(getString(R.string.timeline_tip_input_charge2));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendAuthAda = new SendAuthAda(authStrs);
        resultData = new Intent();

        setTitleText(R.string.timeline_pay);
        // Position 0 is Free and position 1 Charge; the click handler hides the price field for
        // position 0.
        authStrs.add(getString(R.string.free));
        authStrs.add(getString(R.string.charge));

        canForword = getIntent().getBooleanExtra("forward", false);
        sendAuthAda.setCheckStr(getString(canForword ? R.string.allowed : R.string.not_allowed));

        recyclerView.setAdapter(sendAuthAda);

        sendAuthAda.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                sendAuthAda.setCheckStr(sendAuthAda.getItem(position));
                canForword = position == 0; //免费
                etMoney.setVisibility(position==0 ? View.GONE : View.VISIBLE);
            }
        });
    }


    private void onDone() {
        // A hidden price field means free, so only "mode" false is returned, with no validation.
        if (etMoney.getVisibility() == View.VISIBLE){
            boolean bL = BMapApiApp.getInstance().getLocalLanguage().startsWith("zh");
            // Empty input is rejected with the language's input hint shown as a toast, and the
            // screen stays open.
            if (etMoney.length() < 1){
                if (bL){
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_input_charge));
                }else {
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_input_charge2));
                }

                return;
            }
            double money = Double.valueOf(etMoney.getText().toString());
            // The minimum is 0.1 for zh and 0.01 otherwise: "0.05" is rejected under zh but
            // returned as money 0.05 elsewhere.
            if (bL){
                if (money < 0.1){
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_charge_0));
                    return;
                }
            }else {
                if (money < 0.01){
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_charge_1));
                    return;
                }

            }


            // Both extras are written only after validation passes, so a rejected price returns
            // nothing and keeps the screen open.
            resultData.putExtra("mode", true);
            resultData.putExtra("money", money);
        }else {
            resultData.putExtra("mode", false);
        }
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
