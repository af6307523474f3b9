package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.utils.md5.ChatSecure;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** C1: a one-to-one chat with a friend, opened from the chat tab. */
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

        click(main, R.id.rl_layout_discover);
        ListView sessions = main.findViewById(R.id.session_list);
        await(() -> sessions.getCount() == 1);
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(bobId, open.getStringExtra("userid"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getCount() == 1);
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("Hi Bob");
        click(chat, R.id.chat_send_btn);
        await(() -> received(bob).contains("Hi Bob"));

        say(bob, annId, "How are you");
        await(() -> list.getCount() == 3);
        assertEquals("How are you", text(list, 2, R.id.tv_chatcontent));
        await(() -> "How are you".equals(text(sessions, 0, R.id.session_content)));
    }

    @Test
    public void aTextToSomeoneWhoIsNoFriendIsRefusedAndCanBeSentAgain() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("Are you there");
        click(chat, R.id.chat_send_btn);
        ListView list = chat.findViewById(R.id.chat_list);
        View failed = list.getChildAt(0).findViewById(R.id.msg_status);
        await(() -> failed.getVisibility() == View.VISIBLE);
        assertTrue(received(bob).isEmpty());

        makeFriends(ann, bob);
        failed.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> received(bob).contains("Are you there"));
    }

    /** The intent the chat tab opens a one-to-one chat with. */
    public static Intent chatWith(JsonObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chattype", 100);
        intent.putExtra("userid", user.get("uid").getAsString());
        intent.putExtra("nickname", user.get("nickname") == null ? "" : user.get("nickname").getAsString());
        return intent;
    }

    /** The friend's phone sends a text: its content goes encrypted under the sender's key, as the app sends it. */
    public static void say(JsonObject from, String toId, String text) {
        String fromId = from.get("uid").getAsString();
        check(post(from, "Message/api/sendMessage", "toid", toId, "typechat", "100", "typefile", "1",
                "content", ChatSecure.encrypt(text, ChatSecure.getDecryptPassword(fromId))));
    }

    /** The texts waiting for that user on the server, as its phone decrypts them. */
    public static List<String> received(JsonObject user) {
        List<String> texts = new ArrayList<>();
        for (JsonElement e : post(user, "message/api/getMessageReceived").getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject m = e.getAsJsonObject();
            texts.add(ChatSecure.decrypt(m.get("content").getAsString(), ChatSecure.getDecryptPassword(m.get("fromid").getAsString())));
        }
        return texts;
    }

    public static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
