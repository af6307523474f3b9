/*
 * Holds one popup menu entry; the two-argument constructor leaves resource_id at its default 0,
 * giving an entry without an icon.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 弹出菜单的一项: id、文字、图标 (0 为无图标)
 */
public class PopItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String option;
    public int resource_id;

    public PopItem(int id, String option) {
        this.id = id;
        this.option = option;
    }

    public PopItem(int id, String option, int resource_id) {
        this.id = id;
        this.option = option;
        this.resource_id = resource_id;
    }
}
