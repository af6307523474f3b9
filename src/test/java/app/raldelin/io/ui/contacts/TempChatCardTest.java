/*
 * Opens TempChatAct with a Login that holds only the stranger's uid, and waits for the card to
 * fill in the nickname from the server. Since the two are not friends, the button reads
 * add_friend; clicking it starts VerifyFriendActivity with the same uid in its user extra.
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card of a stranger (no present caller): loads them from the server, "add" asks for verification. */
@RunWith(RobolectricTestRunner.class)
public class TempChatCardTest {

    @Test
    public void strangersCardLoadsThemAndAddingAsksForVerification() {
        loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        // Only uid is set, so the nickname awaited below can only come from the server load.
        Login only = new Login();
        only.uid = bob.get("uid").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempChatAct.class).putExtra("user", only);
        TempChatAct card = Robolectric.buildActivity(TempChatAct.class, intent).setup().get();
        TextView name = card.findViewById(R.id.nickname_content);
        await(() -> "Bob".equals(name.getText().toString()));
        // The label is checked only after the name appears, once the card has its server answer.
        assertEquals(card.getString(R.string.add_friend), ((TextView) card.findViewById(R.id.btn_sendMsg)).getText().toString());
        click(card, R.id.btn_sendMsg);
        Intent verify = shadowOf(card).getNextStartedActivity();
        assertEquals(VerifyFriendActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(only.uid, ((Login) verify.getSerializableExtra("user")).uid);
    }
}
