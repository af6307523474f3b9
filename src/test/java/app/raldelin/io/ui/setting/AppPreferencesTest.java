package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.nextStarted;
import static app.raldelin.io.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.SetAppSizeActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.launcher.WelcomeActivity;
import app.raldelin.io.ui.login.ChooseAreaActivity;
import app.raldelin.io.ui.login.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Language, map provider, font size: each choice is kept and reaches the screens that read it. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void aNewLanguageRestartsTheAppInIt() {
        BaseActivity login = chooseLanguage("简体中文");
        assertEquals(2, DeviceSpInfo.getInstance().getLanguage());
        assertTrue(shows(login.getWindow().getDecorView(), "忘记密码"));
        ChooseAreaActivity areas = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(findText(areas.getWindow().getDecorView(), "阿根廷"));

        login = chooseLanguage("English");
        assertTrue(shows(login.getWindow().getDecorView(), "Forgot password"));
    }

    /** Chooses a language and saves it as the user does; returns the login screen of the restarted app. */
    private static BaseActivity chooseLanguage(String row) {
        BaseActivity language = Robolectric.buildActivity(LanguageSettingAct.class).setup().get();
        clickText(language.getWindow().getDecorView(), row);
        language.getTitleRightText().performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Robolectric.buildActivity(LoginActivity.class, nextStarted(welcome, LoginActivity.class)).setup().visible().get();
    }

    @Test
    public void theSameLanguageOnlyCloses() {
        BaseActivity language = Robolectric.buildActivity(LanguageSettingAct.class).setup().get();
        language.getTitleRightText().performClick();
        assertEquals(language.getString(R.string.set_map_success), ShadowToast.getTextOfLatestToast());
        assertTrue(language.isFinishing());
        assertNull(shadowOf(language).getNextStartedActivity());
    }

    @Test
    public void theChosenMapIsTheOneThatOpens() {
        BaseActivity map = Robolectric.buildActivity(MapSettingActivity.class).setup().get();
        click(map, R.id.fl_baidu);
        map.getTitleRightText().performClick();
        assertTrue(map.isFinishing());
        assertEquals("baidu", ResearchCommon.getStartMap(map));
        map = Robolectric.buildActivity(MapSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, map.findViewById(R.id.img_baidu).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.img_auto).getVisibility());
    }

    @Test
    public void theLargestFontReachesNewScreens() {
        loggedInUser("Ann");
        SetAppSizeActivity size = Robolectric.buildActivity(SetAppSizeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View bar = size.findViewById(R.id.setTextSizeView);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        assertEquals(3, DeviceSpInfo.getInstance().getFontSize());
        TextView preview = size.findViewById(R.id.tv_chatcontent);
        assertEquals(20 * size.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01);

        BaseActivity next = Robolectric.buildActivity(SettingAct.class).setup().get();
        TypedValue normal = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.normalSize, normal, true);
        assertEquals(20, TypedValue.complexToFloat(normal.data), 0.01);
    }
}
