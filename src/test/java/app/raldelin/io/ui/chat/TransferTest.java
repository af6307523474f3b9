/*
 * Covers ChatPaylActivity in two entries. With a scanned wallet address and isTransfer, the screen
 * resolves the payee from the address. With a friend's Login from a chat, the payment also leaves
 * a transfer message for Bob. The amount is typed in USD and charged in CNY: 5 typed takes 36.00,
 * so a 40 balance ends at 4.00. The two refusals differ in where the check happens: on the phone
 * against the balance it last synced, or on the server when that sync overstates the money.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay a scanned wallet address, transfer in a chat (typed in USD, paid in CNY at the rates the app fetched); a payment above the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void payAScannedWalletAddress() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        funds(ann, 40);
        ChatPaylActivity pay = scannedAddress(bob);
        // Bob's name shows only once the address has been looked up, and the amount is typed after
        // that.
        await(() -> "Bob".contentEquals(((TextView) pay.findViewById(R.id.tvName)).getText()));
        ((EditText) pay.findViewById(R.id.moeny)).setText("5");
        click(pay, R.id.tvPay);

        await(pay::isFinishing);
        assertEquals("4.00", balance(ann));
        assertEquals("36.00", balance(bob));
        // Bob's payment history starts with the payment just made, with Ann's uid as fuid.
        JsonObject income = check(post(bob, "Redpacket/api/pay_history", "page", "1")).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(ann.get("uid").getAsString(), income.get("fuid").getAsString());
    }

    @Test
    public void transferToAFriendInTheChat() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        funds(ann, 40);
        Login to = new Login(bob.get("uid").getAsString(), "Bob", 1, 1, "");
        ChatPaylActivity pay = Robolectric.buildActivity(ChatPaylActivity.class,
                new Intent().putExtra("toLogin", to).putExtra("toId", to.uid)).setup().get();
        ((EditText) pay.findViewById(R.id.moeny)).setText("5");
        click(pay, R.id.tvPay);

        await(pay::isFinishing);
        assertEquals("36.00", balance(bob));
        JsonObject message = pending(bob).get(0).getAsJsonObject();
        // The transfer also reaches Bob as a chat message with typefile 152, sent from Ann.
        assertEquals(152, message.get("typefile").getAsInt());
        assertEquals(ann.get("uid").getAsString(), message.get("fromid").getAsString());
        assertEquals("Ann transferred ¥36.00 to Bob", message.get("content").getAsString()); // the row's text: 5 USD in CNY
    }

    @Test
    public void moreThanTheWalletShowsIsRefusedOnThePhone() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        funds(ann, 2);
        ChatPaylActivity pay = scannedAddress(bob);
        ((EditText) pay.findViewById(R.id.moeny)).setText("5");
        click(pay, R.id.tvPay);

        // This toast uses a custom view, so its text is read from the view's second child instead
        // of through getTextOfLatestToast.
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // There is no await here: the phone refuses before sending any request, because 36.00 is
        // above the 2 it holds.
        assertEquals(pay.getString(R.string.balance_not_enth), ((TextView) toast.getChildAt(1)).getText().toString());
        assertFalse(pay.isFinishing());
        // Nothing reached Bob.
        assertEquals("0.00", balance(bob));
    }

    @Test
    public void moreThanTheServerHoldsIsRefused() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        funds(ann, 2);
        // 36.00 is under the 50 the phone believes, so the phone's check passes, and the server,
        // which holds only 2, refuses.
        synced(50); // the phone's last sync is out of date: the money went elsewhere since
        ChatPaylActivity pay = scannedAddress(bob);
        ((EditText) pay.findViewById(R.id.moeny)).setText("5");
        click(pay, R.id.tvPay);

        await(() -> "Your balance is not enough".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals("2.00", balance(ann));
        assertEquals("0.00", balance(bob));
    }

    /** The pay screen as the QR scanner opens it for a scanned "bsv:" wallet address. */
    private static ChatPaylActivity scannedAddress(JsonObject to) {
        // The address comes from Bob's own detail, under the field name adress as the server sends
        // it.
        String address = check(post(to, "user/api/detail")).getAsJsonObject("data").get("adress").getAsString();
        return Robolectric.buildActivity(ChatPaylActivity.class, new Intent().putExtra("addr", address).putExtra("isTransfer", true))
                .setup().get();
    }
}
