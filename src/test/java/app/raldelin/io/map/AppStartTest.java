/*
 * Checks the work the application object does when it starts and when connectivity changes, using
 * the BMapApiApp instance Robolectric creates for the test. The first test reads the notification
 * channels and the loaded animation count. The second flips the shadow connectivity state through
 * network, which also broadcasts the change. It then checks the app's network flag, a request made
 * from RemarkActivity while offline, and the server list stored in the config_dev_app preferences.
 */
package app.raldelin.io.map;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.contacts.RemarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The application's start-up: notification channels, emoji set, and its network watcher (which fetches the server list). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startUpMakesTheNotificationChannelsAndLoadsTheEmojiSet() {
        BMapApiApp app = BMapApiApp.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("raldelin_fcm_msg"));
        assertNotNull(nm.getNotificationChannel("raldelin_fcm_call"));
        // A gif_count above zero shows the emoji set was loaded during start-up, without fixing
        // its size.
        assertTrue(app.getAnimation().gif_count > 0);
    }

    @Test
    public void lostNetworkStopsRequestsAndItsReturnFetchesTheServerList() {
        loggedInUser("Ann");
        BMapApiApp app = BMapApiApp.getInstance();
        network(app, false);
        assertFalse(ResearchCommon.getNetWorkState());
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, new Intent().putExtra("fuid", "1")).setup().get();
        // While offline, tapping save gets the network-error toast, which appears once the looper
        // has run.
        remark.getTitleRightText().performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(remark.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        network(app, true);
        assertTrue(ResearchCommon.getNetWorkState());
        // The list arrives asynchronously after the network returns, so the test waits for exactly
        // one entry before reading it. That single entry must be the test server's URL.
        await(() -> app.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).getInt("apiUrl_size", 0) == 1);
        assertEquals(serverUrl(), app.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).getString("api_url_chat_0", ""));
    }

    /** The phone's connection goes down or comes back, as the system announces it. */
    private static void network(Context app, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is replaced before the broadcast, so receivers that query
        // ConnectivityManager see the new state. The connected state and the availability flag
        // both follow up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the registered receivers.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
