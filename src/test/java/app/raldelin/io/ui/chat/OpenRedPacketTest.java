/*
 * Drives the receiving side of a red packet end to end. Bob sends it through the server API, the
 * main screen pulls it into the local session store, and the chat opens on that stored message.
 * Taps on the packet card and the popup's open button then claim it. The helpers must run in
 * order: redPacketFrom, then chatWith, then openThePacket, because the chat only shows what was
 * stored before it opened. The first test then follows the card to the record screen, and the
 * second claims the packet by API first, so the phone finds it already taken.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Open a red packet in the chat, take its money, see who took it and its amount; a packet already taken gives nothing. */
@RunWith(RobolectricTestRunner.class)
public class OpenRedPacketTest {

    @Test
    public void openARedPacketAndSeeWhoTookIt() {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        String redid = redPacketFrom(bob, ann);
        ChatActivity chat = chatWith(bob);
        View popup = openThePacket(chat);

        // The popup text comes back after a server round trip, so it is polled rather than
        // asserted at once. Ann's balance then equals the 5.00 she took.
        await(() -> shows(popup, "You received 5.00"));
        assertEquals("5.00", balance(ann));
        // A second claim of the same id by API must not pay again; the server answers state code 6
        // instead.
        assertEquals(6, post(ann, "Redpacket/Api/receive_packet", "redid", redid).getAsJsonObject("state").get("code").getAsInt());
        popup.findViewById(R.id.iv_close).performClick();
        // Tapping the card again, now that it is taken, starts the record screen instead of the
        // popup.
        chat.findViewById(R.id.card_layout).performClick();
        // nextStarted gives the intent the chat started for RedPacketRecordAct, and the screen is
        // built from that intent.
        Activity record = Robolectric.buildActivity(RedPacketRecordAct.class, nextStarted(chat, RedPacketRecordAct.class)).setup().get();
        await(() -> shows(record.getWindow().getDecorView(), "Ann")); // the one who took it
        assertTrue(shows(record.getWindow().getDecorView(), "0.69USD")); // 5 CNY at the rates the app fetched
        assertNotNull(findText(record.getWindow().getDecorView(), "0.01388889")); // the header's coins
        assertNotNull(findText(record.getWindow().getDecorView(), "0.01388889 BSV")); // and Ann's row's
    }

    @Test
    public void aRedPacketAlreadyTakenGivesNothing() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        String redid = redPacketFrom(bob, ann);
        // check fails the test unless this claim succeeded, so the packet is already gone before
        // the phone opens it.
        check(post(ann, "Redpacket/Api/receive_packet", "redid", redid)); // taken on another phone
        View popup = openThePacket(chatWith(bob));

        // The popup shows the "taken later" string instead of an amount. The balance stays at the
        // 5.00 from the API claim; a second payment would make it 10.00.
        await(() -> shows(popup, RuntimeEnvironment.getApplication().getString(R.string.rec_red_package_latter)));
        assertEquals("5.00", balance(ann));
    }

    /** Bob, a friend, sends Ann a red packet of 5 from his balance; answers its id. */
    private static String redPacketFrom(JsonObject bob, JsonObject ann) {
        makeFriends(ann, bob);
        // Bob needs at least the 5 he sends; 10 covers it.
        server().setBalance(bob.get("uid").getAsString(), 10);
        JsonObject sent = check(post(bob, "Redpacket/Api/send_packet", "toid", ann.get("uid").getAsString(), "toname", "Ann",
                "typechat", "100", "typefile", "150", "content", "For you", "money", "5", "count", "1", "type", "usd"));
        // The packet's id travels in the message's voice.url field, and that is what
        // receive_packet takes as redid.
        return sent.getAsJsonObject("data").getAsJsonObject("voice").get("url").getAsString();
    }

    /** The chat with Bob as the chat list opens it, once the main screen fetched the messages that came while away. */
    private static ChatActivity chatWith(JsonObject bob) {
        // Building the main screen starts the fetch of messages that arrived while away, which
        // fills the session store awaited below.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the packet arrives on the socket; the chat shows what is stored when it opens
        await(() -> new SessionTable(AbsTable.DBType.Readable).query(bob.get("uid").getAsString(), 100) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chattype", 100)
                .putExtra("userid", bob.get("uid").getAsString()).putExtra("nickname", "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // "For you" is the packet's content, so its row has been rendered before openThePacket
        // taps the card.
        await(() -> shows(chat.getWindow().getDecorView(), "For you"));
        return chat;
    }

    /** Taps the red packet in the chat and its open button; answers the popup's view. */
    private static View openThePacket(ChatActivity chat) {
        chat.findViewById(R.id.card_layout).performClick();
        // The popup is not in the chat's view tree, so it is found as the application's latest
        // popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.imgOpen).performClick();
        return pop.getContentView();
    }
}
