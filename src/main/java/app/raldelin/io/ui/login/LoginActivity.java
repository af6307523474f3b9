/*
 * Runs the sign-in screen, which takes either a phone number with an area code or an email address
 * plus a password, checks them, and sends them to LoginModel. The use_what_login checkbox switches
 * between the two modes and keeps separate field contents for each. The "remenber_shared"
 * preferences and the LoginAccountModule history list refill the form when the screen opens, after
 * a registration message, and when a history entry is picked. Login progress and errors are shown
 * through mHandler's message codes. On success, loginReslut stores the session, updates the
 * history and preferences, and then opens either the profile editor or MainActivity.
 */
package app.raldelin.io.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.SetAvatarAndNameActivity;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.service.socket.SocketManager;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.ui.dialogwindow.IPopWindiwListener;
import app.raldelin.io.ui.dialogwindow.LoginAccountPop;
import app.raldelin.io.ui.login.view.LoginDel_Dia;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.AppManager;
import app.raldelin.io.utils.CheckUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.md5.AESUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.progress.UIProgressDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.afinal.simplecache.ACache;

public class LoginActivity extends BaseActivity {


    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.cb_showPwd)
    CheckBox cbShowPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forget)
    CheckBox tvForget;
    @BindView(R.id.cb_showMore)
    CheckBox cbShowMore;
    @BindView(R.id.v_line)
    View ll;
    @BindView(R.id.use_what_login)
    CheckBox use_what_login;
    @BindView(R.id.text_area_num)
    TextView text_area_num;
    @BindView(R.id.area_num)
    LinearLayout area_num;
    @BindView(R.id.registration_protocol_textview)
    TextView registration_protocol_textview;
    @BindView(R.id.tv_debug)
    TextView debugTx;
    @BindView(R.id.check_agree)
    CheckBox agreementCheck;
    List<LoginAccount> allLoginAccount;//存放所有登陆过的账号
    private UIProgressDialog uiProgressDialog;
    /**
     * True means phone mode (the area-code row is shown and the input must be numeric); false
     * means email mode. It is read from the "loginstate" preference at start and written back
     * after each successful login.
     */
    private Boolean loginState = false;
    public final static int REGISTER_MESSAGE = 12323423;//注册成功
    private int POPUPWINDOW_UPDATE = 3233333;
    private Boolean isShowPassword = false;
    /**
     * Set in onStop and cleared in getRegisterMessage, so the checkbox mode saved in onStop is
     * only restored when a registration message arrives after the screen was stopped.
     */
    private boolean isStop = false;
    /**
     * True when the screen was last in email mode, meaning use_what_login was unchecked when
     * onStop ran.
     */
    private boolean isTempEmail = false;
    private String tempAreaNum = "";
    private String tempNumber = "";
    private String tempPassWord = "";
    private String tempEmail = "";
    private ACache aCache;
    /**
     * 当切换登录方式的时候的输入框框的内容，手机，邮箱，密码
     */
    private String phoneET = "";
    private String emailET = "";
    private String phonePwd = "";
    private String emailPwd = "";
    public int getLayoutId() {
        return R.layout.act_login;
    }
    private String TAG = "登录";
    private Boolean isRegister = false;
    LoginAccountPop pop;
    /**
     * The "remenber_shared" store. It must be assigned before initView and showLoginUserMessage
     * run, because the mode listener and the restore logic both read it.
     */
    SharedPreferences mPreferences;
    /**
     * 弹窗关闭的时刻
     */
    long dissMiss = 0;
    /**
     * Loads and saves the list of accounts that have logged in before; loadHistory reads it and
     * loginReslut and delHistoryItem write it.
     */
    LoginAccountModule accountModule = new LoginAccountModule();

    private LoginDel_Dia confirm_dia;//确认对话框

    public void initView() {
        TitleBarView mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(Color.WHITE);
        mTitleBar.setDividerVisible(false);
        if (ResearchInfo.baseDebug) {
            debugTx.setVisibility(View.VISIBLE);
            debugTx.setText(ResearchInfo.debug?" 测试版 ":" 正式版 ");
        }
        // Checked means phone mode. Each switch stashes the current account and password text into
        // the fields of the mode being left, then restores the fields of the mode being entered,
        // so each mode keeps its own typed values.
        use_what_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("cvdfvfdvrefrv", "b: " + b);
                Log.d("cvdfvfdvrefrv", "phoneET: " + phoneET);
                Log.d("cvdfvfdvrefrv", "emailET: " + emailET);
                isRegister = mPreferences.getBoolean("isRegister", false);
                if (b) {
                    etEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
                    emailPwd = etPwd.getText().toString().trim();
                    emailET = etEmail.getText().toString().trim();
                    etEmail.setText(phoneET);
                    use_what_login.setText(getResources().getText(R.string.sing_in_with_an_email));
                    // An empty stored area code, which delHistoryItem and email-mode logins write,
                    // is replaced with "+86" and saved, so the area label is never blank in phone
                    // mode.
                    if(mPreferences.getString("araenum","+86").equals("")){
                        mPreferences.edit().putString("araenum","+86").commit();
                    }
                    text_area_num.setText(mPreferences.getString("araenum","+86"));
                    Log.d("cdscsdcsdcsdcsd", "ARAENUM: "+mPreferences.getString("araenum","+86"));
                    String phoneNum = mPreferences.getString("araenum", "+86");
                    phoneNum = "".equals(phoneNum) ? "+86" : phoneNum;
                    text_area_num.setText(phoneNum);
                    area_num.setVisibility(View.VISIBLE);
                    etEmail.setHint(getResources().getString(R.string.phone));
                    loginState = true;
                    etPwd.setText(phonePwd);
                } else {
                    etEmail.setInputType(InputType.TYPE_CLASS_TEXT);
                    phonePwd = etPwd.getText().toString().trim();
                    phoneET = etEmail.getText().toString().trim();
                    etEmail.setText(emailET);
                    use_what_login.setText(getResources().getText(R.string.sign_in_with_your_phone));
                    etEmail.setHint(getResources().getString(R.string.login_email));
                    area_num.setVisibility(View.GONE);
                    loginState = false;
                    etPwd.setText(emailPwd);

                }
            }
        });
    }

    /**
     * Order matters here: ButterKnife must bind the views before initView, and the listener must
     * exist before showLoginUserMessage calls setChecked. The call to finishAllExclude leaves this
     * as the only open screen, and the socket is released because no user is signed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        RxBus.getDefault().register(this);
        ButterKnife.bind(this);
        mPreferences = getSharedPreferences("remenber_shared", MODE_PRIVATE);
        initView();
        loadData();
        aCache = ACache.get(this);
        controlKeyboardLayout(ll_root, btnLogin);
        showLoginUserMessage();
        AppManager.getAppManager().finishAllExclude(LoginActivity.class);
        SocketManager.getIns().closeRelease();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    public void loadData() {
        loadHistory();
    }

    //历史纪录
    private void loadHistory() {
        // A null result becomes an empty list, so later code that reads allLoginAccount, such as
        // loginReslut, never sees null.
        allLoginAccount = accountModule.getAllLoginAccount(this);
        if (allLoginAccount == null) {
            allLoginAccount = new ArrayList<>();
        }
        if (allLoginAccount != null && allLoginAccount.size() >= 1) {
            cbShowMore.setVisibility(View.VISIBLE);
            initHistoryAdapter(allLoginAccount);
        } else {
            cbShowMore.setVisibility(View.GONE);
        }
    }

    private void initHistoryAdapter(List<LoginAccount> allLoginAccount) {
        if (allLoginAccount != null) {
            // The popup is anchored to the divider view ll and shares the same list object as
            // allLoginAccount, so positions reported by the popup index straight into
            // allLoginAccount.
            pop = new LoginAccountPop(LoginActivity.this, ll, allLoginAccount);
            pop.setListener(new IPopWindiwListener() {
                @Override
                public void onClickPosition(int child) {
                    // The stored login state decides the mode (true means phone). The chosen
                    // account fills the form and then checkLogin runs at once, so one tap both
                    // picks the account and starts the login.
                    LoginAccount loginAccount = allLoginAccount.get(child);
                    if (loginAccount.getLoginState()) {
                        setCheckBoxPhone(loginAccount);
                    } else {
                        setCheckBoxEmail(loginAccount);
                    }
                    checkLogin();
                }

                @Override
                public void onClickChildPosition(int position) {
                    showpropatDialog(position);
                }
            });
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The 200 ms delay resets the dropdown checkbox after the popup has closed.
                    // Unchecking it triggers onCheckChanged, which then calls dismiss on the popup
                    // that is already closed.
                    cbShowMore.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cbShowMore.isChecked())
                                cbShowMore.setChecked(false);
                        }
                    }, 200);
                }
            });
        }
    }

    /**
     * 展示提示弹窗
     *
     * @param position 账号在列表中的位置
     */
    private void showpropatDialog(int position) {
        // The prompt text is the delete question followed by the account name taken from
        // allLoginAccount at the tapped position.
        confirm_dia = new LoginDel_Dia(this, getString(R.string.is_del_account) + allLoginAccount.get(position).getAccount(), mContext.getResources().getString(R.string.del), mContext.getResources().getString(R.string.cancel));
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                delHistoryItem(position);
            }

            @Override
            public void onCancle() {

            }
        });
        confirm_dia.show();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the window goes away, and this object is
        // unregistered from RxBus so no more bus events reach a destroyed screen.
        if (uiProgressDialog != null && uiProgressDialog.isShowing()) {
            uiProgressDialog.dismiss();
            uiProgressDialog = null;
        }
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 删除一条记录
     *
     * @param position 账号在列表中的位置
     */

    private void delHistoryItem(int position) {
        // Deleting the account shown in the input field also blanks the stored username and area
        // code, so that account is not filled back in the next time the screen opens.
        if (allLoginAccount.get(position).getAccount().equals(etEmail.getText().toString())) {
            SharedPreferences.Editor sharedPreferencesEditor = mPreferences.edit();
            sharedPreferencesEditor.putString("username", "");
            sharedPreferencesEditor.putString("araenum", "");
            sharedPreferencesEditor.commit();
        }
        // The input fields are cleared when the last entry is deleted or when the deleted entry
        // matches the field text; otherwise only the popup row is removed.
        if (allLoginAccount.size() == 1) {
            etPwd.setText("");
            etEmail.setText("");
            pop.remove(position);
        } else if (allLoginAccount.get(position).getAccount().equals(etEmail.getText().toString())) {
            pop.remove(position);
            etEmail.setText("");
            etPwd.setText("");
        } else {
            pop.remove(position);
        }
        Log.d("dfvwedwedffref", "pistion: "+position);
        Log.d("dfvwedwedffref", "allLoginAccount: "+allLoginAccount);
        // Writes allLoginAccount back to storage after the popup removal, so the saved history and
        // the popup stay in step.
        accountModule.saveAllAccount(this, allLoginAccount);
    }

    @OnCheckedChanged(R.id.cb_showMore)
    public void onCheckChanged() {
        hideInput();
        // Returns early if less than 100 ms have passed since dissMiss.
        if(System.currentTimeMillis() - dissMiss < 100) return;
        if (cbShowMore.isChecked()) {
            if (pop != null) {
                // Waits 50 ms before showing the popup, giving the keyboard that hideInput just
                // closed time to go away before the popup is placed.
                Observable
                        .timer(50, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                pop.show();
                            }
                        });

            }
        } else {
            if (pop != null) {
                pop.dismiss();
            }
        }

    }


    @OnClick({R.id.btn_login, R.id.tv_register, R.id.tv_forget, R.id.cb_showPwd, R.id.area_num, R.id.check_agree, R.id.registration_protocol_textview, R.id.fbBtn, R.id.googleLogin})
    public void onViewClicked(View view) {
        hideInput();
        // The tapped view is disabled for 500 ms and re-enabled by the delayed runnable below, so
        // a double tap cannot start two logins or open two screens.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.btn_login:
                checkLogin();
                break;
            case R.id.tv_register:
                // Request code 0 is checked in onActivityResult, where result code 1 closes this
                // screen.
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ForgetPwdActity.class));
                break;
            case R.id.cb_showPwd:
                changePwdType();
                break;
            case R.id.area_num:
                Intent intent = new Intent(LoginActivity.this, ChooseAreaActivity.class);
                intent.putExtra("defalut", true);
                // Request code 12 returns the chosen code in the "areaCode" extra, which
                // onActivityResult puts into text_area_num.
                startActivityForResult(intent, 12);
                break;
            case R.id.check_agree:
                // The agreement checkbox turns the login button on and off and swaps its
                // background to match.
                if(agreementCheck.isChecked()){
                    btnLogin.setEnabled(true);
                    btnLogin.setBackgroundResource(R.drawable.login_btn_activie);
                }else {
                    btnLogin.setEnabled(false);
                    btnLogin.setBackgroundResource(R.drawable.login_btn_unable);
                }
                break;
            case R.id.registration_protocol_textview:
                String url;
                // The query parameter picks the agreement language: "zh-cn" when
                // ResearchCommon.isZh reports Chinese, otherwise "en-us".
                url = ResearchInfo.SERVER_PREFIX+"/User/Api/useragreementUrl";
                if (ResearchCommon.isZh(mContext)) {
                    url+= "?l=zh-cn";
                }else {
                    url+= "?l=en-us";
                }
                Intent webViewIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                webViewIntent.putExtra("url",url);
                webViewIntent.putExtra("title",getResources().getString(R.string.the_registration_protocol));
                startActivity(webViewIntent);
                break;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);

    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void changePwdType() {
        if (cbShowPwd.isChecked()) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etPwd.setSelection(etPwd.getText().length());
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPwd.setSelection(etPwd.getText().length());
        }
    }

    /**
     * Brings the login button above the soft keyboard by scrolling the root layout instead of
     * resizing it.
     */
    private void controlKeyboardLayout(final View root, final View btn) {
        btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Records once, after the first layout, the screen y of the button's bottom edge,
                // then removes this listener so the value is not measured again while scrolled.
                int[] location = new int[2];
                btn.getLocationOnScreen(location);
                btnY = location[1] + btn.getHeight();
                btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });


        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // For example, with btnY at 1500 and the visible frame ending at 1200, the root
                // scrolls up by 300 px. A gap of 100 px or less, or a btnY still at 0 before the
                // first layout, resets the scroll to 0.
                int rootInVisibleHeight = btnY - rect.bottom;
                if (rootInVisibleHeight > 100) {
                    // 显示键盘时
                    root.scrollTo(0, rootInVisibleHeight);
                } else {
                    // 隐藏键盘时
                    root.scrollTo(0, 0);
                }
            }
        });

    }

    /**
     * Each later check overwrites errMsg, so only the message from the last failing check is
     * shown; a network failure always wins.
     */
    private void checkLogin() {
        String email = etEmail.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String errMsg = null;
        Boolean ok = true;
        if (email.equals("")) {
            ok = false;
            errMsg = getString(R.string.please_input_phone_number);
        } else if (pwd.equals("")) {
            ok = false;
            errMsg = getString(R.string.please_input_a_password);
        }
        if (loginState) {
            if (!ResearchCommon.isNum(email, 5)) {
                ok = false;
                errMsg = getString(R.string.input_correct_phone);
            }
        } else {
            if (!ResearchCommon.checkEmail(email)) {
                ok = false;
                errMsg = getString(R.string.input_correct_email);
            }
        }
        if (!ResearchCommon.verifyNetwork(this)) {
            ok = false;
            errMsg = getString(R.string.network_error);
        }
        if (ok) {
            // Message code 11112 makes mHandler build and show the progress dialog before the
            // request is sent.
            Message msg = new Message();
            msg.what = 11112;
            msg.obj = getString(R.string.loading_login);
            mHandler.sendMessage(msg);
            getLogin(email, pwd, "");
        } else {
            errorDialog(errMsg);
        }
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @param extra    附加参数，原样传给登录接口
     */
    private void getLogin(final String username, final String password, String extra) {
        try {
            String code = "";
            String account = username;
            // Input without "@" is treated as a phone number. The area label becomes the code, and
            // the account is the label plus the digits, so "+44" and "7000" are sent as "+447000".
            if (!username.contains("@")) {
                code = text_area_num.getText().toString();
                account = text_area_num.getText().toString() + username;
            }
            Log.d("cdscsdcdcewdcsa", "account: "+account);
            LoginModel.getLoginModel().getLogins(code,account, password,extra, new MyObserve<HttpResultBean<Login>>() {
                @Override
                public void onResult(HttpResultBean<Login> httpResultBean) {
                    super.onResult(httpResultBean);
                    loginReslut(httpResultBean, password, username);
                }
            },null);
        } catch (Exception ex) {
            // Any exception while sending the request is reported as a timeout through code 11307,
            // which hides the progress dialog and clears the password field.
            Message msg = Message.obtain();
            msg.what = 11307;
            msg.obj = getString(R.string.timeout);
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideInput();
        }
        return super.onTouchEvent(event);
    }

    ErrorDia errorDia;
    int btnY = 0;
    /**
     * Runs on the main thread and drives the progress and error UI. The codes 11307, 11818 and
     * 11306 hide the progress dialog and show an error, 11112 shows it, 11113 only hides it, and
     * 66 re-enables the debug label.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11307:
                    hideProgressDialog();
                    String errmsString = (String) msg.obj;
                    // A missing or empty message falls back to the timeout text.
                    if (errmsString == null || errmsString.equals("")) {
                        errmsString = getString(R.string.timeout);
                    }
                    etPwd.setText("");
                    errorDialog(errmsString);
                    break;
                case 11818:
                    hideProgressDialog();
                    errmsString = (String) msg.obj;
                    etPwd.setText("");
                    if (errmsString != null && !errmsString.equals("")) {
                        errorDialog(errmsString);
                    } else {
                        errorDialog(getString(R.string.load_error));
                    }
                    break;
                case 11306:
                    hideProgressDialog();
                    errorDialog(getString(R.string.network_error));
                    break;
                case 11112: {
                    String str1 = (String) msg.obj;
                    UIProgressDialog.WeBoBuilder builder = new UIProgressDialog.WeBoBuilder(LoginActivity.this)
                            .setMessage(str1)
                            .setTextColor(Color.WHITE)
                            .setCanceledOnTouchOutside(false)
                            .setMinWidth(FeatureFunction.dp2px(LoginActivity.this, 100))
                            .setMinHeight(FeatureFunction.dp2px(LoginActivity.this, 50))
                            .setPadding(FeatureFunction.dp2px(LoginActivity.this, 20))
                            .setTextSize(12)
                            .setCancelable(false);
                    // The dialog's content height is forced to 70 dp and the background dim is
                    // turned off after the builder creates it, because the builder only sets
                    // minimum sizes.
                    uiProgressDialog = builder.create();
                    View view = uiProgressDialog.getContentView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = FeatureFunction.dp2px(LoginActivity.this, 70);
                    view.setLayoutParams(params);
                    uiProgressDialog.setDimAmount(0.0f);
                    uiProgressDialog.show();
                    break;
                }
                case 11113:
                    hideProgressDialog();
                    break;
                case 66:
                    debugTx.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * Returns true after opening SetAvatarAndNameActivity (request 6542) when CheckUtil says the
     * profile still needs editing, so loginReslut does not open MainActivity. The progress dialog
     * is hidden either way.
     */
    private boolean afterLoginNeedEdit(Login login) {
        if (login != null && CheckUtil.checkNeedEditInfo(login)) {
            Intent intent = new Intent();
            intent.setClass(this, SetAvatarAndNameActivity.class);
            intent.putExtra("uid", login.uid);
            intent.putExtra("isLogin", true);
            startActivityForResult(intent, 6542);
            mHandler.sendEmptyMessage(11113);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on this screen exits the whole app through AppManager rather than returning to an
        // earlier screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().AppExit(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 12) {
            String self_num = data.getStringExtra("areaCode");
            text_area_num.setText(self_num);
        }
    }

    /**
     * An RxBus event on the main thread closes this screen only when its payload equals "login".
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String closeSign) {
        //关闭本页面。
        if (!TextUtils.isEmpty(closeSign) && "login".equals(closeSign)) {
            finish();
        }
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
        if (uiProgressDialog != null) {
            uiProgressDialog.dismiss();
        }
    }


    /**
     * 登录账号在另外一台手机上登录
     */
    @Override
    public void showOtherDeviceLoginDialog() {
        Log.e("LoginActivity", "showOtherDeviceLoginDialog: ");
    }

    /**
     * 设置一些参数，当activity被回收后在重新打开页面的时候。这个页面和账号要和原来一样。
     * 当切换注册页面回来后，要有一更新。
     */
    private void showLoginUserMessage() {
        // Restores the saved mode and fills the fields from preferences. An empty stored area code
        // shows as "+86". The decrypted password is only put into the field when "isShowPassword"
        // is true, and loginReslut always writes false for it.
        loginState = mPreferences.getBoolean("loginstate", false);
        String passTemp = AESUtils.decrypt(mPreferences.getString("password", ""), "password");
        Log.d("cvdfvfdvrefrv", "loginState: " + loginState);
        isTempEmail = !loginState;
        if (loginState) {
            Log.d("cvdfvfdvrefrv", "手机模式: " + loginState);
            loginState = true;
            // This call fires the mode listener only if the checked state actually changes. The
            // username is then written into the field below, so the field's final text does not
            // depend on what the listener swapped in.
            use_what_login.setChecked(true);
            String phoneNum = mPreferences.getString("araenum", "+86");
            phoneNum = "".equals(phoneNum) ? "+86" : phoneNum;
            phoneET = mPreferences.getString("username", "");
            text_area_num.setText(phoneNum);
            area_num.setVisibility(View.VISIBLE);
            use_what_login.setText(getResources().getText(R.string.sing_in_with_an_email));
            etEmail.setHint(getResources().getString(R.string.phone));
        } else {
            Log.d("cvdfvfdvrefrv", "邮箱模式: " + loginState);
            loginState = false;
            use_what_login.setChecked(false);
            use_what_login.setText(getResources().getText(R.string.sign_in_with_your_phone));
            etEmail.setHint(getResources().getString(R.string.login_email));
            area_num.setVisibility(View.GONE);
            emailET = mPreferences.getString("username", "");
            emailPwd = mPreferences.getString("password", "");
        }
        etEmail.setText(mPreferences.getString("username", ""));
        etEmail.setSelection(etEmail.length());
        if (mPreferences.getBoolean("isShowPassword", false)) {
            etPwd.setText(passTemp);
            if (loginState) {
                phonePwd = passTemp;
            } else {
                emailPwd = passTemp;
            }
        } else {
            emailPwd = "";
            phonePwd = "";
        }

    }

    /**
     * Does nothing but hide the view unless ResearchInfo.baseDebug is set. Otherwise it flips
     * ResearchInfo.debug, saves the new value as "app_mode" in "config_dev_app", and blocks
     * another toggle until message 66 arrives 1800 ms later.
     */
    public void onToggleDebug(View v) {
        if (!ResearchInfo.baseDebug) {
            v.setEnabled(false);
            v.setVisibility(View.GONE);
            return;
        }
        v.setEnabled(false);
        ResearchInfo.debug = !ResearchInfo.debug;
        getSharedPreferences("config_dev_app", MODE_PRIVATE).edit().putBoolean("app_mode", ResearchInfo.debug).apply();
        debugTx.setText(ResearchInfo.debug?" 测试版 ":" 正式版 ");
        mHandler.sendEmptyMessageDelayed(66,1800);
    }

    /**
     * 点击item的时候先判断是哪种登录方式
     *
     * @param loginAccount 选中的账号，为空时恢复输入框原有内容
     */
    public void setCheckBoxPhone(LoginAccount loginAccount) {
        // setChecked must run first. If the fields were filled first, a mode change would make the
        // listener stash the new values and replace them with phoneET. A null account restores the
        // stashed phone text and area code with an empty password.
        use_what_login.setChecked(true);
        if (loginAccount == null) {
            etEmail.setText(phoneET);
            etPwd.setText("");
            String phoneNum = mPreferences.getString("araenum", "+86");
            phoneNum = "".equals(phoneNum) ? "+86" : phoneNum;
            text_area_num.setText(phoneNum);
        } else {
            etEmail.setText(loginAccount.getAccount());
            etPwd.setText(loginAccount.getPassword());
            text_area_num.setText(loginAccount.getAreaNum());
        }
    }

    public void setCheckBoxEmail(LoginAccount loginAccountEmail) {
        // Same order as setCheckBoxPhone: switch the mode first, then fill the fields. A null
        // account restores emailET with an empty password.
        use_what_login.setChecked(false);
        if (loginAccountEmail == null) {
            etEmail.setText(emailET);
            etPwd.setText("");
        } else {
            etEmail.setText(loginAccountEmail.getAccount());
            etPwd.setText(loginAccountEmail.getPassword());
        }

    }

    /*登录失败或者是已经登陆失败的时候，显示一张弹窗*/
    public void errorDialog(final String msg) {
        // A new dialog replaces the errorDia reference on every call; confirming dismisses
        // whichever dialog is current.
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

    private void loginReslut(HttpResultBean<Login> httpResultBean, String password, String username) {
        // Both stashed mode passwords are cleared on every result, success or failure.
        phonePwd = "";
        emailPwd = "";
        // Success requires state code 0 and non-null data.
        if (httpResultBean != null && httpResultBean.getState().getCode() == 0) {
            if (httpResultBean.getData() != null) {
                // The password typed in is copied onto the returned Login before it is saved.
                // ResearchInfo.APPKEY is then read back from storage rather than taken from the
                // response.
                httpResultBean.getData().password = password;
                ResearchCommon.saveLoginResult(LoginActivity.this, httpResultBean.getData());
                ResearchCommon.saveLoginAppkey(LoginActivity.this, httpResultBean.getData().appkey);
                ResearchCommon.setUid(httpResultBean.getData().uid);
                SocketManager.getIns().updateServiceConfig(httpResultBean.getData().pushsvr, httpResultBean.getData().sourcesvr);
                ResearchInfo.APPKEY = ResearchCommon.getLoginAppkey(LoginActivity.this);
                BMapApiApp.getInstance().setLogin(httpResultBean.getData());
                isShowPassword = false;
                // The new account record is added to a copy of allLoginAccount through addAndSave,
                // so the list the popup holds is not changed here.
                List<LoginAccount> accounts = new ArrayList<>();
                if (allLoginAccount != null) {
                    accounts.addAll(allLoginAccount);
                }
                LoginAccount account = new LoginAccount();
                account.setAccount(username);
                account.setPassword(password);
                account.setSmallHeadUrl(httpResultBean.getData().headsmall);
                account.setAreaNum(text_area_num.getText().toString().trim());
                account.setLoginState(loginState);
                account.setUid(httpResultBean.getData().getUid());
                accountModule.addAndSave(accounts, account, this);
                Log.d("dsvdfvdfvdfvdfv", "login: " + username);
                //保存历史记录到缓存中
                SharedPreferences.Editor myEditor = mPreferences.edit();
                myEditor.putBoolean("isRemenber", true);
                myEditor.putString("username", username);
                myEditor.putString("password", AESUtils.encrypt(password, "password"));
                myEditor.putBoolean("loginstate", loginState);
                // The area code is stored only for phone logins; email logins store "", which
                // every reader turns back into "+86".
                if (loginState) {
                    myEditor.putString("araenum", text_area_num.getText().toString());
                } else {
                    myEditor.putString("araenum", "");
                }
                myEditor.putBoolean("isShowPassword", isShowPassword);
                myEditor.commit();
                // Makes sure a local user row exists for this uid, inserting one with isGetMsg set
                // to 1 the first time this account logs in on the device.
                UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                Login login = userTable.query(httpResultBean.getData().uid);
                if (login == null) {
                    login = new Login();
                    login.uid = httpResultBean.getData().uid;
                    login.isGetMsg = 1;
                    userTable.insert(login, 0);
                }
                if (BMapApiApp.isUpdateBlackList) {
                    BMapApiApp.isUpdateBlackList = false;
                }
                if (BMapApiApp.isSendLoginOut) {
                    BMapApiApp.isSendLoginOut = false;
                }
                UserCountMsg.getIns().compatibility(this);
                // 登录后是否需要编辑资料
                if (!afterLoginNeedEdit(httpResultBean.getData())) {
                    Log.d("hcdsuyhcuydfv", "ddd");
                    // Marks the session as logged in, opens MainActivity, starts syncing for the
                    // uid, and closes this screen. None of this happens when the profile editor
                    // was opened instead.
                    aCache.put("isLogin_state", "true");
                    Log.d("vrdvrevcfdvrevrevr: ", "lgin: "+Boolean.valueOf(aCache.getAsString("isLogin_state")));
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    TaskManager.getIns().afterLoginSyncSource(login.uid);
                    finish();
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 11307;
                if (httpResultBean.getData() != null && httpResultBean.getState().errorMsg != null && !httpResultBean.getState().errorMsg.equals("")) {
                    msg.obj = httpResultBean.getState().errorMsg;
                } else {
                    msg.obj = getString(R.string.login_error);
                }
                mHandler.sendMessage(msg);
                SharedPreferences.Editor myEditor = mPreferences.edit();
                // On failure the saved password is cleared, so it is not filled back in on the
                // next restore.
                myEditor.putString("password", "");
                myEditor.commit();
            }

        } else {
            Message msg = Message.obtain();
            msg.what = 11818;
            msg.obj = httpResultBean.getState().getMsg();
            mHandler.sendMessage(msg);
            SharedPreferences.Editor myEditor = mPreferences.edit();
            myEditor.putString("password", "");
            myEditor.commit();
        }
    }

    @Override
    protected void onStop() {
        // Captures the current mode and field text so getRegisterMessage can restore the mode
        // after RegisterActivity reports a successful registration.
        isStop = true;
        isTempEmail = use_what_login.isChecked() ? false : true;
        tempEmail = etEmail.getText().toString().trim();
        tempPassWord = etPwd.getText().toString().trim();
        super.onStop();
    }

    /**
     * 接收注册成功的消息，刷新登录信息
     */
    @Subscribe(code = REGISTER_MESSAGE)
    public void getRegisterMessage() {
        // Re-reads the saved account and history, then, if the screen had been stopped, puts the
        // checkbox back into the saved mode and, in phone mode, reloads the area code.
        showLoginUserMessage();
        loadData();
        if (isStop) {
            isStop = false;
            use_what_login.setChecked(isTempEmail ? false : true);
            if (!isTempEmail) {
                text_area_num.setText(mPreferences.getString("araenum", "+86"));
            }
        }
    }
}
