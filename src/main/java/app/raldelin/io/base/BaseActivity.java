/*
 * Provides a common base for the app's screens. It applies the saved color theme and font size,
 * shows and hides several kinds of progress and prompt dialogs, tracks connectivity, and reacts to
 * app-wide local broadcasts. During onCreate it registers as a theme observer and sets the theme
 * before the superclass creates the window, then registers with AppManager and attaches a
 * LocalBroadcastManager receiver; onDestroy undoes all of these. Theme choice goes through
 * getFontSizeAndTheme, which both setTheme and recreateIfThemeChanged consult, so a theme saved
 * elsewhere recreates the screen the next time its window gains focus. Other code drives dialogs
 * either by direct calls or by sending the BASE_* codes to mBaseHandler.
 */
package app.raldelin.io.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.theme.ThemeChangeObserver;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.utils.AppManager;
import app.raldelin.io.utils.ReleaseUtil;
import app.raldelin.io.widget.CustomProgressDialog;
import app.raldelin.io.widget.NoTextProgressDialog;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.dialog.OnlyOk_Dia;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.progress.UIProgressDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Implements View.OnClickListener so subclasses can pass this as a click listener. Its onClick
 * only hides the keyboard, so overriding methods should call super to keep that behaviour.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements View.OnClickListener, ThemeChangeObserver {

    /**
     * These values are stored as the current theme name. Both theme mappers switch on them, and
     * any other non-null string falls into the THEME_DEFAULT branch.
     */
    public static final String THEME_DEFAULT = "MyTheme_Default";
    public static final String THEME_ICECREAM = "MyTheme_Icecream";
    public static final String THEME_CONTRACTED = "MyTheme_Contracted";
    public static final String THEME_ORANGE = "MyTheme_Orange";
    public static final String THEME_NIGHT = "MyTheme_Night";

    public int mCurrentThemeId; // 当前的主题 -- 只有变化时, 才重新 Recreate

    /**
     * Set to this in onCreate. Dialogs, toasts and getAudioManager use it, so they must not run
     * before onCreate.
     */
    protected Context mContext;

    /**************
     * Dialog
     ********************/
    Confirm_Dia installDia;
    /**
     * These are the what codes that mBaseHandler handles. Code can send them to the handler to
     * change dialogs on the thread that built the activity. For the text-bearing show codes,
     * BASE_HIDE_PROGRESS_DIALOG and BASE_MSG_TIMEOUT_ERROR, msg.obj must be a String or null.
     */
    public static final int BASE_SHOW_PROGRESS_DIALOG = 69906;
    public static final int BASE_HIDE_PROGRESS_DIALOG = 69907;
    public static final int BASE_SHOW_PROGRESS_DIALOG_NOTEXT = 69912;
    public static final int BASE_SHOW_PROGRESS_DIALOG_NOTEXT_NOCAN = 69920;
    public static final int BASE_HIDE_PROGRESS_DIALOG_NOTEXT = 69913;
    public static final int BASE_MSG_NETWORK_ERROR = 11114;
    public static final int BASE_MSG_TIMEOUT_ERROR = 11115;
    public static final int BASE_SHOW_PROGRESS_DIALOG_NOT_TOUCH = 11116;
    public static final int BASE_SHOW_PROGRESS_DIALOG_NOT_CANCLE = 11117;
    /**
     * These fields hold the dialog now on screen so the hide methods can reach it; onDestroy also
     * passes mProgressDialog to ReleaseUtil.releaseDialogs.
     */
    protected CustomProgressDialog mProgressDialog;
    protected NoTextProgressDialog mNotextProDialog;
    /**
     * This field is separate from the two above: only the showIosStyle methods assign it, and only
     * dismissIosStyleDialog hides it.
     */
    private UIProgressDialog uiProgressDialog;

    /**************
     * Dialog
     ********************/

    private AudioManager audioManager;

    /**
     * Holds the other-device-login prompt. showOtherDeviceLoginDialog builds a new one only when
     * this is null or not showing, and onDestroy releases it.
     */
    OnlyOk_Dia dialog;
    public boolean singleSelf = false; //为 true 时不随主题变化统一刷新

    @Override
    protected void onCreate(Bundle arg0) {
        // The theme must be set before super.onCreate so the window it creates uses it. This call
        // also registers the activity as a theme observer, which onDestroy undoes.
        setupActivityBeforeCreate();
        super.onCreate(arg0);
        // On API 19 and up the status bar is made translucent, so content can draw behind it.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mContext = this;
        // Registered with AppManager so that top-of-stack checks, such as the one for the call
        // permission prompt, can see this activity; it is removed in onDestroy.
        AppManager.getAppManager().addActivity(this);
        Log.e("activity", getClass().getName());

        //注册广播
        registerLocalReceiver();

    }

    /**
     * Registers mReceiver with the in-process broadcast manager for the five actions its switch
     * handles. onDestroy unregisters it.
     */
    public void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("raldelin.chat.logout");
        intentFilter.addAction("tocialinstall.permission");
        intentFilter.addAction("raldelin.call.permission");
        intentFilter.addAction("tocialnetwork.change");
        intentFilter.addAction("raldelin.close.activity");

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Sends through the same local manager, so the intent reaches every registered BaseActivity,
     * this one included. For example, action raldelin.close.activity with extra actName closes the
     * matching screens.
     */
    public void sendLoaclBroad(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 关闭界面
     */
    public void closeActivity(String actName) {
        if (TextUtils.isEmpty(actName)) {
            return;
        }
        String clsName = this.getClass().getSimpleName();
        // Matching uses the simple class name. For example, "ChatActivity,SettingActivity"
        // finishes only those two classes, while "All" on its own finishes every receiving screen.
        // Inside a comma list, "All" is compared like any other name and matches only a class
        // named All.
        if(actName.contains(",")){
            String[] nameList = actName.split(",");
            for(String name : nameList){
                if(clsName.equals(name)){
                    finish();
                    return;
                }
            }
        }else{
            if ("All".equals(actName) || clsName.equals(actName)) {
                finish();
            }
        }
    }

    /**
     * 取消语音开启权限提示
     */
    OnlyOk_Dia permissionDia;

    private void canShowCallPermissionTip(String msg) {
        // Only the activity at the top of AppManager's stack shows the prompt, so one broadcast
        // shows one dialog. The dialog is built once and reused; its content is reset on each call
        // and falls back to the camera permission text when msg is null or empty.
        if (AppManager.getAppManager().isTopActivity(this)) {
            if (permissionDia == null) {
                permissionDia = new OnlyOk_Dia(this, getString(R.string.reminder), TextUtils.isEmpty(msg) ? getString(R.string.camera_permissions)
                        : msg, getString(R.string.ok));
            }
            permissionDia.setContent(TextUtils.isEmpty(msg) ? getString(R.string.camera_permissions) : msg);
            permissionDia.showNotCancle();
        }

    }

    private void showInstallDia() {

        // Unlike the call permission prompt, this checks the system running-task list rather than
        // AppManager. The cancel flags are applied again after show as well as at construction.
        if (!isTopActivity(this.getClass(), BaseActivity.this)) {
            return;
        }
        if (installDia == null) {
            installDia = new Confirm_Dia(this, getString(R.string.open_permisson_install));
            installDia.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // Request code 100 pairs with the check in onActivityResult, which re-examines
                    // the install permission when the user returns.
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onCancle() {

                }
            });
            installDia.setCanceledOnTouchOutside(false);
            installDia.setCancelable(false);
        }
        installDia.show();
        installDia.setCanceledOnTouchOutside(false);
        installDia.setCancelable(false);
    }

    /**
     * 显示加载提示
     *
     * @param msg
     * @param context
     */
    public void showProgressDialog(String msg, Context context) {
        // Like the other show methods, this dismisses any earlier dialog, then builds a new one and
        // replaces the field. hideProgressDialog only dismisses the instance currently held.
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }


    /**
     * Follows the same hide-then-replace pattern for the textless dialog. It can be cancelled by
     * the back key or an outside touch; the NoCancel variant below turns both off.
     */
    public void showProgressDialogNoText() {
        hideProgressNoTextDialog();
        mNotextProDialog = new NoTextProgressDialog(mContext);
        mNotextProDialog.show();
    }

    public void showProgressDialogNoTextNoCancel() {
        hideProgressNoTextDialog();
        mNotextProDialog = new NoTextProgressDialog(mContext);
        mNotextProDialog.setCanceledOnTouchOutside(false);
        mNotextProDialog.setCancelable(false);
        mNotextProDialog.show();
    }

    /**
     * Does nothing when no textless dialog exists or the one held is already hidden.
     */
    public void hideProgressNoTextDialog() {
        if (mNotextProDialog != null && mNotextProDialog.isShowing()) {
            mNotextProDialog.dismiss();
        }
    }

    /**
     * Blocks outside taps but still lets the back key cancel the dialog.
     */
    public void setBaseShowProgressDialogNotTouch(String msg) {

        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

    }

    /**
     * Blocks both outside taps and the back key, so the dialog stays until hideProgressDialog runs
     * or a hide message arrives.
     */
    public void setBaseShowProgressDialogNotCancel(String msg) {
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);

        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    /**
     * 必须通过界面去设置 dismiss 操作的监听
     *
     * @param back
     */
    public void setBaseShowProgressDialogNotCancel(DialogKeyBack back) {
        // Because the dialog can't be cancelled, back presses go to the DialogKeyBack callback,
        // where the calling screen decides when to dismiss. No message text is set.
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);

        mProgressDialog.setKeyBack(back);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }


    /**
     * Combines a message with the key-back callback; otherwise it behaves like the overload above.
     */
    public void setBaseShowProgressDialogNotCancel(String msg, DialogKeyBack back) {
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);

        mProgressDialog.setMessage(msg);
        mProgressDialog.setKeyBack(back);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }


    public void showProgressDialog(String msg) {

        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();


    }

    /**
     * Does nothing if no dialog is showing, so hide messages can be sent even when none was
     * opened.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialization. It therefore
     * uses the looper of the thread constructing the activity, normally the main thread, and all
     * dialog and toast work runs there.
     */
    public Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BASE_SHOW_PROGRESS_DIALOG://显示加载弹框
                    // obj is cast to String, so sending any other type with this code throws
                    // ClassCastException.
                    String content = (String) msg.obj;
                    showProgressDialog(content);
                    break;
                case BASE_HIDE_PROGRESS_DIALOG://隐藏加载弹框
                    hideProgressDialog();
                    String toast = (String) msg.obj;
                    // A toast follows the hide only for a non-null, non-empty string. For example,
                    // obj "Saved" hides the dialog and then toasts "Saved".
                    if (toast != null && !toast.equals("")) {
                        ToastUtils.showLong(mContext, toast);
                    }
                    break;
                case BASE_MSG_NETWORK_ERROR://网络错误
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.network_error));
                    hideProgressDialog();

                    break;
                case BASE_SHOW_PROGRESS_DIALOG_NOTEXT:
                    showProgressDialogNoText();
                    break;
                case BASE_SHOW_PROGRESS_DIALOG_NOTEXT_NOCAN:
                    showProgressDialogNoTextNoCancel();
                    break;
                case BASE_HIDE_PROGRESS_DIALOG_NOTEXT:
                    hideProgressNoTextDialog();
                    break;
                case BASE_SHOW_PROGRESS_DIALOG_NOT_TOUCH:
                    String noTouch = (String) msg.obj;
                    setBaseShowProgressDialogNotTouch(noTouch);
                    break;
                case BASE_SHOW_PROGRESS_DIALOG_NOT_CANCLE:
                    String noCancle = (String) msg.obj;
                    setBaseShowProgressDialogNotCancel(noCancle);
                    break;
                case BASE_MSG_TIMEOUT_ERROR://请求超时
                    hideProgressDialog();
                    // Hides both dialog kinds, then maps the message. Null or empty shows the
                    // timeout text, four exact server strings are replaced by localized resources,
                    // and anything else is toasted as sent.
                    hideProgressNoTextDialog();
                    String erros = (String) msg.obj;
                    if (TextUtils.isEmpty(erros)) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.timeout));
                    } else if (erros.equals("该手机号已注册")) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.phone_number_registered));
                    } else if (erros.equals("该邮箱已注册")) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.email_address_registered));
                    } else if (erros.equals("验证码错误")) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.verification_code_error));
                    } else if (erros.equals("验证码过期")) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.verification_code_failure));
                    } else {
                        ToastUtils.showLong(mContext, erros);
                    }
                    break;
            }
        }
    };

    boolean isResume = false;

    @Override
    protected void onStop() {
        super.onStop();
        // isResume gates checkNetState. It turns false only here, so a paused but still visible
        // screen still runs its checks.
        isResume = false;

        if (mContext != null) {
            ResearchCommon.appOnStop(mContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before checkNetState, because that method returns early while isResume is false.
        isResume = true;
        // Checks on every resume, so a connectivity change that happened while the screen was
        // stopped still reaches onNetStateChange.
        checkNetState();

        if (mContext != null) {
            ResearchCommon.appOnResume(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        // The check avoids calling through a null focus view or token when nothing has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("activity", "onDestroy:" + getClass().getSimpleName());
        // Undoes the onCreate registrations. The theme observer, dialogs and handler are released
        // first; after super.onDestroy come the pending messages, the AppManager entry and the
        // local receiver.
        BMapApiApp.getInstance().unregisterObserver(this);

        ReleaseUtil.releaseDialogs(
                dialog
                , mProgressDialog
                , permissionDia
        );

        ReleaseUtil.releaseHandler(mBaseHandler);

        super.onDestroy();
        // Removing every callback and message means any BASE_* message still queued is dropped
        // instead of touching the dialogs of a destroyed screen.
        mBaseHandler.removeCallbacksAndMessages(null);
        AppManager.getAppManager().removeActivity(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void setupActivityBeforeCreate() {
        // Runs before super.onCreate and pairs with unregisterObserver in onDestroy.
        BMapApiApp.getInstance().registerObserver(this);
        loadingCurrentTheme();
    }

    public String getThemeInfo() {
        // May be null when no theme was saved; both theme mappers treat null like THEME_DEFAULT.
        String themeInfo = BMapApiApp.getInstance().getDeviceSpInfo().getCurrentTheme();
        return themeInfo;
    }

    /**
     * 加载当前主题
     */
    @Override
    public void loadingCurrentTheme() {
        // Reads both saved settings and applies them through setTheme. It is called from
        // setupActivityBeforeCreate and also serves as the ThemeChangeObserver method.
        String themeInfo = getThemeInfo();
        int fontSize = getFontSize();
        setFontSizeAndTheme(themeInfo, fontSize);
    }

    public int getFontSize() {
        // The mappers expect 0 to 3, from small to the largest size; any other value maps to the
        // normal size.
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }

    /*根据主题和字体大小设置主题*/
    public void setFontSizeAndTheme(String themeInfo, int fontSize) {
        // Picks a style from the theme name and size index. For example, THEME_ORANGE with 2 gives
        // MyTheme_Orange_LargeSize, and THEME_NIGHT with 9 gives MyTheme_Night_NormalSize. The
        // setTheme override recomputes the style from the saved settings, so these arguments
        // decide the result only when singleSelf is true or they match what is saved.
        if (themeInfo == null) {
            if (fontSize == 0) {
                setTheme(R.style.MyTheme_Default_Smallsize);
            } else if (fontSize == 1) {
                setTheme(R.style.MyTheme_Default_NormalSize);
            } else if (fontSize == 2) {
                setTheme(R.style.MyTheme_Default_LargeSize);
            } else if (fontSize == 3) {
                setTheme(R.style.MyTheme_Default_BigLargeSize);
            } else {
                setTheme(R.style.MyTheme_Default_NormalSize);
            }
        } else {
            // The default label shares THEME_DEFAULT's branch, so an unrecognised name falls back
            // to the default family.
            switch (themeInfo) {
                case THEME_DEFAULT:
                default:
                    if (fontSize == 0) {
                        setTheme(R.style.MyTheme_Default_Smallsize);
                    } else if (fontSize == 1) {
                        setTheme(R.style.MyTheme_Default_NormalSize);
                    } else if (fontSize == 2) {
                        setTheme(R.style.MyTheme_Default_LargeSize);
                    } else if (fontSize == 3) {
                        setTheme(R.style.MyTheme_Default_BigLargeSize);
                    } else {
                        setTheme(R.style.MyTheme_Default_NormalSize);
                    }
                    break;
                case THEME_ORANGE:
                    if (fontSize == 0) {
                        setTheme(R.style.MyTheme_Orange_Smallsize);
                    } else if (fontSize == 1) {
                        setTheme(R.style.MyTheme_Orange_NormalSize);
                    } else if (fontSize == 2) {
                        setTheme(R.style.MyTheme_Orange_LargeSize);
                    } else if (fontSize == 3) {
                        setTheme(R.style.MyTheme_Orange_BigLargeSize);
                    } else {
                        setTheme(R.style.MyTheme_Orange_NormalSize);
                    }
                    break;
                case THEME_ICECREAM:

                    if (fontSize == 0) {
                        setTheme(R.style.MyTheme_Icecream_Smallsize);
                    } else if (fontSize == 1) {
                        setTheme(R.style.MyTheme_Icecream_NormalSize);
                    } else if (fontSize == 2) {
                        setTheme(R.style.MyTheme_Icecream_LargeSize);
                    } else if (fontSize == 3) {
                        setTheme(R.style.MyTheme_Icecream_BigLargeSize);
                    } else {
                        setTheme(R.style.MyTheme_Icecream_NormalSize);
                    }
                    break;

                case THEME_CONTRACTED:
                    if (fontSize == 0) {
                        setTheme(R.style.MyTheme_Contracted_Smallsize);
                    } else if (fontSize == 1) {
                        setTheme(R.style.MyTheme_Contracted_NormalSize);
                    } else if (fontSize == 2) {
                        setTheme(R.style.MyTheme_Contracted_LargeSize);
                    } else if (fontSize == 3) {
                        setTheme(R.style.MyTheme_Contracted_BigLargeSize);
                    } else {
                        setTheme(R.style.MyTheme_Contracted_NormalSize);
                    }
                    break;
                case THEME_NIGHT:
                    if (fontSize == 0) {
                        setTheme(R.style.MyTheme_Night_Smallsize);
                    } else if (fontSize == 1) {
                        setTheme(R.style.MyTheme_Night_NormalSize);
                    } else if (fontSize == 2) {
                        setTheme(R.style.MyTheme_Night_LargeSize);
                    } else if (fontSize == 3) {
                        setTheme(R.style.MyTheme_Night_BigLargeSize);
                    } else {
                        setTheme(R.style.MyTheme_Night_NormalSize);
                    }
                    break;
            }
        }
    }

    /*根据主题和字体大小获取主题*/
    public int getFontSizeAndTheme(String themeInfo, int fontSize) {
        // Uses the same table as setFontSizeAndTheme but returns the style id instead of applying
        // it; setTheme and recreateIfThemeChanged compare against this value. Keep both tables in
        // step when adding a theme or a size.
        int themeid = R.style.MyTheme_Default_BigLargeSize;

        if (themeInfo == null) {
            if (fontSize == 0) {
                themeid = R.style.MyTheme_Default_Smallsize;
            } else if (fontSize == 1) {
                themeid = R.style.MyTheme_Default_NormalSize;
            } else if (fontSize == 2) {
                themeid = R.style.MyTheme_Default_LargeSize;
            } else if (fontSize == 3) {
                themeid = R.style.MyTheme_Default_BigLargeSize;
            } else {
                themeid = R.style.MyTheme_Default_NormalSize;
            }
        } else {
            switch (themeInfo) {
                case THEME_DEFAULT:
                default:
                    if (fontSize == 0) {
                        themeid = R.style.MyTheme_Default_Smallsize;
                    } else if (fontSize == 1) {
                        themeid = R.style.MyTheme_Default_NormalSize;
                    } else if (fontSize == 2) {
                        themeid = R.style.MyTheme_Default_LargeSize;
                    } else if (fontSize == 3) {
                        themeid = R.style.MyTheme_Default_BigLargeSize;
                    } else {
                        themeid = R.style.MyTheme_Default_NormalSize;
                    }
                    break;
                case THEME_ORANGE:
                    if (fontSize == 0) {
                        themeid = R.style.MyTheme_Orange_Smallsize;
                    } else if (fontSize == 1) {
                        themeid = R.style.MyTheme_Orange_NormalSize;
                    } else if (fontSize == 2) {
                        themeid = R.style.MyTheme_Orange_LargeSize;
                    } else if (fontSize == 3) {
                        themeid = R.style.MyTheme_Orange_BigLargeSize;
                    } else {
                        themeid = R.style.MyTheme_Orange_NormalSize;
                    }
                    break;
                case THEME_ICECREAM:

                    if (fontSize == 0) {
                        themeid = R.style.MyTheme_Icecream_Smallsize;
                    } else if (fontSize == 1) {
                        themeid = R.style.MyTheme_Icecream_NormalSize;
                    } else if (fontSize == 2) {
                        themeid = R.style.MyTheme_Icecream_LargeSize;
                    } else if (fontSize == 3) {
                        themeid = R.style.MyTheme_Icecream_BigLargeSize;
                    } else {
                        themeid = R.style.MyTheme_Icecream_NormalSize;
                    }
                    break;

                case THEME_CONTRACTED:
                    if (fontSize == 0) {
                        themeid = R.style.MyTheme_Contracted_Smallsize;
                    } else if (fontSize == 1) {
                        themeid = R.style.MyTheme_Contracted_NormalSize;
                    } else if (fontSize == 2) {
                        themeid = R.style.MyTheme_Contracted_LargeSize;
                    } else if (fontSize == 3) {
                        themeid = R.style.MyTheme_Contracted_BigLargeSize;
                    } else {
                        themeid = R.style.MyTheme_Contracted_NormalSize;
                    }
                    break;
                case THEME_NIGHT:
                    if (fontSize == 0) {
                        themeid = R.style.MyTheme_Night_Smallsize;
                    } else if (fontSize == 1) {
                        themeid = R.style.MyTheme_Night_NormalSize;
                    } else if (fontSize == 2) {
                        themeid = R.style.MyTheme_Night_LargeSize;
                    } else if (fontSize == 3) {
                        themeid = R.style.MyTheme_Night_BigLargeSize;
                    } else {
                        themeid = R.style.MyTheme_Night_NormalSize;
                    }
                    break;
            }
        }

        return themeid;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including a return from another screen, so a theme saved
        // elsewhere is picked up then. Screens with singleSelf set are skipped.
        if (hasFocus && !singleSelf) {
            // mCurrentThemeId was recorded by setTheme while this instance was being created.
            recreateIfThemeChanged(this, mCurrentThemeId);
        }
    }

    //说明主题有改变
    public void recreateIfThemeChanged(Activity activity, int currId) {
        int themeId = getFontSizeAndTheme(getThemeInfo(), getFontSize());
        // Example: this screen was built with the Default normal-size style and the user then
        // saved THEME_NIGHT. The computed Night id differs, so the activity recreates. During
        // recreation setTheme stores the Night id, so the next focus gain finds the ids equal and
        // does not recreate again.
        if (themeId > 0 && themeId != currId) {
            activity.recreate();
        }
    }

    @Override
    public void setTheme(@StyleRes int resid) {
        // Every setTheme call, including the framework's and setFontSizeAndTheme's, is redirected
        // to the style from the saved settings unless singleSelf is true. The chosen id is kept in
        // mCurrentThemeId for the focus check.
        int themeId = getFontSizeAndTheme(getThemeInfo(), getFontSize());

        if (!singleSelf && themeId > 0 && themeId != resid) {
            resid = themeId;
        }

        mCurrentThemeId = resid;
        super.setTheme(mCurrentThemeId);
    }

    /***************************
     * 功能：显示其他设备登录弹窗
     *******************************/
    public void showOtherDeviceLoginDialog() {

        Log.d("vfduivfdhuyvhdf", "1");
        // Hides the keyboard and clears the saved gesture data before prompting.
        hintKeyBoard();
        DeviceSpInfo.getInstance().clearGesture();

        // The current time, formatted as HH:mm (for example 14:05), is inserted into the login_out
        // string.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String time = format.format(new Date(System.currentTimeMillis()));

        // A dialog already on screen is left as is, so repeated logout broadcasts neither stack
        // dialogs nor call exitLogin again. There is no top-activity check here, so every live
        // BaseActivity builds its own dialog.
        if (null == dialog || !dialog.isShowing()) {
            dialog = new OnlyOk_Dia(this, mContext.getString(R.string.login_out, time));
            dialog.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.show();
                    }
                    // Confirming opens LoginActivity; this screen itself is not finished here.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancle() {

                }
            });
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // exitLogin(false) runs as soon as the dialog appears, not when the user confirms.
            BMapApiApp.getInstance().exitLogin(false);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys always adjust media volume with the system volume UI shown, and the
        // event is consumed; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public AudioManager getAudioManager() {
        // Created lazily from mContext, so onCreate must have run first.
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    //显示和设置标题
    public void showBack(boolean isHaveBackText) {
        // Passing false does nothing. With true, the back control gets its text and the title
        // shows the activity's title.
        if (isHaveBackText) {
            showBackWithText(true);
            setTitleText(getTitle().toString());
        }
    }

    private TitleBarView mTitleBarView;

    //是否显示返回
    public void showBackWithText(boolean isHaveBackText) {

        ThemeResourceHelper.getInstance(this);
        // Returns early on layouts without a title_bar view.
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (mTitleBarView == null) {
            return;
        }
        if (isHaveBackText) {
            mTitleBarView.setLeftText(R.string.back);
        } else {
            // An empty string keeps only the return icon on the left.
            mTitleBarView.setLeftText("");
        }
        mTitleBarView.setLeftTextDrawable(R.drawable.ic_return_default);
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintKeyBoard();
                finish();
            }
        });
    }

    public void hintKeyBoard() {
        KeyboardUtils.hideSoftInput(this);
    }

    public void setTitleText(int resId) {
        // Uses the cached title bar and looks the view up only when none is cached yet.
        if (mTitleBarView != null) {
            mTitleBarView.setTitleMainText(resId);
        } else {
            mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
            mTitleBarView.setTitleMainText(resId);
        }
    }

    public void setTitleText(String s) {
        // Unlike the int overload, this always looks the view up again and does nothing when the
        // layout has none.
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (mTitleBarView != null) {
            mTitleBarView.setTitleMainText(s);
        }
    }

    public TitleBarView getTitleBar() {
        // Lazily caches the R.id.title_bar view; returns null on layouts without one.
        if (mTitleBarView == null) {
            mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        }
        return mTitleBarView;
    }

    /**
     * Takes a View, so it can serve as a layout onClick handler.
     */
    public void back(View v) {
        finish();
    }

    public LinearLayout getTitleRightLayout() {
        // Both right-side getters share the lazily cached title bar and return its right-gravity
        // layout or text view.
        if (mTitleBarView == null) {
            mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        }
        return mTitleBarView.getLinearLayout(Gravity.RIGHT);
    }

    public TextView getTitleRightText() {
        if (mTitleBarView == null) {
            mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        }
        return mTitleBarView.getTextView(Gravity.RIGHT);
    }


    //检查网络状态
    boolean netState = true;

    /**
     * netState starts true, so a check only fires onNetStateChange when the state differs from the
     * last check. For example, resuming while offline calls onNetStateChange(false), and the next
     * check made while online calls onNetStateChange(true).
     */
    public void checkNetState() {

        //activity 未显示时,不检测网络
        if (!isResume) {
            return;
        }

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );

        NetworkInfo info = conMan.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean currNetState = info != null && info.isConnected();

        //control network state
        ResearchCommon.setNetWorkState(currNetState);

        //当前网络状态和上次不一致,做出回调
        if (netState != currNetState) {
            onNetStateChange(currNetState);
        }

        // Updated after the callback so the next check compares against this result.
        netState = currNetState;

    }

    /**
     * An empty hook for subclasses; it is called only when the state changes between two checks.
     */
    public void onNetStateChange(boolean currNetState) {
    }


    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each registered instance; a null intent is ignored.
            if (intent == null) {
                return;
            }

            switch (intent.getAction()) {
                case "raldelin.close.activity": {
                    // actName may be one simple class name, "All", or a comma-separated list.
                    closeActivity(intent.getStringExtra("actName"));
                    break;
                }
                case "tocialnetwork.change":
                    checkNetState();
                    break;
                case "raldelin.call.permission": {
                    // A missing or empty tipStr falls back to the camera permission text.
                    canShowCallPermissionTip(intent.getStringExtra("tipStr"));
                    break;
                }


                case "raldelin.chat.logout":
                    showOtherDeviceLoginDialog();
                    break;
                case "tocialinstall.permission":
                    showInstallDia();
                    break;

            }
        }
    };


    /**
     * 判断当前activity是否在栈顶
     *
     * @param cls
     */
    public boolean isTopActivity(Class cls, Context context) {
        // Reads the first entry of the running task list and compares its top activity's full
        // class name with cls.getName(). The context argument only supplies the ActivityManager.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String realClassName = cn.getClassName();
        String expectedClassName = cls.getName();
        return realClassName.equals(expectedClassName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 100, started in showInstallDia, is handled. From
        // API 26 the install permission is checked again: if granted, Rx_to_install_Apk is sent
        // through RxBus; otherwise the prompt is shown again. Below API 26 the event is sent
        // without a check.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (Build.VERSION.SDK_INT >= 26) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        // 安装权限已授予
                        RxBus.getDefault().send(Config.Rx_to_install_Apk);
                    } else {
                        showInstallDia();
                    }
                } else {
                    RxBus.getDefault().send(Config.Rx_to_install_Apk);
                }
            }
        }
    }

    public void showIosStyleDialogWithNoText() {
        // Each call builds and stores a new dialog of at least 200 by 150 dp with 20 dp padding,
        // which the back key or an outside tap can cancel.
        uiProgressDialog = new UIProgressDialog
                .WeBoBuilder(mContext)
                .setMinWidth(FeatureFunction.dp2px(mContext, 200))
                .setMinHeight(FeatureFunction.dp2px(mContext, 150))
                .setPadding(FeatureFunction.dp2px(mContext, 20))
                .setCanceledOnTouchOutside(true)
                .setCancelable(true).create();
        uiProgressDialog.show();
    }

    public void showIosStyleDialogWithText(String s) {
        // Adds white message text at size 12; otherwise it is built as above.
        uiProgressDialog = new UIProgressDialog
                .WeBoBuilder(mContext)
                .setMessage(s)
                .setTextColor(Color.WHITE)
                .setMinWidth(FeatureFunction.dp2px(mContext, 200))
                .setMinHeight(FeatureFunction.dp2px(mContext, 150))
                .setPadding(FeatureFunction.dp2px(mContext, 20))
                .setTextSize(12)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true).create();
        uiProgressDialog.show();
    }

    public void showIosStyleDialogNoTextNoCancel() {
        // Neither the back key nor outside taps close this dialog, so dismissIosStyleDialog must
        // be called.
        uiProgressDialog = new UIProgressDialog
                .WeBoBuilder(mContext)
                .setMinWidth(FeatureFunction.dp2px(mContext, 200))
                .setMinHeight(FeatureFunction.dp2px(mContext, 150))
                .setPadding(FeatureFunction.dp2px(mContext, 20))
                .setCancelable(false).setCanceledOnTouchOutside(false).create();
        uiProgressDialog.show();
    }

    public void dismissIosStyleDialog() {
        // Dismisses only the most recently built of these dialogs.
        if (uiProgressDialog != null && uiProgressDialog.isShowing()) {
            uiProgressDialog.dismiss();
        }

    }

}
