/*
 * Parses a paged list response in its constructor. The EntryCreater supplies a fresh item for each
 * element of "data", and the item's parseJs fills it in.
 */
package app.raldelin.io.entity;

import app.raldelin.io.entrycreater.EntryCreater;
import app.raldelin.io.entrycreater.JsonT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表接口的返回: {"state":{...},"data":[...],"pageInfo":{...}}, data 的每一项由 creater 创建后 parseJs
 */
public class HttpResultEntry<T extends JsonT> implements Serializable {
    private static final long serialVersionUID = 1L;

    private ResearchJiaState mState;
    private List<T> datas;
    public PageInfo pageInfo;

    public HttpResultEntry(String json, EntryCreater<T> creater) {
        try {
            JSONObject result = new JSONObject(json);
            // isNull is true both for a missing key and for JSON null, so mState and pageInfo stay
            // null in either case.
            if (!result.isNull("state")) {
                mState = new ResearchJiaState(result.getJSONObject("state"));
            }
            if (!result.isNull("pageInfo")) {
                pageInfo = new PageInfo(result.getJSONObject("pageInfo"));
            }
            JSONArray array = result.optJSONArray("data");
            if (array != null) {
                // datas stays null when "data" is absent or not an array, and becomes an empty
                // list for [], so callers must handle both.
                datas = new ArrayList<T>();
                for (int i = 0; i < array.length(); i++) {
                    T item = creater.create();
                    item.parseJs(array.getJSONObject(i));
                    datas.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResearchJiaState getmState() {
        return mState;
    }

    public List<T> getDatas() {
        return datas;
    }
}
