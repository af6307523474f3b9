/*
 * Exercises both directions of a friend request between the logged-in account and a second server
 * user. In the first test the app sends a request with a note; the receiver sees it as a notice,
 * and no friendship exists until the receiver agrees through the API. In the second test the
 * receiver asks first, and the request is accepted from the contacts screen's new-friends page. In
 * both, TaskManager.checkAndGetOffline is what pulls server-side changes into the app, so it runs
 * after each server step the app must notice.
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.friendsOf;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.profileOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.task.TaskManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A friend request with a note waits for the other side, who accepts it in "new friends". */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void requestToAUserWhoVerifiesWaitsForTheirAcceptance() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        UserDetailsActivity profile = profileOf(me, bob).get();
        // For a non-friend who verifies, this button starts VerifyFriendActivity instead of adding
        // at once, and that intent is reused to build the request screen.
        click(profile, R.id.btn_sendMsg);
        Intent verify = shadowOf(profile).getNextStartedActivity();
        VerifyFriendActivity request = Robolectric.buildActivity(VerifyFriendActivity.class, verify).setup().get();
        ((TextView) request.findViewById(R.id.verify_info)).setText("It's Ann from work");
        request.getTitleRightText().performClick();
        // The screen finishes only after the request is sent, so waiting on isFinishing puts the
        // checks after the send.
        await(request::isFinishing);
        assertEquals(request.getString(R.string.send_friend_apply_success), ShadowToast.getTextOfLatestToast());
        // The request alone makes no friendship; it only creates a notice for Bob whose content is
        // the typed note.
        assertEquals(0, friendsOf(bob).size());
        JsonArray notices = check(post(bob, "message/api/getNotifyReceived")).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals("It's Ann from work", notices.get(0).getAsJsonObject().get("content").getAsString());

        check(post(bob, "user/api/agreeAddFriend", "fuid", me.get("uid").getAsString()));
        // Without this pull the app would not learn that Bob agreed, and UserTable would never get
        // his row.
        TaskManager.getIns().checkAndGetOffline(RuntimeEnvironment.getApplication());
        await(() -> new UserTable(AbsTable.DBType.Readable).query(bob.get("uid").getAsString()) != null);
    }

    @Test
    public void incomingRequestIsAcceptedFromNewFriends() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        check(post(bob, "user/api/applyAddFriend", "fuid", me.get("uid").getAsString(), "content", "Bob here"));
        TaskManager.getIns().checkAndGetOffline(RuntimeEnvironment.getApplication());
        // The pending request shows up as a per-account new-friend count. The contacts screen is
        // built only once the count reaches 1, so its badge reads +1.
        await(() -> UserCountMsg.getIns().getNewFriendCount(me.get("uid").getAsString()) == 1);
        AppContactsAct contacts = Robolectric.buildActivity(AppContactsAct.class).setup().get();
        assertEquals("+1", ((TextView) contacts.findViewById(R.id.head_ll3).findViewById(R.id.tip_count)).getText().toString());
        contacts.findViewById(R.id.head_ll3).performClick();
        NewFriendsActivity news = Robolectric.buildActivity(NewFriendsActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        RecyclerView rows = layout(news);
        assertEquals("Bob here", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_sub)).getText().toString());
        // The row's action accepts the request. The label then changes to has_added, so the list
        // is laid out again on each poll to read the rebound row.
        rows.getChildAt(0).findViewById(R.id.tv_action).performClick();
        await(() -> friendsOf(bob).size() == 1);
        await(() -> news.getString(R.string.has_added).equals(((TextView) layout(news).getChildAt(0).findViewById(R.id.tv_action)).getText().toString()));
        Login added = new UserTable(AbsTable.DBType.Readable).query(bob.get("uid").getAsString());
        assertEquals("Bob", added.nickname);
    }

    /**
     * Finds the new-friends list and lays it out so rows can be read by position; it is called
     * again after changes to get fresh children.
     */
    private static RecyclerView layout(NewFriendsActivity news) {
        RecyclerView rows = news.findViewById(R.id.recyclerView);
        layOut(rows);
        return rows;
    }
}
