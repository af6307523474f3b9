/*
 * Shows the gesture-lock screen in one of several modes, chosen by the "activityNum" intent extra.
 * Each mode sets the prompt and subscribes a listener to the shared static statusChange object.
 * That listener reacts to the integer values it publishes by finishing, opening another screen or
 * changing the prompt. The stored gesture, lock flag and saved old gesture live in DeviceSpInfo.
 * onPause and onDestroy use them to switch the lock off, or to put the old gesture back, when a
 * setup or reset mode is left with no gesture stored.
 */
package app.raldelin.io.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.toast.ToastUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class SetGestureActivity extends BaseActivity {

    GestureLockView gestureLockView;
    GestureLockView resultGesture;
    private TextView mGestureText;
    private Context mContext;
    /**
     * Set to true once a gesture is verified in mode 4; otherwise it is only logged in onDestroy.
     */
    private boolean isVerify =false;
    private boolean isOpenLock = false;
    public static final int launcherAct = 0; // 开启锁屏
    public static final int settingAct = 1;//选择更换密码
    public static final int startChatAct = 2;//进入app，登录状态
    public static final int REST_PASSWORD = 3;//重设密码
    /**
     * Static, so every instance shares one mode value; the listeners and onBackPressed rewrite it,
     * which changes what onPause and onDestroy do afterwards.
     */
    public static int activityNum = 0;
    /**
     * One static event source shared by all instances, so each registered listener must be removed
     * (see onDestroy) or it keeps receiving events after its screen is gone.
     */
    public static StatusChange statusChange = new StatusChange();
    private TextView textForgetPassword;
    private TextView restart_password;
    private boolean isRestartPas = false;
    private DeviceSpInfo deviceSpInfo;
    private SharedPreferences devicePreferences;
    private String oldPassword;
    private Boolean isLoginMain;
    /**
     * Overwritten from DeviceSpInfo in initTitle; when false, back and verification paths reroute
     * through startChatAct instead of returning normally.
     */
    private Boolean isBack = true ;//是否线性返回
    private PropertyChangeListener statusListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setgesture);
        // Created before initTitle and initView because both read stored preferences through it.
        deviceSpInfo = new DeviceSpInfo();

        initTitle();
        initView();


        mContext = SetGestureActivity.this;
        Intent intent = getIntent();
        // Missing extra gives 0, which is launcherAct.
        activityNum = intent.getIntExtra("activityNum", 0);
        isOpenLock = intent.getBooleanExtra("isOpenLock",false);

        gestureLockView = findViewById(R.id.gestureLockView);
        mGestureText = findViewById(R.id.gesture_text);
        resultGesture = findViewById(R.id.result_gesturelockview);

        RxBus.getDefault().register(this);

        switch (activityNum) {
            // =========================手机屏幕锁=>设置应用开启解锁=========================
            case launcherAct:
                // With no stored gesture no listener is registered, so this mode closes only
                // through back.
                if (!TextUtils.isEmpty(deviceSpInfo.getGesture())){// 有密码 验证
                    statusChange.addPropertyChangeListener(statusListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent event) {
                            if ((int)event.getNewValue() == 2) {
                                SetGestureActivity.this.finish();
                            }
                        }
                    });
                }

                break;
            // =========================设置密码=>重新绘制=========================
            case settingAct:
                statusChange.addPropertyChangeListener(statusListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        // Value 2 closes the screen; value 4 switches the prompt to the confirm
                        // step and shows the redraw button and the result view.
                        Log.d("cdscdscvdfvcdfv","value: " + event.getNewValue());
                        if ((int)event.getNewValue() == 2) {
                            SetGestureActivity.this.finish();
                        } else if ((int)event.getNewValue() == 4){
                            mGestureText.setTextColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color));
                            mGestureText.setText(mContext.getResources().getString(R.string.confirm_new_again));
                            restart_password.setVisibility(View.VISIBLE);
                            resultGesture.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            // =========================登录进入APP=>验证密码=========================
            case startChatAct:
                // The forget-password link is only shown in this mode and in mode 4.
                textForgetPassword.setVisibility(View.VISIBLE);
                mGestureText.setTextColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color));
                mGestureText.setText(getString(R.string.please_input_a_password));
                if (!TextUtils.isEmpty(deviceSpInfo.getGesture())){// 有密码 验证
                    statusChange.addPropertyChangeListener(statusListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent event) {
                            if ((int)event.getNewValue()==2) {
                                //判断进入主页面
                                Intent intent;
                                // isLoginMain comes from the intent extra read in initView; true
                                // opens MainActivity, false or missing opens LoginActivity.
                                Class  clazz = isLoginMain ? MainActivity.class : LoginActivity.class;
                                intent = new Intent(SetGestureActivity.this, clazz);
                                startActivity(intent);
                                if (intent.hasExtra("data")) {
                                }
                                // Removed right away, so a second value of 2 cannot start another
                                // activity before onDestroy runs.
                                statusChange.removePropertyChangeListener(this);
                                SetGestureActivity.this.finish();
                            }
                        }
                    });
                }
                break;
            // =========================设置密码=》忘记=》验证旧密码=========================
            case REST_PASSWORD:
                mGestureText.setTextColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color));
                mGestureText.setText(getString(R.string.set_new_pass));
                // Entered from StartLockActivity's reset row, which has already moved the current
                // gesture to the old-password slot and cleared it.
                statusChange.addPropertyChangeListener(statusListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        event.getNewValue();
                        if ((int)event.getNewValue() == 2) {
                            if (activityNum == REST_PASSWORD) {
                                ToastUtils.showShort(mContext,getString(R.string.set_successfully));
                            }

                            // Switching the shared mode to startChatAct makes the later onPause
                            // and onDestroy skip their REST_PASSWORD branch.
                            if (!isBack)
                            activityNum = 2;
                            SetGestureActivity.this.finish();
                        } else if ((int)event.getNewValue() == 4){
                            mGestureText.setTextColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color));
                            mGestureText.setText(getString(R.string.confirm_new_again));
                            restart_password.setVisibility(View.VISIBLE);
                            resultGesture.setVisibility(View.VISIBLE);
                        }else if ((int)event.getNewValue() == 3){
                            mGestureText.setTextColor(Color.RED);
                            mGestureText.setText(getString(R.string.redrwa_wrong));

                        }
                    }
                });
                break;
            // =========================设置密码=页面=验证原密码=/忘记密码=》验证密码=========================
            case settingAct + 3:
                textForgetPassword.setVisibility(View.VISIBLE);

                mGestureText.setTextColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color));
                mGestureText.setText(getString(R.string.please_check_password));
                if (!TextUtils.isEmpty(deviceSpInfo.getGesture())){// 有密码 验证
                    statusChange.addPropertyChangeListener(statusListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent event) {
                            if ((int)event.getNewValue()==2) {
                                isVerify = true;
                                // Opened from the lock toggle with isOpenLock, so a verified
                                // gesture switches the lock off and erases the stored gesture.
                                if (isOpenLock){
                                    deviceSpInfo.setIsLock(false);
                                    deviceSpInfo.setGesture("");
                                }

                                Intent intent;
                                intent = new Intent(SetGestureActivity.this, StartLockActivity.class);

                                // activityNum is static, so this tests the value when the event
                                // arrives rather than the mode this screen opened with; it is
                                // normally 4 here, which reopens StartLockActivity.
                                if (activityNum != 1) {
                                    startActivity(intent);
                                    statusChange.removePropertyChangeListener(this);
                                }
                                SetGestureActivity.this.finish();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * 根据deviceSpInfo的isBack值判断是否线性返回。
     */
    private void initTitle() {
        // Whether the title bar shows a back button comes from stored preferences, not from the
        // intent.
        isBack = deviceSpInfo.getIsBack();
        if (isBack) {
            showBack(true);
            setTitleText("");
        }

    }

    private void initView() {
        // Read here because the startChatAct listener needs it to pick the next screen.
        isLoginMain = getIntent().getBooleanExtra("isLoginMain",false);

        textForgetPassword = findViewById(R.id.text_forget_password);
        textForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetGestureActivity.this, CheckPasswordActivity.class);
                startActivity(intent);

                // Only closes this screen when the stored preference allows normal back
                // navigation; otherwise it stays below CheckPasswordActivity.
                if (isBack) {
                    finish();
                }
            }
        });

        restart_password = findViewById(R.id.restart_password);
        restart_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the drawing over: hides the result view and this button, then hands the
                // lock view an empty list to clear the drawn pattern.
                isRestartPas = true;
                mGestureText.setTextColor(Color.BLACK);

                // 设置新密码
                if (activityNum == REST_PASSWORD) {
                    mGestureText.setText(getString(R.string.set_new_pass));
                }

