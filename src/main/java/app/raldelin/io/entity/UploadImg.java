/*
 * A single public field, mPicPath, holds the image's local path.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 待上传的图片
 */
public class UploadImg implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mPicPath;
}
