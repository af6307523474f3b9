/*
 * Sets a block or a mute on the server through its API, then opens the privacy list screen with
 * the matching "type" extra, taps the single row's button and waits for the list to empty. The
 * list helper waits for exactly one row and lays the recycler out so its children exist before the
 * tests touch them. The first test also checks the effect by having the friend send to the user
 * and reading the answer's state code before and after unblocking.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.sendAs;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.contacts.AppContactsAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The blacklist and the do-not-disturb list of the privacy settings; removing one on the server. */
@RunWith(RobolectricTestRunner.class)
public class BlockAndMuteListsTest {

    @Test
    public void unblockingAFriendLetsTheirMessagesInAgain() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        // Opening the contacts screen and waiting for four adapter items, more than the one
        // friend, lets the friend list load before the block is set.
        RecyclerView friends = Robolectric.buildActivity(AppContactsAct.class).setup().get().findViewById(R.id.recycler_view);
        await(() -> friends.getAdapter().getItemCount() == 4);
        // Setting msgval 0 for the friend's uid puts them on the blacklist: their next send is
        // answered with state code 7, and with 0 once the row's button has removed the block.
        check(post(me, "User/Api/setmsg", "fuid", bob.get("uid").getAsString(), "msgval", "0"));
        assertEquals(7, code(sendAs(bob, me)));

        RecyclerView rows = list("blacklist");
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.item_black_free_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.item_black_free_btn).performClick();
        await(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, code(sendAs(bob, me)));
    }

    @Test
    public void unmutingAGroupTakesItOffTheList() {
        JsonObject me = loggedInUser("Ann");
        String group = group(me, "Team", otherUser("Bob").get("uid").getAsString());
        // Setting msgval 2 on the group's session puts it on the do-not-disturb list; the last
        // assertion reads that list back from the server with the same msgval.
        check(post(me, "Session/Api/setmsg", "sessionid", group, "msgval", "2"));

        RecyclerView rows = list("freelist");
        rows.getChildAt(0).findViewById(R.id.item_black_free_btn).performClick();
        await(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, check(post(me, "User/Api/getsetmsglist", "msgval", "2")).getAsJsonArray("data").size());
    }

    /** The list as the privacy settings open it, once the server's answer is shown. */
    private static RecyclerView list(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListOfListActivity.class).putExtra("type", type);
        RecyclerView rows = Robolectric.buildActivity(ListOfListActivity.class, intent).setup().get().findViewById(R.id.list_of_list_recycle);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Without a layout pass the recycler has no children, and getChildAt(0) in the tests would
        // return null.
        layOut(rows);
        return rows;
    }

    /**
     * Reads state.code from a server answer; it fails with an exception if state or code is
     * missing.
     */
    private static int code(JsonObject answer) {
        return answer.getAsJsonObject("state").get("code").getAsInt();
    }
}
