/*
 * Holds an uploaded video's URL, thumbnail URL and duration as filled by reflection-based parsing;
 * only videoUrl has a getter, and toString prints all three.
 */
package app.raldelin.io.entity.mine;

import java.io.Serializable;

/**
 * 视频上传的结果: {"videoUrl","videoThumbUrl","videoTime"}
 */
public class VideoSendEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String videoUrl;
    private String videoThumbUrl;
    private int videoTime;

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        return "VideoSendEntity{videoUrl='" + videoUrl + "', videoThumbUrl='" + videoThumbUrl + "', videoTime=" + videoTime + "}";
    }
}
