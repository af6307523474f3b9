/*
 * A mutable pair of a label and its value for one row of a user profile.
 */
package app.raldelin.io.adapter.user.bean;

/**
 * 用户资料的一行: 名称和内容
 */
public class UserInfoOption {
    private String key;
    private String value;

    public UserInfoOption(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
