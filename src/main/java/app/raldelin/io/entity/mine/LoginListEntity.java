/*
 * Read-only Gson-style target for a friend list reply, holding the state and the user list.
 */
package app.raldelin.io.entity.mine;

import app.raldelin.io.entity.Login;

import java.io.Serializable;
import java.util.List;

/**
 * 好友列表接口的返回: {"state":{...},"data":[用户]}
 */
public class LoginListEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private StateEntity state;
    private List<Login> data;

    public StateEntity getState() {
        return state;
    }

    public List<Login> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Shows only the state code, or null when state is missing, and relies on the list's own
        // toString for data.
        return "LoginListEntity{state=" + (state == null ? null : state.getCode()) + ", data=" + data + "}";
    }
}
