/*
 * Opens the wallet screen with the extras it gets in the app, checks that it shows the user's
 * address, and follows its history button to the transaction list. Money is moved both ways
 * through the transfer API first, so the history has one entry in and one entry out. Rows are
 * found with TimeLineTest.row, and the type filter is picked from the popup window that the list
 * opens.
 */
package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.raldelin.io.R;
import app.raldelin.io.ui.money.TransactionRecordActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallet screen shows its address, and its history lists money in and out (in USD at the rates the app fetched), by type. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void theHistoryListsMoneyInAndOut() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        // Bob needs a balance to send 36. Ann has none of her own and pays her 7.2 out of the 36
        // she receives.
        server().setBalance(bob.get("uid").getAsString(), 40);
        check(post(bob, "Redpacket/Api/transfer", "address", ann.get("uid").getAsString(), "money", "36"));
        check(post(ann, "Redpacket/Api/transfer", "address", bob.get("uid").getAsString(), "money", "7.2"));
        // Ann's uid is passed as the address, and it is what the screen must show.
        Intent open = new Intent().putExtra("balance", "300000000.0").putExtra("usd", "3.0").putExtra("cny", "3.0")
                .putExtra("adress", ann.get("uid").getAsString()); // as the 'Me' tab's wallet row opens it
        Activity wallet = Robolectric.buildActivity(ExplorBsvActivity.class, open).setup().get();
        assertTrue(shows(wallet.getWindow().getDecorView(), ann.get("uid").getAsString()));

        click(wallet, R.id.bsv_history);
        Activity history = Robolectric.buildActivity(TransactionRecordActivity.class, nextStarted(wallet, TransactionRecordActivity.class)).setup().get();
        View list = history.getWindow().getDecorView();
        await(() -> shows(list, "Transfer from Bob") && shows(list, "Transfer to Bob"));
        // Both amounts go through one rate: 36 shows as 5.00 and 7.2 as 1.00, the same ratio of
        // five to one.
        assertTrue(shows(TimeLineTest.row(history, "Transfer from Bob"), "5.00")); // 36 CNY
        assertTrue(shows(TimeLineTest.row(history, "Transfer to Bob"), "1.00"));
        click(history, R.id.llType);
        // The type list is a popup window, so its content is read from the application's latest
        // popup rather than from the activity's views.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), history.getString(R.string.pay_type_1));
        // Picking pay_type_1 keeps the money received and drops the outgoing transfer.
        await(() -> !shows(list, "Transfer to Bob"));
        assertTrue(shows(list, "Transfer from Bob"));
    }
}
