/*
 * Tests the update offer made when MainActivity starts. The test server publishes a release with a
 * version, a change log, a mode value and the APK bytes. The main screen then shows an update
 * dialog on its own. Confirming it downloads the file to
 * DownloadAppUtils.downloadUpdateApkFilePath and starts an ACTION_VIEW intent for the installer.
 * Each test clears the published release in finally, so later tests that start the main screen see
 * no update.
 */
package app.raldelin.io.ui.main;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.utils.DownloadAppUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen offers a newer release, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "PK new build".getBytes("UTF-8");
        // The download needs writable external storage, which the host reports as unmounted unless
        // told otherwise.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The mode is 0 here and 2 in the forced test; the version is high enough to count as
        // newer.
        server().publishRelease("9.1", "Faster chats", 0, apk);
        try {
            loggedInUser("Ann");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The check runs in the background after startup, so the dialog appears later and the
            // test polls for it.
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Faster chats", ((TextView) dialog.findViewById(R.id.updatelog)).getText().toString());
            // Confirming starts the download; the installer intent follows only after it finishes.
            dialog.findViewById(R.id.btn_confirm).performClick();
            Intent[] install = new Intent[1];
            await(() -> {
                Intent next = shadowOf(main).getNextStartedActivity();
                // Other screens may start first, so the loop consumes intents until it meets the
                // ACTION_VIEW one and keeps it.
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
                return install[0] != null;
            });
            // The installer intent carries the APK MIME type, so Android hands the file to the
            // package installer.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The downloaded file must hold exactly the published bytes.
            assertArrayEquals(apk, Files.readAllBytes(new File(DownloadAppUtils.downloadUpdateApkFilePath).toPath()));
        } finally {
            // The reset is done in finally so a failed assertion still leaves the server with no
            // release.
            server().publishRelease(null, null, 0, null);
        }
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        // The one-byte payload is never downloaded, because the test only checks that the dialog
        // stays open.
        server().publishRelease("9.2", "Security fix", 2, new byte[1]);
        try {
            loggedInUser("Bob");
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancel does nothing on a forced update, so the dialog must still be showing.
            dialog.findViewById(R.id.btn_cancle).performClick();
            assertTrue(dialog.isShowing());
        } finally {
            server().publishRelease(null, null, 0, null);
        }
    }
}
