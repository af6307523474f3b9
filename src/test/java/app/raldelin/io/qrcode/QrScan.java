package app.raldelin.io.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.ui.main.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the QR code tests share (they need Robolectric's native graphics: real pixels): a QR code as the app draws
 * it, saved as a picture; and a scan of such a picture from the album, through the scan screen.
 */
public final class QrScan {
    private QrScan() {
    }

    /** A picture of the app's QR code of a user (or group), on white as a screen shows it; null id = no code. */
    public static File picture(boolean group, String id) throws Exception {
        Bitmap picture = Bitmap.createBitmap(420, 420, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        if (id != null) {
            canvas.drawBitmap(FeatureFunction.create2DCode(RuntimeEnvironment.getApplication(), group, id, 350, 350), 35, 35, null);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The scan screen, its "album" button, and the picture chosen in the gallery; answers the scan screen. */
    public static CaptureActivity fromAlbum(File picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scan.getTitleRightText().performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(scan).getNextStartedActivityForResult().intent;
        if (gallery.filterEquals(shadowOf(scan).peekNextStartedActivity())) {
            shadowOf(scan).getNextStartedActivity(); // so that the next one is what the scan opens
        }
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        return scan;
    }
}
