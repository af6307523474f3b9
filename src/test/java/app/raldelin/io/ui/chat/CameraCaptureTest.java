/*
 * Checks the chat's camera entry two ways. With camera, audio and storage permissions, the camera
 * button must start the video capture screen. With storage missing, that screen, created on its
 * own, must toast the storage prompt and finish at once.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.raldelin.io.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat's camera screen (there is no camera on a test host: its stand-in is not what is tested here). */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Test
    public void theChatsCameraButtonOpensTheCameraScreen() {
        loggedInUser("Ann");
        ChatActivity chat = openChatWith(otherUser("Bob"), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_more_camera);
        assertEquals(SmallVideoActivityUp2.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionTheCameraScreenClosesAtOnce() {
        loggedInUser("Ann");
        // Only camera and audio are granted, and create() alone is run: the toast and the
        // finishing state right after it show that the check happens during creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SmallVideoActivityUp2 camera = Robolectric.buildActivity(SmallVideoActivityUp2.class).create().get();
        assertEquals(camera.getString(R.string.storage_permission_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }
}
