/*
 * Chooses the first screen the app shows after launch. `onCreate` records the screen size, checks
 * for a stored login, and then opens the gesture-lock screen, the main screen or the login screen.
 * The login check in `checkLoginSimple` also sets the app key and starts background login and
 * offline tasks. `showMainpage` waits 800 ms before switching screens and meanwhile starts the
 * session and message table cleanup through `RxUtils`.
 */
package app.raldelin.io.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.SetGestureActivity;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.AppManager;
import app.raldelin.io.utils.CheckUtil;

import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        DeviceSpInfo deviceSpInfo = new DeviceSpInfo();

        hideBottomUIMenu(this);
        boolean loginCondition = checkLoginSimple();
        Log.e("onActivityCreated", "isTaskRoot::" + isTaskRoot());
        // When the activity is not the root of its task and was started as a plain launcher intent
        // (MAIN action with LAUNCHER category), the app is already running. In that case the
        // normal flow is skipped: the activity finishes at once, after first opening the gesture
        // lock if one is set and the user is logged in.
        if (!isTaskRoot()) {
            Intent intent2 = getIntent();
            if (intent2 != null) {
                String action = intent2.getAction();
                if (intent2.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    if (deviceSpInfo.getLock() && loginCondition) {

                        // All tracked activities are closed before the lock screen opens, so
                        // unlocking starts from a clean stack.
                        AppManager.getAppManager().finishAllActivity();
                        intent2 = new Intent(this, SetGestureActivity.class);
                        intent2.putExtra("activityNum", 2);
                        // `checkLoginSimple` runs again here, so its login and offline tasks are
                        // started a second time.
                        intent2.putExtra("isLoginMain", checkLoginSimple());
                        deviceSpInfo.setIsBack(false);
                        startActivity(intent2);
                    }
                    finish();
                    return;
                }
            }
        } else {
            Log.e("activity", "onCreate WelcomeActivity finish--SingleVideoActivity");
        }
        initView();
        TaskManager.getIns().getHl();

        // Normal start: the gesture lock takes priority over the main or login screen whenever the
        // lock flag is set and a usable login exists.
        if (deviceSpInfo.getLock() && loginCondition) {
            Intent intent = new Intent(this, SetGestureActivity.class);
            intent.putExtra("activityNum", 2);
            intent.putExtra("isLoginMain", checkLoginSimple());
            deviceSpInfo.setIsBack(false);
            startActivity(intent);
            finish();
        } else {
            showMainpage();
        }
    }

    private void initView() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Other screens read the display size from these shared static fields, so it is stored
        // before any later screen starts.
        ResearchCommon.mScreenWidth = mDisplayMetrics.widthPixels;
        ResearchCommon.mScreenHeight = mDisplayMetrics.heightPixels;
    }

    public void showMainpage() {
        // The login state is captured once and used both for the delayed screen choice and for the
        // table cleanup.
        final boolean isLogined = checkLoginSimple();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, isLogined ? MainActivity
                        .class : LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 800);
        // This runs right after the delayed switch is posted, so the cleanup starts during the 800
        // ms wait rather than after it.
        upDateRoomTable(isLogined);
    }

    /**
     * Returns true only when a stored login result exists and `CheckUtil` reports that no profile
     * editing is needed. Only in that case does it set the app key and start the login
     * verification and offline fetch, so every call repeats these side effects.
     */
    private boolean checkLoginSimple() {
        if (null == ResearchCommon.getLoginResult(this)) {
            return false;
        } else if (CheckUtil.checkNeedEditInfo(ResearchCommon.getLoginResult(this))) {
            return false;
        } else {
            ResearchInfo.APPKEY = ResearchCommon.getLoginAppkey(this);
            TaskManager.getIns().checkAndVerifyLogin(true, null);
            TaskManager.getIns().checkAndGetOffline(BMapApiApp.getInstance());
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing the back key finishes this screen and ends the whole process through
        // `System.exit(0)`, not just this activity.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                System.exit(0);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void upDateRoomTable(final boolean b) {
        RxUtils.netWork(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception {
                // Opens the session and message tables for writing and calls their cleanup methods
                // in a fixed order. The emitter completes only after all of them, and the Play
                // Services check, have run.
                SessionTable table = new SessionTable(AbsTable.DBType.Writable);
                table.deleteErrorSession();
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                messageTable.deleteBurningMsg();
                messageTable.updateSending2Faile();
                testPlay();
                e.onComplete();
            }
        }, new SimpleObserver());
    }

    public void testPlay() {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Only the result code is logged; a failed check is caught and printed, so it never
            // stops the cleanup.
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
            Log.e("fcm", "isGooglePlayServicesAvailable :" + resultCode);
            Log.e("testPlay", "testPlay:isGooglePlayServicesAvailable:" + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("cbdusybcwheygbedcrf", "onStart WelcomeActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("cbdusybcwheygbedcrf", "onResume WelcomeActivity");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("cbdusybcwheygbedcrf", "onRestart WelcomeActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("cbdusybcwheygbedcrf", "onStop WelcomeActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("cbdusybcwheygbedcrf", "onPause WelcomeActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("cbdusybcwheygbedcrf", "onDestroy WelcomeActivity");
    }

    /**
     * 隐藏系统底部栏
     */
    public void hideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // On API 19 and above, the navigation and status bars are hidden. The sticky immersive
            // flag lets a swipe show them briefly, after which they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
