// Stand-in for PictureSelector's long-image view (not served here): the scale and centre to start from.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {

    final float scale;

    /** Only the scale is used: the view always starts at the top of the image, unrotated. */
    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
    }
}
