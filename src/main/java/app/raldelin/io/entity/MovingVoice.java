/*
 * Reads a favourited voice entry from JSON with Gson and keeps only its duration; unknown keys are
 * ignored and a bad string yields null.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 收藏的语音, time 为时长(秒)
 */
public class MovingVoice implements Serializable {
    private static final long serialVersionUID = 1L;

    public int time;

    public static MovingVoice getInfo(String json) {
        try {
            return new Gson().fromJson(json, MovingVoice.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
