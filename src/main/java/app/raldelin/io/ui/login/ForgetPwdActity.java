/*
 * Runs the first step of password recovery, where the user enters a phone number or an email
 * address and the app checks with the server that the account exists. The checkbox switches
 * between phone and email mode, changing the hint, keyboard and area-code row, and restoring text
 * typed earlier in that mode. The OK button leads to checkNumber, which validates the format and
 * network and then calls LoginModel.isRegister. A state code of 0 is routed through mHandler,
 * which opens the SMS verification screen and closes this one. Errors appear through errorDialog,
 * and the area code is picked in ChooseAreaActivity and returned through onActivityResult.
 */
package app.raldelin.io.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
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

import org.afinal.simplecache.ACache;

/**
 * 忘记密码页面
 */
public class ForgetPwdActity extends BaseActivity {


    /**
     * Message code posted once the server reports state code 0 for the entered account; mHandler
     * turns it into navigation to the verification screen.
     */
    private static final int THE_ACCOUNT_EXIT = 0;//账号已存在

    /**
     * One field serves both modes, so its content is read as a phone number or an email depending
     * on isByPhone.
     */
    private EditText mphone_edit;//输入方式
    private CheckBox registerByPhone;
    private Button mOkBtn;
    private String mInputNumber;//输入的电话号码
    private LinearLayout areaNumChoose;
    private TextView textAreaCode;
    private TextView textTitle;
    private ImageView clear_img;


    /**
     * Holds the last text typed in each mode under the keys "phone" and "email", so toggling modes
     * restores it; it is cleared in onDestroy.
     */
    private ACache aCache;
    private TitleBarView title_bar;

    private Dialog mDialog;
    ErrorDia errorDia;

    /**
     * Created on the main thread with the activity, so everything it handles runs on the UI
     * thread, including the navigation requested from the network callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_ACCOUNT_EXIT:
                    Intent intent = new Intent();
                    intent.setClass(mContext, ForgetPwdSmsVerificationActivity.class);
                    // In phone mode the area code label and the number are joined into one string,
                    // so a label reading 44 and a number 7700 give "447700". The bare area code is
                    // sent as well, and email mode sends only the field text.
                    if (isByPhone) {
                        intent.putExtra("PhoneNumberEdit", textAreaCode.getText() + mphone_edit.getText().toString());
                        intent.putExtra("areaCode", textAreaCode.getText());
                    } else
                        intent.putExtra("PhoneNumberEdit", mphone_edit.getText().toString());
                    startActivity(intent);
                    // The recovery flow continues in the next activity, and finishing here keeps
                    // Back from returning to this screen.
                    finish();
                    break;
                // Message 11121 expects a ResearchJiaState in msg.obj, and only a non-null state
                // with code 0 shows the "new password sent" dialog; anything else shows a toast.
                case 11121:
                    ResearchJiaState jiaState = (ResearchJiaState) msg.obj;
                    if (jiaState != null && jiaState.code == 0) {
                        createDialog(mContext);
                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.commit_data_error));
                    }
                    break;
            }
        }
    };

    //监听手机号码框
    private TextWatcher watcher = new MyTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // OK stays disabled while the field is empty, so checkNumber normally runs only with
            // some input.
            mOkBtn.setEnabled(mphone_edit.getText().toString() != null && !mphone_edit.getText().toString().equals(""));
            // The clear icon is shown and enabled only while the field has text.
            if (editable.length() != 0 && !editable.equals("")) {
                clear_img.setVisibility(View.VISIBLE);
                clear_img.setEnabled(true);
            } else {
                clear_img.setVisibility(View.GONE);
                clear_img.setEnabled(false);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        mContext = this;
        initTitle();
        initCompent();
        aCache = ACache.get(this);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        title_bar = findViewById(R.id.title_bar);
        this.showBackWithText(false);
        title_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        title_bar.setBackgroundColor(Color.WHITE);
        title_bar.setDividerVisible(false);
    }

    /*
         * 获取界面组件实例
         */
    private void initCompent() {
        mphone_edit = findViewById(R.id.phone_edit);
        mphone_edit.addTextChangedListener(watcher);
        mOkBtn = findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        registerByPhone = findViewById(R.id.change_register_way);
        registerByPhone.setOnClickListener(this);
        areaNumChoose = findViewById(R.id.area_num);
        areaNumChoose.setOnClickListener(this);
        textAreaCode = findViewById(R.id.text_area_num);
        textTitle = findViewById(R.id.text_title);
        clear_img = findViewById(R.id.clean_iv);
        clear_img.setOnClickListener(this);

    }

