/*
 * Describes one level threshold as read-only data. The fields are private with getters and no
 * setters or constructor, so only reflection-based deserialization such as Gson fills them.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 等级: 资产达到 money 时的等级名称 (中文 name / 英文 ename) 和星数
 */
public class RateBaan implements Serializable {
    private static final long serialVersionUID = 1L;

    private int money;
    private String name;
    private String ename;
    private int starnum;

    public int getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getEname() {
        return ename;
    }

    public int getStarnum() {
        return starnum;
    }
}
