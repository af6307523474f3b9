/*
 * Drives the nearby page, reached from the main screen's contacts tab and from NearPeopleActivity,
 * against the server. Each test places users with place and here, then waits for the page's list
 * to fill. The helpers below find that list, read its names in order and pick entries from the
 * title menu. Server-side checks go through nearby, which returns the raw JSON array as a string,
 * so membership is a substring test on the uid.
 */
package app.raldelin.io.ui.main.fragment;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.NearPeopleActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab lists the people who shared a place, nearest first; clearing one's place leaves the lists. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Test
    public void theNearbyTabListsPeopleNearestFirst() {
        JsonObject ann = loggedInUser("Ann"), cat = otherUser("Cat"), bob = otherUser("Bob");
        // Dan has no place, so he must not be among the names, and the expected list holds only
        // two entries.
        otherUser("Dan"); // shared no place
        double[] spot = spot();
        // Cat is 0.3 off in the first coordinate and Bob only 0.01 off, so Bob is nearer and must
        // come first.
        place(cat, spot[0] + 0.3, spot[1]);
        place(bob, spot[0] + 0.01, spot[1]);
        here(spot[0], spot[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_contact);

        // The view tree is searched again on every evaluation, because the list does not exist
        // until the page loads; the null check comes first because names would fail on null.
        await(() -> nearbyList(main.findViewById(R.id.parent_linear)) != null
                && names(nearbyList(main.findViewById(R.id.parent_linear))).equals(List.of("Bob", "Cat")));
        // Ann never called place, yet she must appear in Bob's server-side list once her tab has
        // loaded.
        assertTrue(nearby(bob).contains(ann.get("uid").getAsString()));
        clickRow(nearbyList(main.findViewById(R.id.parent_linear)), "Bob"); // (the moments tab lists nearby people too)
        Intent profile = nextStarted(main, UserDetailsActivity.class);
        assertEquals(bob.get("uid").getAsString(), ((Login) profile.getSerializableExtra("user")).uid);
    }

    @Test
    public void clearingMyLocationTakesMeOffTheNearbyLists() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        double[] spot = spot();
        place(bob, spot[0] + 0.01, spot[1]);
        here(spot[0], spot[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_contact);
        // The search root is widened to the parent of parent_linear so that clearMyLocation can
        // reach right_btn there and nearbyList can still reach the list.
        View tab = (View) main.findViewById(R.id.parent_linear).getParent();
        await(() -> nearbyList(tab) != null && shows(nearbyList(tab), "Bob"));
        assertTrue(nearby(bob).contains(ann.get("uid").getAsString()));
        // The toast is the only sign the page gives; the assert after it confirms the server
        // dropped Ann from Bob's list.
        clearMyLocation(tab);
        await(() -> "Your location is cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nearby(bob).contains(ann.get("uid").getAsString()));

        // A fresh activity lists Ann again (the next assert checks it), so the second clear starts
        // from the same state as the first.
        Activity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get(); // the same page, from the contacts
        await(() -> nearbyList(near.getWindow().getDecorView()) != null && shows(nearbyList(near.getWindow().getDecorView()), "Bob"));
        assertTrue(nearby(bob).contains(ann.get("uid").getAsString()));
        clearMyLocation(near.getWindow().getDecorView());
        // On this page a successful clear finishes the activity instead of showing the toast the
        // tab shows.
        await(near::isFinishing);
        assertFalse(nearby(bob).contains(ann.get("uid").getAsString()));
    }

    @Test
    public void theMenuWorksBeforeLocationIsAllowed() {
        // Without the permission the tab has no location fix, so this only shows that the menu
        // path still reaches the server and toasts.
        loggedInUser("Ann"); // no location permission: the tab has no location fix and no pages
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_contact);
        clearMyLocation((View) main.findViewById(R.id.parent_linear).getParent());
        await(() -> "Your location is cleared".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The menu of the page's title, and its "clear my location". */
    private static void clearMyLocation(View page) {
        page.findViewById(R.id.right_btn).performClick();
        // The popup belongs to the application's shadow, not to a view, so the latest popup window
        // is taken and its content searched for the item text.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Clear my location");
    }

    /** The uids that a user sees nearby. */
    static String nearby(JsonObject user) {
        return check(post(user, "Near/api/nearList_v1")).getAsJsonArray("data").toString();
    }

    /** Clicks the row (the clickable view) that shows this text under root (clickText looks in the whole window). */
    static void clickRow(View root, String text) {
        // The matched text view is usually inside a row whose clickable container holds the
        // listener, so the loop climbs parents until one is clickable.
        View v = findText(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The list of the nearby page (its rows, unlike those of the two ranking pages beside it, have a distance field). */
    static View nearbyList(View v) {
        // The search is depth-first, and a RecyclerView counts only if a row with near_distance is
        // bound, so an empty nearby list also yields null.
        if (v instanceof RecyclerView && v.findViewById(R.id.near_distance) != null) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = nearbyList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The names the shown people lists show, top to bottom. */
    static List<String> names(View v) {
        List<String> names = new ArrayList<>();
        // isShown skips views in hidden pages; the pre-order walk gives top-to-bottom order only
        // while child order matches screen order.
        if (v.isShown() && v.getId() == R.id.name && v instanceof TextView) names.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) names.addAll(names(((ViewGroup) v).getChildAt(i)));
        return names;
    }
}
