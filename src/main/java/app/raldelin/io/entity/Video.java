/*
 * Describes one video by duration, full URL and small-variant URL, and converts it to and from
 * JSON with Gson. Both converters print any exception and return null instead of throwing.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Video implements Serializable {

    public Video(int videotime, String url, String urlsmall) {
        this.videotime = videotime;
        this.urlsmall = urlsmall;
        this.url = url;
    }

    public Video() {
    }

    public int videotime;

    public String url;
    public String urlsmall;

    /**
     * Returns null on malformed JSON, and TimeLineBean adds that result to its video list without
     * checking it.
     */
    public static Video getInfo(String json) {
        Video info = null;
        try {
            Gson gson = new Gson();
            info = gson.fromJson(json, Video.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getInfo(Video info) {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Leaves out urlsmall and labels url as originUrl.
        return "Video [videotime=" + videotime + ", originUrl=" + url + "]";
    }

}
