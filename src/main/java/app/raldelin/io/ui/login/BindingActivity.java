/*
 * Lets the user bind an email address, or a phone number with an area code, together with a
 * password. After local checks, it asks the server whether the account can be registered. A code
 * of 1 sends the entered values on to `BindingGetCodeActivity`. A checkbox switches between phone
 * mode and email mode. The `isByPhone` flag decides which validation runs and whether the area
 * code is sent. Values typed in each mode are kept in an `ACache`, so switching back restores
 * them.
 */
package app.raldelin.io.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;

import org.afinal.simplecache.ACache;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

    private Button mBuyCodeBtn;
    private String mInputNumber;
    private String mPwd;
    private ImageView clear_img;
    private EditText mPhoneNumberEdit;
    private LinearLayout areaNumChoose;
    private TextView textAreaCode;
    private TextView textTitle;
    private CheckBox mCkeckBox;
    private EditText et_pwd;
    private Button bind_act_skip_btn;
    /**
     * Set from the `isSkip` intent extra. When true, it shows the skip button and the shorter
     * title.
     */
    private Boolean isSkip = false;
    private CheckBox registerByPhone;
    /**
     * Holds a draft account name and password for each mode, keyed by the mode flag; it is cleared
     * in `onDestroy`.
     */
    private ACache aCache;

    ErrorDia errorDia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding);
        mContext = this;
        initTitle();
        initCompent();
        aCache = ACache.get(this);
    }

    private void initTitle() {
        showBackWithText(false);
        getTitleBar().setDividerVisible(false);
    }

    private void initCompent() {
        mBuyCodeBtn = (Button) findViewById(R.id.buy_code);
        mBuyCodeBtn.setVisibility(View.VISIBLE);
        clear_img = (ImageView) findViewById(R.id.clean_iv);
        clear_img.setOnClickListener(this);
        mBuyCodeBtn.setOnClickListener(this);
        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        mPhoneNumberEdit.requestFocus();
        mPhoneNumberEdit.addTextChangedListener(watcher);


        et_pwd = (EditText) findViewById(R.id.et_pwd);

        registerByPhone = (CheckBox) findViewById(R.id.change_register_way);
        registerByPhone.setOnClickListener(this);


        areaNumChoose = (LinearLayout) findViewById(R.id.area_num);
        areaNumChoose.setOnClickListener(this);
        textAreaCode = (TextView) findViewById(R.id.text_area_num);
        textTitle = (TextView) findViewById(R.id.text_title);

        mCkeckBox = (CheckBox) findViewById(R.id.cb_showPwd);
        mCkeckBox.setOnClickListener(this);

        bind_act_skip_btn = (Button) findViewById(R.id.bind_act_skip_btn);
        bind_act_skip_btn.setOnClickListener(this);

        // An intent without the `isSkip` extra behaves as false, which hides the skip button.
        isSkip = getIntent().getBooleanExtra("isSkip", false);
        if (isSkip) {
            bind_act_skip_btn.setVisibility(View.VISIBLE);
            textTitle.setText(R.string.bind_email_phone);
        } else {
            bind_act_skip_btn.setVisibility(View.GONE);
            textTitle.setText(R.string.please_bind_email_and_password);
        }


    }

    //用户输入的电话号码框
    private TextWatcher watcher = new MyTextWatcher() {
        public void afterTextChanged(Editable editable) {
            // The button that starts the check is enabled only while the account field has text.
            // The clear icon is shown and enabled under the same condition.
            mBuyCodeBtn.setEnabled(mPhoneNumberEdit.getText().toString() != null && !mPhoneNumberEdit.getText().toString().equals(""));
            if (editable.length() == 0 || editable.equals("")) {
                clear_img.setVisibility(View.GONE);
                clear_img.setEnabled(false);
            } else {
                clear_img.setVisibility(View.VISIBLE);
                clear_img.setEnabled(true);
            }
        }
    };


    /**
     * Checks run in this order, and each failure shows one error dialog and stops. Phone mode uses
     * `isNum` with 5, and email mode uses `checkEmail`. The password must be 8 to 20 characters
     * long and pass `pswCheck`. Finally the network must be available. For example, a 7-character
     * password stops at the length message, even if its format is valid.
     */
    private void checkNumber() {
        mInputNumber = mPhoneNumberEdit.getText().toString();
        mPwd = et_pwd.getText().toString();
        if (isByPhone) {
            if (!ResearchCommon.isNum(mInputNumber, 5)) {
                errorDialog(getString(R.string.input_correct_phone));
                return;
            }
        } else {
            if (!ResearchCommon.checkEmail(mInputNumber)) {
                errorDialog(getString(R.string.input_correct_email));
                return;
            }
        }
        if (TextUtils.isEmpty(mPwd) || mPwd.length() < 8 || mPwd.length() > 20) {
            errorDialog(getString(R.string.password_length_not_less_chan_eight));
        } else if (!ResearchCommon.pswCheck(mPwd)) {
            errorDialog(getString(R.string.password_format_Verification_error));
        } else {
            if (!ResearchCommon.verifyNetwork(BindingActivity.this)) {
                errorDialog(getString(R.string.network_error));
            } else {
                showProgressDialog(getString(R.string.registration));
                // In email mode the area code stays empty. The account sent to the server is then
                // just the typed text, and in phone mode it is the area code followed by the
                // number.
                String areaCode = "";
                if (isByPhone) {
                    areaCode = textAreaCode.getText().toString();
                }

                // The call is bound to this activity's lifecycle through `bindToLifecycle()`. A
                // null result, or one without a state, only hides the progress dialog and shows no
                // message.
                LoginModel.getLoginModel().isRegister(areaCode, areaCode + mInputNumber, new MyObserve<HttpResultBean>() {
                    @Override
                    public void onResult(HttpResultBean httpResultBean) {
                        super.onResult(httpResultBean);
                        if (httpResultBean == null || httpResultBean.getState() == null) {
                            hideProgressDialog();
                        } else {
                            hideProgressDialog();
                            // Only code 1 moves on. The next screen gets the area code even in
                            // email mode, and it gets the raw number without the area code prefix.
                            // Any other code shows the server's message.
                            if (httpResultBean.getState().getCode() == 1) {

                                Intent intent = new Intent();
                                intent.setClass(mContext, BindingGetCodeActivity.class);
                                intent.putExtra("PhoneAreaNum", textAreaCode.getText().toString());
                                intent.putExtra("PhoneNumberEdit", mPhoneNumberEdit.getText().toString());
                                intent.putExtra("pwd", et_pwd.getText().toString());
                                startActivity(intent);
                                hideProgressDialog();
                                finish();
                            } else {
                                errorDialog(httpResultBean.getState().getMsg());
                            }
                        }
                    }
                }, bindToLifecycle());

            }
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // Every clicked view is disabled for 500 ms, so a quick double tap cannot start a second
        // check or open a second area picker.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.buy_code:
                checkNumber();
                break;
            case R.id.clean_iv:
                mPhoneNumberEdit.setText("");
                break;
            case R.id.area_num:
                // Request code 12 must match the case in `onActivityResult`, which copies the
                // chosen area code into the label.
                startActivityForResult(new Intent(this, ChooseAreaActivity.class), 12);
                break;
            case R.id.cb_showPwd:
                changePwdType();
                break;
            case R.id.left_btn:
                finish();
                break;
            case R.id.bind_act_skip_btn:
                finish();
                break;
            case R.id.change_register_way:
                // The cache keys use the mode from before the switch. For example, leaving email
                // mode saves the fields under "account_namefalse" and "account_pwdfalse", and then
                // fills them from the "true" keys. Those are empty the first time, since nothing
                // has been saved for phone mode yet.
                aCache.put("account_name" + isByPhone, mPhoneNumberEdit.getText().toString());
                aCache.put("account_pwd" + isByPhone, et_pwd.getText().toString());
                mPhoneNumberEdit.setText(aCache.getAsString("account_name" + !isByPhone));
                et_pwd.setText(aCache.getAsString("account_pwd" + !isByPhone));
                // The checkbox state after the click decides the new mode. This sets the hint, the
                // button label, whether the area code picker is visible, and the keyboard type:
                // numeric for phone, plain text for email.
                if (registerByPhone.isChecked()) { // 如果注册方式是使用电话号码
                    isByPhone = true;
                    mPhoneNumberEdit.setHint(R.string.phone);
                    registerByPhone.setText(R.string.binding_use_email);
                    areaNumChoose.setVisibility(View.VISIBLE);
                    mPhoneNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {    // 如果注册方式是使用邮箱
                    isByPhone = false;
                    mPhoneNumberEdit.setHint(R.string.profile_email);
                    registerByPhone.setText(R.string.binding_use_phone);
                    areaNumChoose.setVisibility(View.GONE);
                    mPhoneNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
    }

    //  true 使用手机号进行注册 false 使用邮箱进行注册
    boolean isByPhone = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is read, so backing out of the area picker keeps the current
        // code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    String areaCode = data.getStringExtra("areaCode");
                    textAreaCode.setText(areaCode);
                    break;
            }

        }
    }

    private void changePwdType() {
        if (mCkeckBox.isChecked()) { // 选中状态 显示密码
            // In both branches the cursor is moved to the end of the text after the transformation
            // changes, so editing can continue where the user stopped.
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        } else { // 未选中 隐藏密码
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aCache.clear();
    }

    public void errorDialog(String msg) {
        // Each call builds a new dialog, and the field keeps only the latest one. Confirm
        // dismisses it; cancel does nothing.
        errorDia = new ErrorDia(this, msg);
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
}
