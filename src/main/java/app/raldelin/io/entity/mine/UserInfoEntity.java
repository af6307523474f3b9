/*
 * Read-only target for a user detail reply; state and data stay null when the JSON lacks those
 * keys.
 */
package app.raldelin.io.entity.mine;

import app.raldelin.io.entity.Login;

import java.io.Serializable;

/**
 * 用户详情接口的返回: {"state":{...},"data":用户}
 */
public class UserInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private StateEntity state;
    private Login data;

    public StateEntity getState() {
        return state;
    }

    public Login getData() {
        return data;
    }
}
