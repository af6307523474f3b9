/*
 * Tests how CaptureActivity routes what it decodes, using an album picture in place of camera
 * frames. scanFromAlbum feeds it a picture made by qrPicture, either carrying a user's uid or,
 * with null, no code at all. A user's code must start UserDetailsActivity with that user and
 * finish the scan screen. A picture without a code must instead leave a dialog with the not-found
 * message.
 */
package app.raldelin.io.ui.main;

import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.qrPicture;
import static app.raldelin.io.AppTestSupport.scanFromAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scan screen. The camera's frames can't be had on a test host, so its scan is tested with a picture from
 * the album, which goes through the same decoding and routing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeTest {

    @Test
    public void aUsersCodeOpensTheirProfile() throws Exception {
        JsonObject carl = otherUser("Carl");
        loggedInUser("Ann");
        CaptureActivity scan = scanFromAlbum(qrPicture(false, carl.get("uid").getAsString()));
        Intent profile = shadowOf(scan).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the scanned user as a serializable Login extra, and its uid must
        // be the one encoded in the picture.
        assertEquals(carl.get("uid").getAsString(), ((Login) profile.getSerializableExtra("user")).uid);
        // The scan screen closes itself after routing, so going back doesn't return to the
        // scanner.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        loggedInUser("Ann");
        CaptureActivity scan = scanFromAlbum(qrPicture(false, null));
        // The click on the not-found text inside the latest dialog's window is this test's only
        // check; the dialog must hold that string.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                scan.getString(R.string.not_found_qr_code));
    }
}
