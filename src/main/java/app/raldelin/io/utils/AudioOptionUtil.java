/*
 * Lazily created singleton around the system AudioManager, used to give up audio focus held under
 * this listener; focus changes are ignored.
 */
package app.raldelin.io.utils;

import android.content.Context;
import android.media.AudioManager;

import app.raldelin.io.map.BMapApiApp;

/**
 * 录音等操作占用的音频焦点
 */
public class AudioOptionUtil implements AudioManager.OnAudioFocusChangeListener {
    private static AudioOptionUtil instence;
    private final AudioManager audioManager;

    private AudioOptionUtil() {
        audioManager = (AudioManager) BMapApiApp.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized, so two threads calling it for the first time at once still get one instance.
     */
    public static synchronized AudioOptionUtil getInstence() {
        if (instence == null) {
            instence = new AudioOptionUtil();
        }
        return instence;
    }

    /**
     * 交还音频焦点, 让其他应用恢复播放
     */
    public void abandonAudioFocus() {
        // Releases only a request that was made with this same listener object.
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
