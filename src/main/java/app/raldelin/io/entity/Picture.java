/*
 * Describes an image in a post and converts it to and from JSON with Gson. The two-URL constructor
 * leaves width, height and typefile at 0 for callers that know only the URLs.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 动态中的图片: {"originUrl","smallUrl","width","height","typefile"}
 */
public class Picture implements Serializable {
    private static final long serialVersionUID = 1L;

    public String originUrl;
    public String smallUrl;
    public int width;
    public int height;
    public int typefile;

    public Picture() {
    }

    public Picture(String originUrl, String smallUrl) {
        this.originUrl = originUrl;
        this.smallUrl = smallUrl;
    }

    /**
     * Malformed JSON is logged and returned as null.
     */
    public static Picture getInfo(String json) {
        try {
            return new Gson().fromJson(json, Picture.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getInfo(Picture info) {
        return new Gson().toJson(info);
    }
}
