/*
 * Describes a video by its URL, thumbnail URL, duration and typefile, and converts it to and from
 * JSON with Gson using the field names as keys.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 视频: {"videoUrl","videoThumbUrl","videoTime","typefile"}
 */
public class MovingVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoUrl;
    public String videoThumbUrl;
    public int videoTime;
    public String typefile;

    /**
     * The parameter order differs from the field order: the duration comes first, before the two
     * URLs.
     */
    public MovingVideo(int videoTime, String videoUrl, String videoThumbUrl, String typefile) {
        this.videoTime = videoTime;
        this.videoUrl = videoUrl;
        this.videoThumbUrl = videoThumbUrl;
        this.typefile = typefile;
    }

    /**
     * Returns null on malformed JSON after printing the stack trace.
     */
    public static MovingVideo getInfo(String json) {
        try {
            return new Gson().fromJson(json, MovingVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getInfo(MovingVideo info) {
        return new Gson().toJson(info);
    }
}
