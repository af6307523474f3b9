package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.chat.ListOfListActivity;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The privacy switches (friend confirmation, lists) and the new-message notification switches. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySwitchesTest {

    @Test
    public void withoutConfirmationARequestMakesFriendsAtOnce() {
        JsonObject me = loggedInUser("Ann");
        Activity privacy = Robolectric.buildActivity(PrivateSetAct.class).setup().get();
        CompoundButton confirm = switchOf(privacy, R.string.friend_Confirmation);
        assertTrue(confirm.isChecked());
        confirm.performClick();
        await(() -> ResearchCommon.getLoginResult(privacy).verify == 0);
        assertEquals(privacy.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());

        JsonObject other = otherUser("Bo");
        check(post(other, "user/api/applyAddFriend", "fuid", me.get("uid").getAsString(), "content", "hi"));
        assertEquals(1, check(post(other, "user/api/detail", "fuid", me.get("uid").getAsString()))
                .getAsJsonObject("data").get("isfriend").getAsInt());

        clickText(privacy.getWindow().getDecorView(), privacy.getString(R.string.black_list));
        Intent lists = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ListOfListActivity.class.getName(), lists.getComponent().getClassName());
        assertEquals("blacklist", lists.getStringExtra("type"));
    }

    @Test
    public void aRefusedSwitchTurnsBack() {
        JsonObject me = loggedInUser("Ann");
        Activity privacy = Robolectric.buildActivity(PrivateSetAct.class).setup().get();
        check(post(me, "User/Api/logout"));
        switchOf(privacy, R.string.friend_Confirmation).performClick();
        await(() -> privacy.getString(R.string.setup_failed).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertTrue(switchOf(privacy, R.string.friend_Confirmation).isChecked());
        assertEquals(1, ResearchCommon.getLoginResult(privacy).verify);
    }

    @Test
    public void noNewMessageNotificationsHidesSoundAndVibrate() {
        JsonObject me = loggedInUser("Ann");
        Activity tips = Robolectric.buildActivity(PrivateSetAct.class, new Intent().putExtra("type", 1)).setup().get();
        switchOf(tips, R.string.voices).performClick();
        assertFalse(ResearchCommon.getLoginResult(tips).isOpenVoice);

        switchOf(tips, R.string.Receive_new_message_notifications).performClick();
        await(() -> !ResearchCommon.getLoginResult(tips).isAcceptNew);
        ShadowLooper.idleMainLooper();
        assertNull(findText(tips.getWindow().getDecorView(), tips.getString(R.string.shock)));
        assertFalse(check(post(me, "user/api/detail")).getAsJsonObject("data").get("isAcceptNew").getAsBoolean());
    }

    /** The switch in the settings row that shows this name. */
    private static CompoundButton switchOf(Activity activity, int name) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list lays its rows out
        View row = findText(activity.getWindow().getDecorView(), activity.getString(name));
        return ((View) row.getParent()).findViewById(R.id.sw);
    }
}
