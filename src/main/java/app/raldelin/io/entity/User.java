/*
 * Plain holder for one group member row with group ID, user ID, name, small avatar and remark.
 * Every field has a getter and a setter that store values without checks. A new object starts with
 * all fields null until the setters or a reflection-based parser fill them.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 群成员 (RoomUserTable 的一行)
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String userId;
    private String name;
    private String headSmall;
    private String remark;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadSmall() {
        return headSmall;
    }

    public void setHeadSmall(String headSmall) {
        this.headSmall = headSmall;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
