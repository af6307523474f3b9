/*
 * Reposts Bob's moment through ForwardLoopActivity, reached from the feed's share button on
 * MainActivity. forwardScreen makes Ann a friend of Bob and of the given Cat, posts Bob's
 * nine-line moment and opens the repost screen. It also stores Ann in me, which the only-me test
 * reads for her own feed. The tests then check what Cat's feed gets: the repost with its original,
 * nothing when only-me is chosen, and no repost screen at all when the author forbids forwarding.
 */
package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Repost a friend's moment from the feed, with one's own words and a visibility. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMomentTest {

    @Test
    public void repostAFriendsMoment() {
        JsonObject cat = otherUser("Cat");
        ForwardLoopActivity forward = forwardScreen(cat);
        ((EditText) forward.findViewById(R.id.content)).setText("Look");
        TextView original = forward.findViewById(R.id.share_content);
        // getLineBottom(8) is the bottom of the ninth line, so a view at least that tall shows
        // every line of NINE_LINES.
        assertTrue(original.getHeight() >= original.getLayout().getLineBottom(8)); // all nine lines show
        forward.getTitleRightText().performClick();

        await(() -> feed(cat).size() == 1);
        JsonObject m = feed(cat).get(0).getAsJsonObject();
        // The repost comes back with type 17 and carries the original moment as the first entry of
        // friendList.
        assertEquals("17", m.get("type").getAsString());
        assertEquals("Look", m.get("content").getAsString());
        assertEquals(NINE_LINES, m.getAsJsonArray("friendList").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aRepostForOnlyMeIsHiddenFromFriends() {
        JsonObject cat = otherUser("Cat");
        ForwardLoopActivity forward = forwardScreen(cat);
        click(forward, R.id.rl_privacy);
        Intent visibleIntent = shadowOf(forward).getNextStartedActivityForResult().intent;
        SendLoopVIsibleAct visible = Robolectric.buildActivity(SendLoopVIsibleAct.class, visibleIntent).setup().get();
        ((RecyclerView) visible.findViewById(R.id.recyclerView)).getChildAt(3).performClick();
        visible.getTitleBar().getTextView(android.view.Gravity.RIGHT).performClick();
        shadowOf(forward).receiveResult(visibleIntent, Activity.RESULT_OK, shadowOf(visible).getResultIntent());
        forward.getTitleRightText().performClick();

        // Ann's own feed counts Bob's moment and her repost, while Cat, who got the repost in the
        // test above, gets nothing.
        await(() -> feed(me).size() == 2);
        assertEquals(0, feed(cat).size());
    }

    @Test
    public void aMomentWhoseAuthorForbidsRepostsIsNotReposted() {
        // me is set here directly because this test does not go through forwardScreen.
        me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(me, bob);
        // forbidForward set to 1 makes the share click start no repost screen, so nextStarted
        // returns null.
        check(post(bob, "friend/api/add", "content", "Mine only", "visible", "", "forbidForward", "1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Mine only"));
        click(main, R.id.give_share);
        assertNull(nextStarted(main, ForwardLoopActivity.class));
    }

    /**
     * Set by forwardScreen, or by the test itself; null until then.
     */
    private JsonObject me;
    private static final String NINE_LINES = "Sunny day\n2\n3\n4\n5\n6\n7\n8\n9";

    /** Ann, a friend of Bob and Cat, opens the repost screen from Bob's moment in her feed. */
    private ForwardLoopActivity forwardScreen(JsonObject cat) {
        me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(me, bob);
        makeFriends(me, cat);
        check(post(bob, "friend/api/add", "content", NINE_LINES, "visible", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Sunny day"));
        click(main, R.id.give_share);
        return Robolectric.buildActivity(ForwardLoopActivity.class, nextStarted(main, ForwardLoopActivity.class)).setup().get();
    }
}
