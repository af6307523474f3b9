/*
 * Drives ThemeNewActivity directly and checks its effects elsewhere. A bubble choice must show up
 * as the bubble value on the next chat message Bob receives. A theme choice must be stored in
 * DeviceSpInfo, restyle the picker's tab strip and give screens opened later a theme whose
 * isLightMode attribute is false.
 */
package app.raldelin.io.ui.mine;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.res.TypedArray;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.setting.SettingAct;
import com.flyco.tablayout.SlidingTabLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The theme and chat-bubble picker (no screen of this tree opens it): a chosen bubble goes with the next
 * message, a chosen theme styles the screens opened next.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndBubbleTest {

    @Test
    public void aChosenBubbleGoesWithTheNextMessage() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        Activity picker = Robolectric.buildActivity(ThemeNewActivity.class).setup().get();
        // The entry is found by its visible label, so it must be shown in the picker's current
        // layout.
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.grey));

        // The chat is opened after the pick, so the choice must be read when a message is sent,
        // not when the chat starts.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("Hi Bob");
        click(chat, R.id.chat_send_btn);
        await(() -> pending(bob).size() == 1);
        // The grey choice must travel as the bubble value "heise" on the message Bob has pending.
        assertEquals("heise", pending(bob).get(0).getAsJsonObject().get("bubble").getAsString());
    }

    /**
     * The w480dp qualifier widens the screen so every theme label is laid out and clickText can
     * find it.
     */
    @Test
    @Config(qualifiers = "w480dp") // all five themes in view
    public void aChosenThemeStylesTheScreensOpenedNext() {
        loggedInUser("Ann");
        Activity picker = Robolectric.buildActivity(ThemeNewActivity.class).setup().get();
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.theme));
        clickText(picker.getWindow().getDecorView(), picker.getString(R.string.night_mode));
        // The picker stores the theme name, which later screens read when they start.
        assertEquals("MyTheme_Night", new DeviceSpInfo().getCurrentTheme());
        SlidingTabLayout tabs = picker.findViewById(R.id.tab_layout); // the selected tab reads on the night strip
        // The selected tab's title must already use the night colour, so the picker restyles
        // itself without a restart.
        assertEquals(picker.getColor(R.color.t_night_title_text), tabs.getTitleView(tabs.getCurrentTab()).getCurrentTextColor());

        Activity next = Robolectric.buildActivity(SettingAct.class).setup().get();
        TypedArray a = next.obtainStyledAttributes(new int[]{R.attr.isLightMode});
        // The default passed is true, so false proves the new screen's theme sets isLightMode to
        // false rather than leaving it unset.
        assertFalse(a.getBoolean(0, true));
        a.recycle();
    }
}
