/*
 * Robolectric tests that walk from a chat's menu to the background settings screen, into one of
 * two pickers, and then check what the chat ended up with. Each test first calls
 * openBackgroundSettings, which fills the shared fields chat, me and bobId that the assertions
 * read afterwards. Robolectric records started activities instead of running them, so every next
 * screen is built by hand from the intent the previous one started.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.chat.SelectBackgroundMapActivity;
import app.raldelin.io.ui.chat.SelectBackgroundMapActivityInternet;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A chat's background, from the pictures the app brings or from those the server offers. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundTest {

    @Test
    public void aBundledBackgroundIsShownBehindTheChat() {
        SetChatBackgroundActivity settings = openBackgroundSettings();
        click(settings, R.id.select_background_map);
        SelectBackgroundMapActivity pick = Robolectric.buildActivity(SelectBackgroundMapActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        // Builds the first cell straight from the adapter and clicks it, so the test does not
        // depend on the grid having been laid out.
        grid.getAdapter().getView(0, null, grid).performClick();
        // Both the picker and the settings screen must close before the chat is checked.
        await(() -> pick.isFinishing() && settings.isFinishing());
        // Passes only if the chat's background view holds a drawable created from the first
        // bundled picture.
        assertEquals(R.drawable.chat_bkgnd_1, shadowOf(((ImageView) chat.findViewById(R.id.chat_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBackgroundFromTheServerIsKeptForThatChat() {
        // One background is added on the test server before the online picker asks for its list.
        server().addBackground("Sea", new byte[]{1}, new byte[]{2});
        SetChatBackgroundActivity settings = openBackgroundSettings();
        click(settings, R.id.select_background_map_internet);
        SelectBackgroundMapActivityInternet pick = Robolectric.buildActivity(SelectBackgroundMapActivityInternet.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GridView grid = pick.findViewById(R.id.gview);
        // The grid fills only after the server's list arrives, so the test waits for an adapter
        // with at least one cell.
        await(() -> grid.getAdapter() != null && grid.getCount() > 0);
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).performClick();
        await(pick::isFinishing);
        // The choice is kept per pair of users under "<Ann's uid>_<Bob's uid>". A missing entry
        // reads as "" and fails the check below.
        String kept = chat.getSharedPreferences("chat_background", Activity.MODE_PRIVATE).getString(me.get("uid").getAsString() + "_" + bobId, "");
        // The kept value must be an address under the test server's /files/ path ending in
        // _bkgnd.png. It is also the failure message.
        assertTrue(kept, kept.startsWith(AppTestSupport.serverUrl() + "/files/") && kept.endsWith("_bkgnd.png"));
    }

    /**
     * Set by openBackgroundSettings, and null before it runs.
     */
    private ChatActivity chat;
    private JsonObject me;
    private String bobId;

    /** The chat's menu, then "chat background". */
    private SetChatBackgroundActivity openBackgroundSettings() {
        JsonObject bob = otherUser("Bob");
        bobId = bob.get("uid").getAsString();
        me = loggedInUser("Ann");
        chat = openChatWith(bob);
        // The title's right text opens the chat menu dialog, whose chat_background entry starts
        // the settings screen.
        chat.getTitleRightText().performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.chat_background));
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The settings screen must be opened for Bob, whose uid travels as the "uid" extra.
        assertEquals(bobId, open.getStringExtra("uid"));
        return Robolectric.buildActivity(SetChatBackgroundActivity.class, open).setup().get();
    }
}
