/*
 * Screen for linking an email address or a phone number with a password to the logged-in account.
 * Toggling the mode swaps the input type, hint and area-code row, and keeps each mode's draft text
 * in SharedPreferences; the area code comes back from ChooseAreaActivity through onActivityResult.
 * On submit the input is validated locally and then checked with LoginModel.isRegister. A reply
 * with state code 1 opens BindingGetCodeActivity with the area, number and password and closes
 * this screen, and any failure is shown through errorDialog.
 */
package app.raldelin.io;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.ui.login.BindingGetCodeActivity;
import app.raldelin.io.ui.login.ChooseAreaActivity;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.aries.ui.view.title.TitleBarView;

/**
 * 关联账号
 */
public class BindAccountAct extends BaseActivity implements View.OnClickListener {


    private CheckBox bind_act_cb_showpwd;//密码可见不可见
    private Button bind_act_skip_btn, bind_act_btn_go;
    private EditText bind_act_et_email, bind_act_et_pwd;
    private TextView bind_act_tv_method_change, bind_act_tv_area;
    /**
     * Current mode: true means the main field takes an email, false a phone number used with the
     * area code. It starts true and is flipped only in onClick, where every mode-dependent view is
     * updated from it.
     */
    private boolean isEmail = true;
    private ErrorDia errorDia;
    /**
     * Stores per-user draft input for each mode under keys built from the login uid; it is opened
     * in onCreate and read only from click handling.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LinearLayout areaNumChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
        initListener();
        sharedPreferences = getSharedPreferences("bind_account",Context.MODE_PRIVATE);

    }

    private void initListener() {
        bind_act_skip_btn.setOnClickListener(this);
        bind_act_btn_go.setOnClickListener(this);
        bind_act_tv_area.setOnClickListener(this);
        bind_act_tv_method_change.setOnClickListener(this);
        bind_act_cb_showpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changePwdType(b);
            }
        });
    }

    /**
     * 设置密码是否可见
     *
     * @param isVisiable
     */
    private void changePwdType(boolean isVisiable) {
        if (isVisiable) {
            bind_act_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Places the cursor after the last character so typing continues at the end after the
            // display switch.
            bind_act_et_pwd.setSelection(bind_act_et_pwd.getText().length());
        } else {
            bind_act_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            bind_act_et_pwd.setSelection(bind_act_et_pwd.getText().length());
        }
    }

