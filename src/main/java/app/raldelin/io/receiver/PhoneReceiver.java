/*
 * Handles phone broadcasts. For an outgoing-call action it feeds MyPhoneStateListener a made-up
 * ringing state, and for any other action it registers that same listener with the
 * TelephonyManager for call-state changes. Events reach subscribers only through the listener's
 * RxBus posts.
 */
package app.raldelin.io.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * One listener per receiver instance, shared by both branches of onReceive.
     */
    private PhoneStateListener listener = new MyPhoneStateListener();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果是拨打电话
        String action = intent.getAction();
        Log.e("PhoneReceiver", "action:" + action);
        Log.e("PhoneReceiver", "getResultCode:" + getResultCode());
        // For an ordered broadcast this stops receivers further down the order from getting it.
        abortBroadcast();
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            Log.e("PhoneReceiver", "拨出");
            // A dialed call is reported as ringing, so subscribers get "coming" for outgoing calls
            // just as for incoming ones.
            listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        } else {
            Log.e("PhoneReceiver", "来电");
            // 如果是来电
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            //设置一个监听器
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
