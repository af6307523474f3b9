/*
 * Tests the Me tab of MainActivity against a funded account. Opening WelcomeActivity first makes
 * the app fetch the server's rates and levels into UserCountMsg. The tab then shows the balance in
 * CNY and, through those rates, in satoshi, along with the user's name, id and level. The eye
 * button hides the amount, and the wallet row opens ExplorBsvActivity with the CNY balance once
 * the tab's refresh has settled.
 */
package app.raldelin.io.ui.main.fragment;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.find.ExplorBsvActivity;
import app.raldelin.io.ui.launcher.WelcomeActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 'Me' tab shows who I am, my wallet's balance (also in satoshi at the rates it fetches; it can be hidden) and its level, and opens the wallet. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void theMeTabShowsTheWalletAndOpensIt() {
        JsonObject ann = loggedInUser("Ann");
        funds(ann, 36);
        Robolectric.buildActivity(WelcomeActivity.class).setup(); // the launch fetches the levels that the server holds
        // The tab converts with this rate, so it must be loaded before MainActivity starts.
        await(() -> UserCountMsg.getIns().getRate() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_mine);
        TextView total = main.findViewById(R.id.total_mine_money);
        await(() -> "¥ 36.0".contentEquals(total.getText()));
        TextView coins = main.findViewById(R.id.total_mine_bsv);
        // 36 CNY divided by 360 CNY a coin gives 0.1 coin, and 0.1 times 100,000,000 satoshi a
        // coin gives 10000000.
        await(() -> "≈ 10000000".contentEquals(coins.getText())); // 36 CNY at 360 CNY a coin
        // Looking only inside the Me page keeps the name and id checks from matching text on other
        // tabs.
        View me = page(total);
        assertTrue(shows(me, "Ann"));
        assertTrue(shows(me, "ID: " + ann.get("uid").getAsString()));
        assertTrue(shows(me, "Level: Bronze"));
        // The Bronze level shows as a rating bar with 2 stars.
        assertEquals(2, ((RatingBar) main.findViewById(R.id.mine_start)).getNumStars());

        // The eye toggle replaces the amount with six asterisks.
        click(main, R.id.mine_eay);
        assertEquals("******", total.getText().toString());
        // the wallet row (its amount is briefly reset while the tab refreshes it in the background)
        await(() -> {
            ((View) main.findViewById(R.id.found_money_bsv1).getParent()).performClick();
            // The click is retried because the refresh briefly blanks the amount; the loop ends
            // only once the started wallet screen gets the CNY extra 36.0.
            return "36.0".equals(nextStarted(main, ExplorBsvActivity.class).getStringExtra("cny"));
        });
    }

    /** The tab's page that holds this view. */
    private static View page(View v) {
        while (((View) v.getParent()).getId() != R.id.pager) v = (View) v.getParent();
        // The loop ends when the parent is the pager, so the result is the pager's direct child,
        // which is the page; a view outside the pager would climb past the root and fail on the
        // cast.
        return v;
    }
}
