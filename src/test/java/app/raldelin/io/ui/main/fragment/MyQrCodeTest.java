/*
 * Checks that the "me" tab's QR code carries the logged-in user's account. Ann opens the tab and
 * taps the code image, and the test checks the name in the dialog that opens. It then draws the
 * dialog's window into a bitmap and decodes it with ZXing. NATIVE graphics mode is needed because
 * the decode reads the real pixels that card.draw produces.
 */
package app.raldelin.io.ui.main.fragment;

import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.append.RGBLuminanceSource;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab shows my QR code, which another phone reads as my account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrCodeTest {

    @Test
    public void myCodeCarriesMyAccount() throws Exception {
        JsonObject ann = loggedInUser("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_mine);
        click(main, R.id.mycode_img);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.my_name)).getText().toString());

        View card = dialog.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size, so the dialog must already be
        // shown; a zero width or height would make createBitmap throw.
        Bitmap seen = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(seen));
        // QRCodeReader throws NotFoundException when no code is found in the pixels, so a missing
        // or clipped code fails the test here rather than at the assert.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(seen)))).getText();
        // The decoded text must be exactly "userid: " followed by the uid, with nothing before or
        // after it.
        assertEquals("userid: " + ann.get("uid").getAsString(), read);
    }
}
