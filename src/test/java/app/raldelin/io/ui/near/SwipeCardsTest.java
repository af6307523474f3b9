/*
 * Tests the swipe-card screen NearPersonTanTanAct against the server's like and match endpoints.
 * Bob is placed 0.01 away from Ann's spot, and like opens the cards, waits for Bob's only card and
 * presses like. A match needs Bob's earlier like of Ann, and it makes the two friends and puts Ann
 * in Bob's matches. A failed location fix must send no place at all.
 */
package app.raldelin.io.ui.near;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Swipe cards of nearby people; two likes make a match (and friends), shown in the matches list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeCardsTest {

    @Test
    public void likingSomeoneWhoLikedMeMakesAMatch() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        double[] spot = spot();
        place(bob, spot[0] + 0.01, spot[1]);
        // Bob likes Ann before she opens the cards, so her like completes the pair.
        check(post(bob, "User/Api/praise", "puid", ann.get("uid").getAsString(), "praise", "1"));
        NearPersonTanTanAct cards = like(spot);

        // matches returns the raw JSON array as a string, so this is a substring test on Ann's
        // uid.
        await(() -> matches(bob).contains(ann.get("uid").getAsString()));
        assertTrue(check(post(bob, "user/api/friendList")).toString().contains(ann.get("uid").getAsString()));
        // right_btn on the cards screen starts the matches list.
        click(cards, R.id.right_btn);
        Intent intent = nextStarted(cards, TanTanHuzanAct.class);
        Activity matches = Robolectric.buildActivity(TanTanHuzanAct.class, intent).setup().get();
        clickText(matches.getWindow().getDecorView(), "Bob");
        Intent profile = nextStarted(matches, UserDetailsActivity.class);
        assertEquals(bob.get("uid").getAsString(), ((Login) profile.getSerializableExtra("user")).uid);
    }

    @Test
    public void aLikeThatIsNotReturnedIsNoMatch() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        double[] spot = spot();
        place(bob, spot[0] + 0.01, spot[1]);
        like(spot);

        // Waiting until Bob's list of received likes has Ann proves her like arrived before the
        // no-match asserts run.
        await(() -> check(post(bob, "User/Api/get_praise_uid_list")).toString().contains(ann.get("uid").getAsString()));
        assertFalse(matches(bob).contains(ann.get("uid").getAsString()));
        assertFalse(check(post(bob, "user/api/friendList")).toString().contains(ann.get("uid").getAsString()));
    }

    @Test
    public void aFailedLocationFixSendsNoPlace() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        // The permissions are granted, but no location is given with here, so the fix fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION); // allowed, but the stand-in has no fix to give
        // Only the location_error toast shows that the fix failed.
        NearPersonTanTanAct cards = Robolectric.buildActivity(NearPersonTanTanAct.class).setup().get();
        await(() -> cards.getString(R.string.location_error).equals(ShadowToast.getTextOfLatestToast()));
        // Bob's nearby query returns its list; Ann's uid must be absent, proving she sent no
        // place.
        assertFalse(check(post(bob, "Near/api/joinNear", "lat", "0.001", "lng", "0.001", "sex", "")).toString()
                .contains(ann.get("uid").getAsString()));
    }

    /** The cards screen (started as the contacts menu starts it), liking its top card. */
    private static NearPersonTanTanAct like(double[] spot) {
        // here must come before the screen starts, which reads Ann's location as it loads.
        here(spot[0], spot[1]);
        NearPersonTanTanAct cards = Robolectric.buildActivity(NearPersonTanTanAct.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        // The wait needs exactly one card, showing Bob and the distance text "1.21 km".
        await(() -> list.getChildCount() == 1 && shows(list, "Bob") && findText(list, "1.21 km") != null); // the one person nearby, 1.1 km off
        click(cards, R.id.btn_like);
        // Idling the main looper 400 ms lets the card's fly-out animation run to its end before
        // the caller goes on.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the card flies out
        return cards;
    }

    private static String matches(JsonObject user) {
        // Lists the uids the user has matched with, read from the data array.
        return check(post(user, "User/Api/get_matched_list")).getAsJsonArray("data").toString();
    }
}
