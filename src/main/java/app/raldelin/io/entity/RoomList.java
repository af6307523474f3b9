/*
 * Gson fills mRoomList from the "data" array and pageInfo by its name; the reply's "state" has no
 * field and is dropped.
 */
package app.raldelin.io.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 群列表接口的返回: {"state":{...},"data":[群],"pageInfo":{...}}
 */
public class RoomList implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    public List<Room> mRoomList;
    public PageInfo pageInfo;
}
