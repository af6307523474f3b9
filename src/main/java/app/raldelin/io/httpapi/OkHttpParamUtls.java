/*
 * Builds a multipart form body that carries every existing file plus one encrypted JSON part.
 * Fixed fields for language, app key, version, platform and user id are gathered first, and the
 * caller's entries are merged over them. The whole object is then encrypted with ChatSecure and
 * added next to the salt and sv parts.
 */
package app.raldelin.io.httpapi;

import android.util.Log;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import com.app.base.utils.md5.ChatSecure;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App应用： okhttp 上传文件和参数辅助类
 */

public class OkHttpParamUtls {

    /**
     * 上传带参数的文件(json格式)
     * @param json 普通的参数，比如type=2
     * @param files 需要上传的文件
     * @return RequestBody
     */
    public static final RequestBody createMutilBody(Map<String, String> json, File... files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Counts only the files actually added, so part names stay consecutive: for files
        // {missing, a, b}, a becomes file_upload and b becomes file_upload_1.
        int i = 0;
        for (File file : files) {
            if (file != null && file.exists()) {
                Log.e("uploadFile", "上传路径:" + file.getAbsolutePath());
                builder.addFormDataPart(i == 0 ? "file_upload" :"file_upload_"+ i, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                i++;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("l", BMapApiApp.getInstance().getLocalLanguage());
            jsonObject.put("appkey", ResearchInfo.APPKEY);
            jsonObject.put("version", ResearchInfo.version);
            jsonObject.put("platform", "Android");
            jsonObject.put("uid", ResearchCommon.getUserId(BMapApiApp.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Caller keys are put after the fixed fields, so a duplicate key such as uid replaces the
        // fixed value; a null map just sends the fixed fields.
        if (json != null) {
            Set<String> keys = json.keySet();
            for (String key : keys) {
                try {
                    jsonObject.put(key, json.get(key));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        String oldJson =  jsonObject.toString();
        Log.e("http","oldjson:"+oldJson);
        String encyptStr = ChatSecure.encrypt(oldJson, ChatSecure.getDecryptPassword("testSalt"));
        Log.e("http","encyptStr:"+encyptStr);

        // The salt value sent here is the same one used above to derive the encryption password,
        // so the two must change together.
        builder.addFormDataPart("json", encyptStr).addFormDataPart("salt","testSalt").addFormDataPart("sv","2");
        return builder.build();
    }
}
