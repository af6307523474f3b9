package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会议列表中的一项 (Meeting 的 "data" 数组元素)
 */
public class MeetingItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The JSON argument is ignored, so an item carries no data from the response.
     */
    public MeetingItem(JSONObject json) {
    }
}
