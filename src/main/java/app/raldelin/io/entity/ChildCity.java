/*
 * City entry with an id, a name read from the JSON key "City", and a list of Login users that is
 * set directly.
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildCity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String text;
    public List<Login> userList;
    

    public ChildCity() {
        super();
    }
    
    /**
     * A null json leaves id at 0 and text null. A missing key is logged, and reading stops at that
     * point.
     */
    public ChildCity(JSONObject json) {
        if (null!=json) {
            
            if (json.equals(""))return;
            
            try {
                id=json.getInt("id");
                text=json.getString("City");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
   

}
