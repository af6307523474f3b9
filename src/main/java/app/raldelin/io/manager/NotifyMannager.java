/*
 * Static helpers for new-message alerts: one shared notification on the CHANNEL_MSG channel
 * showing the unread count, a throttled ring and vibration according to the login settings, and
 * one shared MediaPlayer for the ring. badge is set through setUnReadBadge and read by notifyMsg.
 * player is created in playMsgRing and released by stopRingUpVoice, which is also called from the
 * player's own completion callback. On Android O and later, createNotifyChannle must run before
 * anything is posted, or the notification is not shown.
 */
package app.raldelin.io.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

/**
 * 新消息的通知栏提醒、提示音与震动, 以及未读数角标
 */
public class NotifyMannager {
    /**
     * notifyMsg posts on this channel id, so createNotifyChannle has to be called with the same
     * id.
     */
    public static final String CHANNEL_MSG = "raldelin_fcm_msg";
    /** 统一的消息通知ID, 新消息替换旧通知 */
    private static final int NOTIFY_ID = 1;
    /** 两次提示音至少间隔 3 秒 */
    private static final long RING_INTERVAL = 3000;

    /** 未读消息数 */
    public static int badge;
    /** 正在播放的提示音 */
    public static MediaPlayer player;

    public static NotificationManager getNotifyManager() {
        return (NotificationManager) BMapApiApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void createNotifyChannle(String channelId, String channelName, String description) {
        // Notification channels exist only from Android O on; earlier versions need nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotifyManager().createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * 通知栏显示"有新消息", 点击打开 contentIntent
     */
    public static void notifyMsg(Context context, PendingIntent contentIntent, String msgId) {
        // A badge of 0 still shows 1, so the text and number are never zero; e.g. a badge of 5
        // gives "5" followed by the tip string.
        int count = Math.max(badge, 1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_MSG)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(count + context.getString(R.string.user_loop_new_tip))
                .setNumber(count)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting with the fixed NOTIFY_ID replaces the previous notification instead of adding
        // another.
        getNotifyManager().notify(NOTIFY_ID, builder.build());
    }

    /**
     * 新消息提醒: ring 为 true 且会话没有免打扰时, 按登录设置播放提示音和震动
     */
    public static void messageRings(Context context, MessageInfo messageInfo, MessageInfo msgInfo, boolean ring) {
        if (!ring || !BMapApiApp.isRing) {
            return;
        }
        long now = System.currentTimeMillis();
        // A ring within 3 s of the last one stays silent, e.g. for messages at 0 s and 2.5 s only
        // the first rings.
        if (now - BMapApiApp.nLasttime < RING_INTERVAL) {
            return;
        }
        // The time is recorded before the login check, so even the early return below starts a new
        // 3 s quiet period.
        BMapApiApp.nLasttime = now;
        Login login = ResearchCommon.getLoginResult(context);
        if (login == null) {
            return;
        }
        if (login.isOpenVoice) {
            playMsgRing(context);
        }
        // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms; -1 means it
        // does not repeat.
        if (login.isOpenShake) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{100, 400, 100, 400}, -1);
        }
    }

    private static void playMsgRing(Context context) {
        // Any ring still playing is released first, so only one player exists at a time.
        stopRingUpVoice(false);
        String ring = DataCacheManager.getInstance().getSettingRingsBean().getMsgRing();
        try {
            if ("default".equals(ring)) {
                // MediaPlayer.create prepares the player itself and returns null on failure, hence
                // the null check below.
                player = MediaPlayer.create(context, R.raw.ring);
            } else {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // Any other value is used as a data source path or URI and is prepared
                // synchronously.
                player.setDataSource(ring);
                player.prepare();
            }
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopRingUpVoice(false);
                }
            });
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly built player is released.
            stopRingUpVoice(false);
        }
    }

    /**
     * 停止提示音; cancelVibrate 为 true 时同时停止震动
     */
    public static void stopRingUpVoice(boolean cancelVibrate) {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed;
                // release still runs afterwards.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (cancelVibrate) {
            ((Vibrator) BMapApiApp.getContext().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
    }

    /**
     * 更新未读数; 全部已读时收起消息通知
     */
    public static void setUnReadBadge(Context context, int count) {
        badge = count;
        // A count of zero or less removes the message notification; a positive count leaves the
        // current one as it is until the next notifyMsg.
        if (count <= 0) {
            getNotifyManager().cancel(NOTIFY_ID);
        }
    }
}
