/*
 * Callback that receives a pixelated bitmap along with an int value.
 */
package app.raldelin.io.dionsegijn.pixelate;

import android.graphics.Bitmap;

/**
 * 设置脱敏完成后给予回调
 */
public interface OnPixelateListener {
    void onPixelated(Bitmap bitmap, int w);
}
