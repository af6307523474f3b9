/*
 * Shows a lock-screen message list that wakes the display and keeps it on briefly. onCreate and
 * onNewIntent both post MSG_OPEN_SCREEN to mHander, which acquires a wake lock, sets window flags
 * and schedules MSG_CLOSE_SCREEN five seconds later to undo them. getData then grows the list,
 * rebinds the adapter and wires the clear-all button. Tapping a row's content opens MainActivity.
 * Removing the last row or pressing clear-all cancels the app's notifications, moves
 * MainActivity's task back and finishes; the static act field exposes the live instance between
 * onCreate and onDestroy.
 */
package app.raldelin.io.fcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.AppManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class FcmScreenMsgAct extends Activity {

    /**
     * Set in onCreate and nulled in onDestroy, so it can still point at an instance that is
     * finishing.
     */
    private static FcmScreenMsgAct act;

    public static FcmScreenMsgAct getAct() {
        return act;
    }

    /**
     * The isFinishing check covers the gap between finish() and onDestroy, when act is still set.
     */
    public static boolean isExsit() {
        if (act == null || act.isFinishing()) {
            return false;
        }
        return true;
    }

    boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.act_fcm_screen);
        recyclerView = findViewById(R.id.recyclerView);
        act = this;
        Log.d("cdcdscdfvfdvdfvdf", "5");
        Log.e("FcmReceiver", "FcmScreenMsgAct:onCreate");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A zero delay still queues the message, so addShowScreen runs after onCreate returns
        // rather than inline.
        mHander.sendEmptyMessageDelayed(MSG_OPEN_SCREEN, 0);
        getData();
    }

    /**
     * Runs when a new intent reaches the existing instance. It wakes the screen again, which
     * restarts the five-second timer, and adds a row through getData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("cdcdscdfvfdvdfvdf", "6");
        Log.e("FcmReceiver", "FcmScreenMsgAct:onNewIntent");
        mHander.sendEmptyMessageDelayed(MSG_OPEN_SCREEN, 0);
        getData();
    }

    PowerManager.WakeLock mWakeLock;

    final int MSG_CLOSE_SCREEN = 332;
    final int MSG_OPEN_SCREEN = 331;

    @SuppressLint("InvalidWakeLockTag")
    private void addShowScreen() {
        error("addShowScreen:");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The lock is created once and then reused. Wake locks count acquires by default, so the
        // isHeld check keeps at most one acquire outstanding and a single release frees it.
        if (mWakeLock == null) {
            // ACQUIRE_CAUSES_WAKEUP turns the display on when acquired, and ON_AFTER_RELEASE lets
            // it stay lit a little after release.
            mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "EDGELESS");
        }
        if (mWakeLock != null) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
        getWindow().addFlags(
                (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        );

        // the screen is released again after five seconds
        if (mHander.hasMessages(MSG_CLOSE_SCREEN)) {
            mHander.removeMessages(MSG_CLOSE_SCREEN);
        }
        // Any pending close is dropped first, so repeated opens extend the timer; opens at 0 s and
        // 3 s yield one close at 8 s.
        mHander.sendEmptyMessageDelayed(MSG_CLOSE_SCREEN, 5000);
    }

    /**
     * Reverses addShowScreen and can run both from the timer and from onDestroy. The isHeld check
     * avoids releasing a lock that is no longer held.
     */
    private void closeScreen() {

        getWindow().clearFlags((WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            error("closeScreen:wakelock.release");
        } else {
            error("closeScreen:");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so window
     * and wake-lock changes run there.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            error("handleMessage:" + msg.what);
            if (msg.what == MSG_CLOSE_SCREEN) {
                closeScreen();
            } else if (msg.what == MSG_OPEN_SCREEN) {
                addShowScreen();
            }
        }
    };

    /**
     * This same list object is passed to the adapter and edited by both click handlers.
     */
    List<String> msgs = new ArrayList<>();

    RecyclerView recyclerView;

    /**
     * Adds a row only while fewer than three exist, so onCreate and two onNewIntent calls give 1,
     * 2, then 3 rows, and later calls keep 3.
     */
    private void getData() {
        if (msgs == null) {
            msgs = new ArrayList<>();
        }
        if (msgs.size() < 3) {
            msgs.add("33");
        }
        initAdapter(msgs);
        // The button is looked up and its listener replaced on every call; only the latest
        // listener stays attached.
        all_delet = findViewById(R.id.all_delet);
        all_delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all empties the list, sends MainActivity's task back, cancels every
                // notification this app posted, refreshes the rows and finishes.
                msgs.clear();
                if (MainActivity.mMainActivity != null && !MainActivity.mMainActivity.isFinishing()) {
                    MainActivity.mMainActivity.moveTaskToBack(true);
                }

                NotificationManager localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                localNotificationManager.cancelAll();
                screenMsgAda.notifyDataSetChanged();
                if (msgs==null || msgs.size()==0){
                    all_delet.setVisibility(View.GONE);
                }
                finish();

            }
        });
        if (msgs!=null || msgs.size()!=0){
            all_delet.setVisibility(View.VISIBLE);
        }
    }

    FcmScreenMsgAda screenMsgAda;
    ImageView all_delet;

    /**
     * The first call builds the adapter, attaches it and installs the row click handler; later
     * calls only hand over the list and refresh.
     */
    private void initAdapter(List<String> msgs) {
        Log.d("cdcdscdfvfdvdfvdf", "msgs: " + msgs);
        if (screenMsgAda == null) {
            screenMsgAda = new FcmScreenMsgAda(msgs);
            recyclerView.setAdapter(screenMsgAda);
            screenMsgAda.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.content) {
                        Intent intent = new Intent(FcmScreenMsgAct.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(id==R.id.right){
                        // The position comes from the adapter, so it indexes msgs directly. After
                        // the last row goes, the clear-all teardown runs, but finish() does not
                        // return, so the adapter is still refreshed.
                        msgs.remove(position);
                        if (msgs.size() < 1) {
                            NotificationManager localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            localNotificationManager.cancelAll();
                            if (MainActivity.mMainActivity != null && !MainActivity.mMainActivity.isFinishing()) {
                                MainActivity.mMainActivity.moveTaskToBack(true);
                            }
                            finish();
                        }
                        screenMsgAda.setNewData(msgs);
                        screenMsgAda.notifyDataSetChanged();
                    }
                }
            });
            Log.d("cdcdscdfvfdvdfvdf", "3");
        } else {
            screenMsgAda.setNewData(msgs);
            screenMsgAda.notifyDataSetChanged();
        }
    }

    boolean isOutLogin = false;

    /**
     * Moves MainActivity's task behind others before the default handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (MainActivity.mMainActivity != null && !MainActivity.mMainActivity.isFinishing()) {
            MainActivity.mMainActivity.moveTaskToBack(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        act = null;
        mHander.removeCallbacksAndMessages(this);

        AppManager.getAppManager().removeActivity(this);
        // Releasing here frees the wake lock and clears the flags even if the five-second close
        // has not fired.
        closeScreen();
    }

    /**
     * All screen-handling diagnostics share one log tag.
     */
    private void error(String msg) {
        Log.e("FCM SCREEN", msg);
    }
}
