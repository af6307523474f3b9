package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import app.raldelin.io.R;
import app.raldelin.io.SetAppSizeActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.ui.login.LoginActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings list: a row for each settings screen, and log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

    @Test
    public void eachRowOpensItsScreen() {
        loggedInUser("Ann");
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        Object[][] rows = {{R.string.mine_setting_account, AccountAct.class}, {R.string.setting_language, LanguageSettingAct.class},
                {R.string.change_map_notify, MapSettingActivity.class}, {R.string.font_size, SetAppSizeActivity.class},
                {R.string.set_feedback, FeedBackAct.class}, {R.string.about_us, AboutAct.class}};
        for (Object[] row : rows) {
            clickText(settings.getWindow().getDecorView(), settings.getString((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        clickText(settings.getWindow().getDecorView(), settings.getString(R.string.message_board_notification));
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void logOutEndsTheSessionAndForgetsThePassword() {
        JsonObject user = loggedInUser("Ann");
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        clickText(settings.getWindow().getDecorView(), settings.getString(R.string.screens_logout));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(ResearchCommon.getLoginResult(settings));
        assertEquals("", new LoginAccountModule().getAllLoginAccount(settings).get(0).getPassword());
        await(() -> post(user, "user/api/detail").getAsJsonObject("state").get("code").getAsInt() != 0);
    }
}
