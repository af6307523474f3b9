/*
 * Describes one settings row. Everything is fixed at construction except value, whose setter lets
 * the right-hand text change while the name, arrow flag and type stay the same.
 */
package app.raldelin.io.entity.setting;

/**
 * 设置页的一行: 名称、右侧的值、是否显示箭头、类型
 */
public class OptionBean {
    private String name;
    private String value;
    private boolean showArrow;
    private int type;

    public OptionBean(String name, String value, boolean showArrow, int type) {
        this.name = name;
        this.value = value;
        this.showArrow = showArrow;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public int getType() {
        return type;
    }
}
