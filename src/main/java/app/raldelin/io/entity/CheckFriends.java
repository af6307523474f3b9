/*
 * Parses a response string into a list of CheckFriendsItem entries from "data" and a
 * ResearchJiaState from "state".
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFriends implements Serializable{
    private static final long serialVersionUID = 1L;
    public List<CheckFriendsItem> childList;
    public ResearchJiaState status;
    public CheckFriends(List<CheckFriendsItem> childList, ResearchJiaState status) {
        super();
        this.childList = childList;
        this.status = status;
    }
    public CheckFriends() {
        super();
    }
    /**
     * childList stays null when data is absent, null or empty. status stays null when there is no
     * state. Invalid JSON is logged and leaves both unset. For example, {"data":[],"state":{...}}
     * gives a null list and a set status.
     */
    public CheckFriends(String rul) {
        try {
            JSONObject json=new JSONObject(rul);
            if (!json.isNull("data")){
                JSONArray array=json.getJSONArray("data");
                if(null!=array&&array.length()>0){
                    childList=new ArrayList<CheckFriendsItem>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object. Any other element throws, which ends the
                        // loop and skips parsing the state as well.
                        childList.add(new CheckFriendsItem(array.getJSONObject(i)));
                    }
                }
            }
            
            if (!json.isNull("state")) {
                status=new ResearchJiaState(json.getJSONObject("state"));
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

}
