/*
 * Holds two login-verification config strings. Setting rtc_config immediately runs paseCallUrl,
 * which Base64-decodes and gunzips the value, strips extra escaping, logs the text and parses it
 * as a JSON array. paseSocketUrl does not run on its own and has to be called explicitly: it reads
 * pushsvr and sourcesvr from a JSON object and hands them to SocketManager.
 */
package app.raldelin.io.entity.loign;

import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.global.Base64;
import app.raldelin.io.service.GzipUtil;
import app.raldelin.io.service.socket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoginBean {

    private String ipcall_socket;
    private String rtc_config;


    public String getIpcall_socket() {
        return ipcall_socket;
    }

    public void setIpcall_socket(String ipcall_socket) {
        this.ipcall_socket = ipcall_socket;
    }

    public String getRtc_config() {
        return rtc_config;
    }

    public void setRtc_config(String rtc_config) {
        this.rtc_config = rtc_config;
        // The raw string is stored before parsing, so it is kept even when parsing fails with a
        // JSONException.
        paseCallUrl(rtc_config);
    }

    public void paseCallUrl(String callurl) {
        try {
            // Null or empty input returns at once, without decoding or logging.
            if (TextUtils.isEmpty(callurl)) return;
            byte[] decode = Base64.decode(callurl.toCharArray());
            // The decompressed bytes become a String in the platform default charset.
            String str = new String(GzipUtil.decompressTobyteArr(decode, "ISO-8859-1"));
            // strip the extra escaping of the decompressed text, keeping escaped backslashes and \\u sequences
            str = str.replace("\\\\\\", "").replace("\\\\", "~*#!$&()!").replace("\\u", "~*#!#*><~").replace("\\", "").replace("~*#!$&()!", "\\").replace("~*#!#*><~", "\\u").replace("\"{", "{").replace("}\"", "}");
            Log.e("verifylogin", str + "");
            JSONArray jsonArray = new JSONArray(str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void paseSocketUrl(String ipcallSocket) {
        try {
            if (TextUtils.isEmpty(ipcallSocket)) return;
            JSONObject jsonObject = new JSONObject(ipcallSocket);
            // sourcesvr falls back to an empty string when absent or null, but SocketManager is
            // updated only when pushsvr is present and not null.
            String ornal = "";
            if (!jsonObject.isNull("sourcesvr")) ornal = jsonObject.getString("sourcesvr");
            if (!jsonObject.isNull("pushsvr"))
                SocketManager.getIns().updateServiceConfig(jsonObject.getString("pushsvr"), ornal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "VerifyLoginBean{" +
                ", ipcall_socket='" + ipcall_socket + '\'' +
                ", rtc_config='" + rtc_config + '\'' +
                '}';
    }
}
