/*
 * One Robolectric test in which Bob writes twice before the app has started. WelcomeActivity is
 * then launched, and the test waits for the local session with Bob. That session must count both
 * messages as unread and show the later one, and the server must hold nothing pending for Ann.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.entity.Session;
import app.raldelin.io.ui.launcher.WelcomeActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages sent while the app was closed are fetched at its start, stored once and acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessagesTest {

    @Test
    public void theStartFetchesStoresAndAcknowledgesWhatCameMeanwhile() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        // Both messages go through the test server before any activity exists, so they can reach
        // the app only through the start-up fetch.
        say(bob, ann.get("uid").getAsString(), "While you were away");
        say(bob, ann.get("uid").getAsString(), "Call me");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        SessionTable sessions = new SessionTable(AbsTable.DBType.Readable);
        // Waits for the session looked up by Bob's uid and 100 to appear.
        await(() -> sessions.query(bob.get("uid").getAsString(), 100) != null);
        Session session = sessions.query(bob.get("uid").getAsString(), 100);
        // Two unread, not four or more, shows that each message was stored once.
        assertEquals(2, session.mUnreadCount);
        assertEquals("Call me", session.mMessageInfo.content);
        // An empty pending list for Ann shows that the fetched messages were acknowledged on the
        // server.
        assertEquals(0, pending(ann).size());
    }
}
