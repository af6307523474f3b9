/*
 * Lists account options in a RecyclerView: an account row showing the logged-in uid and a
 * change-password row. Each row is an OptionBean whose type selects what a tap does. The login is
 * read once in onCreate before initCompent, because the first row's value comes from it; if there
 * is no login, that row shows an empty value. The activity registers with RxBus in onCreate and
 * unregisters in onDestroy, so bindEdgeless can receive a bound phone number only while the screen
 * exists.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.setting.OptionBean;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.login.BindingActivity;
import app.raldelin.io.ui.setting.adapter.OptionAda;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.SlidingLayout;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountAct extends BaseActivity {

    OptionAda ada;
    RecyclerView recyclerView;
    private Login mLogin;
    Confirm_Dia  confirm_dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.act_account);
        mLogin = ResearchCommon.getLoginResult(mContext);
        initTitle();
        initCompent();
         new SlidingLayout(this).bindActivity(this);
        RxBus.getDefault().register(this);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitle(){
        showBack(true);
        setTitleText(R.string.mine_setting_account);
    }


    private void initCompent(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<OptionBean> list = new ArrayList<>();

        ada = new OptionAda(list);
        // Type 0 has no branch in the click switch, so tapping this row does nothing; type 3 opens
        // ModifyPwdAct.
        ada.addData(new OptionBean(getString(R.string.setting_account_edgeless), mLogin != null ? mLogin.uid : "", false, 0));
        ada.addData(new OptionBean(getString(R.string.modify_pwd), "", true, 3));
        ada.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OptionBean item = ada.getItem(position);
                // Type 1 opens BindingActivity with isSkip set to false, but only when the stored
                // login has no phone. If a phone is already set, the tap is ignored.
                switch (item.getType()){
                    case 1:
                        if (!TextUtils.isEmpty(mLogin.phone)){
                            return;
                        }
                        Intent intent = new Intent(mContext, BindingActivity.class);
                        intent.putExtra("isSkip", false);
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intent3 = new Intent(mContext, ModifyPwdAct.class);
                        startActivity(intent3);
                        break;
                }

            }
        });

        recyclerView.setAdapter(ada);
    }

    private void showBindDialog(){
        // The dialog is built on the first call and reused on later calls, keeping the listener it
        // was given then.
        if (confirm_dia == null){
            confirm_dia = new Confirm_Dia(this, getString(R.string.binding_tip_please_bind_phone));
            confirm_dia.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancle() {

                }
            });
        }
        confirm_dia.show();
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops RxBus from delivering bindEdgeless to a
        // destroyed activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();

    }

    OptionBean bindEdgOpt;

    @Subscribe(code = Config.RX_NOTIFY_BINDING_EDGELESS)
    public void bindEdgeless(String phone){
        if (TextUtils.isEmpty(phone)){
            return;
        }
        mLogin.phone = phone;
        if (bindEdgOpt != null){
            bindEdgOpt.setValue(phone);
            if (ada != null){
                ada.notifyDataSetChanged();
            }
        }
    }

}
