/*
 * Chat background record holding an id, a name, full and small image URLs, a creation time and a
 * folder. It is filled either through setters or from a JSON object.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBackgnd implements Serializable{
    private static final long serialVersionUID = 1L;
    public String folder;
    public String bkgndid;
    public String bkgnd_name;
    public String bkgnd_url;
    public String bkgnd_url_small;
    /**
     * Stays 0 when the JSON has no createtime.
     */
    public long createtime;
    public String getFolder() {
        return folder;
    }
    public void setFolder(String folder) {
        this.folder = folder;
    }
    public String getBkgndid() {
        return bkgndid;
    }
    public void setBkgndid(String bkgndid) {
        this.bkgndid = bkgndid;
    }
    public String getBkgnd_name() {
        return bkgnd_name;
    }
    public void setBkgnd_name(String bkgnd_name) {
        this.bkgnd_name = bkgnd_name;
    }
    public String getBkgnd_url() {
        return bkgnd_url;
    }
    public void setBkgnd_url(String bkgnd_url) {
        this.bkgnd_url = bkgnd_url;
    }
    public String getBkgnd_url_small() {
        return bkgnd_url_small;
    }
    public void setBkgnd_url_small(String bkgnd_url_small) {
        this.bkgnd_url_small = bkgnd_url_small;
    }
    public long getCreatetime() {
        return createtime;
    }
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
    public ChatBackgnd(){
        
    }
    /**
     * Copies each key only when it is present and non-null, so missing keys leave fields null or
     * 0. folder is not read from the JSON. A null json gives an empty object. An exception stops
     * parsing at that key and keeps the fields already copied.
     */
    public ChatBackgnd(JSONObject json){
        
        if(null==json){
            return;
        }
        
        try {
            if (!json.isNull("bkgndid")){
                bkgndid=json.getString("bkgndid");
            }
            if (!json.isNull("bkgnd_name")){
                bkgnd_name=json.getString("bkgnd_name");
            }
            if (!json.isNull("bkgnd_url")){
                bkgnd_url=json.getString("bkgnd_url");
            }
            if (!json.isNull("bkgnd_url_small")){
                bkgnd_url_small=json.getString("bkgnd_url_small");
            }
            // A createtime value that cannot be read as a long throws JSONException, which is
            // caught and logged.
            if (!json.isNull("createtime")){
                createtime=json.getLong("createtime");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
