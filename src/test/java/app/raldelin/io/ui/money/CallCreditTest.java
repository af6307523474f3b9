/*
 * Checks the call-credit screens against the test server: the balance screen, the recharge web
 * page, and the bill list with its detail and delete actions. Money reaches an account through the
 * server's markPaid, not through the page, whose loaded URL is fetched directly to confirm nothing
 * is charged. The last test logs the same account in again through the API, so the server refuses
 * the next refresh, and checks that the list empties and the refresh ends.
 */
package app.raldelin.io.ui.money;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.raldelin.io.R;
import app.raldelin.io.ui.ipphone.activity.BillDetailRechargeActivity;
import app.raldelin.io.ui.ipphone.activity.RechargeActivity;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call-credit balance, a recharge (a billing service: it stays unpaid), and the bills. */
@RunWith(RobolectricTestRunner.class)
public class CallCreditTest {

    @Test
    public void aRechargeStaysUnpaid() throws Exception {
        JsonObject ann = loggedInUser("Ann");
        Activity credit = Robolectric.buildActivity(RemainingMoneyActivity.class).setup().get();
        // A new account shows a balance of 0.00 once loaded.
        await(() -> shows(credit.getWindow().getDecorView(), "0.00"));
        click(credit, R.id.recharge);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class, nextStarted(credit, RechargeActivity.class)).setup().get();

        String page = shadowOf((WebView) recharge.findViewById(R.id.recharge_web_view)).getLastLoadedUrl();
        // The page must sit under the server's pay path and carry the user's uid.
        assertTrue(page, page.startsWith(serverUrl() + "/Stripe/Api/pay") && page.contains(ann.get("uid").getAsString()));
        // The page is fetched directly over HTTP and must contain the unpaid notice.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Nothing was paid"));
        }
        // Loading the page leaves the balance at 0.00.
        assertEquals("0.00", balance(ann));
    }

    @Test
    public void aPaidRechargeIsBilledAndItsBillCanBeDeleted() {
        JsonObject ann = loggedInUser("Ann");
        // The credit of 20 is shown as 20.00 on the balance screen and as +20.00 in the bill list.
        server().markPaid(ann.get("uid").getAsString(), 20);
        Activity credit = Robolectric.buildActivity(RemainingMoneyActivity.class).setup().get();
        await(() -> shows(credit.getWindow().getDecorView(), "20.00"));
        // Clicking this view opens the bill list.
        credit.findViewById(R.id.textview).performClick();
        Activity bills = Robolectric.buildActivity(TransactionDetailsActivity.class, nextStarted(credit, TransactionDetailsActivity.class)).setup().get();
        await(() -> shows(bills.getWindow().getDecorView(), "+20.00"));

        click(bills, R.id.transaction_ll);
        Activity bill = Robolectric.buildActivity(BillDetailRechargeActivity.class, nextStarted(bills, BillDetailRechargeActivity.class)).setup().get();
        // The detail screen shows 20.00 as soon as setup ends, with no wait.
        assertTrue(shows(bill.getWindow().getDecorView(), "20.00"));
        // Delete is pressed on the list screen; the server's first bill page must then become
        // empty.
        click(bills, R.id.item_btn_delete);
        await(() -> check(post(ann, "Stripe/Api/get_bill", "page", "1")).getAsJsonArray("data").size() == 0);
    }

    @Test
    public void aRefreshTheServerRefusesEndsAndRedrawsTheList() {
        JsonObject ann = loggedInUser("Ann");
        server().markPaid(ann.get("uid").getAsString(), 20);
        Activity bills = Robolectric.buildActivity(TransactionDetailsActivity.class).setup().get();
        await(() -> shows(bills.getWindow().getDecorView(), "+20.00"));
        check(post(null, "User/Api/login", "phone", ann.get("email").getAsString(), "password", "secret1")); // on another phone
        SmartRefreshLayout refresh = bills.findViewById(R.id.refresh);
        refresh.autoRefresh(); // the server answers "Please log in again"
        // The refusal shows the empty view, and the bill that was listed is no longer shown.
        await(() -> bills.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertFalse(shows(bills.getWindow().getDecorView(), "+20.00"));
        assertTrue(refresh.autoRefresh()); // the refresh has ended, so another one starts
    }
}
