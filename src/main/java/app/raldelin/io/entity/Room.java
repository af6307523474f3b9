/*
 * Describes a group chat, parsed by hand from a group detail reply, or filled by Gson elsewhere
 * because the field names equal the JSON keys. The String constructor reads "state" and then hands
 * "data" to parse. parse copies every key and turns the member array into Login objects. Any JSON
 * error is printed and leaves the remaining fields unset.
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊 (会话); JSON 的键与字段名相同, mUserList 为成员列表
 */
public class Room implements Serializable {
    private static final long serialVersionUID = 1L;

    public String groupId;
    public String groupName;
    public String groupnickname;
    /** 群主的ID */
    public String uid;
    public int groupCount;
    public int isOwner;
    public int isjoin;
    public int isgetmsg;
    public int isUsed;
    public int isOpenRobot;
    public int starnum;
    public String balance;
    public long createTime;
    public List<Login> mUserList;
    /** 只在按ID获取群信息时有值 */
    public ResearchJiaState state;

    public Room() {
    }

    /**
     * 解析群详情接口的返回: {"state":{...},"data":{群}}
     */
    public Room(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // A state that is present but not an object throws, which skips parse and leaves the
            // group fields empty.
            if (!result.isNull("state")) {
                state = new ResearchJiaState(result.getJSONObject("state"));
            }
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                parse(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse(JSONObject json) {
        // String keys fall back to null rather than an empty string, so an absent groupName stays
        // null.
        groupId = json.optString("groupId", null);
        groupName = json.optString("groupName", null);
        groupnickname = json.optString("groupnickname", null);
        uid = json.optString("uid", null);
        // Flag fields such as isOwner and isjoin read as 0 when missing.
        groupCount = json.optInt("groupCount");
        isOwner = json.optInt("isOwner");
        isjoin = json.optInt("isjoin");
        isgetmsg = json.optInt("isgetmsg");
        isUsed = json.optInt("isUsed");
        isOpenRobot = json.optInt("isOpenRobot");
        starnum = json.optInt("starnum");
        balance = json.optString("balance", null);
        createTime = json.optLong("createTime");
        JSONArray users = json.optJSONArray("mUserList");
        // Without a member array mUserList stays null rather than an empty list; an empty array
        // gives an empty list.
        if (users != null) {
            mUserList = new ArrayList<Login>();
            for (int i = 0; i < users.length(); i++) {
                mUserList.add(new Login(users.optJSONObject(i)));
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUid() {
        return uid;
    }

    public List<Login> getmUserList() {
        return mUserList;
    }
}
