/*
 * Sends a chat message from another user through the test server to the logged-in user while the
 * main screen is online. It then checks the notification this raises and the acknowledgement that
 * clears the message from the server's pending list. RxJava's computation scheduler is swapped for
 * a TestScheduler, so the delayed receipt fires when virtual time is advanced. realClock puts the
 * default schedulers back after every test.
 */
package app.raldelin.io.service;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message is stored, notified, and acknowledged so that the server does not deliver it again. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    @After
    public void realClock() {
        // Without the reset, the hooked scheduler would stay installed for later tests in the same
        // JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void aMessageIsNotifiedOpensItsChatAndIsAcknowledged() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        mainScreenOnline();
        // the receipts go out 31 s after a message: that time passes on a clock of the test's own
        TestScheduler clock = new TestScheduler();
        // It is installed after the screen is online and before the message arrives, so only
        // timers started from here on use the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);

        say(bob, ann.get("uid").getAsString(), "Ping");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent opens MainActivity and carries the sender as a Login
        // in the data extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.get("uid").getAsString(), ((Login) open.getSerializableExtra("data")).uid);

        // The message is still pending before the clock moves, so the acknowledgement is not sent
        // at once.
        assertEquals(1, pending(ann).size());
        // Advancing 31 virtual seconds fires the receipt timer immediately, with no real waiting.
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        await(() -> pending(ann).size() == 0);
    }
}
