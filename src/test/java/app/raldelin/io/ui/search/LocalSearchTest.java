package app.raldelin.io.ui.search;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.AppContactsAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contact list's search bar finds a friend as one types, and opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    @Test
    public void typingPartOfAFriendsNameFindsThemAndOpensTheChat() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bobby");
        makeFriends(bob, me);
        AppContactsAct contacts = Robolectric.buildActivity(AppContactsAct.class).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() == 4);
        contacts.findViewById(R.id.layout_search_bar).performClick();
        Intent open = shadowOf(contacts).getNextStartedActivity();

        SearchAct search = Robolectric.buildActivity(SearchAct.class, open).setup().get();
        ((EditText) search.findViewById(R.id.searchcontent)).setText("obb");
        ListView list = search.findViewById(R.id.contact_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        layOut(list);
        assertTrue(shows(list, search.getString(R.string.relationship))); // the heading of the friends found
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.get("uid").getAsString(), chat.getStringExtra("userid"));
        assertEquals("Bobby", chat.getStringExtra("nickname"));
        assertEquals(100, chat.getIntExtra("chattype", 0));
    }
}
