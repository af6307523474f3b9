/*
 * Requests a verification code for the phone number or email passed in the launching intent, runs
 * a 60-second resend countdown, and submits the entered six-digit code with the password to bind
 * the account. onCreate reads the extras and calls getVeriCode at once. A successful reply posts
 * message 11121 to mHandler, which disables the resend button and drives a once-per-second chain
 * of message 40 until mTotalTime reaches 0. The confirm button goes through checkNumber, then
 * register. A successful bind is saved through ResearchCommon.saveLoginResult, announced on RxBus,
 * and the screen finishes.
 */
package app.raldelin.io.ui.login;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.widget.VerifyCodeView;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.md5.AESUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册获取验证码界面
 *
 */

public class BindingGetCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mget_valid_code_btn;
    private VerifyCodeView verifyCodeView;
    private TextView tv_email_tip;
    private EditText et_code;
    private Button mbuy_code;
    /**
     * checkNumber refuses to submit while this is false; it starts true.
     */
    private boolean mIsCheck = true;
    public SharedPreferences mPreferences;
    /**
     * For phone numbers onCreate prefixes the area code onto this value, while an email is kept as
     * typed; the prefixed form is what both network requests send.
     */
    private String mInputNumber;

    private String mInputPwd;
    private String mInputValidCode;
    private String areaNum;

    /**
     * Seconds left in the resend countdown; set back to 60 whenever a countdown starts, ends or a
     * code request fails.
     */
    private int mTotalTime = 60;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * activity, and its messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 11121 starts a countdown: the button is disabled showing 60 seconds and
                // the first tick is scheduled one second later.
                case 11121: {
                    mTotalTime = 60;
                    mget_valid_code_btn.setEnabled(false);
                    mget_valid_code_btn.setText(mContext.getResources()
                            .getString(R.string.Countdown)
                            + mTotalTime + mContext.getResources().getString(R.string.second));

                    Message msg_delay = mHandler.obtainMessage(40);
                    mHandler.sendMessageDelayed(msg_delay, 1000);
                }
                break;
                // Each tick decrements and re-posts itself while time remains. After 60 ticks
                // mTotalTime hits 0, the button text reverts, the button is re-enabled and the
                // counter is reset to 60.
                case 40: {

                    mTotalTime--;
                    mget_valid_code_btn.setText(mContext.getResources()
                            .getString(R.string.Countdown)
                            + mTotalTime + mContext.getResources().getString(R.string.second));
                    if (mTotalTime > 0) {
                        Message msg_delay = mHandler.obtainMessage(40);
                        mHandler.sendMessageDelayed(msg_delay, 1000);
                    } else {
                        mTotalTime = 60;
                        mget_valid_code_btn.setText(mContext.getResources()
                                .getString(R.string.get_valid_code));
                        mget_valid_code_btn.setEnabled(true);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_set_password);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(false);
        mPreferences = getSharedPreferences("remenber_shared", MODE_PRIVATE);
        mContext = this;
        // The "PhoneNumberEdit" extra must be present, because the "@" test below would throw on
        // null.
        areaNum = getIntent().getStringExtra("PhoneAreaNum");
        mInputNumber = getIntent().getStringExtra("PhoneNumberEdit");
        // Only a value without "@" is treated as a phone number: for example, extras "+1" and
        // "5550100" become "+15550100".
        if (!mInputNumber.contains("@")) {
            mInputNumber = this.areaNum + mInputNumber;
        }
        mInputPwd = getIntent().getStringExtra("pwd");
        initTitle();
        initCompent();
        // The code is requested as soon as the screen opens, so the countdown starts without a
        // tap.
        getVeriCode();
    }

    private void initTitle() {
        showBackWithText(false);
        getTitleBar().setDividerVisible(false);
    }

    @SuppressLint("WrongViewCast")
    private void initCompent() {
        tv_email_tip = findViewById(R.id.tv_email_tip);
        // ResearchCommon.checkEmail decides the wording here, not the "@" test; both branches show
        // the tip and differ only in the label prefix.
        if (ResearchCommon.checkEmail(mInputNumber)) {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView v = findViewById(R.id.tv_userName);
            v.setText(mContext.getResources().getString(R.string.verification_code_and_password_email)
                    + " " + mInputNumber);
        } else {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView v = findViewById(R.id.tv_userName);
            v.setText(mContext.getResources().getString(R.string.verification_code_and_password_phone)
                    + " " + mInputNumber);
        }
        verifyCodeView = findViewById(R.id.verifyCode);
        mget_valid_code_btn = findViewById(R.id.get_valid_code_btn);
        mget_valid_code_btn.setOnClickListener(this);
        mbuy_code = findViewById(R.id.buy_code);
        mbuy_code.setOnClickListener(this);
        // The text field sits inside VerifyCodeView; the watcher below re-evaluates the confirm
        // button on every edit.
        et_code = verifyCodeView.findViewById(R.id.et_code);
        et_code.addTextChangedListener(watcher);
        mget_valid_code_btn
                .setText(mContext.getResources().getString(R.string.get_valid_code));

        mget_valid_code_btn.setEnabled(true);

    }

    private MyTextWatcher watcher = new MyTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            mbuy_code.setEnabled(verifyCodeView != null && !verifyCodeView.equals(""));
        }
    };

    /**
     * Each failing check shows its own toast, and register runs only if none failed. The
     * empty-code and wrong-length checks exclude each other, but the mIsCheck check is separate,
     * so two toasts can appear. For example, "12345" gives the illegal-code toast and no request.
     */
    private void checkNumber() {

        boolean result = true;
        mInputValidCode = verifyCodeView.getVerifyCode();
        if (mInputValidCode == null || mInputValidCode.equals("")) {

            result = false;
            String register_info_nousername = mContext.getResources()
                    .getString(R.string.please_input_valid_hint);
            ToastUtils.showShort(mContext, register_info_nousername);
        } else if (mInputValidCode.length() != 6) {
            result = false;
            String register_tip_invalid = mContext.getResources()
                    .getString(R.string.The_captcha_is_illegal);
            ToastUtils.showShort(mContext, register_tip_invalid);
        }
        if (!mIsCheck) {
            result = false;
            String register_tip = mContext.getResources()
                    .getString(R.string.check_protrol_hint);
            ToastUtils.showShort(mContext, register_tip);
        }

        if (result) {
            register();
        }
    }

    /**
     * A missing network is reported through the base handler before any dialog opens. A null
     * response or state only hides the dialog; a nonzero state code shows the server's message.
     */
    private void register() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }

        showProgressDialog(getString(R.string.commit_dataing));

        LoginModel.getLoginModel().bindEdgeless(areaNum, mInputNumber, mInputPwd, mInputValidCode, new MyObserve<HttpResultBean<Login>>() {
            @Override
            public void onResult(HttpResultBean<Login> value) {
                super.onResult(value);
                if (value == null || value.getState() == null) {
                    hideProgressDialog();
                    return;
                }
                if (value.getState().getCode() != 0) {
                    // 注册失败
                    hideProgressDialog();
                    ToastUtils.showLong(mContext, value.getState().getMsg());
                    return;
                } else {
                    // 注册成功
                    onRegResult(value.getData());

                }
            }
        }, bindToLifecycle());
    }

    /**
     * Null data leaves the screen open and only hides the progress dialog.
     */
    private void onRegResult(Login lRResult) {
        if (lRResult != null) {

            ResearchCommon.saveLoginResult(this, lRResult);

            // Subscribers to RX_NOTIFY_BINDING_EDGELESS receive the bound phone from the reply.
            RxBus.getDefault().send(Config.RX_NOTIFY_BINDING_EDGELESS, lRResult.phone);
            hideProgressDialog();
            finish();
        }
        hideProgressDialog();
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialog(getString(R.string.get_code));
        // Sent for the prefixed mInputNumber; the dialog is hidden first in every outcome.
        LoginModel.getLoginModel().getVerCode("0", mInputNumber, new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean value) {
                super.onResult(value);
                hideProgressDialog();
                // A null response or state shows a generic toast and starts no countdown.
                if (value == null || value.getState() == null) {
                    ToastUtils.showShort(mContext, getString(R.string.send_veri_code));
                    return;
                }
                if (value.getState().getCode() == 0) {
                    mHandler.sendEmptyMessage(11121);

                } else {
                    // On a refused request any pending tick is removed and the button is restored,
                    // so the user can ask again straight away.
                    mHandler.removeMessages(40);
                    mTotalTime = 60;

                    mget_valid_code_btn.setText(mContext.getResources()
                            .getString(R.string.get_valid_code));
                    mget_valid_code_btn.setEnabled(true);
                    ToastUtils.showShort(mContext, value.getState().getMsg());
                }

            }
        },bindToLifecycle());
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // The tapped view is disabled for 500 ms to absorb double taps, then re-enabled below
        // (the code button only when no countdown runs).
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.buy_code:
                checkNumber();
                break;

            case R.id.get_valid_code_btn:
                getVeriCode();
                break;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The code button stays disabled while a tick message is pending, so the countdown
                // keeps control of it; every other view is re-enabled.
                if (v.getId() != R.id.get_valid_code_btn || !mHandler.hasMessages(40)) {
                    v.setEnabled(true);
                }
            }
        }, 500);

    }

    @Override
    public void notifyByThemeChanged() {

    }


    /**
     * Merges this account into the stored account list and writes the remember-me preferences.
     * Phone accounts store the raw number without its area code, with the area code kept
     * separately. The password is saved through AESUtils.encrypt.
     */
    private void saveRegister(Login lResult) {
        LoginAccountModule loginAccountModule = new LoginAccountModule();
        LoginAccount mAccount = new LoginAccount();
        List<LoginAccount> loginAccountLists = new ArrayList<LoginAccount>();
        if (loginAccountModule.getAllLoginAccount(mContext) != null) {
            loginAccountLists.addAll(loginAccountModule.getAllLoginAccount(mContext));
        }
        if (mInputNumber.contains("@")) {
            mAccount.setAccount(mInputNumber);
            mAccount.setLoginState(false);
        } else {
            mAccount.setAccount(getIntent().getStringExtra("PhoneNumberEdit"));
            mAccount.setAreaNum(areaNum);
            mAccount.setLoginState(true);
        }
        mAccount.setPassword(mInputPwd);
        mAccount.setSmallHeadUrl(lResult.headsmall);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isRemenber", true);
        editor.putString("username",
                getIntent().getStringExtra("PhoneNumberEdit"));
        editor.putString("password", AESUtils.encrypt(mInputPwd, "password"));
        editor.putString("araenum", areaNum);
        editor.putBoolean("loginstate", !ResearchCommon.checkEmail(mInputNumber));// 选择的登录类型（邮箱/手机）
        editor.putBoolean("isShowPassword", true);
        // This second "username" write decides the final value: the email, or the raw phone extra.
        if (ResearchCommon.checkEmail(mInputNumber)) {
            editor.putString("username", mInputNumber);
        } else {
            editor.putString("username",
                    getIntent().getStringExtra("PhoneNumberEdit"));
        }
        editor.commit();
        UserTable userTable = new UserTable(AbsTable.DBType.Readable);

        // A user row is inserted only when none exists for this uid, so repeated saves don't
        // duplicate it; new rows get isGetMsg set to 1.
        if (userTable.query(lResult.uid) == null) {
            Login user = new Login();
            user.uid = lResult.uid;
            user.isGetMsg = 1;
            userTable.insert(user, 0);
        }
        loginAccountModule.addAndSave(loginAccountLists, mAccount, this);
    }
}
