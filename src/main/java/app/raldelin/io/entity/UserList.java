/*
 * Gson fills mState from "state" and mUserList from "data". Gson skips ResearchJiaState's
 * constructor, so a missing code here reads 0, not -1.
 */
package app.raldelin.io.entity;

import app.raldelin.io.greendao.NewFriendItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户列表接口的返回: {"state":{...},"data":[用户]}; 通讯录匹配的结果放在 newFriendList
 */
public class UserList implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("state")
    public ResearchJiaState mState;
    @SerializedName("data")
    public List<Login> mUserList;
    public List<NewFriendItem> newFriendList;
}
