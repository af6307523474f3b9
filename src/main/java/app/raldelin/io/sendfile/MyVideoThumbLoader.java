/*
 * Shows video thumbnails in list rows. A cache hit is applied at once. A miss starts a background
 * task that extracts a mini thumbnail, caches it, and applies it only if the ImageView's tag still
 * equals the path. Callers must set the view's tag to the path before calling
 * showThumbByAsynctack, or a freshly loaded thumbnail is never shown.
 */
package app.raldelin.io.sendfile;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 在后台取视频文件的缩略图并缓存; 显示前核对 ImageView 的 tag 仍是这个路径 (列表复用)
 */
public class MyVideoThumbLoader {

    /**
     * The cache budget is one eighth of the maximum heap, in bytes. Each entry is weighed by its
     * bitmap's byte count, so the least recently used thumbnails are evicted first.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public void showThumbByAsynctack(String path, ImageView imageView) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Every miss starts its own task, so the same path is only served from the cache once
            // a task has finished.
            new ThumbTask(path, imageView).execute();
        }
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        private ImageView imageView;

        ThumbTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            // A null result, for example from an unreadable video, is not cached, so the next
            // request for that path tries again.
            if (bitmap != null) {
                mCache.put(path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A row that was recycled and retagged to another path ignores this result, so a late
            // thumbnail never lands in the wrong row.
            if (bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
