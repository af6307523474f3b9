/*
 * Covers burn-after-reading end to end. Bob sends an encrypted text flagged as burning through the
 * server, and Ann's app, online through mainScreenOnline, receives it and stores a session. The
 * chat screen shows a placeholder until the row is tapped. Reading the message reports it to the
 * server, after which both the server's pending list for Ann and the chat list must be empty.
 */
package app.raldelin.io.burn;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;

import com.app.base.utils.md5.ChatSecure;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A burn-after-reading text shows on a tap, counts down, and is gone from the chat and the server. */
@RunWith(RobolectricTestRunner.class)
public class BurnAfterReadingTest {

    @Test
    public void aBurningTextShowsOnATapThenBurns() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String bobId = bob.get("uid").getAsString();
        makeFriends(ann, bob);
        mainScreenOnline();
        // The content is sealed with the key derived from Bob's id, the key the receiver uses to
        // open it; burning set to 1 is what puts the message on this path.
        check(post(bob, "Message/api/sendMessage", "toid", ann.get("uid").getAsString(), "typechat", "100", "typefile", "1",
                "burning", "1", "content", ChatSecure.encrypt("Psst", ChatSecure.getDecryptPassword(bobId))));
        // Waits for the session row that the incoming message creates, so the chat opens with the
        // message already stored.
        await(() -> new SessionTable(AbsTable.DBType.Readable).query(bobId, 100) != null);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        // Polls until the list has laid out exactly one row.
        await(() -> list.getChildCount() == 1);
        TextView text = list.getChildAt(0).findViewById(R.id.tv_chatcontent);
        // Before the tap, the row shows the click-to-see text instead of the message.
        assertEquals(chat.getString(R.string.click_see), text.getText().toString());
        text.performClick();
        assertEquals("Psst", text.getText().toString());
        // reading it tells the server, which drops the message
        await(() -> pending(ann).size() == 0);
        // getCount is checked rather than getChildCount, so the adapter itself must have dropped
        // the message, not just its views.
        await(() -> list.getCount() == 0);
    }
}
