/*
 * Holds one phone-book contact and its matched user as a greenDAO entity with an auto-assigned
 * numeric id. SysContactsDao creates objects through the eleven-argument constructor and reads and
 * writes them through the getters and setters. The CheckFriendsItem constructor builds a new,
 * unsaved row from a friend-check result.
 */
package app.raldelin.io.greendao;

import app.raldelin.io.entity.CheckFriendsItem;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 手机通讯录中的联系人与对应的用户, 按当前登录用户 loginId 区分;
 * type 1 为已注册的用户, delete 1 为已从通讯录删除
 */
@Entity
public class SysContacts {
    /**
     * Null until the object is inserted; SysContactsDao then copies the SQLite row id into it.
     */
    @Id(autoincrement = true)
    private Long id;
    private String loginId;
    private String phone;
    /** 通讯录中的名字 */
    private String phonename;
    private String uid;
    private String nickname;
    private String headsmall;
    private int type;
    private int isfriend;
    /**
     * Public, unlike the other fields, but SysContactsDao still reads it through getVerify.
     */
    public int verify;
    /**
     * A plain int flag stored in its own column. Setting it does not remove the row.
     */
    private int delete;

    /**
     * Copies only phone, userID (into uid), nickname, headsmall, type and isfriend. id stays null
     * so an insert assigns one, phonename stays null, and verify and delete stay 0.
     */
    public SysContacts(CheckFriendsItem item, String loginId) {
        this.loginId = loginId;
        this.phone = item.phone;
        this.uid = item.userID;
        this.nickname = item.nickname;
        this.headsmall = item.headsmall;
        this.type = item.type;
        this.isfriend = item.isfriend;
    }

    /**
     * The argument order matches the columns of SYS_CONTACTS, from _id to DELETE.
     */
    public SysContacts(Long id, String loginId, String phone, String phonename, String uid, String nickname,
            String headsmall, int type, int isfriend, int verify, int delete) {
        this.id = id;
        this.loginId = loginId;
        this.phone = phone;
        this.phonename = phonename;
        this.uid = uid;
        this.nickname = nickname;
        this.headsmall = headsmall;
        this.type = type;
        this.isfriend = isfriend;
        this.verify = verify;
        this.delete = delete;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginId() {
        return this.loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhonename() {
        return this.phonename;
    }

    public void setPhonename(String phonename) {
        this.phonename = phonename;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public int getIsfriend() {
        return this.isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    public int getVerify() {
        return this.verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getDelete() {
        return this.delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}
