/*
 * Holds one login account's credentials, head image URL, area number, login state and uid as a
 * plain mutable bean. The three constructors fill different subsets of the fields and leave the
 * rest null. Values are read and changed only through the getters and setters.
 */
package app.raldelin.io.entity;

public class LoginAccount {

    private String account;
    private String password;
    private String smallHeadUrl;

    private String areaNum;
    /**
     * Boxed Boolean, so it is null unless the six-argument constructor or setLoginState assigns
     * it.
     */
    private Boolean loginState;

    public Boolean getLoginState() {
        return loginState;
    }

    public void setLoginState(Boolean loginState) {
        this.loginState = loginState;
    }

    public String getAreaNum() {
        return areaNum;
    }

    public void setAreaNum(String areaNum) {
        this.areaNum = areaNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Only the six-argument constructor and setUid ever assign uid.
     */
    private String uid;
    public LoginAccount(){}

    /**
     * The smallHeadUrl, areaNum, loginState and uid fields stay null with this constructor.
     */
    public LoginAccount(String account, String password) {
        this();
        this.account = account;
        this.password = password;
    }

    /**
     * Argument order starts with uid, unlike the field order of the other constructors.
     */
    public LoginAccount(String uid,String account, String password, String smallHeadUrl, String areaNum, Boolean loginState) {
        this.account = account;
        this.password = password;
        this.smallHeadUrl = smallHeadUrl;
        this.areaNum=areaNum;
        this.loginState=loginState;
        this.uid=uid;
    }

    public LoginAccount(String account, String password, String smallHeadUrl) {
        this();
        this.account = account;
        this.password = password;
        this.smallHeadUrl = smallHeadUrl;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmallHeadUrl() {
        return smallHeadUrl;
    }

    public void setSmallHeadUrl(String smallHeadUrl) {
        this.smallHeadUrl = smallHeadUrl;
    }

    /**
     * The output covers five fields and leaves out uid; null fields print as the text "null".
     */
    @Override
    public String toString() {
        return "LoginAccount{" +
                "account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", smallHeadUrl='" + smallHeadUrl + '\'' +
                ", areaNum='" + areaNum + '\'' +
                ", loginState=" + loginState +
                '}';
    }
}
