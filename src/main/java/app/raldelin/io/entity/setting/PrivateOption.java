/*
 * Describes one privacy or notification row, and the constructor that is called decides its kind:
 * the boolean form makes a switch row, and the string resource form makes a text row.
 */
package app.raldelin.io.entity.setting;

import androidx.annotation.StringRes;

/**
 * 隐私/通知设置的一行: 带开关 (state) 或带右侧文字 (value, 0 为无)
 */
public class PrivateOption {
    @StringRes
    private int name;
    private int cmd;
    private boolean hasSwitch;
    private boolean state;
    @StringRes
    private int value;

    /**
     * Sets hasSwitch to true; value stays 0, so this row shows no right-hand text.
     */
    public PrivateOption(@StringRes int name, int cmd, boolean state) {
        this.name = name;
        this.cmd = cmd;
        this.state = state;
        this.hasSwitch = true;
    }

    /**
     * Leaves hasSwitch and state false; passing 0 for value gives a row with no text.
     */
    public PrivateOption(@StringRes int name, int cmd, @StringRes int value) {
        this.name = name;
        this.cmd = cmd;
        this.value = value;
    }

    public int getName() {
        return name;
    }

    public int getCmd() {
        return cmd;
    }

    public boolean isHasSwitch() {
        return hasSwitch;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getValue() {
        return value;
    }

    public void setValue(@StringRes int value) {
        this.value = value;
    }
}
