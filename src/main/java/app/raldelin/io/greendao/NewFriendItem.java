/*
 * Holds one entry of the new-friends list as a greenDAO entity, with an auto-assigned numeric row
 * id and a loginId field that ties the entry to one signed-in user. NewFriendItemDao builds
 * objects through the ten-argument constructor and refills them through the setters. The
 * eight-argument constructor leaves the row id for the table to assign.
 */
package app.raldelin.io.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 新的好友 (好友请求/通讯录推荐), 按当前登录用户 loginId 区分; type 1 已添加, 3 待接受
 */
@Entity
public class NewFriendItem {
    /**
     * A null dbId lets SQLite pick the next id on insert, and NewFriendItemDao then writes that id
     * back into this field.
     */
    @Id(autoincrement = true)
    private Long dbId;
    /**
     * The fields are public and also have getters and setters. NewFriendItemDao reads and writes
     * them only through the accessors.
     */
    public String phone;
    public String uid;
    public String name;
    public String headsmall;
    public int type;
    /** 请求附带的信息 */
    public String contactName;
    public String loginId;
    public int verify;
    public int colorBgtype;

    /**
     * Leaves dbId null so that an insert gets a new id, and leaves colorBgtype at 0.
     */
    public NewFriendItem(String phone, String uid, String name, String headsmall, int type,
            String contactName, String loginId, int verify) {
        this.phone = phone;
        this.uid = uid;
        this.name = name;
        this.headsmall = headsmall;
        this.type = type;
        this.contactName = contactName;
        this.loginId = loginId;
        this.verify = verify;
    }

    /**
     * The argument order matches the column order of NEW_FRIEND_ITEM, from _id to COLOR_BGTYPE.
     */
    public NewFriendItem(Long dbId, String phone, String uid, String name, String headsmall, int type,
            String contactName, String loginId, int verify, int colorBgtype) {
        this.dbId = dbId;
        this.phone = phone;
        this.uid = uid;
        this.name = name;
        this.headsmall = headsmall;
        this.type = type;
        this.contactName = contactName;
        this.loginId = loginId;
        this.verify = verify;
        this.colorBgtype = colorBgtype;
    }

    /**
     * Leaves every String field null and every int field 0.
     */
    public NewFriendItem() {
    }

    public Long getDbId() {
        return this.dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadsmall() {
        return this.headsmall;
    }

    public void setHeadsmall(String headsmall) {
        this.headsmall = headsmall;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContactName() {
        return this.contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getLoginId() {
        return this.loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public int getVerify() {
        return this.verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getColorBgtype() {
        return this.colorBgtype;
    }

    public void setColorBgtype(int colorBgtype) {
        this.colorBgtype = colorBgtype;
    }
}
