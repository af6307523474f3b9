/*
 * Row model for a settings list, built by one of four constructors: a string-resource name with a
 * resource value, with two drawables, with a plain string value, or with a tip flag. cmd
 * identifies the row's action. getItemType maps cmd 5 to view type 5 and every other cmd to 0, and
 * a multi-type list adapter uses that type to pick the row layout.
 */
package app.raldelin.io.entity.setting;

import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SettingOption implements MultiItemEntity {


    public SettingOption() {
    }

    /**
     * Fields that a constructor leaves unset keep Java defaults: 0 for value, null for valueStr
     * and the drawables, and false for showTip.
     */
    public SettingOption(@StringRes int name, @StringRes int value, int cmd) {
        this.name = name;
        this.value = value;
        this.cmd = cmd;
    }

    public SettingOption(int name, Drawable draw, Drawable image_two, int cmd) {
        this.name = name;
        this.cmd = cmd;
        this.image = draw;
        this.image_two = image_two;
    }

    public SettingOption(@StringRes int name, String value, int cmd) {
        this.name = name;
        this.valueStr = value;
        this.cmd = cmd;
    }

    public SettingOption(@StringRes int name, boolean showTip, int cmd) {
        this.name = name;
        this.showTip = showTip;
        this.cmd = cmd;
    }

    private Drawable image_two;
    private Drawable image;
    @StringRes
    private int name;

    private int cmd;
    private boolean showTip;

    @StringRes
    private int value;

    private String valueStr;
    /**
     * Command code of the login row, compared against cmd in getItemType.
     */
    private final int loginCmd = 5;

    public Drawable getImage_two() {
        return image_two;
    }

    public void setImage_two(Drawable image_two) {
        this.image_two = image_two;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public int getName() {
        return name;
    }

    public void setName(@StringRes int name) {
        this.name = name;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    @Override
    public int getItemType() {
        // Example: a row built with cmd 5 reports type 5, while one built with cmd 3 reports 0.
        if (cmd == loginCmd)
            return 5;
        return 0;
    }
}
