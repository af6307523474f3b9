/*
 * Registers the test itself as an RxBus subscriber on code 13018. It fires the system call
 * broadcasts and TelephonyManager state changes, and collects each string the app posts into
 * states. The order of the steps matters. An outgoing-call broadcast, a phone-state broadcast,
 * then off-hook and idle states must give four announcements in a fixed sequence.
 */
package app.raldelin.io.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The phone's call states reach the app (RxBus 13018) so a playing voice message can stop. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
    /**
     * onPhone fills this in arrival order. JUnit makes a new instance for each test, so the list
     * starts empty.
     */
    final List<String> states = new ArrayList<>();

    @Subscribe(code = 13018)
    public void onPhone(String state) {
        states.add(state);
    }

    @Test
    public void callsDialledAnsweredAndEndedAreAnnounced() {
        Context app = RuntimeEnvironment.getApplication();
        RxBus.getDefault().register(this);
        try {
            // Sent as an ordered broadcast, the way the system sends new outgoing calls.
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // The broadcasts are delivered here, before any call state is set, so their
            // announcements come first in the list.
            ShadowLooper.idleMainLooper();
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
            ShadowLooper.idleMainLooper();
            assertEquals(List.of("coming", "idle", "accept", "idle"), states);
        } finally {
            // Unregistered in finally so that the bus does not keep this instance after a failed
            // assertion.
            RxBus.getDefault().unregister(this);
        }
    }
}
