package app.raldelin.io.ui.main;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B1: the main screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void bottomButtonsSwitchTheFourTabs() {
        loggedInUser("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        click(main, R.id.rl_layout_mine);
        assertEquals(3, pager.getCurrentItem());
        click(main, R.id.rl_layout_discover);
        assertEquals(2, pager.getCurrentItem());
        click(main, R.id.rl_layout_contact);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.rl_layout_firstpage);
        assertEquals(0, pager.getCurrentItem());
    }
}
