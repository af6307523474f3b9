/*
 * Opens the newer chat screen with a Login object under "data" naming the friend, types a text
 * into its own edit box and presses its own send button. It then waits until the friend's received
 * messages contain that text.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.received;

import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;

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
        // Only uid and nickname are filled in, and the screen takes its chat partner from this
        // object.
        Login friend = new Login();
        friend.uid = bob.get("uid").getAsString();
        friend.nickname = "Bob";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatNewActivity.class);
        open.putExtra("data", friend);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, open).setup().get();

        ((EditText) chat.findViewById(R.id.chat_new_edit)).setText("From the new engine");
        click(chat, R.id.chat_new_send);
        // Nothing on the screen itself is asserted; delivery is judged only from the friend's
        // received messages.
        await(() -> received(bob).contains("From the new engine"));
    }
}
