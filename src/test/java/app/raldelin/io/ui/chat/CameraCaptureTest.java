package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.raldelin.io.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * C10: the chat's camera screen. There is no camera on a test host (its stand-in fails to open, as a camera in
 * use does), so this goes up to that edge: the screen opens with the user's permissions, says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Test
    public void aCameraThatCannotOpenIsReportedAndTheScreenCloses() {
        loggedInUser("Ann");
        ChatActivity chat = openChatWith(otherUser("Bob"), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_more_camera);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(SmallVideoActivityUp2.class.getName(), open.getComponent().getClassName());
        SmallVideoActivityUp2 camera = Robolectric.buildActivity(SmallVideoActivityUp2.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.camera_permission_prompt), shadowOf(said).getMessage().toString());
        said.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheCameraScreenClosesAtOnce() {
        loggedInUser("Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SmallVideoActivityUp2 camera = Robolectric.buildActivity(SmallVideoActivityUp2.class).create().get();
        assertEquals(camera.getString(R.string.storage_permission_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }
}