//                设置密码
                else if (activityNum == settingAct) {
                    mGestureText.setText(mContext.getResources().getString(R.string.set_new_pass));
                }

                resultGesture.setVisibility(View.GONE);
                restart_password.setVisibility(View.GONE);
                ArrayList passList = new ArrayList<Integer>();
                gestureLockView.setPassList(passList);

            }
        });

    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "activityNum: " + activityNum);
        // launcherAct always closes directly, whatever isBack holds.
        if (activityNum == launcherAct) {
            finish();
        } else if (activityNum == startChatAct && !isBack) {
            // Posts a fixed integer on RxBus before closing so subscribers can react to leaving
            // the startup check.
            RxBus.getDefault().send(1233243242);
            finish();
        } else if (activityNum == REST_PASSWORD && !isBack) {
            // Rewriting the shared mode here means the REST_PASSWORD branches in onPause and
            // onDestroy do not run for this exit.
            activityNum = startChatAct;
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("cdscdscdscdscsd", "isVerify: " + isVerify);
        Log.d("cdscdscdscdscsd", "activityNum: " + activityNum);
        RxBus.getDefault().unregister(this);
        // statusListener holds whichever listener the active mode registered; it stays null for
        // launcherAct and startChatAct when no gesture is stored.
        if (statusListener != null) {
            statusChange.removePropertyChangeListener(statusListener);
        }
        // Setup left with no gesture stored counts as turning the lock off.
        if (activityNum == settingAct) { // 设置解锁和重新设置密码时 退出后没有设置密码 视为关锁屏
            if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                deviceSpInfo.setIsLock(false);
            }
        }else if (activityNum == REST_PASSWORD){// 忘记密码输入新密码但是没有输入密码
            if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                // Reset left without a new gesture puts back the gesture that StartLockActivity
                // saved before clearing it.
                deviceSpInfo.setGesture(deviceSpInfo.getOldPassword());
            }
            Log.d("cdscdscdscdscsd","REST_PASSWORD: 2");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Same checks as onDestroy, run earlier so the stored state is right as soon as another
        // screen covers this one.
        if (activityNum == settingAct) { // 设置解锁和重新设置密码时 退出后没有设置密码 视为关锁屏
            if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                deviceSpInfo.setIsLock(false);
            }
        }else if (activityNum == REST_PASSWORD){// 忘记密码输入新密码但是没有输入密码
            if (TextUtils.isEmpty(deviceSpInfo.getGesture())) {
                deviceSpInfo.setGesture(deviceSpInfo.getOldPassword());
            }
        }
        Log.d("cdscdscdscdscsd","onpuse");
    }
}
