/*
 * Builds a pixelated copy of a bitmap on a new thread by scaling it down by a block size and back
 * up without filtering. The result and the density are then posted to the listener on the main
 * thread. The setters return this for chaining and take effect only if they are called before
 * make.
 */
package app.raldelin.io.dionsegijn.pixelate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 马赛克: 把图片按 density 分块, 每块取一个颜色; 在后台线程生成, 结果在主线程交给监听
 */
public class Pixelate {
    private final Bitmap bitmap;
    private int density = 12;
    private OnPixelateListener listener;

    public Pixelate(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 图片较长边分成 density 块
     */
    public Pixelate setDensity(int density) {
        // Values below 1 are clamped to 1, which also keeps the division in make() safe.
        this.density = Math.max(1, density);
        return this;
    }

    public Pixelate setListener(OnPixelateListener listener) {
        this.listener = listener;
        return this;
    }

    public void make() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Block size comes from the longer side. For example, 1200×800 with density 12
                // gives a block of 100, a small bitmap of 12×8, and each of those pixels becomes a
                // 100×100 square when scaled back.
                int block = Math.max(1, Math.max(w, h) / density);
                Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / block), Math.max(1, h / block), false);
                final Bitmap result = Bitmap.createScaledBitmap(small, w, h, false);
                // createScaledBitmap can return its own input when the size is unchanged, so small
                // is recycled only if it is neither the result nor the caller's bitmap.
                if (small != result && small != bitmap) {
                    small.recycle();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result is delivered, so one set after
                        // make() but before delivery still receives the result.
                        if (listener != null) {
                            listener.onPixelated(result, density);
                        }
                    }
                });
            }
        }).start();
    }
}
