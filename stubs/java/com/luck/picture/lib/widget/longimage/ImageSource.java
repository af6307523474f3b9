// Stand-in for PictureSelector's long-image view (not served here): where the image comes from.
package com.luck.picture.lib.widget.longimage;

import android.net.Uri;

public final class ImageSource {

    final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }
}
