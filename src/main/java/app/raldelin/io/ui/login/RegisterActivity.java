/*
 * Registration screen that takes either an email or a phone number together with a password,
 * checks them locally, then asks the server through LoginModel whether the account can register.
 * Clicks from all interactive views reach one onClick, which disables the clicked view for a short
 * time and switches on its id. Switching between email and phone mode saves the current number in
 * an ACache and the password in a field, then restores whatever was saved for the other mode. A
 * reply with state code 1 opens RegisterGetCodeActivity with the area code, number and password as
 * extras; any other reply shows its message in an error dialog.
 */
package app.raldelin.io.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.aries.ui.view.title.TitleBarView;

import org.afinal.simplecache.ACache;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox mCkeckBox;

    private TextView textAreaCode;

    private Button mBuyCodeBtn;

    /**
     * Holds the email or the phone text read at validation time, depending on isByPhone.
     */
    private String mInputNumber;

    private String mPwd;

    /**
     * mPhonePass and mEmailPass keep the password typed in each mode so a mode switch can put it
     * back; both start null.
     */
    private String mPhonePass;

    private String mEmailPass;

    private EditText mPhoneNumberEdit;

    private TextView mWatchProtrolText;

    private TextWatcher watcher = new MyTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The code button is enabled only while the number field holds at least one character.
            mBuyCodeBtn.setEnabled((mPhoneNumberEdit.getText().toString() == null)
                    || mPhoneNumberEdit.getText().toString().equals("") ? false : true);
            // The clear icon is shown and enabled only while the field has text; deleting the last
            // character hides it.
            if (editable.length() == 0 || editable.equals("")){
                clear_img.setVisibility(View.GONE);
                clear_img.setEnabled(false);
            }else{
                clear_img.setVisibility(View.VISIBLE);
                clear_img.setEnabled(true);
            }
        }
    };
    private EditText et_pwd;

    private TextView textTitle;

    private CheckBox registerByPhone;

    private LinearLayout areaNumChoose;

    private TitleBarView title_bar;

    private ACache aCache;

    private ImageView clear_img;

    ErrorDia errorDia;

    /**
     * Starts false, so the screen opens in email mode; only the change_register_way branch of
     * onClick changes it.
     */
    boolean isByPhone = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initCompent, because its findViewById calls search this
        // content.
        setContentView(R.layout.act_register);
        mContext = this;

        initTitle();
        initCompent();
        // The cache is created after the listeners are attached, but they only read it on a click,
        // and by then it exists.
        aCache = ACache.get(this);
    }

    private void initTitle(){
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        showBackWithText(false);
        showBack(true);
        title_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        title_bar.setBackgroundColor(Color.WHITE);
        getTitleBar().setDividerVisible(false);
        getTitleBar().setBackgroundColor(Color.WHITE);
    }

    /**
     * Finds the views and sends clicks from the clear icon, code button, protocol text, mode
     * checkbox, area picker and show-password checkbox to this activity's onClick.
     */
    private void initCompent(){
        mBuyCodeBtn=(Button)findViewById(R.id.buy_code);
        mBuyCodeBtn.setVisibility(View.VISIBLE);
        clear_img = (ImageView)findViewById(R.id.clean_iv);
        clear_img.setOnClickListener(this);

        mBuyCodeBtn.setOnClickListener(this);
        mPhoneNumberEdit=(EditText)findViewById(R.id.phone_number);
        mPhoneNumberEdit.requestFocus();
        mWatchProtrolText=(TextView)findViewById(R.id.watch_protrol);
        mWatchProtrolText.setOnClickListener(this);
        // The watcher is attached only after clear_img and mBuyCodeBtn are assigned, because
        // afterTextChanged uses both.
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
    }

    /**
     * Checks run in this order and stop at the first failure with one dialog: email or phone
     * format (by mode), emptiness, password length, password rules, then network. The server is
     * asked only when every check passes.
     */
    private void checkNumber(){
        mInputNumber = mPhoneNumberEdit.getText().toString();
        mPwd = et_pwd.getText().toString();
        if (isByPhone){
            if (!ResearchCommon.isNum(mInputNumber, 5)){
                errorDialog(getString(R.string.input_correct_phone));
                return;
            }
        }else{
            if (!ResearchCommon.checkEmail(mInputNumber)) {
                errorDialog(getString(R.string.input_correct_email));
                return;
            }
        }

        if (TextUtils.isEmpty(mInputNumber)){
            errorDialog(getString(R.string.please_input_phone_number));
            return;
        }
        // The bounds are inclusive: 8 and 20 characters pass, while 7 or 21 fail.
        if (TextUtils.isEmpty(mPwd) || mPwd.length() < 8 || mPwd.length() > 20) {
            errorDialog(getString(R.string.password_length_not_less_chan_eight));
            return;
        }
        if (!ResearchCommon.pswCheck(mPwd)) {
            errorDialog(getString(R.string.password_format_Verification_error));
            return;
        }
        if (!ResearchCommon.verifyNetwork(this)) {
            errorDialog(getString(R.string.network_error));
            return;
        }

        // In phone mode the area code text is placed directly in front of the number, for example
        // "44" and "12345" give "4412345"; in email mode areaCode stays empty and phone holds the
        // email.
        String phone = mPhoneNumberEdit.getText().toString();
        String areaCode = "";
        if (isByPhone) {
            areaCode = textAreaCode.getText().toString();
            phone = areaCode + phone;
        }

        // The call is bound to this activity's lifecycle with bindToLifecycle(), and its reply is
        // handled by isRegisterReturnMsg.
        LoginModel.getLoginModel().isRegister(areaCode,phone, new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean s) {
                super.onResult(s);
                isRegisterReturnMsg(s);
            }
        },bindToLifecycle());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        /*
        * 防止快速点击，增加判定
        * */
        v.setEnabled(false);
        switch (v.getId()){
            case R.id.area_num:
                // Request code 12 must match the check in onActivityResult, and the extra key must
                // keep the spelling "defalut" that the receiver reads.
                Intent intent = new Intent(this, ChooseAreaActivity.class);
                intent.putExtra("defalut", true);
                startActivityForResult(intent, 12);
                break;

            case R.id.buy_code:
                checkNumber();
                break;

            case R.id.cb_showPwd: // 改变密码是否可见
                changePwdType();
                break;

            case R.id.left_btn:
                finish();
                break;

            case R.id.change_register_way:
                // isByPhone still holds the old mode here. The number typed in that mode is
                // saved under a mode-specific key and the password is kept in memory, so
                // switching back restores them. The keys must match the reads below exactly.
                if (isByPhone) {
                    aCache.put("phone", mPhoneNumberEdit.getText().toString());
                    mPhonePass = et_pwd.getText().toString();
                } else {
                    mEmailPass = et_pwd.getText().toString();
                    aCache.put("email", mPhoneNumberEdit.getText().toString());
                }
                // A CheckBox toggles its checked state before the click listener runs, so checked
                // here means the user is switching into phone mode.
                if (registerByPhone.isChecked()) {
                    // The field is cleared and then refilled with the saved phone-mode password;
                    // on the first switch mPhonePass is null, so the field stays empty.
                    et_pwd.setText("");
                    isByPhone = true;
                    textTitle.setText(R.string.please_input_phone_and_password);
                    mPhoneNumberEdit.setHint(R.string.phone);
                    registerByPhone.setText(R.string.use_email);
                    areaNumChoose.setVisibility(View.VISIBLE);
                    mPhoneNumberEdit.setText(aCache.getAsString("phone"));
                    et_pwd.setText(mPhonePass);
                    // A number input type makes the keyboard offer digits for the phone field.
                    mPhoneNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    et_pwd.setText("");
                    mPhoneNumberEdit.setText(aCache.getAsString("email"));
                    et_pwd.setText(mEmailPass);
                    isByPhone = false;
                    textTitle.setText(R.string.please_input_email_and_password);
                    mPhoneNumberEdit.setHint(R.string.profile_email);
                    registerByPhone.setText(R.string.use_telephone);
                    areaNumChoose.setVisibility(View.GONE);
                    mPhoneNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
            case R.id.clean_iv:
                // Clearing the text also runs the watcher, which hides the clear icon and disables
                // the code button.
                mPhoneNumberEdit.setText("");
                break;
        }

        // Re-enables the view after 500 ms for every id, including the branches that open another
        // screen or finish.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        },500);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area code changes only when request 12 returns RESULT_OK; cancelling the picker
        // keeps the code already shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                String areaNum = data.getStringExtra("areaCode");
                textAreaCode.setText(areaNum);

            }
        }
    }

    /**
     * Shows the password as plain text when checked and masks it otherwise; setSelection puts the
     * cursor back at the end after the change.
     */
    private void changePwdType() {
        if (mCkeckBox.isChecked()) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        }
    }



    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the numbers saved during mode switches when the screen is destroyed.
        aCache.clear();
    }

    @Override
    public void showOtherDeviceLoginDialog() {

    }

    /**
     * An empty message is ignored, so a server error with no text shows no dialog. Each call
     * builds a new dialog, and confirm dismisses the one held in errorDia.
     */
    public void errorDialog(String s){
        if (TextUtils.isEmpty(s)){
            return;
        }
        errorDia = new ErrorDia(this, s);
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
     * A null reply only hides the progress dialog and shows no message. Code 1 passes the area
     * code, number and password on and closes this screen. In email mode the area code extra is
     * whatever text the hidden area field holds.
     */
    private void isRegisterReturnMsg(HttpResultBean s){
        if (s != null){
            if (s.getState().getCode() == 1){
                Intent intent = new Intent();
                Log.d("cdscdscdsvdfvds", "PhoneNumberEdit: " + mPhoneNumberEdit.getText().toString());
                intent.setClass(mContext, RegisterGetCodeActivity.class);
                intent.putExtra("PhoneAreaNum", textAreaCode.getText().toString());
                intent.putExtra("PhoneNumberEdit", mPhoneNumberEdit.getText().toString());
                intent.putExtra("pwd", et_pwd.getText().toString());
                startActivity(intent);
                hideProgressDialog();
                finish();

            }else {
                hideProgressDialog();
                errorDialog(s.getState().getMsg());
            }
        }else {
            hideProgressDialog();
        }
    }

}
