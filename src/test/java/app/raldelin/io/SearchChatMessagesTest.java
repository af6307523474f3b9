/*
 * One Robolectric test that searches Bob's chat from its menu, first for a word no message holds
 * and then for one that matches once. The search screen shows either its empty view or its result
 * list. The single hit's row starts the history screen with the hit's msgId, and the test checks
 * that the whole chat is listed there with that message among it.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.chat.MessageHistoryActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search one chat's messages and open the hit in the chat's history. */
@RunWith(RobolectricTestRunner.class)
public class SearchChatMessagesTest {

    @Test
    public void aFoundMessageOpensInTheHistoryAndAMissShowsNothing() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        mainScreenOnline();
        ChatActivity chat = openChatWith(bob);
        // Bob writes after the chat is open, so the three messages arrive while it is showing.
        for (String text : new String[]{"Good morning", "Lunch at noon?", "See you"}) {
            say(bob, ann.get("uid").getAsString(), text);
        }
        ListView messages = chat.findViewById(R.id.chat_list);
        // All three must be in the chat before the search runs over them.
        await(() -> messages.getCount() == 3);
        chat.getTitleRightText().performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.chat_search_history));
        SearchChatMessageActivity search = Robolectric.buildActivity(SearchChatMessageActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        EditText key = search.findViewById(R.id.searchcontent);
        key.setText("dinner");
        // No message contains "dinner", so the empty view must show.
        await(() -> search.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // Lower-case "lunch" must still find "Lunch at noon?".
        key.setText("lunch");
        ListView hits = search.findViewById(R.id.listview);
        // The result view takes over from the empty one once there is a hit.
        await(() -> search.findViewById(R.id.rl_show).getVisibility() == View.VISIBLE);
        assertEquals(1, hits.getCount());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        // Only one message matched, and it is the lunch one.
        assertEquals("Lunch at noon?", ((MessageInfo) hits.getAdapter().getItem(0)).getContent());

        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class, open).setup().get();
        ListView shown = history.findViewById(R.id.chat_list);
        // The history lists the whole chat, not just the hit.
        await(() -> shown.getCount() == 3);
        boolean hitShown = false; // messages of one millisecond may come in either order
        // Looks for the hit's msgId among all three rows rather than at a fixed position.
        for (int i = 0; i < 3; i++) {
            hitShown |= open.getStringExtra("msgId").equals(((MessageInfo) shown.getAdapter().getItem(i)).id);
        }
        assertTrue(hitShown);
    }
}
