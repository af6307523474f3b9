/*
 * Follows the add-friend path. AddActivity shows the user's account and opens
 * SearchFriendActivity, whose search goes to the server. The search then starts one user's
 * profile, a result list, or, when nothing matches, only shows a toast. The search helper types
 * the text, taps the tip row and waits for the next started activity. The tests check that
 * activity's class and the Login passed as "user".
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.SearchResultActivity;
import app.raldelin.io.entity.Login;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add friend: my account, search by account/name, one hit opens the profile, several a list. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    @Test
    public void searchByAccountOpensThatUsersProfile() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        TextView account = add.findViewById(R.id.my_edgeless_account);
        // The account line must contain the logged-in email; on failure the assert message shows
        // the line's text.
        assertTrue(account.getText().toString(), account.getText().toString().contains(me.get("email").getAsString()));
        add.findViewById(R.id.search_bar).findViewById(R.id.searchcontent).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), next.getComponent().getClassName());

        // Bob's email matches one user only, so the search goes straight to his profile.
        Intent found = search(next, bob.get("email").getAsString());
        assertEquals(UserDetailsActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(bob.get("uid").getAsString(), ((Login) found.getSerializableExtra("user")).uid);
    }

    @Test
    public void severalHitsListThemAndARowOpensItsProfile() {
        loggedInUser("Ann");
        // nanoTime makes the prefix unique, so users from other tests cannot join the hits and the
        // count stays at exactly 2.
        String name = "Zed" + System.nanoTime();
        otherUser(name + "a");
        JsonObject second = otherUser(name + "b");
        Intent list = search(new Intent(), name);
        assertEquals(SearchResultActivity.class.getName(), list.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, list).setup().get();
        RecyclerView rows = result.findViewById(R.id.recyclerView);
        // RecyclerView creates no child views until it is laid out, so getChildAt needs this
        // first.
        layOut(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is expected to be the second user, whose uid the profile must carry.
        rows.getChildAt(1).performClick();
        Intent profile = shadowOf(result).getNextStartedActivity();
        assertEquals(second.get("uid").getAsString(), ((Login) profile.getSerializableExtra("user")).uid);
    }

    @Test
    public void noHitSaysSo() {
        loggedInUser("Ann");
        SearchFriendActivity s = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.searchcontent)).setText("nobody-" + System.nanoTime());
        // ll02 is the tip row that runs the search.
        click(s, R.id.ll02);
        // The toast comes after the server answers, so it is awaited before its text is compared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(s.getString(R.string.no_search_user), ShadowToast.getTextOfLatestToast());
    }

    /** Types the text in the search screen and taps the tip row; returns the screen it opens. */
    private static Intent search(Intent intent, String text) {
        SearchFriendActivity s = Robolectric.buildActivity(SearchFriendActivity.class, intent).setup().get();
        ((EditText) s.findViewById(R.id.searchcontent)).setText(text);
        click(s, R.id.ll02);
        // peek leaves the intent in place, so the get below can still return it.
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        return shadowOf(s).getNextStartedActivity();
    }
}
