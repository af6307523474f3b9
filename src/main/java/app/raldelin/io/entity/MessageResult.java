/*
 * Turns the JSON reply to a sent message into a status and a message object, both built once in
 * the constructor.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息的返回: {"state":{...},"data":消息}
 */
public class MessageResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public ResearchJiaState mState;
    public MessageInfo mMessageInfo;

    public MessageResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            if (!result.isNull("state")) {
                // getJSONObject throws if "state" is not an object, and the catch then skips
                // "data" too, so both fields stay null.
                mState = new ResearchJiaState(result.getJSONObject("state"));
            }
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                mMessageInfo = new MessageInfo(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
