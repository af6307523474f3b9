package app.raldelin.io.fcm;

import static app.raldelin.io.AppTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** N6: the lock-screen popup of a pushed message (its push service can't run here): wakes the screen for 5 s, a tap opens the app. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPopupTest {

    @Test
    public void popupWakesTheScreenBrieflyAndATapOpensTheApp() {
        FcmScreenMsgAct popup = Robolectric.buildActivity(FcmScreenMsgAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue((popup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(lock.isHeld());
        assertTrue((popup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) == 0);

        RecyclerView rows = popup.findViewById(R.id.recyclerView);
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.content).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
