/*
 * Checks one path through a user's groups: Bob creates a group with Ann and two others, the main
 * screen's start-up fetch stores the group's session locally, and the contacts screen's Groups row
 * opens the groups screen. There the group's row opens ChatActivity as a group chat, whose title
 * bar is measured with real text rendering. A long press then moves the group to the assistant
 * list, which must show both in the server's two session lists and in the assistant tab.
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.firstGroupRow;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.groupList;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.nextStarted;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.fragments.GroupAssistantFragment;
import app.raldelin.io.ui.contacts.fragments.GroupListFragment;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My groups (a row of the friend list) in two lists (in use, and the group assistant); a group opens its chat and moves between lists. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured for real, so a long title is shortened
    public void aGroupOpensItsChatAndMovesToTheAssistant() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String groupId = group(bob, "", ann.get("uid").getAsString(), otherUser("Catherine Montgomery").get("uid").getAsString(),
                otherUser("Daniel Fitzgerald").get("uid").getAsString()); // named after its four members
        // The main screen is built only for its start-up fetch; the activity itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup(); // it fetches the group's first message, the server's own
        // The local session row for the group, under type 300, appears only after that fetch, so
        // the contacts screen is not opened before it exists.
        await(() -> new SessionTable(AbsTable.DBType.Readable).query(groupId, 300) != null);
        AppContactsAct contacts = Robolectric.buildActivity(AppContactsAct.class).setup().get();
        RecyclerView friends = contacts.findViewById(R.id.recycler_view);
        await(() -> friends.getAdapter().getItemCount() == 3); // the head, and the rows of friend requests and my groups
        // Laying out creates the row views that clickText searches for the "Groups" text.
        layOut(friends);
        clickText(friends, "Groups");
        NewGroupChatActivity groups = Robolectric.buildActivity(NewGroupChatActivity.class, nextStarted(contacts, NewGroupChatActivity.class)).setup().get();
        RecyclerView inUse = groupList(groups, GroupListFragment.class);
        View row = firstGroupRow(inUse);
        row.performClick();
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by group id, with chattype 300 matching the stored session.
        assertEquals(groupId, chat.getStringExtra("userid"));
        assertEquals(300, chat.getIntExtra("chattype", 0));
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // The chat's first shown message is the server's creation notice, loaded asynchronously.
        await(() -> shows(room.getWindow().getDecorView(), "Bob created the group"));
        TextView title = room.getTitleBar().getTextView(Gravity.CENTER);
        // Window x positions are compared: the right edge of the back text must not pass the
        // title's left edge.
        int[] back = new int[2], name = new int[2];
        room.getTitleBar().getTextView(Gravity.LEFT).getLocationInWindow(back);
        title.getLocationInWindow(name);
        assertTrue(back[0] + room.getTitleBar().getTextView(Gravity.LEFT).getWidth() <= name[0]); // "Back" shows whole
        assertTrue(title.getLayout().getEllipsisCount(0) > 0); // the long name ends in "…"

        assertTrue(row.performLongClick()); // the press is taken, so lifting the finger opens no chat under the menu
        ShadowDialog.getLatestDialog().findViewById(R.id.my_group_list_fragment_dialog_set).performClick();
        // The move is checked on the server: SessionList ends with one entry while userSessionList
        // holds none.
        await(() -> post(ann, "session/api/SessionList").getAsJsonArray("data").size() == 1);
        assertEquals(0, post(ann, "session/api/userSessionList").getAsJsonArray("data").size());
        RecyclerView assistant = groupList(groups, GroupAssistantFragment.class);
        // The assistant adapter counts its header rows as items, so a group row exists only when
        // the item count exceeds the header count.
        await(() -> assistant.getAdapter().getItemCount() > ((com.chad.library.adapter.base.BaseQuickAdapter) assistant.getAdapter()).getHeaderLayoutCount());
    }
}
