/*
 * Read-only reply status filled by reflection; code defaults to 0 and msg to null when the JSON
 * lacks them.
 */
package app.raldelin.io.entity.mine;

import java.io.Serializable;

/**
 * 接口返回的 "state": {"code":0,"msg":""}
 */
public class StateEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
