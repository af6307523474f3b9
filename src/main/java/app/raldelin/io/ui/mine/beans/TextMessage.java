/*
 * Bean for one row of a bubble preview list. layoutType is fixed in the constructor, has no
 * setter, and is returned again by getItemType, which is the value a BRVAH multi-item adapter uses
 * to pick the row's layout. The other fields are plain values set after construction.
 */
package app.raldelin.io.ui.mine.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 气泡预览中的一条文字消息; layoutType 1 为收到的, 2 为发出的
 */
public class TextMessage implements MultiItemEntity {
    private int layoutType;
    private String text;
    private int textColor;
    /**
     * Drawable resource id for the bubble; 0 while it has not been set.
     */
    private int backgroundRes;
    private String userIcon;

    public TextMessage(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }
}
