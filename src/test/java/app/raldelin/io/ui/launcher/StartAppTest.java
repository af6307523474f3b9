/*
 * Finds the manifest's launcher activity through the package manager, starts it, and lets one
 * second of main-looper time pass so its delayed start runs; the screen it starts is read back as
 * an intent. Which screen that is depends on what is stored beforehand: nothing, a stored login,
 * or a stored login plus a gesture lock. Native graphics mode lets the login screen draw real
 * pixels, so savePicture can write its window out as a PNG.
 */
package app.raldelin.io.ui.launcher;

import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.raldelin.io.lock.SetGestureActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its users do: the manifest's launcher activity, in its host Robolectric.
 * Run alone (README) it prints the activity that shows and saves its window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTheLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        Intent next = launch();
        // Nothing is stored, so the launcher must send the user to log in.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window, so the decor view gets a laid-out size; savePicture needs
        // a width and height above zero, since createBitmap refuses zero.
        Activity shown = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        // Runs work posted to the main looper, such as layout, before the screen is drawn.
        ShadowLooper.idleMainLooper();
        System.out.println("Showing: " + shown.getClass().getName());
        savePicture(shown.getWindow().getDecorView(), new File("target/start-screen.png"));
    }

    @Test
    public void aStoredLoginOpensTheMainScreen() throws Exception {
        loggedInUser("Ann");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withTheLockOnTheGestureScreenComesFirst() throws Exception {
        loggedInUser("Ann");
        // Both the gesture and the lock flag are stored before launching, so the launcher finds
        // them when it picks the next screen.
        new DeviceSpInfo().setGesture("0148");
        new DeviceSpInfo().setIsLock(true);
        Intent next = launch();
        assertEquals(SetGestureActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 stands for an absent extra, so a missing extra fails the check unless
        // startChatAct is itself 0.
        assertEquals(SetGestureActivity.startChatAct, next.getIntExtra("activityNum", 0));
        assertTrue(next.getBooleanExtra("isLoginMain", false));
    }

    /** Starts the manifest's launcher activity and returns the screen it opens after its delay. */
    private static Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest rather than a fixed class, so the test follows
        // whichever activity is the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // One second must cover the launcher's delay. If the delay were longer, nothing would have
        // started, the result would be null, and callers would fail on getComponent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(welcome).getNextStartedActivity();
    }

    static void savePicture(View root, File file) throws Exception {
        // The bitmap takes the view's current size, with ARGB_8888 keeping full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
