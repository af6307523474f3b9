/*
 * File details for a file message, parsed from JSON by Gson, with size kept as a string.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 文件消息上传后的文件信息: {"url":"","filename":"","size":""}
 */
public class FileDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String filename;
    public String size;

    /**
     * Returns null after printing the trace when the JSON does not parse.
     */
    public static FileDataInfo getInfo(String json) {
        try {
            return new Gson().fromJson(json, FileDataInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
