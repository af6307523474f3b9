/*
 * Sends a red packet from RedPacketAct, built with the extras a one-to-one chat passes. It checks
 * the money through the server: Ann's balance, the message waiting for Bob, and what Bob gets when
 * he claims it. A refused send leaves the screen open, the balance untouched and nothing queued
 * for Bob.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Send a red packet from a chat (typed in USD, paid in CNY at the rates the app fetched); one above the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    @Test
    public void sendARedPacketToAFriend() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        funds(ann, 40);
        RedPacketAct send = redPacketScreen(bob, "5");
        ((EditText) send.findViewById(R.id.des)).setText("Lucky you");
        click(send, R.id.tvSend);

        await(send::isFinishing);
        // 40 funded minus the 36.00 charged for the 5 typed leaves 4.00, which matches Bob's 36.00
        // claim below.
        assertEquals("4.00", balance(ann));
        // pending lists the messages the server holds for Bob; here that is only the packet.
        JsonObject packet = pending(bob).get(0).getAsJsonObject();
        assertEquals(150, packet.get("typefile").getAsInt());
        assertEquals("Lucky you", packet.get("content").getAsString());
        String redid = packet.getAsJsonObject("voice").get("url").getAsString();
        assertEquals("36.00", check(post(bob, "Redpacket/Api/receive_packet", "redid", redid)).getAsJsonObject("data").get("money").getAsString());
    }

    @Test
    public void aRedPacketAboveTheBalanceIsRefused() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        funds(ann, 2);
        // The phone believes the balance is 50, so 5 typed (36.00 charged) passes the phone's own
        // check. The send reaches the server, which holds only 2 and refuses it.
        synced(50); // the phone's last sync is out of date
        RedPacketAct send = redPacketScreen(bob, "5");
        click(send, R.id.tvSend);

        await(() -> "Your balance is not enough".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful send finishes the screen.
        assertFalse(send.isFinishing());
        assertEquals("2.00", balance(ann));
        assertEquals(0, pending(bob).size());
    }

    /** The red packet screen as a one-to-one chat's "+" panel opens it, with an amount typed. */
    private static RedPacketAct redPacketScreen(JsonObject to, String money) {
        // type 10, single and count 1 are the extras for a one-person packet; toUrl is left empty.
        Intent intent = new Intent().putExtra("type", 10).putExtra("single", true).putExtra("count", 1)
                .putExtra("toId", to.get("uid").getAsString()).putExtra("toName", "Bob").putExtra("toUrl", "");
        RedPacketAct send = Robolectric.buildActivity(RedPacketAct.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.moeny)).setText(money);
        return send;
    }
}
