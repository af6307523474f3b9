/*
 * Reads the code and errorMsg of a reply's state. A null object or a missing code leaves the -1
 * default, and a missing errorMsg becomes an empty string.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 接口返回的 "state" 对象: {"code":0,"msg":"","errorMsg":""}
 */
public class ResearchJiaState implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code = -1;
    public String errorMsg = "";

    public ResearchJiaState(JSONObject json) {
        if (json == null) {
            return;
        }
        code = json.optInt("code", -1);
        errorMsg = json.optString("errorMsg");
    }
}
