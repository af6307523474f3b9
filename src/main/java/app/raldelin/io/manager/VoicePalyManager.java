/*
 * Plays voice messages with one MediaPlayer at a time and tracks the playing message id, so a
 * second tap on the same message stops it. play is the core shared with VoicePalyManager2: it
 * stops the previous player without a callback, prefers a downloaded local file and reports
 * through the listener. A recording that finishes calls onVoiceStop; a user stop, an empty address
 * or an error calls update. A received voice message is marked as listened only when playback
 * actually started.
 */
package app.raldelin.io.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.utils.CommonUtil;
import app.raldelin.io.utils.ThreadExecutor;

import java.io.File;

/**
 * 播放语音消息: 同一时间只播一条; 再点正在播放的那条即停止
 * 播完回调 onVoiceStop, 被停止或播放失败回调 update
 */
public class VoicePalyManager {

    public interface OnVoicePlayListener {
        void onVoiceStop();

        void update();
    }

    protected final Context context;
    private final OnVoicePlayListener listener;
    private MediaPlayer player;
    /**
     * Id of the message now in player; null when nothing is playing.
     */
    private String playingId;

    public VoicePalyManager(Context context, OnVoicePlayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param isRecv 收到的语音, 播放后记为已听
     */
    public void palyVoiceMessage(boolean isRecv, final MessageInfo message, ImageView voiceView, String voiceId) {
        // The in-memory flag changes at once, and the database write runs in the background.
        if (play(message.id, message.voiceUrl) && isRecv && message.isReadVoice != 1) {
            message.isReadVoice = 1;
            ThreadExecutor.doBackground(new Runnable() {
                @Override
                public void run() {
                    new MessageTable(AbsTable.DBType.Writable).update(message);
                }
            });
        }
    }

    /**
     * 播放 url 对应的语音(已下载到本地的优先); 正在播放同一条时改为停止
     *
     * @return 是否开始播放
     */
    protected boolean play(String id, String url) {
        // isPlaying is checked too, so a clip with the same id that has already finished starts
        // again.
        if (id != null && id.equals(playingId) && isPlaying()) {
            stopPlayVoice();
            return false;
        }
        // The previous player is stopped without any callback.
        stopPlay();
        if (TextUtils.isEmpty(url)) {
            listener.update();
            return false;
        }
        // Set before preparing; on an exception releaseRes clears it again.
        playingId = id;
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(localPath(url));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resources are released first, so playingId is null and isPlaying is false
                    // when the listener runs.
                    releaseRes();
                    listener.onVoiceStop();
                }
            });
            // prepare runs on the calling thread; for a remote address it waits until enough data
            // is buffered.
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            Log.e("VoicePalyManager", "play " + url, e);
            releaseRes();
            listener.update();
            return false;
        }
    }

    /**
     * 收到的语音下载在语音目录下, 文件名由地址生成; 没下载时直接用地址播放
     */
    private String localPath(String url) {
        File file = new File(CommonUtil.getAudioPath(context), FeatureFunction.generator(url));
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public boolean isPlaying() {
        try {
            // isPlaying can throw IllegalStateException when the player is in an error state; that
            // counts as not playing.
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 停止播放, 不回调
     */
    public void stopPlay() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        releaseRes();
    }

    /**
     * 停止播放并回调 update
     */
    public void stopPlayVoice() {
        stopPlay();
        listener.update();
    }

    public void releaseRes() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Clearing playingId means the next play of any id starts a new player instead of
        // stopping.
        playingId = null;
    }
}