    private void initView() {
        TitleBarView titleBar = getTitleBar();
        titleBar.setDividerVisible(false);
        titleBar.setHeight(40);
        bind_act_skip_btn = findViewById(R.id.bind_act_skip_btn);
        bind_act_btn_go = findViewById(R.id.bind_act_btn_go);
        bind_act_et_email = findViewById(R.id.bind_act_et_email);
        bind_act_et_pwd = findViewById(R.id.bind_act_et_pwd);
        bind_act_tv_method_change = findViewById(R.id.bind_act_tv_method_change);
        bind_act_tv_area = findViewById(R.id.text_area_num);
        bind_act_cb_showpwd = findViewById(R.id.bind_act_cb_showpwd);
        areaNumChoose = findViewById(R.id.area_num);
        areaNumChoose.setOnClickListener(this);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the area row and its text open the area picker with request code 12, which
            // onActivityResult matches to read the chosen code.
            case R.id.area_num:
                Intent intent = new Intent(BindAccountAct.this, ChooseAreaActivity.class);
                startActivityForResult(intent, 12);
                break;
            case R.id.text_area_num:
                Intent intent1 = new Intent(BindAccountAct.this, ChooseAreaActivity.class);
                startActivityForResult(intent1, 12);
                break;
            case R.id.bind_act_skip_btn:
                finish();
                break;
            case R.id.bind_act_tv_method_change:
                // isEmail is flipped first, so every step below already sees the new mode.
                isEmail = !isEmail;
                areaNumChoose.setVisibility(isEmail ? View.GONE : View.VISIBLE);
                bind_act_tv_method_change.setText(isEmail ? R.string.use_phone_bind : R.string.use_email_bind);
                if (isEmail) {
                    bind_act_et_email.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    bind_act_et_email.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // 保存当前方式下的输入，并恢复另一方式下保存的输入
                Login login = ResearchCommon.getLoginResult(BindAccountAct.this);
                // The draft is saved under the key for the new mode and restored from the old
                // mode's key; the labels are swapped but used consistently. With uid 42, leaving
                // email mode stores the email text under 42bind_useridfalse and loads
                // 42bind_useridtrue, which is where the phone text went when phone mode was last
                // left.
                sharedPreferences.edit().putString(login.getUid()+"bind_userid"+isEmail, bind_act_et_email.getText()
                        .toString()).commit();
                bind_act_et_email.setText(sharedPreferences.getString(login.getUid()+"bind_userid"+!isEmail,""));
                bind_act_et_email.setHint(isEmail ? R.string.please_enter_email : R.string.please_enter_phone);

                break;
            case R.id.bind_act_btn_go:
                String number = bind_act_et_email.getText().toString().trim();
                String pwd = bind_act_et_pwd.getText().toString().trim();
                String errorMsg = "";
                boolean isRun = true;
                // Checks run in a fixed order and only the first failing one sets errorMsg: empty
                // number, then empty password, then an email or number format check depending on
                // the mode.
                if (TextUtils.isEmpty(number)) {
                    isRun = false;
                    errorMsg = getString(R.string.please_input_phone_number);
                } else if (TextUtils.isEmpty(pwd)) {
                    isRun = false;
                    errorMsg = getString(R.string.please_input_a_password);
                } else if (isEmail) {
                    isRun = ResearchCommon.checkEmail(number);
                    if (!isRun) errorMsg = getString(R.string.input_correct_email);
                } else {
                    isRun = ResearchCommon.isNum(number, 5);
                    if (!isRun) errorMsg = getString(R.string.input_correct_phone);
                }

                // The network check runs after the others and overrides their result, so with no
                // connection the network message is shown even when the input is also invalid.
                if (!ResearchCommon.verifyNetwork(this)) {
                    isRun = false;
                    errorMsg = getString(R.string.network_error);
                }
                if (isRun) {
                    showProgressDialog(mContext.getResources().getString(R.string.registration));
                    String area = bind_act_tv_area.getText().toString().trim();
                    // The account sent is the bare number in email mode, or area plus number in
                    // phone mode; for example, area text 86 and number 12345 give 8612345. The
                    // area text is also passed as a separate first argument in both modes.
                    LoginModel.getLoginModel().isRegister(bind_act_tv_area.getText().toString().trim(), isEmail ? number : area + number, new MyObserve<HttpResultBean>() {
                        @Override
                        public void onResult(HttpResultBean data) {
                            super.onResult(data);
                            isRegisterReturnMsg(data);
                        }
                    }, bindToLifecycle());
                } else {
                    errorDialog(errorMsg);
                }
                break;
        }
    }

    /**
     * 处理是否已注册的返回结果
     *
     * @param httpResultBean
     */
    private void isRegisterReturnMsg(HttpResultBean httpResultBean) {

        // A state code of 1 moves on to code verification. Any other code shows the server's
        // message, and a null reply only removes the progress dialog, with no message.
        if (httpResultBean != null) {
            if (httpResultBean.getState().getCode() == 1) {
                Intent intent = new Intent();
                Log.d("cdscdscdsvdfvds", "PhoneNumberEdit: " + bind_act_et_email.getText().toString());
                intent.setClass(BindAccountAct.this.mContext, BindingGetCodeActivity.class);
                // The extras carry the area text and the number as typed, not the combined account
                // string sent to isRegister, so the next screen receives them separately.
                intent.putExtra("PhoneAreaNum", bind_act_tv_area.getText().toString());
                intent.putExtra("PhoneNumberEdit", bind_act_et_email.getText().toString());
                intent.putExtra("pwd", bind_act_et_pwd.getText().toString().trim());
                startActivity(intent);
                hideProgressDialog();
                finish();
            } else {
                hideProgressDialog();
                String errorMsg = httpResultBean.getState().getMsg();
                errorDialog(errorMsg);
            }
        } else if (httpResultBean == null) {
            hideProgressDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the current area code unchanged.
        switch (resultCode) {
            // 根据返回的结果码进行处理
            case RESULT_OK:
                // 选择区号后返回
                if (requestCode == 12) {
                    // Reads the areaCode extra from the result into the area text, which the
                    // submit step reads back as the area.
                    String areaCode = data.getStringExtra("areaCode");
                    bind_act_tv_area.setText(areaCode);
                }
        }
    }

    public void errorDialog(String msg) {
        // A new dialog is built on each call and replaces the errorDia field, which the confirm
        // callback dismisses; cancel does nothing.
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
