/*
 * Runs the image editor round trip with native graphics, so bitmaps hold real pixels. The demo
 * screen starts the editor for a result, a synthetic pen stroke is drawn across the middle of the
 * canvas, and confirming returns the edited picture. That result is handed back to the demo screen
 * by hand with receiveResult. The pixel checks rely on the demo picture being brown and on the pen
 * drawing red.
 */
package app.raldelin.io.imageEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.ui.mine.EditPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The demo picture is edited with the pen and the edited picture comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {

    @Test
    public void aPenStrokeIsInThePictureThatComesBack() {
        // visible() attaches the window so views get real sizes; without it the canvas width and
        // height below would be zero.
        EditPictureActivity demo = Robolectric.buildActivity(EditPictureActivity.class).setup().visible().get();
        demo.findViewById(R.id.start_editor).performClick();
        Intent open = shadowOf(demo).getNextStartedActivityForResult().intent;
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, open).setup().visible().get();
        // Lets the editor finish its posted loading work before the canvas is measured and drawn
        // on.
        ShadowLooper.idleMainLooper();
        View canvas = editor.findViewById(R.id.image_editor);
        // Switches to the paint mode before the stroke is drawn.
        editor.findViewById(R.id.tab_paint).performClick();
        int w = canvas.getWidth(), h = canvas.getHeight();
        // Draws a horizontal line at half height from a quarter to three quarters of the width; on
        // a 400 by 300 canvas that runs from (100,150) to (300,150).
        stroke(canvas, w / 4f, h / 2f, w * 3 / 4f, h / 2f);
        editor.findViewById(R.id.confirm_tv).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // Robolectric does not pass results between activities on its own, so the editor's result
        // is delivered to the demo screen here.
        shadowOf(demo).receiveResult(open, Activity.RESULT_OK, result);
        Bitmap edited = ((BitmapDrawable) ((ImageView) demo.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // the demo picture is brown; the pen draws red across the middle, and only there
        assertTrue(red(edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2)));
        // A point a quarter of the way down lies off the stroke and must keep its original colour.
        assertFalse(red(edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 4)));
    }

    private static boolean red(int pixel) {
        // A pixel counts as red only when red is above 200 and both green and blue are below 60:
        // (230,20,20) passes and (150,75,30) fails.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /**
     * Sends a down event, ten evenly spaced moves 10 ms apart, and an up at 200 ms, all sharing
     * one downTime, so the view sees a single continuous gesture. With x0 at 100 and x1 at 300,
     * the moves land at 120, 140 and so on up to 300.
     */
    private static void stroke(View v, float x0, float y, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
