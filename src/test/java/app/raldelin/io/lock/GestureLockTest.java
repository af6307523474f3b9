/*
 * Drives the gesture-lock screens through Robolectric by feeding synthetic touch sequences to the
 * lock view, then checks the stored lock state and which activities start. Each test builds a
 * SetGestureActivity from an Intent with gestureScreen, then draws patterns on it with draw. The
 * Intent is either captured from a previous screen or built by hand, with the activityNum extra
 * choosing the screen's mode. The stored gesture and lock flag live in DeviceSpInfo, which the
 * screens and the assertions share. Setup steps therefore write to it before the screen under test
 * starts.
 */
package app.raldelin.io.lock;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.main.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: set (drawn twice), asked at launch, reset with the account password, turned off. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Test
    public void aLockSetTwiceIsAskedForAtLaunch() {
        loggedInUser("Ann");
        StartLockActivity lock = Robolectric.buildActivity(StartLockActivity.class).setup().get();
        // Robolectric records started activities rather than launching them, so the Intent this
        // click starts is replayed into a SetGestureActivity.
        click(lock, R.id.tb_lock);
        Activity set = gestureScreen(shadowOf(lock).getNextStartedActivity()).get();
        draw(set, 0, 1, 2, 5);
        // After the first drawing the screen asks for the same pattern again instead of saving it.
        assertEquals(set.getString(R.string.confirm_new_again), ((TextView) set.findViewById(R.id.gesture_text)).getText().toString());
        draw(set, 0, 1, 2, 5);
        // The matching second drawing finishes the screen and turns the stored lock flag on.
        assertTrue(set.isFinishing());
        assertTrue(new DeviceSpInfo().getLock());

        // The launch-check extras make this screen ask for the pattern saved above.
        Activity ask = gestureScreen(new Intent().putExtra("activityNum", SetGestureActivity.startChatAct)
                .putExtra("isLoginMain", true)).get();
        // A pattern that differs only in its last dot (4 instead of 5) starts nothing.
        draw(ask, 0, 1, 2, 4);
        assertNull(shadowOf(ask).getNextStartedActivity());
        draw(ask, 0, 1, 2, 5);
        // Only the saved pattern leads on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDifferentSecondDrawingSavesNoLock() {
        loggedInUser("Ann");
        ActivityController<SetGestureActivity> set = gestureScreen(new Intent().putExtra("activityNum", SetGestureActivity.settingAct));
        // The flag is switched on after the screen is built, so the false flag asserted below
        // cannot come from the starting state.
        new DeviceSpInfo().setIsLock(true);
        draw(set.get(), 0, 1, 2, 5);
        draw(set.get(), 0, 3, 6, 7);
        assertFalse(set.get().isFinishing());
        // The screen is torn down fully before storage is read, so anything written on pause, stop
        // or destroy is also checked.
        set.pause().stop().destroy();
        assertEquals("", new DeviceSpInfo().getGesture());
        assertFalse(new DeviceSpInfo().getLock());
    }

    @Test
    public void aForgottenPatternIsResetWithTheAccountPassword() {
        loggedInUser("Ann");
        // The stored gesture is the drawn dot indices joined in order, so this is the string that
        // drawing 0, 1, 2, 5 produces.
        new DeviceSpInfo().setGesture("0125");
        new DeviceSpInfo().setIsLock(true);
        Activity ask = gestureScreen(new Intent().putExtra("activityNum", SetGestureActivity.startChatAct)
                .putExtra("isLoginMain", true)).get();
        ask.findViewById(R.id.text_forget_password).performClick();
        Activity check = Robolectric.buildActivity(CheckPasswordActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();
        ((EditText) check.findViewById(R.id.edit_password)).setText("wrong99");
        check.findViewById(R.id.button_confirm).performClick();
        assertEquals(check.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.edit_password)).setText("secret1");
        check.findViewById(R.id.button_confirm).performClick();

        // The accepted password starts the gesture screen again, and a new pattern is set with the
        // usual two drawings.
        Activity reset = gestureScreen(shadowOf(check).getNextStartedActivity()).get();
        draw(reset, 6, 7, 8, 5);
        draw(reset, 6, 7, 8, 5);
        assertEquals(reset.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());
        // Dots 6, 7, 8, 5 are joined into "6785".
        assertEquals("6785", new DeviceSpInfo().getGesture());
    }

    @Test
    public void turningTheLockOffNeedsThePattern() {
        loggedInUser("Ann");
        new DeviceSpInfo().setGesture("0125");
        new DeviceSpInfo().setIsLock(true);
        StartLockActivity lock = Robolectric.buildActivity(StartLockActivity.class).setup().get();
        click(lock, R.id.tb_lock);
        // When a lock is already on, the toggle leaves the flag set until the pattern is confirmed
        // on the next screen.
        assertTrue(new DeviceSpInfo().getLock());
        Activity check = gestureScreen(shadowOf(lock).getNextStartedActivity()).get();
        draw(check, 0, 1, 2, 5);
        // Drawing the saved pattern turns the lock off and also empties the stored gesture.
        assertFalse(new DeviceSpInfo().getLock());
        assertEquals("", new DeviceSpInfo().getGesture());
    }

    /**
     * Builds and fully starts the gesture screen, then runs main-looper tasks posted up to 100 ms
     * ahead. Work the screen schedules shortly after creation has therefore run before the first
     * drawing.
     */
    private static ActivityController<SetGestureActivity> gestureScreen(Intent intent) {
        ActivityController<SetGestureActivity> c = Robolectric.buildActivity(SetGestureActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return c;
    }

    /** Draws a pattern over the nine dots (0 top left, 8 bottom right) with one finger. */
    private static void draw(Activity screen, int... dots) {
        View v = screen.findViewById(R.id.gestureLockView);
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are dots: step 0 presses on the first dot, the
        // middle steps move over the rest, and the last step lifts over the last dot, which
        // Math.min picks again. For 0, 1, 2, 5 this gives DOWN at 0, MOVE to 1, 2, 5, and UP at 5.
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each dot sits at the centre of a three-by-three grid cell: column d%3 and row d/3
            // map to 1/6, 3/6 or 5/6 of the view's width and height. Dot 5 lands at x = 5/6 of the
            // width and y = 3/6 of the height. All events share one timestamp.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() * (d % 3 * 2 + 1) / 6f, v.getHeight() * (d / 3 * 2 + 1) / 6f, 0));
        }
        // Runs what the view posted on the main looper in response, such as saving or starting the
        // next screen.
        ShadowLooper.idleMainLooper();
    }
}
