/*
 * Opens NearGroupAct with a location in "baidu_location" near a group Bob created after joining
 * the nearby list at his own place. The screen builds its tabs from that location and loads the
 * nearest-groups tab. The test waits for that tab's single row, checks the distance text, then
 * follows the started intent into RoomDetailActivity. There the group's name and a join action
 * must appear, because Ann is not a member.
 */
package app.raldelin.io.ui.near;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.chat.RoomDetailActivity;
import app.raldelin.io.ui.contacts.fragments.NearGroupFrg;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups near my place (the location fix is the stand-in's, from "baidu_location"); one opens its detail (joining: JoinGroupByQrCodeTest). */
@RunWith(RobolectricTestRunner.class)
public class NearGroupsTest {

    @Test
    public void aNearbyGroupOpensItsDetail() {
        JsonObject bob = otherUser("Bob");
        // Bob joins the nearby list at his own place before creating the group, which puts the
        // group at that place.
        check(post(bob, "Near/api/joinNear", "lat", "61.4981", "lng", "23.7610", "sex", ""));
        String groupId = group(bob, "Hikers");
        loggedInUser("Ann");
        Application app = RuntimeEnvironment.getApplication();
        // commit is synchronous, so the values are stored before the activity starts and reads
        // them.
        app.getSharedPreferences("baidu_location", 0).edit().putString("latitude", "61.4990").putString("longitude", "23.7600").commit();
        // Without both permissions the screen does not use the stored location and builds no tabs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        NearGroupAct near = Robolectric.buildActivity(NearGroupAct.class).setup().get();
        // One-element arrays let the lambdas store what they find, since captured locals must be
        // effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // The tab is searched again on each evaluation, because the fragments only appear after
        // the location fix.
        await(() -> (list[0] = nearestTab(near)) != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        // The view holder exists only after the list lays out its first row.
        await(() -> (row[0] = list[0].findViewHolderForAdapterPosition(0)) != null);
        // The distance is printed in metres with one decimal place.
        assertEquals("113.0m", ((TextView) row[0].itemView.findViewById(R.id.near_distance)).getText().toString()); // Bob's place is 113 m off
        row[0].itemView.performClick();
        Intent open = shadowOf(near).getNextStartedActivity();
        // The group id travels under the "grouId" key.
        assertEquals(groupId, open.getStringExtra("grouId"));

        // The detail is built from the captured intent; the wait that follows covers its
        // asynchronous load of the name and membership.
        RoomDetailActivity detail = Robolectric.buildActivity(RoomDetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.room_name);
        await(() -> "Hikers".equals(name.getText().toString())
                && detail.getString(R.string.chat_join_group).equals(((TextView) detail.findViewById(R.id.room_action)).getText().toString()));
    }

    /** The list of the first tab (nearest groups), once the location fix has built the tabs. */
    private static RecyclerView nearestTab(NearGroupAct near) {
        // Only a NearGroupFrg whose view exists counts; before the tabs are built this returns
        // null.
        for (Fragment f : near.getSupportFragmentManager().getFragments()) {
            if (f instanceof NearGroupFrg && f.getView() != null) return f.getView().findViewById(R.id.recycler_view);
        }
        return null;
    }
}
