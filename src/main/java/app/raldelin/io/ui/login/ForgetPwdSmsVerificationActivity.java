/*
 * Runs the verification-code step of password recovery for the account passed in the
 * "PhoneNumberEdit" extra. A code is requested as soon as the screen opens, and success starts a
 * 60-second countdown that mHandler drives through message 40, keeping the resend button disabled
 * until it ends. The Next button sends the entered six-character code to LoginModel.checkVerCode.
 * On success, the code, account and area code move on to SetUpNewPasswordActivity, and this
 * activity finishes. mTotalTime is shared by the request callback, the countdown handler and the
 * click debounce logic.
 */
package app.raldelin.io.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.widget.VerifyCodeView;

import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;

/**
 * 忘记密码短信验证码页面
 */
public class ForgetPwdSmsVerificationActivity extends BaseActivity implements
        View.OnClickListener {
    private static final int VERIFICATION_INVALID = 100;//验证码已失效
    private static final int VERIFICATION_EFFECTIVE = 101;//验证码已发送

    private TextView mget_verification_code_btn; //获取验证码按钮
    private Button mok_btn;//下一步按钮
    private EditText et_code;//验证码输入框
    private String mInputNumber; //登录用户名，用户输入
    private String mInputValidCode;//用户输入的验证码
    private boolean mIsCheck = true;
    private String areaCode;
    private VerifyCodeView verifyCodeView;
    /**
     * Seconds left before another code may be requested; it is reset to 60 whenever a countdown
     * starts or stops.
     */
    private int mTotalTime = 60;
    private TextView tv_email_tip;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message 40 removes one second and schedules the next one a second later. From
            // 60, the label shows 59 down to 1, and on the tick that reaches 0 the counter resets
            // and the button is re-enabled, so one cycle lasts about 60 seconds.
            if (msg.what == 40) {
                --mTotalTime;
                mget_verification_code_btn.setText(mContext.getResources().getString(R.string.Countdown) + mTotalTime + mContext.getResources().getString(R.string.second));
                if (mTotalTime > 0) {
                    Message m = mHandler.obtainMessage(40);
                    mHandler.sendMessageDelayed(m, 1000);
                } else {
                    mTotalTime = 60;
                    mget_verification_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
                    mget_verification_code_btn.setEnabled(true);
                }
            }
        }
    };
    private TitleBarView title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_sms_verification);
        TitleBarView title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setDividerVisible(false);
        mContext = this;
        // This value is already combined with the area code in phone mode, or is the email address
        // in email mode, and it is used as is for both requests.
        mInputNumber = getIntent().getStringExtra("PhoneNumberEdit");
        areaCode = getIntent().getStringExtra("areaCode");
        // Email mode sends no area code, so null becomes an empty string before it is forwarded to
        // the next screen.
        if (areaCode == null) areaCode = "";
        initTitle();
        initCompent();
        // The code is requested as soon as the screen opens, so the user does not need to press
        // the button first.
        getVeriCode();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        this.showBackWithText(false);
        this.getTitleBar().setDividerVisible(false);
        title_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        title_bar.setBackgroundColor(Color.WHITE);

    }

    /*
             * 获取界面组件实例
             */
    private void initCompent() {
        tv_email_tip = (TextView) findViewById(R.id.tv_email_tip);
        // An "@" marks the account as an email address and picks the email label. The tip view is
        // made visible either way.
        if (mInputNumber.contains("@")) {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
            tv_userName.setText(mContext.getResources().getString(R.string.verification_code_and_password_email) + " " + mInputNumber);
        } else {
            tv_email_tip.setVisibility(View.VISIBLE);
            TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
            tv_userName.setText(mContext.getResources().getString(R.string.verification_code_and_password_phone) + " " + mInputNumber);
        }
        verifyCodeView = (VerifyCodeView) findViewById(R.id.verifyCode);
        mget_verification_code_btn = (TextView) findViewById(R.id.get_valid_code_btn);
        mget_verification_code_btn.setOnClickListener(this);
        mok_btn = (Button) findViewById(R.id.buy_code);
        mok_btn.setOnClickListener(this);
        et_code = verifyCodeView.findViewById(R.id.et_code);
        et_code.addTextChangedListener(watcher);
        mget_verification_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
        mget_verification_code_btn.setEnabled(true);
    }

    //监听验证码输入框
    private TextWatcher watcher = new MyTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Next is enabled only while the code view returns non-empty text, and the length is
            // checked later in checkNumber.
            mok_btn.setEnabled(verifyCodeView.getVerifyCode() != null && !verifyCodeView.getVerifyCode().equals(""));
        }
    };


    private void getVeriCode() {
        // When offline, no request is made, and the error goes through the base class handler; the
        // button's state is then left to onClick's delayed re-enable.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        LoginModel.getLoginModel().getVerCode("0", mInputNumber, new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                hideProgressDialog();
                if (httpResultBean != null && httpResultBean.getState() != null) {
                    mTotalTime = 60;
                    // State code 0 means the code was sent, so the button is locked and the first
                    // tick is scheduled one second later.
                    if (httpResultBean.getState().getCode() == 0) {
                        mget_verification_code_btn.setEnabled(false);
                        mget_verification_code_btn.setText(mContext.getResources().getString(R.string.Countdown) + mTotalTime + mContext.getResources().getString(R.string.second));
                        Message msg = mHandler.obtainMessage(40);
                        mHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        ToastUtils.showShort(mContext, httpResultBean.getState().getMsg());
                        // Any pending tick is removed so that an error cannot leave an old
                        // countdown running over the restored button.
                        mHandler.removeMessages(40);
                        mTotalTime = 60;
                        mget_verification_code_btn.setText(mContext.getResources().getString(R.string.get_valid_code));
                        mget_verification_code_btn.setEnabled(true);
                    }
                } else {
                    // A null result or missing state shows only a toast, and the button becomes
                    // usable again through onClick's delayed re-enable.
                    ToastUtils.showShort(mContext, getString(R.string.send_veri_code));
                }
            }
        }, bindToLifecycle());

    }

    /**
     * 下一步
     */
    private void checkNumber() {
        mInputValidCode = verifyCodeView.getVerifyCode();
        if (mInputValidCode != null && !mInputValidCode.equals("")) {
            // Any non-empty code that is not exactly six characters is rejected locally, with no
            // server call.
            if (mInputValidCode.length() != 6) {
                ToastUtils.showShort(mContext, getString(R.string.The_captcha_is_illegal));
                return;
            }
            LoginModel.getLoginModel().checkVerCode(mInputNumber, mInputValidCode, new MyObserve<HttpResultBean>() {
                @Override
                public void onResult(@NonNull HttpResultBean httpResultBean) {
                    super.onResult(httpResultBean);
                    hideProgressDialog();
                    if (httpResultBean != null && httpResultBean.getState() != null) {
                        if (httpResultBean.getState().getCode() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(ForgetPwdSmsVerificationActivity.this, SetUpNewPasswordActivity.class);
                            // The verified code, the full account string and the area code are all
                            // forwarded, so the next screen gets what the request used.
                            intent.putExtra("code", mInputValidCode);
                            intent.putExtra("phone", mInputNumber);
                            intent.putExtra("areaCode", areaCode);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showShort(mContext, httpResultBean.getState().getMsg());
                        }
                    }
                }
            }, bindToLifecycle());
        } else {
            ToastUtils.showShort(mContext, getString(R.string.please_input_valid_hint));
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // 设置为不可点击
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.buy_code:
                checkNumber();
                break;
            case R.id.get_valid_code_btn:
                mget_verification_code_btn.setEnabled(false);
                getVeriCode();
                break;
        }
        // 延时操作，延时时间即为连续点击的时间间隔
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The resend button is re-enabled only when no countdown tick is pending. A
                // successful request therefore stays locked until the countdown ends, while a
                // failed or offline request becomes clickable again.
                if (v.getId() != R.id.get_valid_code_btn || !mHandler.hasMessages(40)) {
                    v.setEnabled(true);
                }
            }
        }, 500);
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
