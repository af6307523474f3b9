// Stand-in for CombineBitmap (not served here): loads each image (URL through Glide, or resource id) on a worker
// thread, failed ones as the placeholder, combines them in a grid and sets the result on the ImageView.
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CombineBitmap {

    private static final ExecutorService WORKER = Executors.newFixedThreadPool(2);
    // the latest request of each ImageView: a recycled row may ask for another image before the first one is done
    private static final Map<ImageView, Object> LATEST = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());

    public static Builder init(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        private final Context context;
        private WechatLayoutManager layoutManager = new WechatLayoutManager();
        /**
         * Unlike the library, where size and gap are in dp and the gap colour defaults to white,
         * this stub uses both as pixels and leaves the background transparent.
         */
        private int size = 180, gap, gapColor = Color.TRANSPARENT, placeholder;
        private String[] urls;
        private int[] resourceIds;
        private ImageView imageView;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined square bitmap, in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls;
            return this;
        }

        public Builder setResourceIds(int... resourceIds) {
            this.resourceIds = resourceIds;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public void build() {
            final ImageView target = imageView;
            final Object request = new Object();
            LATEST.put(target, request);
            if (placeholder != 0) {
                target.setImageResource(placeholder);
            }
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = combine();
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (LATEST.get(target) == request) {
                                target.setImageBitmap(result);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap combine() {
            int count = urls != null ? urls.length : resourceIds != null ? resourceIds.length : 0;
            Bitmap[] bitmaps = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                bitmaps[i] = urls != null ? load(urls[i]) : fromResource(resourceIds[i]);
                if (bitmaps[i] == null) {
                    bitmaps[i] = fromResource(placeholder);
                }
            }
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(gapColor);
            layoutManager.draw(canvas, size, gap, bitmaps);
            return out;
        }

        private Bitmap load(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            try {
                return Glide.with(context).asBitmap().load(url).submit(size, size).get();
            } catch (Exception e) {
                return null;
            }
        }

        private Bitmap fromResource(int resId) {
            if (resId == 0) {
                return null;
            }
            Drawable d = context.getResources().getDrawable(resId, null);
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(b));
            return b;
        }
    }
}
