/*
 * Calls FcmReceiver directly with built RemoteMessage objects to cover three paths. With the
 * keyguard in restricted mode, a push starts the FcmScreenMsgAct popup, which wakes the screen for
 * a limited time and opens MainActivity on a tap. Without restricted mode, the push only posts a
 * notification. A new push token must reach the server, either right away or, if it arrives before
 * login, together with the login. The message text is checked in the static FcmScreenData rather
 * than in the intent.
 */
package app.raldelin.io.fcm;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Pushed messages, handed to the push service FcmReceiver as Google's push host would (it can't run here). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPopupTest {

    @Test
    public void pushWhileLockedOpensThePopupAndATapOpensTheApp() {
        JsonObject me = loggedInUser("Ann");
        Application app = RuntimeEnvironment.getApplication();
        // Makes the device look locked, which is what routes the push to the popup instead of a
        // notification.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        FcmReceiver service = Robolectric.setupService(FcmReceiver.class);
        // The data map carries a message id and the text to show.
        service.onMessageReceived(new RemoteMessage.Builder("42@fcm.googleapis.com").setMessageId("m1")
                .addData("id", "9001").addData("content", "Hello from Bob").build());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FcmScreenMsgAct.class.getName(), started.getComponent().getClassName());
        assertTrue(FcmScreenData.msg.contains("Hello from Bob"));
        FcmScreenMsgAct popup = Robolectric.buildActivity(FcmScreenMsgAct.class, started).setup().get();
        // Lets the popup's posted work run before the wake lock is checked.
        ShadowLooper.idleMainLooper();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // FLAG_SHOW_WHEN_LOCKED on the window lets the popup show above the lock screen.
        assertTrue((popup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // After five more seconds the lock must already be released, so the popup holds it for a
        // bounded time and not until it closes.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(lock.isHeld());

        RecyclerView rows = popup.findViewById(R.id.recyclerView);
        // A RecyclerView has no children until it is laid out, so layOut gives it a size and rows
        // first.
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.content).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());

        // A token that arrives while a user is logged in must be sent to the server; await is used
        // because the upload is asynchronous.
        service.onNewToken("push-token-1");
        await(() -> "push-token-1".equals(server().pushToken(me.get("uid").getAsString())));
    }

    @Test
    public void aTokenBeforeTheLoginGoesWithTheLogin() {
        // TestApp clears any earlier token, so this is the only token the app holds when the login
        // below runs.
        Robolectric.setupService(FcmReceiver.class).onNewToken("push-token-0"); // nobody is logged in yet
        JsonObject me = loggedInUser("Ann");
        // There is no await here: the token must already be on the server when loggedInUser
        // returns, because it went along with the login.
        assertEquals("push-token-0", server().pushToken(me.get("uid").getAsString()));
    }

    @Test
    public void pushWhileUnlockedIsANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(FcmReceiver.class).onMessageReceived(new RemoteMessage.Builder("42@fcm.googleapis.com")
                .addData("id", "9002").addData("content", "Hi").build());

        // The keyguard is not in restricted mode, so no activity may start.
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification is posted on the app's own channel, and its tap intent opens
        // MainActivity.
        assertEquals("raldelin_fcm_msg", shown.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
