/*
 * Builds a group of the logged-in user and one other member, opens its chat screen directly and
 * checks the @ flow: typing @ makes the chat start the member picker for a result. pickTheMember
 * runs that picker, taps its only row and hands the picker's result back to the chat. Picking the
 * same member twice must leave a single mention. The sent message, read from the member's pending
 * queue, must decrypt to the typed text and carry the member's id under "at".
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.raldelin.io.R;

import com.app.base.utils.md5.ChatSecure;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Typing @ in a group chat picks a member, and the message reminds that member. */
@RunWith(RobolectricTestRunner.class)
public class AtMentionTest {

    @Test
    public void anAtPicksAMemberWhomTheMessageReminds() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String bobId = bob.get("uid").getAsString();
        makeFriends(ann, bob);
        String groupId = group(ann, "Team", bobId);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        open.putExtra("chattype", 300);
        open.putExtra("userid", groupId);
        open.putExtra("nickname", "Team");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        EditText edit = chat.findViewById(R.id.chat_edit);
        edit.setText("@");
        edit.setSelection(1);
        pickTheMember(chat);
        assertEquals("@Bob ", edit.getText().toString());
        edit.append("@"); // Bob again: he is reminded already, so the typed @ goes
        pickTheMember(chat);
        assertEquals("@Bob ", edit.getText().toString());

        edit.append("lunch?");
        click(chat, R.id.chat_send_btn);
        await(() -> pending(bob).size() == 2); // the group's "created" notice, then the text
        JsonObject sent = pending(bob).get(1).getAsJsonObject();
        // The content is decrypted with a password derived from the sender's uid, so a match shows
        // the text was sent exactly as typed, mention included.
        assertEquals("@Bob lunch?", ChatSecure.decrypt(sent.get("content").getAsString(), ChatSecure.getDecryptPassword(ann.get("uid").getAsString())));
        assertEquals(bobId, sent.get("at").getAsString());
    }

    /**
     * Takes the next activity the chat started for a result, checks it is the member picker,
     * builds it from that same intent and waits for its single member row. The tap must end the
     * picker with RESULT_OK, and receiveResult hands the picker's result intent back to the chat
     * under the request the chat made.
     */
    private static void pickTheMember(ChatActivity chat) {
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(AtFuncActivity.class.getName(), picker.intent.getComponent().getClassName());
        AtFuncActivity at = Robolectric.buildActivity(AtFuncActivity.class, picker.intent).setup().get();
        ListView members = at.findViewById(R.id.friendlistView);
        await(() -> members.getCount() == 1);
        // A fresh row view is built from the adapter and clicked, so no layout pass is needed.
        members.getAdapter().getView(0, null, members).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(at).getResultIntent());
    }
}
