/*
 * Exercises ChatNewActivity by starting it directly with a Login under the extra "data", because
 * no app screen opens it. Both tests first make Ann the logged-in user and Bob her friend, then
 * fill only uid and nickname of the Login. One test types and sends text and waits until Bob has
 * received it from the server. The other stores an unsent voice message in the local chat table
 * before the screen opens, so the row can only come from the stored history.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.received;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ChatUserBean;
import app.raldelin.io.adapter.chat.msgbean.MessageFactory;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The newer chat engine (no screen of the app opens it: started here with the extra it reads). */
@RunWith(RobolectricTestRunner.class)
public class ChatNewTest {

    @Test
    public void aTextSentThroughTheNewEngineReachesTheFriend() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        Login friend = new Login();
        friend.uid = bob.get("uid").getAsString();
        friend.nickname = "Bob";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class);
        // The screen reads its conversation partner from the "data" extra; a missing extra would
        // leave it without a friend to chat with.
        open.putExtra("data", friend);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, open).setup().get();

        ((EditText) chat.findViewById(R.id.chat_new_edit)).setText("From the new engine");
        click(chat, R.id.chat_new_send);
        // Sending is asynchronous, so the wait ends only once Bob's received messages include the
        // typed text.
        await(() -> received(bob).contains("From the new engine"));
    }

    @Test
    public void aVoiceMessageNotYetUploadedShowsInTheHistory() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        Login friend = new Login();
        friend.uid = bob.get("uid").getAsString();
        friend.nickname = "Bob";
        // createMsg gets 100 and 3 with the logged-in user as sender and Bob as receiver; the row
        // is inserted before the screen is built.
        BaseChatMsg voice = MessageFactory.createMsg(100, 3,
                new ChatUserBean(ResearchCommon.getLoginResult(RuntimeEnvironment.getApplication())), new ChatUserBean(friend));
        voice.setRecv(false); // Ann's own clip: its content stays empty until the upload answers
        new ChatMsgTable(AbsTable.DBType.Writable).insert(voice);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class);
        open.putExtra("data", friend);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_new_list);
        // A RecyclerView creates its child views only during layout, so without this getChildCount
        // would stay 0.
        layOut(list);
        assertEquals(1, list.getChildCount());
        // With no uploaded content the length field shows 0 followed by a double quote.
        assertEquals("0\"", ((TextView) list.getChildAt(0).findViewById(R.id.tv_length)).getText().toString());
    }
}
