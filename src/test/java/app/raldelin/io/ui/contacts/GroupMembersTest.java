/*
 * Walks a group owner through removing members. Eight users are created, the logged-in owner makes
 * a group with them, opens it from the group list, picks the delete-member entry in the chat's
 * menu dialog and ticks rows in SessionSelectionActivity. The picker's result intent is handed
 * back to the chat by hand, and the chat then calls the server; the test polls session/api/detail
 * until the member count drops. The answered helper reads the assistant fragment's private field
 * by reflection, so the test can wait for both tabs to load before refreshing the first.
 */
package app.raldelin.io.ui.contacts;

import app.raldelin.io.AppTestSupport;
import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.firstGroupRow;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.groupList;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.fragments.GroupAssistantFragment;
import app.raldelin.io.ui.contacts.fragments.GroupListFragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The owner of a group sees its members from the chat, opens a member's profile and removes members. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    @Test
    public void theOwnerRemovesTheTwoMembersTickedAtTheEndOfALongList() {
        String[] ids = new String[8];
        // ids[0] to ids[7] keep creation order. Later checks expect ids[0] in the first member row
        // after the list's top row, and ids[6] and ids[7] as the last two.
        for (int i = 0; i < ids.length; i++) ids[i] = otherUser("M" + i).get("uid").getAsString();
        JsonObject ann = loggedInUser("Ann");
        String groupId = group(ann, "Trip", ids);
        NewGroupChatActivity groups = Robolectric.buildActivity(NewGroupChatActivity.class).setup().get();
        RecyclerView inUse = groupList(groups, GroupListFragment.class);
        // Waiting for a first row means the in-use tab has its first answer, which the assistant
        // tab's later answer can then replace.
        firstGroupRow(inUse);
        // both tabs keep their answer in one table, the later one replacing the other: pull the first list again
        await(() -> answered(groups));
        ((SmartRefreshLayout) inUse.getParent()).autoRefresh();
        // The refreshed in-use list must write the group's RoomTable row before that row can open
        // the chat.
        await(() -> new RoomTable(AbsTable.DBType.Readable).query(groupId) != null);
        firstGroupRow(inUse).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        chat.getTitleRightText().performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.group_delete_memeber));
        Intent pickIntent = shadowOf(chat).getNextStartedActivity();
        SessionSelectionActivity pick = Robolectric.buildActivity(SessionSelectionActivity.class, pickIntent).setup().get();
        ListView members = pick.findViewById(R.id.friendlistView);
        // Nine rows for eight members, with ids[0] at index 1; that row's avatar opens a profile
        // that carries the member as a Login extra.
        await(() -> members.getCount() == 9);
        // Idling the main looper lets the list create its child views before getChildAt is used.
        ShadowLooper.idleMainLooper();
        members.getChildAt(1).findViewById(R.id.user_header).performClick();
        assertEquals(ids[0], ((Login) shadowOf(pick).getNextStartedActivity().getSerializableExtra("user")).uid);

        members.setSelection(8); // scrolled to the end: tick the last row, then the box of the row above it
        ShadowLooper.idleMainLooper();
        // After scrolling, child indexes count only the visible rows, so last is the list's final
        // row and last - 1 the row above it.
        int last = members.getChildCount() - 1;
        members.getChildAt(last).performClick();
        ShadowLooper.idleMainLooper();
        // Ticking a row and ticking its check box both count; the result joins the removed uids
        // with a comma, in list order.
        members.getChildAt(last - 1).findViewById(R.id.checkperson).performClick();
        pick.findViewById(R.id.right_text_btn).performClick();
        assertEquals(ids[6] + "," + ids[7], shadowOf(pick).getResultIntent().getStringExtra("remove"));
        // The picker's result is delivered to the chat by hand; the chat sends the removal only
        // after receiving it.
        shadowOf(chat).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // groupCount is polled until it reads 7, and then the member list must hold neither
        // removed id.
        await(() -> post(ann, "session/api/detail", "sessionid", groupId).getAsJsonObject("data").get("groupCount").getAsInt() == 7);
        JsonArray left = post(ann, "session/api/detail", "sessionid", groupId).getAsJsonObject("data").getAsJsonArray("mUserList");
        assertFalse(left.toString().contains(ids[6]) || left.toString().contains(ids[7]));
    }

    /** Whether the group assistant tab has its server answer (its RoomList). */
    private static boolean answered(NewGroupChatActivity groups) {
        // Scans the activity's fragments for the assistant tab and reports whether its private
        // mRoomListInfo is set; returns false if that fragment does not exist yet.
        for (Fragment f : groups.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupAssistantFragment) {
                try {
                    Field info = GroupAssistantFragment.class.getDeclaredField("mRoomListInfo");
                    info.setAccessible(true);
                    return info.get(f) != null;
                } catch (ReflectiveOperationException e) {
                    // A renamed or missing field fails the test outright instead of being read as
                    // not answered.
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
