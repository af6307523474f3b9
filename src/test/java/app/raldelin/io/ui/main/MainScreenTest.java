/*
 * Checks the main screen's bottom bar and its unread markers. Each bottom button selects one
 * ViewPager page, and the adapter's item at that page is a particular fragment class. The second
 * test receives a friend's message while the Me tab is showing and waits for the chats button's
 * badge to count it. It then checks that the dot on the moments button jumps to page 0.
 */
package app.raldelin.io.ui.main;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.fragment.ChatFragment;
import app.raldelin.io.ui.main.fragment.NearPepoleFrg;
import app.raldelin.io.ui.main.fragment.NewMineFragment;
import app.raldelin.io.ui.main.fragment.TimeLineFrag;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its four tabs switched by the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void bottomButtonsSwitchTheFourTabs() {
        loggedInUser("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Buttons and tabs are matched by index, and the pages run in reverse: step i expects page
        // 3 - i.
        int[] buttons = {R.id.rl_layout_mine, R.id.rl_layout_discover, R.id.rl_layout_contact, R.id.rl_layout_firstpage};
        Class<?>[] tabs = {NewMineFragment.class, ChatFragment.class, NearPepoleFrg.class, TimeLineFrag.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // For example, step 0 taps rl_layout_mine and expects page 3, and step 3 taps
            // rl_layout_firstpage and expects page 0.
            assertEquals(3 - i, pager.getCurrentItem());
            // getItem is called on the adapter for the current page so the check is on the
            // fragment type the pager serves there.
            assertTrue(tabs[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())));
        }
    }

    @Test
    public void aNewMessageIsCountedOnTheChatsButtonAndTheMomentsDotOpensMoments() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        MainActivity main = mainScreenOnline();
        // Showing the Me tab first makes sure the badge updates even when the chats tab isn't the
        // one on screen.
        click(main, R.id.rl_layout_mine);
        say(bob, ann.get("uid").getAsString(), "Hello Ann");
        // The unread badge lives inside the rl_layout_discover button, the one that selects
        // ChatFragment.
        TextView badge = main.findViewById(R.id.rl_layout_discover).findViewById(R.id.main_unread_count_bageview);
        await(() -> badge.getVisibility() == View.VISIBLE);
        // One incoming message shows as +1.
        assertEquals("+1", badge.getText().toString());

        View momentsDot = main.findViewById(R.id.rl_layout_firstpage).findViewById(R.id.main_discover_unread_count);
        momentsDot.performClick();
        // Tapping the dot inside rl_layout_firstpage selects page 0, the TimeLineFrag page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }
}
