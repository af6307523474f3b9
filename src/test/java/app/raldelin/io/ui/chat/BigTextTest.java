/*
 * Has the friend send the logged-in user a text ending in one emoji key while the main screen is
 * online, then double-taps that message's content view in the open chat. The chat must start the
 * big-text screen, which is built from that intent and must show the same characters with exactly
 * one image span for the emoji.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.emoji.EmojiDatas;
import app.raldelin.io.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A double tap on a text message shows it enlarged, with its emoji drawn. */
@RunWith(RobolectricTestRunner.class)
public class BigTextTest {

    @Test
    public void aDoubleTappedTextIsShownEnlargedWithItsEmoji() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        mainScreenOnline();
        ChatActivity chat = openChatWith(bob);
        // The emoji comes from the app's own key table, and the last assertion expects exactly one
        // image span for this single key.
        String text = "See you " + EmojiDatas.EMOJI_KEY[2];
        say(bob, ann.get("uid").getAsString(), text);
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getCount() == 1);
        // A fresh row view is built from the adapter rather than taken from the laid-out children;
        // the two clicks on its content view make the double tap.
        View row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent);
        row.performClick();
        row.performClick();

        Intent big = shadowOf(chat).getNextStartedActivity();
        ShowBigTextActivity shown = Robolectric.buildActivity(ShowBigTextActivity.class, big).setup().get();
        CharSequence enlarged = ((TextView) shown.findViewById(R.id.show_big_text)).getText();
        assertEquals(text, enlarged.toString());
        assertEquals(1, ((Spanned) enlarged).getSpans(0, enlarged.length(), ImageSpan.class).length);
    }
}
