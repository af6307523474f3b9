/*
 * Exercises the one-to-one chat screen against the server. A friend's message must make a session
 * row on the main screen's chat tab, tapping that row opens the chat with the friend's id, and a
 * sent text must reach the friend while a further reply appears both in the open chat and in the
 * session row. The other two tests make a send fail, once because the two are not friends and once
 * by pointing the server prefix at an unreachable address, and check the row's failed marker. A
 * refused text can be resent once the friendship exists.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.received;
import static app.raldelin.io.AppTestSupport.rowText;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.raldelin.io.R;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A one-to-one chat with a friend, opened from the chat tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void textGoesToTheFriendAndTheReplyShowsInTheOpenChat() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String annId = ann.get("uid").getAsString(), bobId = bob.get("uid").getAsString();
        makeFriends(ann, bob);

        MainActivity main = mainScreenOnline();
        say(bob, annId, "Hello Ann");

        // Switches to the tab holding the session list, which should fill with the one
        // conversation the friend just started.
        click(main, R.id.rl_layout_discover);
        ListView sessions = main.findViewById(R.id.session_list);
        await(() -> sessions.getCount() == 1);
        // performItemClick with a row built from the adapter reaches the list's item listener
        // without a touch, and it must start the chat for the friend's id.
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(bobId, open.getStringExtra("userid"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        // The friend's earlier message is the one row. After the send and the reply the count is
        // 3, and the reply is the third row, at index 2.
        await(() -> list.getCount() == 1);
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("Hi Bob");
        click(chat, R.id.chat_send_btn);
        await(() -> received(bob).contains("Hi Bob"));

        say(bob, annId, "How are you");
        await(() -> list.getCount() == 3);
        assertEquals("How are you", rowText(list, 2, R.id.tv_chatcontent));
        // The session row's preview must follow the latest message too.
        await(() -> "How are you".equals(rowText(sessions, 0, R.id.session_content)));
    }

    @Test
    public void aTextToSomeoneWhoIsNoFriendIsRefusedAndCanBeSentAgain() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("Are you there");
        click(chat, R.id.chat_send_btn);
        ListView list = chat.findViewById(R.id.chat_list);
        // The failed send is the only row, so child 0 holds its status marker.
        View failed = list.getChildAt(0).findViewById(R.id.msg_status);
        await(() -> failed.getVisibility() == View.VISIBLE);
        assertTrue(received(bob).isEmpty());

        makeFriends(ann, bob);
        // The friendship is made only after the failure, so tapping the marker and confirming the
        // dialog resends the same text, which now gets through.
        failed.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> received(bob).contains("Are you there"));
    }

    @Test
    public void aTextThatCannotReachTheServerShowsAsFailed() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        // The prefix is saved and restored in finally, so later tests reach the server even if the
        // wait fails.
        String url = ResearchInfo.SERVER_PREFIX;
        ResearchInfo.changeUrl("http://localhost:1"); // the server is out of reach
        try {
            ((EditText) chat.findViewById(R.id.chat_edit)).setText("Are you there");
            click(chat, R.id.chat_send_btn);
            ListView list = chat.findViewById(R.id.chat_list);
            View failed = list.getChildAt(0).findViewById(R.id.msg_status);
            await(() -> failed.getVisibility() == View.VISIBLE);
        } finally {
            ResearchInfo.changeUrl(url);
        }
    }
}
