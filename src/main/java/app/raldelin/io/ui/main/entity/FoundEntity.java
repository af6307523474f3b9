/*
 * Holds the data for one row of the found list: icon, title, row type and the flags that
 * FoundAdapter reads to decide what the right side shows. It is plain state with getters, setters
 * and an all-field constructor, and it does no checking. The flags only matter for one type each:
 * isOnlyShowRed, showRightImg and rightImgSrc are read for NOR rows, and showCount and count for
 * the other rows.
 */
package app.raldelin.io.ui.main.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class FoundEntity implements Serializable {
    /**
     * Fixed so that serialized forms stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -2677866190513636391L;
    private int count;//当前未读记录的个数
    private boolean isOnlyShowRed;//是否只显示大红点
    private boolean showRightImg;//是否显示右侧的实体圆形图片
    private boolean showCount;//是否显示附近的未读记录的个数
    /**
     * Avatar address passed to the image loader; FoundAdapter uses the default header when it is
     * null or empty.
     */
    private String rightImgSrc;
    private Drawable imgSrc;
    private String titile;
    /**
     * FoundAdapter treats NOR as one layout and any other value, including null, as the near
     * layout.
     */
    private FoundType type;

    public FoundType getType() {
        return type;
    }

    public void setType(FoundType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRightImgSrc() {
        return rightImgSrc;
    }

    public void setRightImgSrc(String rightImgSrc) {
        this.rightImgSrc = rightImgSrc;
    }

    public Drawable getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(Drawable imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public boolean isShowRightImg() {
        return showRightImg;
    }

    public void setShowRightImg(boolean showRightImg) {
        this.showRightImg = showRightImg;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public boolean isOnlyShowRed() {
        return isOnlyShowRed;
    }

    public void setOnlyShowRed(boolean onlyShowRed) {
        isOnlyShowRed = onlyShowRed;
    }

    /**
     * Takes every field in declaration order and stores it without validation.
     */
    public FoundEntity(int count, boolean isOnlyShowRed, boolean showRightImg, boolean showCount, String rightImgSrc, Drawable imgSrc, String titile, FoundType type) {
        this.count = count;
        this.isOnlyShowRed = isOnlyShowRed;
        this.showRightImg = showRightImg;
        this.showCount = showCount;
        this.rightImgSrc = rightImgSrc;
        this.imgSrc = imgSrc;
        this.titile = titile;
        this.type = type;
    }

    @Override
    public String toString() {
        return "FoundEntity{" +
                "count=" + count +
                ", isOnlyShowRed=" + isOnlyShowRed +
                ", showRightImg=" + showRightImg +
                ", showCount=" + showCount +
                ", rightImgSrc='" + rightImgSrc + '\'' +
                ", imgSrc=" + imgSrc +
                ", titile='" + titile + '\'' +
                ", type=" + type +
                '}';
    }
}
