/*
 * Process-wide singleton with an in-memory key/value map, plus a comma-joined list of FCM call IDs
 * kept in the "tempcache" SharedPreferences file. The map lives only as long as the process. The
 * ID list survives restarts until clearFcmCallId wipes the file.
 */
package com.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TempCache {

    private static TempCache cache;
    private Map<String, Object> tempMaps = new HashMap<>();

    private TempCache() {

    }


    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static TempCache getCache() {

        if (cache == null) {
            cache = new TempCache();
        }
        return cache;
    }


    public void setCache(String key, Object value) {

        tempMaps.put(key, value);
    }

    public Object getCache(String key) {

        return tempMaps.get(key);
    }

    public void removeCache(String key) {
        tempMaps.remove(key);
    }

    public void clearCache() {
        tempMaps.clear();
    }


    public void saveFcmCallID(String callID){
        SharedPreferences sp = BaseApp.getBaseIns().getSharedPreferences("tempcache", Context.MODE_PRIVATE);
        String callIds = sp.getString("fcmCallIds", "");
        if(TextUtils.isEmpty(callIds)){
            sp.edit().putString("fcmCallIds",callID).apply();
        }else{
            // The newest ID goes first: saving "b" over "a" stores "b,a". Duplicates are not
            // checked.
            sp.edit().putString("fcmCallIds",callID+","+callIds).apply();
        }
    }
    public void clearFcmCallId(){
        SharedPreferences sp = BaseApp.getBaseIns().getSharedPreferences("tempcache", Context.MODE_PRIVATE);
        // Clears every key in the tempcache file, not just fcmCallIds.
        sp.edit().clear().apply();
    }
    public boolean hasFcmCallId(String callID){
        if(TextUtils.isEmpty(callID)) return false;
        SharedPreferences sp = BaseApp.getBaseIns().getSharedPreferences("tempcache", Context.MODE_PRIVATE);
        String callIds = sp.getString("fcmCallIds", "");
        if(TextUtils.isEmpty(callIds)){
            return false;
        }else{
             // Each comma-separated entry must match exactly, so "1" does not match "12".
             String[] split = callIds.split(",");
             for(String id:split){
                 if(callID.equals(id)){
                     return true;
                 }
             }
        }
        return false;
    }
    /**
     * Returns the raw joined string, or an empty string when nothing is saved.
     */
    public String getFcmCallId(){
        SharedPreferences sp = BaseApp.getBaseIns().getSharedPreferences("tempcache", Context.MODE_PRIVATE);
        String callIds = sp.getString("fcmCallIds", "");
        return callIds;
    }
}
