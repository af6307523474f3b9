/*
 * Runs the push socket against the test server. The first test logs a user in through the app,
 * then logs the same account in again directly on the server. It follows the resulting dialog to
 * the login screen and checks the stored login is cleared. The second test lets one message be
 * fetched at start, then holds the server's pushes while two more are sent, so they arrive
 * together when released. It checks the session row counts all three and shows the latest.
 */
package app.raldelin.io.service.socket;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.rowText;
import static app.raldelin.io.AppTestSupport.say;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The push socket: its login line, a batch of messages, and the end of a session logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

    @Test
    public void aLoginOnAnotherPhoneEndsThisSessionAndLeadsToTheLoginScreen() {
        String email = newEmail();
        register(email, "secret1", "Ann");
        // The login goes through the app's own screens, so the socket session is one the app
        // opened.
        logInThroughTheApp(email, "secret1");
        MainActivity main = mainScreenOnline();

        // A second login with the same credentials, sent directly with no user token, ends this
        // session.
        check(post(null, "User/Api/login", "phone", email, "password", "secret1"));
        // The wait ends only when the showing dialog has an OK button, so an earlier dialog
        // without one is not mistaken for it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog kicked = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) kicked.findViewById(R.id.tv_content)).getText().toString().contains("another device"));
        kicked.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The stored login is cleared by the time the login screen is started.
        assertEquals(null, ResearchCommon.getLoginResult(main));
        // the login screen shows (it closes the old session's socket)
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void messagesThatWaitedComeAsOneBatchAndEachIsStored() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String annId = ann.get("uid").getAsString();
        makeFriends(ann, bob);
        // one message waits for the start: once the start has fetched it, the socket alone brings the rest
        say(bob, annId, "zero");
        MainActivity main = mainScreenOnline();
        // The pending count reaching zero shows the start-up fetch has taken the first message, so
        // the two below can only come through the socket.
        await(() -> pending(ann).size() == 0);

        // Holding pushes queues the two messages on the server, and they go out together once
        // released.
        server().holdPushes(annId, true);
        say(bob, annId, "one");
        say(bob, annId, "two");
        server().holdPushes(annId, false);

        click(main, R.id.rl_layout_discover);
        ListView sessions = main.findViewById(R.id.session_list);
        // An unread count of 3 covers the fetched message and both pushed ones, and the row's text
        // must be the latest.
        await(() -> sessions.getCount() == 1 && "3".equals(rowText(sessions, 0, R.id.session_unread)));
        assertEquals("two", rowText(sessions, 0, R.id.session_content));
    }
}
