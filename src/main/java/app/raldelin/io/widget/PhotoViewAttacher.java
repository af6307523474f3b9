/*
 * Declares only the photo tap callback interface, which receives the tapped view and the tap
 * position as fractions of the image.
 */
package app.raldelin.io.widget;

import android.view.View;

/**
 * PhotoView 的点击回调
 */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * @param x 点击处在图片中的横向位置(0..1)
         * @param y 点击处在图片中的纵向位置(0..1)
         */
        void onPhotoTap(View view, float x, float y);
    }
}
