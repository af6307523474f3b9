/*
 * Holds a text item for favourites or forwarding and converts it to and from JSON with Gson, using
 * the field names as the JSON keys.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 收藏/转发的文字内容: {"content":"","typefile":"1"}
 */
public class MovingContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String content;
    public String typefile;

    public MovingContent(String content, String typefile) {
        this.content = content;
        this.typefile = typefile;
    }

    /**
     * Returns null when the text is malformed or does not fit the fields; a null input also yields
     * null.
     */
    public static MovingContent getInfo(String json) {
        try {
            return new Gson().fromJson(json, MovingContent.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getInfo(MovingContent info) {
        return new Gson().toJson(info);
    }
}
