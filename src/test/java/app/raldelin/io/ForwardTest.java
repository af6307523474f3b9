/*
 * Robolectric tests for sending content from one chat to somewhere else: forwarding a long-pressed
 * message, the rows the forward list shows, and sending a friend's card. Each test logs in as Ann,
 * befriends other users over the test server, goes online, and waits until the local SessionTable
 * or UserTable holds what the next screen will list. Screens are then built by hand from the
 * intents the previous one started, and a needed result is handed back by hand with receiveResult.
 * The final checks read what the server received or still holds.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.received;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Session;
import app.raldelin.io.ui.chat.ChatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A message forwarded to another chat, and a friend's card sent in a chat. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void aLongPressedMessageIsForwardedToAnotherChat() {
        JsonObject bob = otherUser("Bob");
        JsonObject carol = otherUser("Carol");
        JsonObject ann = loggedInUser("Ann");
        String annId = ann.get("uid").getAsString();
        makeFriends(ann, bob);
        makeFriends(ann, carol);
        mainScreenOnline();
        // Carol and Bob each write first, so Ann has two sessions to forward between.
        say(carol, annId, "Hi");
        say(bob, annId, "Party at 8");
        // Waits until both messages have made a session each in the local database, so the forward
        // list will have two rows.
        await(() -> new SessionTable(AbsTable.DBType.Readable).query().size() == 2);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        // getChildCount counts laid-out rows, so this also waits for Bob's one message to be drawn
        // before it is long-pressed.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
        // Runs tasks posted up to 500 ms ahead on the main looper, so the long-press menu is
        // showing before its forward item is looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.forward));
        Intent forward = shadowOf(chat).getNextStartedActivity();

        ChooseSessionActivity choose = Robolectric.buildActivity(ChooseSessionActivity.class, forward).setup().get();
        ListView sessions = choose.findViewById(R.id.contact_list);
        // Both sessions must be listed before one is chosen.
        await(() -> sessions.getCount() == 2);
        List<Session> all = new SessionTable(AbsTable.DBType.Readable).query();
        // Carol's row is found by comparing the first stored session's fromId; otherwise she is
        // taken to be second. This holds only while the list shows sessions in the order the table
        // returns them.
        int toCarol = carol.get("uid").getAsString().equals(all.get(0).getFromId()) ? 0 : 1;
        // performItemClick with the built row selects Carol's session.
        sessions.performItemClick(sessions.getAdapter().getView(toCarol, null, sessions), toCarol, 0);
        // The title's right text sends the choice, and the dialog's but_ok confirms it.
        choose.getTitleRightText().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // Passes once Carol's messages on the server include the forwarded text.
        await(() -> received(carol).contains("Party at 8"));
    }

    @Test
    public void aGroupChatInTheForwardListShowsTheGroupsAvatar() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String annId = ann.get("uid").getAsString();
        makeFriends(ann, bob);
        mainScreenOnline();
        say(bob, annId, "Party at 8");
        // Bob makes a group with Ann in it, which gives Ann a second session.
        group(bob, "Hikers", annId);
        await(() -> new SessionTable(AbsTable.DBType.Readable).query().size() == 2);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.forward));
        ChooseSessionActivity choose = Robolectric.buildActivity(ChooseSessionActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView sessions = choose.findViewById(R.id.contact_list);
        await(() -> sessions.getCount() == 2);
        // Takes the row whose Session type is 300, otherwise the second row.
        int toGroup = ((Session) sessions.getAdapter().getItem(0)).type == 300 ? 0 : 1;
        View row = sessions.getAdapter().getView(toGroup, null, sessions);
        // That row's avatar view must be visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.headerimage).getVisibility());
    }

    @Test
    public void aFriendsCardIsSentInAChat() {
        JsonObject bob = otherUser("Bob");
        JsonObject carol = otherUser("Carol");
        JsonObject ann = loggedInUser("Ann");
        String carolId = carol.get("uid").getAsString();
        makeFriends(ann, bob);
        makeFriends(ann, carol);
        mainScreenOnline();
        // Carol must be in the local user table before the chooser lists friends.
        await(() -> new UserTable(AbsTable.DBType.Readable).query(carolId) != null);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        click(chat, R.id.chat_more_btn);
        // The more panel's card item starts the friend chooser for a result.
        click(chat, R.id.chat_more_card);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ChooseUserActivity users = Robolectric.buildActivity(ChooseUserActivity.class, pick.intent).setup().get();
        RecyclerView friends = users.findViewById(R.id.recyclerView);
        await(() -> friends.getChildCount() > 0);
        clickText(friends, "Carol");
        // Tapping Carol's row must make the chooser set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        // Robolectric does not deliver the result on its own, so the chooser's result intent is
        // handed to the chat here.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());

        // Waits until pending(bob) holds exactly one message.
        await(() -> pending(bob).size() == 1);
        JsonArray got = pending(bob);
        // The card message carries typefile 5, and its received body holds Carol's uid.
        assertEquals(5, got.get(0).getAsJsonObject().get("typefile").getAsInt());
        assertTrue(received(bob).get(0).contains(carolId));
    }
}
