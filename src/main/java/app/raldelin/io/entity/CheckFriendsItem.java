/*
 * One contact-match result with phone, type, friend flag, user id, avatar and nickname. It is
 * built from a JSON object or from a phone and a type.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFriendsItem implements Serializable{
    private static final long serialVersionUID = 1L;
    public String phone;
    public int type;
    public int isfriend;
    public String headsmall;
    public String userID;
    public String nickname;
    
    public CheckFriendsItem(String phone, int type) {
        super();
        this.phone = phone;
        this.type = type;
    }
    public CheckFriendsItem() {
        super();
    }
    
    public CheckFriendsItem(JSONObject json) {
        init(json);
    }
    
    /**
     * Reads the keys in a fixed order with getters that require them. The first missing key throws
     * and is logged, leaving that field and every later one at its default. The JSON key uid fills
     * userID.
     */
    private void init(JSONObject json){
        try {
            phone=json.getString("phone");
            type=json.getInt("type");
            isfriend=json.getInt("isfriend");
            userID=json.getString("uid");
            headsmall=json.getString("headsmall");
            nickname=json.getString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
	public String toString() {
		return "CheckFriendsItem{phone='" + phone + "', type=" + type
				+ ", isfriend=" + isfriend + ", headsmall='" + headsmall
				+ "', userID='" + userID + "', nickname='" + nickname + "'}";
	}


}
