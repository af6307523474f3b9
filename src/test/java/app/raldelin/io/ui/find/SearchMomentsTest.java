/*
 * Drives the moments search screen the way a user reaches it, from the main screen's search bar,
 * against the test server that AppTestSupport provides. Each test first creates its users and
 * posts through the server API, then types into the search field and fires the keyboard's search
 * action. searchScreen builds the main screen, so it must run after a user is logged in. The first
 * test checks which moments are found and which detail the found row opens; the second checks that
 * blank input is refused.
 */
package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search moments by their words, from the search bar of the moments tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchMomentsTest {

    @Test
    public void findsOnlyTheFriendsMomentsWithTheWords() {
        // Dan is never made a friend, so his post matches the words but must stay out of the
        // results.
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob"), dan = otherUser("Dan");
        makeFriends(ann, bob);
        check(post(bob, "friend/api/add", "content", "Sunny day", "visible", ""));
        check(post(bob, "friend/api/add", "content", "Rainy night", "visible", ""));
        check(post(dan, "friend/api/add", "content", "Sunny too", "visible", ""));
        SearchTimeLineAct search = searchScreen();
        EditText words = search.findViewById(R.id.searchcontent);
        // The words are typed in lower case on purpose: "sunny" must still find "Sunny day", so
        // the search is expected to ignore case.
        words.setText("sunny");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        View root = search.getWindow().getDecorView();
        await(() -> shows(root, "Sunny day"));
        assertFalse(shows(root, "Rainy night"));
        assertFalse(shows(root, "Sunny too"));
        ((RecyclerView) search.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent detail = nextStarted(search, TimeLineDetailAct.class);
        // The feed lists newest first. Bob posted "Sunny day" and then "Rainy night", so index 1
        // is "Sunny day", the only result and so the first row clicked.
        assertEquals(feed(bob).get(1).getAsJsonObject().get("id").getAsString(), detail.getStringExtra("shareId"));
    }

    @Test
    public void blankWordsAreNotSearched() {
        loggedInUser("Ann");
        SearchTimeLineAct search = searchScreen();
        EditText words = search.findViewById(R.id.searchcontent);
        // Only spaces, so the input has to count as blank after trimming, not just when the field
        // is empty.
        words.setText("  ");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.vlaue_is_null), ShadowToast.getTextOfLatestToast());
    }

    private static SearchTimeLineAct searchScreen() {
        // The main screen is built only to follow its rllSearch tap; the intent it started then
        // builds the search screen, so that screen gets the same extras as in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rllSearch);
        return Robolectric.buildActivity(SearchTimeLineAct.class, nextStarted(main, SearchTimeLineAct.class)).setup().get();
    }
}
