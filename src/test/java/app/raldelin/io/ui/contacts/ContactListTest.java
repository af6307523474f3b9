/*
 * Drives the contacts screen against the server through AppTestSupport helpers: an account logs
 * in, a second user is made its friend, and the test waits until the activity's list holds that
 * friend. One test clicks the friend's row and checks the chat intent it starts. The other logs in
 * a second account on the same device and checks that the local UserTable then holds none of the
 * first account's friends.
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friend list (opened from the chat tab), its rows open the chat; the local table is per account. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    @Test
    public void friendFromTheServerIsListedAndOpensTheChat() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        AppContactsAct act = Robolectric.buildActivity(AppContactsAct.class, new Intent()).setup().get();
        RecyclerView list = act.findViewById(R.id.recycler_view);
        // The list fills asynchronously. Four items are the three fixed rows that come before the
        // friends, plus Bob, so reaching four means the server answer has arrived.
        await(() -> list.getAdapter().getItemCount() == 4);
        // Laying out turns adapter items into child views, so getChildAt(3) returns Bob's row.
        layOut(list);
        TextView name = list.getChildAt(3).findViewById(R.id.text_name);
        assertEquals("Bob", name.getText().toString());
        list.getChildAt(3).performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the friend's uid, passed in the userid extra.
        assertEquals(bob.get("uid").getAsString(), chat.getStringExtra("userid"));
    }

    @Test
    public void anotherAccountOnThisPhoneDoesNotSeeTheFirstOnesFriends() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        RecyclerView list = Robolectric.buildActivity(AppContactsAct.class).setup().get().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 4);
        // Cid logs in only after Ann's list has stored Bob, so the empty table that follows shows
        // it belongs to the current account.
        loggedInUser("Cid");
        UserTable users = new UserTable(AbsTable.DBType.Readable);
        assertNull(users.query(bob.get("uid").getAsString()));
        assertEquals(0, users.queryList().size());
    }
}