    /**
     * Validates the entered account and asks the server whether it is registered. The success path
     * only posts THE_ACCOUNT_EXIT and the handler does the navigation; every failure shows
     * errorDialog.
     */
    private void checkNumber() {
        mInputNumber = mphone_edit.getText().toString();
        if (mInputNumber != null && !mInputNumber.equals("")) {
            // The format rule follows the current mode: ResearchCommon.isNum with 5 in phone mode,
            // checkEmail in email mode. The area code is not part of this check.
            if (isByPhone & !ResearchCommon.isNum(mInputNumber, 5)) {
                errorDialog(getString(R.string.input_correct_phone));
                return;
            } else if (!isByPhone & !ResearchCommon.checkEmail(mInputNumber)) {
                errorDialog(getString(R.string.input_correct_email));
                return;
            }
            // The network is checked before any request, so an offline device gets an error dialog
            // instead of a failed call.
            if (!ResearchCommon.verifyNetwork(this)) {
                errorDialog(getString(R.string.network_error));
                return;
            }
            String areaCode = "";
            String mPhone = mphone_edit.getText().toString();
            // Only phone mode prefixes the area code, and email mode sends an empty area code with
            // the raw address.
            if (isByPhone) {
                areaCode = textAreaCode.getText().toString();
                mPhone = areaCode + mPhone;
            }
            // bindToLifecycle() ties the request to this activity, so its result should not be
            // delivered after the screen is destroyed.
            LoginModel.getLoginModel().isRegister(areaCode, mPhone, new MyObserve<HttpResultBean>() {
                @Override
                public void onResult(HttpResultBean httpResultBean) {
                    super.onResult(httpResultBean);

                    // A null result or missing state only hides the progress dialog, leaving the
                    // user on this page with no message.
                    if (httpResultBean != null && httpResultBean.getState() != null) {
                        hideProgressDialog();
                        if (httpResultBean.getState().getCode() == 0) {
                            //账号已经存在
                            mHandler.sendEmptyMessage(THE_ACCOUNT_EXIT);
                        } else {
                            errorDialog(httpResultBean.getState().getMsg());
                        }
                    } else {
                        hideProgressDialog();
                    }
                }
            }, bindToLifecycle());
        } else {
            errorDialog(getString(R.string.please_input_phone_number));
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // 设置为不可点击
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.ok_btn:
                checkNumber();
                break;
            case R.id.change_register_way:
                // This runs before isByPhone changes, so the text is saved under the mode being
                // left. For example, typing an email and checking the box stores it as "email",
                // then loads "phone", which is null the first time.
                if (isByPhone) {
                    aCache.put("phone", mphone_edit.getText().toString());
                } else {
                    aCache.put("email", mphone_edit.getText().toString());
                }
                // By the time onClick runs, the checkbox has already toggled, so isChecked() gives
                // the mode being entered.
                if (registerByPhone.isChecked()) {
                    isByPhone = true;
                    textTitle.setText(R.string.please_enter_phone);
                    mphone_edit.setHint(R.string.phone);
                    registerByPhone.setText(R.string.forget_pwd_by_email);
                    areaNumChoose.setVisibility(View.VISIBLE);
                    mphone_edit.setText(aCache.getAsString("phone"));
                    // Phone mode limits the keyboard to digits, and email mode switches back to
                    // plain text.
                    mphone_edit.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else {
                    mphone_edit.setText(aCache.getAsString("email"));
                    isByPhone = false;
                    textTitle.setText(R.string.please_enter_email);
                    mphone_edit.setHint(R.string.login_email);
                    registerByPhone.setText(R.string.forget_pwd_by_telephone);

                    areaNumChoose.setVisibility(View.GONE);
                    mphone_edit.setInputType(InputType.TYPE_CLASS_TEXT);

                }
                break;
            case R.id.clean_iv:
                mphone_edit.setText("");
                break;
            case R.id.area_num:
                Intent intent = new Intent(this, ChooseAreaActivity.class);
                intent.putExtra("defalut", true);
                // Request code 12 must match the check in onActivityResult, and the chosen code
                // comes back in the "areaCode" extra.
                startActivityForResult(intent, 12);
                break;
        }
        // 延时操作，延时时间即为连续点击的时间间隔
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
    }


    /**
     * Builds a non-cancelable notice that a new password was sent. Its confirm button is the only
     * way out, and it dismisses the dialog and finishes the activity.
     */
    private void createDialog(Context context) {
        mDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.normal_hint_dialog, null);
        mDialog.setContentView(customView);
        mDialog.show();
        mDialog.setCancelable(false);
        // The window is sized only after show(), so the dialog wraps its content instead of taking
        // the theme's default size.
        mDialog.getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView text_info = customView.findViewById(R.id.card_title);
        text_info.setText(mContext.getResources().getString(
                R.string.new_password_has_been_sent));
        Button confirm_btn = (Button) customView.findViewById(R.id.yes);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so the previous area code
        // stays in place.
        if (resultCode == RESULT_OK && requestCode == 12) {
            String code = data.getStringExtra("areaCode");
            textAreaCode.setText(code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing on destroy means the cached texts for each mode last only while this screen is
        // open.
        aCache.clear();
    }

    /**
     * Starts false, so the screen stays in email mode until the checkbox is first clicked.
     */
    boolean isByPhone = false;

    @Override
    public void notifyByThemeChanged() {

    }

    public void errorDialog(String message) {
        // A new dialog is built only when none is showing, so rapid errors never stack. A second
        // message that arrives while one is visible is dropped.
        if (errorDia == null || !errorDia.isShowing()) {
            errorDia = new ErrorDia(this, message);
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
}
