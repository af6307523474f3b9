/*
 * Plain mutable holder for one bubble or theme choice, with getters and setters only and no
 * checks. backgroundResId stays 0 and optionName stays null until they are set, and nothing stops
 * several options in one list from being marked selected at once.
 */
package app.raldelin.io.ui.mine.beans;

/**
 * 气泡/主题选项: 名称、预览图、是否选中
 */
public class BubbleAndThemeOption {
    private String optionName;
    private int backgroundResId;
    private boolean selected;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
