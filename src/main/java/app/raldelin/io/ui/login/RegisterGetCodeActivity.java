/*
 * Runs the second registration step: it takes a phone number or email and a password from the
 * launching intent, asks the server for a verification code at once, and drives a 60-second resend
 * countdown on a Handler. Server replies arrive through LoginModel callbacks; the code-request
 * reply is posted to mHandler as message 11121, which starts a countdown that reposts message 40
 * every second until mTotalTime reaches zero. Submitting a six-digit code calls register, and a
 * successful reply stores the uid, a local user row, remembered credentials and the saved account
 * list, then opens SetAvatarAndNameActivity and finishes. RxBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package app.raldelin.io.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.SetAvatarAndNameActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.widget.VerifyCodeView;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.md5.AESUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RegisterGetCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_code;
    private boolean mIsCheck = true;
    private String areaNum;
    /**
     * After onCreate this holds either the email as entered or the phone number with the area code
     * prepended, and it is what both server requests send.
     */
    private String mInputNumber;
    private String mInputPwd;

    private String mInputValidCode;

    /**
     * Seconds left before the resend button becomes usable again; every path that ends or aborts
     * the countdown sets it back to 60.
     */
    private int mTotalTime = 60;

    private TextView mget_valid_code_btn;
    private Button mbuy_code;
    private LoginModel loginModel;
    private TitleBarView titleBarView;
    private VerifyCodeView verifyCodeView;
    private TextView tv_email_tip;

    public SharedPreferences mPreferences;

    /**
     * Created during activity construction, so it uses the main thread's looper and can touch
     * views directly; message 11121 carries the code-request reply and message 40 is one countdown
     * tick.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg)    // handle message
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11121: {
                    HttpResultBean getCodeOutput = (HttpResultBean) msg.obj;
                    if (getCodeOutput != null) {
                        // Reset before the state check so that a resend always restarts the
                        // countdown from 60 rather than from a leftover value.
                        mTotalTime = 60;
                        if (getCodeOutput.getState().getCode() == 0) {
                            // 按钮变为灰色
                            String recodeStr = mContext.getResources().getString(R.string.Countdown);
                            mget_valid_code_btn.setEnabled(false);
                            mget_valid_code_btn.setText(recodeStr + mTotalTime + mContext.getResources().getString(R.string.second));
                            // 发送倒计时消息(1秒后发)
                            Message msgN = mHandler.obtainMessage(40);
                            mHandler.sendMessageDelayed(msgN, 1000);
                        } else {
                            ToastUtils.showShort(mContext, getCodeOutput.getState().getMsg());
                            // A failed request cancels any tick still queued from an earlier send,
                            // so the label cannot keep counting over the restored button text.
                            mHandler.removeMessages(40);
                            mTotalTime = 60;
                            mget_valid_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
                            mget_valid_code_btn.setEnabled(true);
                        }
                    } else {
                        // A null reply only shows a toast; the button's enabled state is left to
                        // the delayed re-enable in onClick.
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.send_veri_code));
                    }

                }
                break;
                case 40:
                    // Decrements before updating the label: the send shows 60, the first tick one
                    // second later shows 59, and the sixtieth tick reaches 0 and at once restores
                    // the button, so the wait is 60 seconds.
                    mTotalTime--;
                    String recodeStr = mContext.getResources().getString(R.string.Countdown);
                    mget_valid_code_btn.setText(recodeStr + mTotalTime + mContext.getResources().getString(R.string.second));
                    if (mTotalTime > 0) {
                        Message msgN = mHandler.obtainMessage(40);
                        mHandler.sendMessageDelayed(msgN, 1000);
                    } else {
                        mTotalTime = 60;
                        mget_valid_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
                        mget_valid_code_btn.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_set_password);
        titleBarView = findViewById(R.id.title_bar);
        // These preferences are written in saveRegister when registration succeeds.
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
        mContext = this;
        areaNum = getIntent().getStringExtra("PhoneAreaNum");
        mInputNumber = getIntent().getStringExtra("PhoneNumberEdit");
        // Emails are kept as entered and clear the area code, while phone numbers get it
        // prepended; for example area "44" and number "7000" become "447000".
        if (!mInputNumber.contains("@")) {
            mInputNumber = areaNum + mInputNumber;
        } else {
            areaNum = "";
        }
        Log.e("手机号", mInputNumber);
        mInputPwd = getIntent().getStringExtra("pwd");
        initTitle();
        initCompent();
        // The code is requested as soon as the screen opens, so the countdown starts without a
        // tap.
        getVeriCode();
        LoginModel.getLoginModel().getDeviceId(this);
        RxBus.getDefault().register(this);
    }

    private void initTitle() {
        showBackWithText(false);
        showBack(true);
        titleBarView.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        titleBarView.setBackgroundColor(Color.WHITE);
        titleBarView.setDividerVisible(false);
    }

    @SuppressLint("WrongViewCast")
    private void initCompent() {
        tv_email_tip = findViewById(R.id.tv_email_tip);
        // Picks the email or phone wording for the label that shows which address the code was
        // sent to.
        if (ResearchCommon.checkEmail(mInputNumber)) {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView tv_userName = findViewById(R.id.tv_userName);
            tv_userName.setText(mContext.getResources().getString(R.string.verification_code_and_password_email) + " " + mInputNumber);
        } else {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView tv_userName = findViewById(R.id.tv_userName);
            tv_userName.setText(mContext.getResources().getString(R.string.verification_code_and_password_phone) + " " + mInputNumber);
        }
        verifyCodeView = findViewById(R.id.verifyCode);
        mget_valid_code_btn = findViewById(R.id.get_valid_code_btn);
        mget_valid_code_btn.setOnClickListener(this);
        mbuy_code = findViewById(R.id.buy_code);
        mbuy_code.setOnClickListener(this);
        // The text field sits inside the VerifyCodeView layout; its watcher updates the enabled
        // state of the submit button.
        et_code = (EditText) verifyCodeView.findViewById(R.id.et_code);
        et_code.addTextChangedListener(watcher);
        mget_valid_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
        mget_valid_code_btn.setEnabled(true);


    }

    /**
     * 输入框监听
     **/
    private MyTextWatcher watcher = new MyTextWatcher() {


        @Override
        public void afterTextChanged(Editable s) {
            mbuy_code.setEnabled(verifyCodeView != null && !verifyCodeView.equals(""));
        }
    };

    /**
     * Checks run in order and stop at the first failure: empty code, a length other than exactly
     * six characters, then the agreement flag; only when all pass is the request sent.
     */
    private void checkNumber() {
        mInputValidCode = verifyCodeView.getVerifyCode();
        if (mInputValidCode == null || mInputValidCode.equals("")) {
            ToastUtils.showShort(mContext, getString(R.string.please_input_valid_hint));
            return;
        }
        if (mInputValidCode.length() != 6) {
            ToastUtils.showShort(mContext, getString(R.string.The_captcha_is_illegal));
            return;
        }
        if (!mIsCheck) {
            ToastUtils.showShort(mContext, getString(R.string.check_protrol_hint));
            return;
        }
        register();
        return;
    }

    private void register() {
        // When offline, a network-error message goes to the base handler and no request is made.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        LoginModel.getLoginModel().register(areaNum, mInputNumber, mInputPwd, mInputValidCode, new MyObserve<HttpResultBean<Login>>() {
            @Override
            public void onResult(HttpResultBean<Login> httpResultBean) {
                super.onResult(httpResultBean);
                onRegResult(httpResultBean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ResearchException) {
                    ResearchException exception = (ResearchException) e;
                    // The exception's status code is used as a string resource id to look up the
                    // message shown through the base handler.
                    ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(exception.getStatusCode()));
                } else {
                    hideProgressDialog();
                }
            }


        }, bindToLifecycle());
    }

    /**
     * Success means a non-null state with code 0; the uid is then stored globally and a user row
     * with isGetMsg set to 1 is inserted only if none exists for that uid; saveRegister repeats
     * the same guarded insert.
     */
    private void onRegResult(HttpResultBean<Login> response) {
        if (response != null && response.getState() != null && response.getState().getCode() == 0) {// 注册成功
            if (response.getData() != null)
                ResearchCommon.setUid(response.getData().uid);
            Intent intent = new Intent();
            intent.setClass(mContext, SetAvatarAndNameActivity.class);
            UserTable table = new UserTable(AbsTable.DBType.Readable);
            if (response.getData() != null && table.query(response.getData().uid) == null) {
                Login login = new Login();
                login.uid = response.getData().uid;
                login.isGetMsg = 1;
                table.insert(login, 0);
            }

            if (response.getData() != null) {
                intent.putExtra("uid", response.getData().uid);
                intent.putExtra("appkey", response.getData().getAppkey());
            } else {
                // Without data, an empty uid is passed and no appkey extra is added.
                intent.putExtra("uid", "");
            }
            // Credentials and the account list are saved before the next screen starts and this
            // one finishes.
            saveRegister(response);
            startActivity(intent);
            finish();
        } else if (response != null && response.getData() != null) {
            // Both failure branches forward the server's state message to the base handler; this
            // one also logs it.
            ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, response.getState().getMsg());
            Log.i("ssss", response.getState().getMsg());
        } else {
            ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, response.getState().getMsg());
        }
        // Reached on every branch, so the progress dialog is hidden whether registration succeeded
        // or not.
        hideProgressDialog();
    }


    private void getVeriCode() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // Whatever comes back, including null, is forwarded to mHandler as message 11121, where
        // the countdown and button state are decided.
        LoginModel.getLoginModel().getVerCode("0", mInputNumber, new MyObserve<HttpResultBean>() {

            @Override
            public void onResult(HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                ResearchCommon.sendMsg(mHandler, 11121, httpResultBean);
                hideProgressDialog();

            }
        }, bindToLifecycle());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The clicked view is disabled at once so repeated taps cannot fire a second request
        // within the next 500 ms.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.get_valid_code_btn://点击重新发送验证码
                mget_valid_code_btn.setEnabled(false);
                getVeriCode();
                break;
            case R.id.buy_code:
                checkNumber();
                break;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms every view is re-enabled, except the resend button while a
                // countdown tick is queued; if the code reply arrives later than that, the 11121
                // handler disables the button again when the countdown starts.
                if (v.getId() != R.id.get_valid_code_btn || !mHandler.hasMessages(40)) {
                    v.setEnabled(true);
                }
            }
        }, 500L);
    }

    /**
     * Builds the saved-account entry from the existing account list plus this registration, writes
     * the remember-me preferences, and makes sure a local user row exists.
     */
    private void saveRegister(HttpResultBean<Login> response) {

        LoginAccountModule loginAccountModule = new LoginAccountModule();
        LoginAccount loginAccount = new LoginAccount();
        List<LoginAccount> loginAccounts = new ArrayList<>();
        if (loginAccountModule.getAllLoginAccount(mContext) != null) {
            loginAccounts.addAll(loginAccountModule.getAllLoginAccount(mContext));
        }

        if (mInputNumber.contains("@")) {
            loginAccount.setAccount(mInputNumber);
            loginAccount.setLoginState(false);
        } else {
            // For phone numbers the stored account is the number without the area code, which is
            // stored in its own field; email accounts store the address and a login state of
            // false.
            loginAccount.setAccount(getIntent().getStringExtra("PhoneNumberEdit"));
            loginAccount.setAreaNum(areaNum);
            loginAccount.setLoginState(true);
        }
        loginAccount.setPassword(mInputPwd);
        loginAccount.setSmallHeadUrl(response.getData() != null ? response.getData().headsmall : null);
        // 记住密码的情况
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isRemenber", true);
        editor.putString("username", getIntent().getStringExtra("PhoneNumberEdit"));
        // The password is kept in preferences only in AES-encrypted form through AESUtils, while
        // the account entry gets it as entered.
        editor.putString("password", AESUtils.encrypt(mInputPwd, "password"));
        editor.putString("araenum", areaNum);
        // True for phone accounts and false for emails, matching the login state set on the
        // account entry above.
        editor.putBoolean("loginstate", !ResearchCommon.checkEmail(mInputNumber));
        editor.putBoolean("isShowPassword", true);
        editor.putBoolean("isRegister", true);
        // commit writes synchronously, so the values are on disk before the next activity starts.
        editor.commit();

        // 添加自己进UserTable
        UserTable table = new UserTable(AbsTable.DBType.Readable);
        if (response.getData() != null && table.query(response.getData().uid) == null) {
            Login login = new Login();
            login.uid = response.getData().uid;
            login.isGetMsg = 1;
            table.insert(login, 0);
        }

        // The new account is handed over together with the previously saved ones, and addAndSave
        // receives both the list and the new entry.
        loginAccountModule.addAndSave(loginAccounts, loginAccount, this);
        // Posted after all data is saved, so any subscriber sees the finished registration.
        RxBus.getDefault().send(12323423);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus no longer holds this activity after
        // it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void showOtherDeviceLoginDialog() {

    }
}
