/*
 * Builds one carousel entry from JSON; optString gives a non-null gif_cover even when the key is
 * absent.
 */
package app.raldelin.io.animation;

import org.json.JSONObject;

/**
 * 表情商店轮播图的一项
 */
public class AnimationViewPagerCover {
    public String gif_cover;

    public AnimationViewPagerCover(JSONObject json) {
        gif_cover = json.optString("gif_cover");
    }
}
