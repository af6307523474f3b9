/*
 * Holds the ring settings for voice, message and video calls (a stored ring path and an optional
 * display name for each) plus a channel counter, all kept in the "dev_settings" SharedPreferences
 * file. loadRingSp builds an instance from the stored keys through the SharedPreferences
 * constructor. Callers change fields with chainable setters, then call save or saveChannel to
 * write them back. Missing keys read back as "default" for paths, an empty string for names and 0
 * for channelId.
 */
package com.app.base.edgeless.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.base.BaseApp;

public class RingSpBean {

    private String msgRing = "default";

    private String videoRing = "default";

    private String voiceRing = "default";

    private String msgRingName = "";

    private String voiceRingName = "";

    private String videoRingName = "";

    private int channelId = 0;

    /**
     * Each key here has the same name that save writes, so a saved bean reloads with the same
     * values.
     */
    public RingSpBean(SharedPreferences sp) {
        msgRing = sp.getString("msgRing", "default");
        videoRing = sp.getString("videoRing", "default");
        voiceRing = sp.getString("voiceRing", "default");
        msgRingName = sp.getString("msgRingName","");
        voiceRingName = sp.getString("voiceRingName","");
        videoRingName = sp.getString("videoRingName","");
        channelId = sp.getInt("channelId",0);
    }

    public String getVideoRingName() {
        return videoRingName;
    }

    public String getVoiceRingName() {
        return voiceRingName;
    }

    public String getMsgRingName() {
        return msgRingName;
    }

    /**
     * Sets only the three paths and reads no preferences; names stay empty and channelId stays 0.
     */
    public RingSpBean(String msgRing, String videoRing, String voiceRing) {
        this.msgRing = msgRing;
        this.videoRing = videoRing;
        this.voiceRing = voiceRing;
    }

    public String getMsgRing() {
        return msgRing;
    }

    public RingSpBean setMsgRing(String msgRing) {
        this.msgRing = msgRing;
        return this;
    }

    // ringType: 1 = voice, 2 = message, 3 = video; prefers the ring name over the path
    public String getSelectPath(int ringType){
        // TextUtils.isEmpty treats a null or empty name as unset, so the path is returned instead.
        // For example, ringType 2 with msgRingName "" returns msgRing.
        if (ringType == 1){
            if (TextUtils.isEmpty(voiceRingName))return getVoiceRing();
            else return voiceRingName;
        }else if (ringType == 2){
            if (TextUtils.isEmpty(msgRingName))return getMsgRing();
            else return msgRingName;
        }else if (ringType ==3){
            if (TextUtils.isEmpty(videoRingName))return getVideoRing();
            else return videoRingName;
        }else return "";
    }

    /**
     * Returns the stored path whether or not a name is set. For example, ringType 2 with
     * msgRingName "Chime" gives msgRing here but "Chime" from getSelectPath. Unknown types give
     * "".
     */
    public String getSelectLoaclPath(int ringType){
        if (ringType == 1){
            return getVoiceRing();
        }else if (ringType == 2){
            return getMsgRing();
        }else if (ringType ==3){
            return getVideoRing();
        }else return "";
    }

    public String getVideoRing() {
        return videoRing;
    }

    public RingSpBean setVideoRing(String videoRing) {
        this.videoRing = videoRing;
        return this;
    }

    public String getVoiceRing() {
        return voiceRing;
    }

    public RingSpBean setVoiceRing(String voiceRing) {
        this.voiceRing = voiceRing;
        return this;
    }

    public RingSpBean setMsgRingName(String msgRingName) {
        this.msgRingName = msgRingName;
        return this;
    }

    public RingSpBean setVoiceRingName(String voiceRingName) {
        this.voiceRingName = voiceRingName;
        return this;
    }

    public RingSpBean setVideoRingName(String videoRingName) {
        this.videoRingName = videoRingName;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
    /**
     * Changes only the in-memory value; call saveChannel or save to persist it.
     */
    public void setChannelIdAdd(){
        this.channelId++;
    }


    /**
     * Keeps the field defaults and reads nothing, so calling save on this instance overwrites
     * stored values with those defaults.
     */
    public RingSpBean() {
    }

    /**
     * Filled lazily by getSp and reused for later writes.
     */
    SharedPreferences userCountSp;

    /**
     * Writes all seven keys in one edit. apply queues the write to disk without blocking the
     * caller.
     */
    public void save() {//保存数据
        getSp().edit().putString("msgRing", msgRing).putString("videoRing", videoRing).putString("voiceRing", voiceRing).putString("msgRingName", msgRingName).putString("voiceRingName",voiceRingName).putInt("channelId", channelId).putString("videoRingName",videoRingName).apply();
    }
    /**
     * Writes only channelId and leaves the ring keys as they are stored.
     */
    public void saveChannel() {//保存数据
        getSp().edit().putInt("channelId", channelId).apply();
    }

    /**
     * Uses the same file name as loadRingSp, so values saved here are the ones loaded there.
     */
    private SharedPreferences getSp() {
        if (userCountSp == null)
            userCountSp = BaseApp.getBaseIns().getSharedPreferences("dev_settings", Context.MODE_PRIVATE);
        return userCountSp;
    }

    /**
     * Each call builds a separate instance, so another instance sees changes only after save and a
     * new load.
     */
    public static RingSpBean loadRingSp() {
        SharedPreferences sp = BaseApp.getBaseIns().getSharedPreferences("dev_settings", Context.MODE_PRIVATE);
        RingSpBean ringSpBean = new RingSpBean(sp);
        return ringSpBean;
    }


    @Override
    public String toString() {
        return "RingSpBean{" +
                "msgRing='" + msgRing + '\'' +
                ", videoRing='" + videoRing + '\'' +
                ", voiceRing='" + voiceRing + '\'' +
                ", msgRingName='" + msgRingName + '\'' +
                ", voiceRingName='" + voiceRingName + '\'' +
                ", videoRingName='" + videoRingName + '\'' +
                ", channelId=" + channelId +
                ", userCountSp=" + userCountSp +
                '}';
    }
}
