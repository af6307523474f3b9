/*
 * Describes an image or gif by its large and small URLs and pixel size, converted to and from JSON
 * by Gson. The String constructor parses through getInfo and copies the fields, so a bad string
 * gives an empty object rather than null.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 图片/gif: {"urllarge","urlsmall","typefile","width","height"}
 */
public class MovingPic implements Serializable {
    private static final long serialVersionUID = 1L;

    public String urllarge;
    public String urlsmall;
    public int typefile;
    public int width;
    public int height;

    public MovingPic(String urllarge, String urlsmall, int typefile, int width, int height) {
        this.urllarge = urllarge;
        this.urlsmall = urlsmall;
        this.typefile = typefile;
        this.width = width;
        this.height = height;
    }

    /**
     * Gson cannot fill an existing instance, so a temporary copy is parsed and its fields are
     * copied across; on failure the numbers stay 0 and the URLs null.
     */
    public MovingPic(String json) {
        MovingPic info = getInfo(json);
        if (info != null) {
            urllarge = info.urllarge;
            urlsmall = info.urlsmall;
            typefile = info.typefile;
            width = info.width;
            height = info.height;
        }
    }

    public static MovingPic getInfo(String json) {
        try {
            return new Gson().fromJson(json, MovingPic.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getInfo(MovingPic info) {
        return new Gson().toJson(info);
    }
}
