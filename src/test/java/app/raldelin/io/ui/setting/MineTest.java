package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.lock.StartLockActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The 'Me' settings hub: the user's name and id, and a row for each settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: all rows of the hub are on the screen below its title bar
public class MineTest {

    @Test
    public void theHubShowsTheUserAndOpensEachSetting() {
        JsonObject user = loggedInUser("Ann");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("Ann", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("ID: " + user.get("uid").getAsString(), ((TextView) mine.findViewById(R.id.mine_extra)).getText().toString());

        Object[][] rows = {{R.string.mine_account_setting, SettingAct.class}, {R.string.mine_notify_setting, PrivateSetAct.class},
                {R.string.mine_privace_setting, PrivateSetAct.class}, {R.string.mine_database, DataBaseAct.class},
                {R.string.mine_screen, StartLockActivity.class}};
        for (Object[] row : rows) {
            clickText(mine.getWindow().getDecorView(), mine.getString((Integer) row[0]));
            Intent next = shadowOf(mine).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[0].equals(R.string.mine_notify_setting) ? 1 : 0, next.getIntExtra("type", 0));
        }

        mine.sendBroadcast(new Intent("raldelin_update_nickname").putExtra("nickname", "Annie"));
        ShadowLooper.idleMainLooper();
        assertEquals("Annie", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
    }
}
