/*
 * Saved GIF entry. id and path are fixed by the constructor, while the two flags are freely
 * toggled by the management screen.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 收藏的gif表情; isShow/isSelect 只是整理界面上的勾选状态
 */
public class GifFavorite implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String gifpath;
    private boolean isShow;
    private boolean isSelect;

    /**
     * Leaves id and gifpath null and both flags false; no setter exists for the first two.
     */
    public GifFavorite() {
    }

    public GifFavorite(String id, String gifpath) {
        this.id = id;
        this.gifpath = gifpath;
    }

    public String getId() {
        return id;
    }

    public String getGifpath() {
        return gifpath;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
