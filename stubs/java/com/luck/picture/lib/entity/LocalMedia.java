// Stand-in for PictureSelector (not served here): one picked image, copied to a local file (no compression or
// cropping happens here, so those paths are empty and the flags false).
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getOriginalPath() {
        return path;
    }

    public String getCompressPath() {
        return "";
    }

    public String getCutPath() {
        return "";
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isCut() {
        return false;
    }

    @Override
    public String toString() {
        return "LocalMedia{path='" + path + "'}";
    }
}
