/*
 * Lets the user set a new password after code verification: it reads phone, code and area code
 * from the launching intent, checks the two password fields when OK is tapped, then submits them
 * through LoginModel.forgetPasswd2 and branches on the returned state code. Both fields strip
 * spaces as they are typed, and OK is enabled only while the first field is non-empty. On success
 * the stored Login record gets the new password and the screen finishes; every failure ends in
 * errorDialog. mHandler holds a parallel result path that reads ResearchJiaState messages instead
 * of HttpResultBean.
 */
package app.raldelin.io.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;

import io.reactivex.disposables.Disposable;

/**
 *   输入验证码后设置新密码的界面
 */
public class SetUpNewPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText mNewPwdEdit, mConfirmPwdEdit;
    private Button mOkBtn;

    private String mInputNewPwd;
    private String mInputConfirmPwd;
    /**
     * Account identifier from the intent; after onCreate it carries the area code in front unless
     * it is an email or already starts with '+'.
     */
    private String mPhoneNumber;
    private String mcode;
    /**
     * Never null after onCreate, because a missing extra is replaced by an empty string, so
     * concatenation and the request never receive null.
     */
    private String areaCode;

    private TitleBarView title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_new_password);
        title_bar=findViewById(R.id.title_bar);
        title_bar.setDividerVisible(false);
        mContext = this;
        mPhoneNumber = getIntent().getStringExtra("phone");
        mcode = getIntent().getStringExtra("code");
        areaCode = getIntent().getStringExtra("areaCode");
        if(areaCode==null){
            areaCode = "";
        }
        if (!mPhoneNumber.contains("@") && !mPhoneNumber.startsWith("+")) {
            mPhoneNumber = areaCode + mPhoneNumber;
        }
        initTitle();
        initCompent();
    }

    private void initTitle() {
        // Hides the base activity's back-with-text item and gives the bar the return icon on a
        // white background with no divider.
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        showBackWithText(false);
        getTitleBar().setDividerVisible(false);
        title_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        title_bar.setBackgroundColor(0xFFFFFFFF);
        title_bar.setDividerVisible(false);

    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initCompent() {

        mOkBtn = (Button) findViewById(R.id.ok);
        // Starts disabled; only the new-password watcher enables it again, so an untouched form
        // cannot be submitted.
        mOkBtn.setEnabled(false);
        mOkBtn.setOnClickListener(this);

        mNewPwdEdit = (EditText) findViewById(R.id.new_pwd);
        mConfirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);
        mNewPwdEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the first field decides whether OK is enabled; the confirm field's contents
                // never do.
                if (s.length() > 0) {
                    mOkBtn.setEnabled(true);
                } else {
                    mOkBtn.setEnabled(false);
                }
                //如果有空格，则吧空格去除
                if (s.toString().contains(" ")) {
                    // Splitting on " " and joining the pieces drops every space, e.g. "ab c d"
                    // becomes "abcd". setText fires this watcher once more, but the new text has
                    // no spaces, so it stops there.
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    mNewPwdEdit.setText(str1);
                    // Text before start was already stripped earlier, so the shortened text is at
                    // least start long and the cursor returns to where the edit began.
                    mNewPwdEdit.setSelection(start);
                }
            }
        });

        mConfirmPwdEdit.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //如果有空格，则吧空格去除
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    // Same stripping as the first field, but this watcher leaves the OK button
                    // alone.
                    mConfirmPwdEdit.setText(str1);
                    mConfirmPwdEdit.setSelection(start);
                }
            }
        });
    }

    ErrorDia errorDia;

    /**
     * Checks run in order and each failure overwrites msg, so the last failing check is the one
     * shown: network beats length, length beats mismatch. Example: "abc" against "abd" with the
     * network up reports the length message, not the mismatch.
     */
    private void inspectPassword() {

        mInputNewPwd = mNewPwdEdit.getText().toString();

        mInputConfirmPwd = mConfirmPwdEdit.getText().toString();

        String msg = null;
        boolean flag = true;
        if (!mInputNewPwd.equals(mInputConfirmPwd)) {
            flag = false;
            msg = mContext.getResources().getString(R.string.check_pwd_hint);

        }
        // Length must be 8 to 20 inclusive; the confirm length and the format test are reached
        // only when the new password passes this.
        if (TextUtils.isEmpty(mInputNewPwd) || mInputNewPwd.length() < 8 ||mInputNewPwd.length() > 20) {
            flag = false;
            msg = mContext.getResources().getString(R.string.password_length_not_less_chan_eight);
        } else {
            if (TextUtils.isEmpty(mInputConfirmPwd) || mInputConfirmPwd.length() < 8||mInputConfirmPwd.length() > 20) {
                flag = false;
                msg = mContext.getResources().getString(R.string.password_length_not_less_chan_eight);
            } else {
                // Format is tested on the new password only; the earlier equality test ties the
                // confirm field to it.
                if (!ResearchCommon.pswCheck(mInputNewPwd)) {
                    flag = false;
                    msg = mContext.getResources().getString(R.string.password_format_Verification_error);
                }
            }
        }
        if (!ResearchCommon.verifyNetwork(this)) {
            flag = false;
            msg = this.getString(R.string.network_error);
        }
        if (flag) {
            resetPassword();
        } else {
            errorDialog(msg);
        }

    }

    /**
     * Second network check through getNetWorkState; on failure it posts BASE_MSG_NETWORK_ERROR to
     * the base handler rather than opening this screen's dialog.
     */
    private void resetPassword() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // The area code is sent on its own and may also be inside mPhoneNumber, when onCreate
        // prefixed it.
        LoginModel.getLoginModel().forgetPasswd2(areaCode, mPhoneNumber, mInputNewPwd, mcode, new MyObserve<HttpResultBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
            }

            @Override
            public void onResult(HttpResultBean result) {
                super.onResult(result);
                // A missing body or state is handled like an unknown failure code.
                if (result==null||result.getState()==null){
                    errorDialog(mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                String hintMsg = result.getState().getMsg();
                int code = result.getState().getCode();
                result.getState().getErrorMsg();
                // Code 0 is success; 1 and 2 choose their own fallback text and any other code
                // falls back to commit_data_error, while a non-empty server msg is shown as is on
                // every failure.
                if (code == 0) {
                    //密码保存
                    Login loginResult = ResearchCommon.getLoginResult(mContext);
                    if (loginResult != null) {
                        loginResult.password = mInputNewPwd;
                        ResearchCommon.saveLoginResult(mContext, loginResult);
                    }
                    // On success the server message is replaced by the local string.
                    hintMsg = mContext.getResources().getString(R.string.modity_success);
                    ToastUtils.showShort(mContext, hintMsg);
                    finish();
                } else if (code == 1) {
                    Log.d("cdscsdcsdcsdcsdcs", "hintMsg: " + hintMsg);
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.modify_the_failure);
                    }
                    errorDialog(hintMsg);
                }else if (code ==2) {
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.verification_code_error);
                    }
                    errorDialog(hintMsg);
                } else {
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.commit_data_error);
                    }
                    errorDialog(hintMsg);
                }
            }
        }, bindToLifecycle());
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // Disabling the tapped view for 500 ms drops double taps; the posted runnable enables it
        // again whether validation passed or not.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.ok:
                inspectPassword();
                break;

        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        },500);

    }

    /**
     * Each call creates a new ErrorDia and stores it in errorDia, so onConfirm dismisses the
     * dialog it belongs to; cancel does nothing.
     */
    public void errorDialog(String hintMsg){
        errorDia = new ErrorDia(this,hintMsg);
        errorDia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                errorDia.dismiss();
            }

            @Override
            public void onCancle() {

            }
        });

        errorDia.show();
    }

    /**
     * Reacts only to messages whose what is 11121 and whose obj is a ResearchJiaState; it mirrors
     * onResult but reads errorMsg and swaps certain fixed server texts for the matching string
     * resources.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11121) {
                ResearchJiaState building = (ResearchJiaState) msg.obj;
                if (null == building) {
                    errorDialog(mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                if (building.code == 0) {
                    //密码保存
                    Login loginResult = ResearchCommon.getLoginResult(mContext);
                    if (loginResult != null) {
                        loginResult.password = mInputNewPwd;
                        ResearchCommon.saveLoginResult(mContext, loginResult);
                    }
                    // On success a non-empty errorMsg is shown, except one fixed literal that is
                    // replaced by R.string.modity_success.
                    String hintMsg = building.errorMsg;
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.modity_success);
                    } else if (hintMsg.equals("修改成功")) {
                        hintMsg = mContext.getResources().getString(R.string.modity_success);
                    }
                    ToastUtils.showShort(mContext,hintMsg);
                    finish();
                } else if (building.code == 1) {
                    String hintMsg = building.errorMsg;
                    Log.d("cdscsdcsdcsdcsdcs", "hintMsg: " + hintMsg);
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.modify_the_failure);
                    } else if (hintMsg.equals("修改失败")) {
                        hintMsg = mContext.getResources().getString(R.string.modify_the_failure);
                    }
                    errorDialog(hintMsg);
                }else if (building.code ==2) {
                    String hintMsg = building.errorMsg;
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.verification_code_error);
                    } else if (hintMsg.equals("验证码错误")) {
                        hintMsg = mContext.getResources().getString(R.string.verification_code_error);
                    }
                    errorDialog(hintMsg);
                } else {
                    String hintMsg = building.errorMsg;
                    if (hintMsg == null || hintMsg.equals("")) {
                        hintMsg = mContext.getResources().getString(R.string.commit_data_error);
                    }
                    errorDialog(hintMsg);
                }
            }
        }
    };
}
