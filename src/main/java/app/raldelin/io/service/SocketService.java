/*
 * Android Service whose instance is exposed statically between onCreate and onDestroy and which
 * drives SocketManager's connection. onCreate saves the current Wi-Fi sleep policy and switches it
 * to never sleep. onDestroy closes the connection and writes the saved policy back. setCallback
 * installs a login-state listener before starting to connect.
 */
package app.raldelin.io.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import app.raldelin.io.service.socket.SocketManager;
import app.raldelin.io.service.socket.listener.LoginStateListener;

public class SocketService extends Service {

    private static SocketService mService;

    /**
     * True only between onCreate and onDestroy.
     */
    public static boolean serviceNotNull() {
        return mService != null;
    }

    public static SocketService getIns() {
        return mService;
    }

    /**
     * The listener is installed first so state changes from this connect attempt can reach it.
     */
    public void setCallback(LoginStateListener listener) {
        SocketManager.getIns().setLoginStateListener(listener);
        startConnect();
    }

    public void startConnect() {
        SocketManager.getIns().startConnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding returns null.
        return null;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        mService = this;
        setWifiDormancy(getApplicationContext());
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SocketService", "onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    public void closeConnect() {
        SocketManager.getIns().closeRelease();
    }

    @Override
    public void onDestroy() {
        Log.e("SocketService", "onDestroy :" + Thread.currentThread());
        // Cleared before teardown so serviceNotNull reports false while the connection closes.
        mService = null;
        closeConnect();
        restoreWifiDormancy(getApplicationContext());
        super.onDestroy();
    }

    /**
     * 设置wifi休眠策略
     */
    public void setWifiDormancy(Context context) {
        // The old policy is committed synchronously before it is changed, so restoreWifiDormancy
        // has a value to read. The system setting is written only when it is not already NEVER.
        int oldPolicy = Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.WIFI_SLEEP_POLICY,
                Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        Log.d("Socket", "setWifiDormancy() returned: " + oldPolicy);
        SharedPreferences mPreferences = context.getSharedPreferences("wifi_sleep_policy",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("wifi_sleep_policy", oldPolicy);
        editor.commit();

        final int value = Settings.System.WIFI_SLEEP_POLICY_NEVER;
        if (Settings.System.WIFI_SLEEP_POLICY_NEVER != oldPolicy) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, value);
        }
    }

    /**
     * 恢复wifi休眠策略
     */
    public void restoreWifiDormancy(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences("wifi_sleep_policy",
                android.content.Context.MODE_PRIVATE);
        // Falls back to 0, the value of WIFI_SLEEP_POLICY_DEFAULT, when nothing was saved.
        int oldPolicy = mPreferences.getInt("wifi_sleep_policy", 0);
        Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.WIFI_SLEEP_POLICY, oldPolicy);
    }
}
