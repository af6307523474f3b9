/*
 * Starts the launcher screen with a login already stored and a friendship already made on the
 * server. It then polls the local UserTable until the friend's row appears and checks its
 * nickname. This shows that a launch alone fills the friend table, with no other screen opened.
 */
package app.raldelin.io.task;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.ui.launcher.WelcomeActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background tasks of a launch: the friend list is fetched into the local table (rates: the server has none). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    @Test
    public void launchWithAStoredLoginFetchesTheFriendList() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        UserTable users = new UserTable(AbsTable.DBType.Readable);
        // The row is queried by uid and stays null until the background fetch has written it.
        await(() -> users.query(bob.get("uid").getAsString()) != null);
        assertEquals("Bob", users.query(bob.get("uid").getAsString()).nickname);
    }
}
