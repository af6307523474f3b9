/*
 * Describes a favourited or forwarded file and maps it to and from JSON through Gson, with the
 * field names used as the JSON keys.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 收藏/转发的文件: {"filename","filepath","filesize","fileType"}
 */
public class MovingFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String filename;
    public String filepath;
    public String filesize;
    public String fileType;

    /**
     * Malformed JSON is logged and turned into null, so callers must check the result.
     */
    public static MovingFile getInfo(String json) {
        try {
            return new Gson().fromJson(json, MovingFile.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getInfo(MovingFile info) {
        return new Gson().toJson(info);
    }
}
