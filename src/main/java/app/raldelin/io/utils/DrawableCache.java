/*
 * Keeps bitmaps taken from drawables in one process-wide LRU cache keyed by string, budgeted at an
 * eighth of the maximum heap and measured in bytes. addDrawableToMer converts a drawable through
 * drawable2Bitmap and stores it in a soft reference that records its size when put;
 * getDrawableFromMer wraps a still-live bitmap in a new BitmapDrawable. An entry can be evicted by
 * the LRU or cleared by the garbage collector, so a get may return null after an add.
 */
package app.raldelin.io.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * Drawable缓存池
 *
 */

public class DrawableCache {
    public DrawableCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // For example, a 256 MB heap limit gives 33554432 bytes, matching the byte counts that
        // sizeOf reports.
        int maxSize = (int) (maxMemory / 8);
        drawableCache = new LruCache<String, SoftReference<Bitmap>>(maxSize) {
            @Override
            protected int sizeOf(String key, SoftReference<Bitmap> value) {
                // The size taken at put, so an entry whose bitmap is collected is still counted
                // the same when it is removed.
                return ((SizedReference) value).byteCount;
            }
        };
    }

    /**
     * Stores the byte count at construction, so sizeOf stays the same even after the referenced
     * bitmap is collected.
     */
    private static class SizedReference extends SoftReference<Bitmap> {
        private final int byteCount;

        SizedReference(Bitmap bitmap) {
            super(bitmap);
            byteCount = bitmap.getByteCount();
        }
    }

    private static class DrawableCacheHolder {
        /**
         * The instance is built on the first getInstance call, because the JVM initializes the
         * holder class lazily and thread-safely.
         */
        private static DrawableCache sInstance = new DrawableCache();
    }

    public static final DrawableCache getInstance() {
        return DrawableCacheHolder.sInstance;
    }

    private LruCache<String, SoftReference<Bitmap>> drawableCache;

    public void addDrawableToMer(String key, Drawable drawable) {
        if (key == null || key.equals("")) {
            return;
        }
        if (drawable == null) {
            return;
        }
        // A key whose bitmap was collected reads as absent here, so the put below replaces that
        // dead entry.
        Drawable drawableFromMer = getDrawableFromMer(key);
        if (drawableFromMer != null) {
            return;
        }
        Bitmap bitmap = drawable2Bitmap(drawable);
        if (bitmap == null) {
            return;
        }
        drawableCache.put(key, new SizedReference(bitmap));
    }

    public Drawable getDrawableFromMer(String key) {
        if (key == null || key.equals("")) {
            return null;
        }
        // The get also marks the entry most recently used, delaying its eviction.
        SoftReference<Bitmap> softReference = drawableCache.get(key);
        if (softReference == null) {
            return null;
        }
        Bitmap bitmap = softReference.get();
        if (bitmap == null) {
            return null;
        }
        // Each call returns a new drawable that shares the cached bitmap.
        return new BitmapDrawable(bitmap);
    }

    Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is cached, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            Log.e("drawable2Bitmap", "NinePatchDrawable: ");
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the caller's drawable bounds before rendering at intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            // Any other drawable type yields null, so addDrawableToMer stores nothing for it.
            Log.e("drawable2Bitmap", "null: ");
            return null;
        }

    }

}
