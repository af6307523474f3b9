/*
 * Downloads an update APK in the background with xUtils and shows its progress in a notification
 * built on a custom RemoteViews layout. The notification's button sends a broadcast back into the
 * singleton to pause or resume the transfer. downloadForAutoInstall stores the request and calls
 * newDownLoad. newDownLoad either reuses an APK saved by an earlier run or starts an HTTP GET
 * whose callbacks update the notification, the static isDowning flag and the per-URL task map.
 * Install is requested by sending Config.Rx_to_install_Apk on RxBus, with the file path left in
 * the static downloadUpdateApkFilePath. Every notification update reuses id 22, so only one
 * download notification is shown at a time.
 */
package app.raldelin.io.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadAppUtils {

    public static DownloadAppUtils downloadAppUtils;

    /**
     * Lazily creates the single instance on first call. The constructor registers the pause/resume
     * receiver on the application context, so BMapApiApp's context must already exist.
     */
    public static DownloadAppUtils getIns() {
        if (downloadAppUtils == null) {
            downloadAppUtils = new DownloadAppUtils();
        }
        return downloadAppUtils;
    }
    public static long downloadUpdateApkId = -1;
    /**
     * Holds the path that goes with each Rx_to_install_Apk event sent from this class. It is set
     * before the transfer starts, or replaced by the cached path when one is reused.
     */
    public static String downloadUpdateApkFilePath;

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. Nothing happens unless the string is
     * non-empty and contains "http" somewhere in it.
     */
    public static void downloadForWebView(Context context, String url) {
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }

    private String apkUrl;
    private String title;
    private String fileName;
    Notification notification;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    private static final String TAG = "DownloadAppUtils";
    public static RemoteViews remoteViews;
    /**
     * Action of the broadcast fired by the notification's pause button. The same string builds
     * both the PendingIntent and the receiver's filter, so the two must stay equal.
     */
    private final String CLICK = "com.onclick";
    PendingIntent pendIntent_click;
    private IntentFilter filter;
    private Intent Intent_pre;
    /**
     * The tag fields keep the last request passed to downloadForAutoInstall, so a resume click can
     * restart that same download.
     */
    private String tagUrl = "";
    private String tagFileName = "";
    private String tagTitle = "";
    private Context tagContext;
    private DownloadReceiver receiver;
    /**
     * Set true in onStarted and onLoading and false in every end callback. The receiver reads it
     * to decide whether a click pauses or resumes.
     */
    public static boolean isDowning;//当前是否正在下载

    /**
     * 自动下载
     *
     * @param url      下载地址
     * @param fileName 文件名称
     * @param title    app名称
     */
    public void downloadForAutoInstall(Context context, String url, String fileName, String title) {
        // An empty URL is ignored before any state is stored, so the saved request for resume
        // stays as it was.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        tagContext = context;
        tagUrl = url;
        tagFileName = fileName;
        tagTitle = title;
        newDownLoad(context, url, fileName, title);
    }

    /**
     * Maps a URL to true while its download is running, so a repeated call for the same URL
     * returns early instead of starting a second transfer. Every end callback writes false.
     */
    Map<String, Boolean> task = new HashMap<>();
    /**
     * Handle of the running request, replaced by each new download. Cancelling it is how pause
     * works.
     */
    public static Callback.Cancelable cancelable;

    private DownloadAppUtils() {
        // One RemoteViews is shared by every notification this class builds. Text and icon changes
        // made to it show up at the next notify call.
        remoteViews = new RemoteViews(BMapApiApp.getContext().getPackageName(), R.layout.down_load_update_remoteview);
        receiver = new DownloadReceiver();
        Intent_pre = new Intent(CLICK);
        filter = new IntentFilter();
        filter.addAction(CLICK);
        BMapApiApp.getContext().registerReceiver(receiver, filter);
        // Request code 0 and the fixed action mean every click delivers the same broadcast to the
        // receiver registered just above.
        pendIntent_click = PendingIntent.getBroadcast(BMapApiApp.getContext(), 0, Intent_pre, 0);
        isDowning = false;
    }

    //最加广播，控制暂停继续下载
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While running, a click cancels the request; with auto-resume on, the partial file is
            // kept to continue from. Otherwise the click restarts the stored request. Before the
            // first download has started, notification and cancelable are null and the click does
            // nothing. The icon is flipped and notification 22 reposted so the change shows.
            if (action.equals(CLICK)) {
                if (notification != null && cancelable != null) {
                    if (isDowning) {//点击暂停
                        cancelable.cancel();
                        remoteViews.setImageViewResource(R.id.down_load_notify_btn_pause, R.drawable.down_notifycation_down_2x);
                    } else {//点击开始
                        downloadForAutoInstall(tagContext, tagUrl, tagFileName, tagTitle);
                        remoteViews.setImageViewResource(R.id.down_load_notify_btn_pause, R.drawable.down_notifycation_pause_2x);
                    }
                    notificationManager.notify(22, notification);
                }
            }
        }
    }

    private void newDownLoad(Context context, String url, String fileName, String title) {
        // The toast is shown even when the duplicate check below returns without doing anything.
        ToastUtils.showLong(context, context.getString(R.string.downloading_new_version));
        if (task.containsKey(url) && task.get(url)) {
            return;
        }
        task.put(url, true);

        //文件模式，或者判断外部存储设备是否可被访问
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The APK is saved in the app's external cache directory.
            String filePath = context.getExternalCacheDir().getPath();
            SharedPreferences apkversion = BMapApiApp.getInstance().getSharedPreferences("apkversion", Context.MODE_PRIVATE);
            // Looks up the path saved under "apk_" + fileName after an earlier successful
            // download. If that file still exists, the download is skipped, the task flag is
            // cleared and install is requested at once.
            String apkPath = apkversion.getString("apk_" + fileName, "");
            if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                task.put(url, false);
                downloadUpdateApkFilePath = apkPath;
                RxBus.getDefault().send(Config.Rx_to_install_Apk);
                return;
            }
            // For example, fileName "2.1" gives <external cache>/Raldelin_2.1.apk. The name is the
            // same on every call, which lets auto-resume continue a paused file.
            String fileFolderPath = filePath + File.separator + "Raldelin_" + fileName + ".apk";
            downloadUpdateApkFilePath = fileFolderPath;
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(fileFolderPath);
            // Auto-resume continues from the bytes already in the file after a pause. Disabling
            // auto-rename keeps the fixed path that the prefs and the install event use.
            // Cancel-fast makes a pause click stop the transfer promptly.
            params.setAutoResume(true);
            params.setAutoRename(false);
            params.setCancelFast(true);
            params.setSslSocketFactory(BMapApiApp.getSSLContext(BMapApiApp.getInstance()).getSocketFactory());

            cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    Log.e("下载暂停", "onSuccess: ");
                    // Saves the finished path so later calls with the same fileName reuse it
                    // instead of downloading again.
                    apkversion.edit().putString("apk_" + fileName, file.getAbsolutePath()).apply();
                    RxBus.getDefault().send(Config.Rx_to_install_Apk);

                    // Relies on builder and notificationManager having been set in onStarted,
                    // which runs before any data arrives.
                    builder.setProgress(100, 100, false);
                    builder.setContentText("100%");
                    remoteViews.setTextViewText(R.id.down_load_notify_tv_pb, BMapApiApp.getContext().getString(R.string.down_compelete));
                    notification = builder.build();
                    notificationManager.notify(22, notification);

                    task.put(url, false);
                    isDowning = false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("下载暂停", "onError: ");
                    // The error text only appears at the next notify, which onFinished makes.
                    remoteViews.setTextViewText(R.id.down_load_notify_tv_pb, BMapApiApp.getContext().getString(R.string.down_net_error));
                    task.put(url, false);
                    isDowning = false;
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.e("下载暂停", "onCancelled: ");
                    remoteViews.setTextViewText(R.id.down_load_notify_tv_pb, BMapApiApp.getContext().getString(R.string.down_pause));
                    task.put(url, false);
                    isDowning = false;
                }

                @Override
                public void onFinished() {
                    Log.e("下载暂停", "onFinished: ");
                    // Runs after the request ends by any path, so it resets the flags and turns
                    // the button back to the download icon. The null check covers a request that
                    // ends before onStarted built the notification.
                    task.put(url, false);
                    isDowning = false;
                    remoteViews.setImageViewResource(R.id.down_load_notify_btn_pause, R.drawable.down_notifycation_down_2x);
                    if (notificationManager != null && notification != null) {
                        notificationManager.notify(22, notification);
                    }
                }

                @Override
                public void onWaiting() {
                    Log.e("下载暂停", "onWaiting: ");
                    isDowning = false;
                }

                @Override
                public void onStarted() {
                    Log.e("下载暂停", "onStarted: ");
                    isDowning = true;
                    // Builds the notification here, so builder and notificationManager exist
                    // before onLoading and onSuccess use them.
                    initNotification();
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    Log.e("下载暂停", "onLoading: ");
                    isDowning = true;
                    // Percent from bytes: current 3 MB of total 12 MB gives (3/12)*100 = 25.
                    // Dividing as doubles avoids integer division truncating to 0.
                    int progress = (int) (((double) current / total) * 100);

                    // Progress goes both to the builder's standard bar and to the custom layout's
                    // bar and text.
                    builder.setProgress(100, progress, false);
                    builder.setContentText((progress) + "%");
                    if (remoteViews != null) {
                        remoteViews.setTextViewText(R.id.down_load_notify_tv_pb, (progress) + "%");
                        remoteViews.setProgressBar(R.id.down_load_notify_progress, 100, progress, false);
                    }
                    notification = builder.build();
                    notificationManager.notify(22, notification);
                }
            });
        } else {
            // Shown when external storage is not mounted; no download starts.
            ToastUtils.showShort(context, context.getResources().getString(R.string.network_error));
        }
    }

    private static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Builds a fresh builder at each download start. On Android O and above, the low-importance
     * channel "Raldelin_down" is created first, because notifications there need a channel. The
     * shared RemoteViews becomes the content view. The click PendingIntent is attached to its
     * pause button, whose icon is set to pause since a download is beginning.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) BMapApiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(BMapApiApp.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Raldelin_down", "Raldelin", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("Raldelin_down");
        }
        builder
                .setContentTitle("RaldeLin" + BMapApiApp.getInstance().getString(R.string.upgrade))
                .setSmallIcon(R.mipmap.small_notify_logo)// 设置小图标
                // 这里是logo 不是smallicon
                .setLargeIcon(BitmapFactory.decodeResource(BMapApiApp.getInstance().getResources(),
                        R.drawable.logo_icon))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("0%")
                .setContent(remoteViews)
                .setProgress(100, 0, false);
        notification = builder.build();
        notification.contentView.setOnClickPendingIntent(R.id.down_load_notify_btn_pause, pendIntent_click);
        remoteViews.setImageViewResource(R.id.down_load_notify_btn_pause, R.drawable.down_notifycation_pause_2x);
        notificationManager.notify(22, notification);
    }

    /**
     * Unregisters the click receiver and removes notification 22. The receiver is registered only
     * once, in the constructor.
     */
    public void cancleNotify() {
        if (receiver != null) {
            BMapApiApp.getContext().unregisterReceiver(receiver);
        }
        if (notificationManager != null) {
            notificationManager.cancel(22);
        }
    }
}
