/*
 * Turns telephony call-state callbacks into RxBus events under the phone-notify code, sending
 * "idle" when a call ends, "accept" when the line goes off-hook and "coming" while ringing, and
 * logs each one. PhoneReceiver both registers it with the TelephonyManager and calls it directly.
 */
package app.raldelin.io.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

public class MyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        // Any other state value sends nothing and only reaches the superclass call below.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e("TelephonyManager", "挂断");
                RxBus.getDefault().send(Config.Rx_NOTIFY_PHONE, "idle");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e("TelephonyManager", "接听");
                RxBus.getDefault().send(Config.Rx_NOTIFY_PHONE, "accept");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e("TelephonyManager", "来电响铃");
                RxBus.getDefault().send(Config.Rx_NOTIFY_PHONE, "coming");
                break;
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}
