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
import android.view.View;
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

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C17: the owner of a group sees its members from the chat, opens a member's profile and removes a member. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    @Test
    public void theOwnerRemovesAMemberPickedFromTheList() {
        JsonObject bob = otherUser("Bob"), carl = otherUser("Carl");
        JsonObject ann = loggedInUser("Ann");
        String bobId = bob.get("uid").getAsString();
        String groupId = group(ann, "Trip", bobId, carl.get("uid").getAsString());
        NewGroupChatActivity groups = Robolectric.buildActivity(NewGroupChatActivity.class).setup().get();
        RecyclerView inUse = groupList(groups, GroupListFragment.class);
        firstGroupRow(inUse);
        // both tabs keep their answer in one table, the later one replacing the other: pull the first list again
        await(() -> answered(groups));
        ((SmartRefreshLayout) inUse.getParent()).autoRefresh();
        await(() -> new RoomTable(AbsTable.DBType.Readable).query(groupId) != null);
        firstGroupRow(inUse).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        chat.getTitleRightText().performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.group_delete_memeber));
        Intent pickIntent = shadowOf(chat).getNextStartedActivity();
        SessionSelectionActivity pick = Robolectric.buildActivity(SessionSelectionActivity.class, pickIntent).setup().get();
        ListView members = pick.findViewById(R.id.friendlistView);
        await(() -> members.getCount() == 3);

        int bobRow = -1;
        for (int i = 0; i < 3; i++) if (bobId.equals(((Login) members.getAdapter().getItem(i)).uid)) bobRow = i;
        View row = members.getAdapter().getView(bobRow, null, members);
        row.findViewById(R.id.user_header).performClick();
        assertEquals(bobId, ((Login) shadowOf(pick).getNextStartedActivity().getSerializableExtra("user")).uid);
        row.findViewById(R.id.user_item).performClick();
        pick.findViewById(R.id.right_text_btn).performClick();
        assertEquals(bobId, shadowOf(pick).getResultIntent().getStringExtra("remove"));
        shadowOf(chat).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        await(() -> post(ann, "session/api/detail", "sessionid", groupId).getAsJsonObject("data").get("groupCount").getAsInt() == 2);
        assertFalse(post(bob, "session/api/detail", "sessionid", groupId).getAsJsonObject("data").get("isjoin").getAsInt() == 1);
    }

    /** Whether the group assistant tab has its server answer (its RoomList). */
    private static boolean answered(NewGroupChatActivity groups) {
        for (Fragment f : groups.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupAssistantFragment) {
                try {
                    Field info = GroupAssistantFragment.class.getDeclaredField("mRoomListInfo");
                    info.setAccessible(true);
                    return info.get(f) != null;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
