/*
 * Plays a single video passed in as a Video extra, either straight from a local file or after
 * downloading it into a cache file named by the MD5 of its URL. onCreate finds the views, then
 * setData picks local playback or loadVideo, and the download callback starts playback when the
 * file is complete. A long press on the player opens a PopWindow menu to forward the video to a
 * chat or copy it into the gallery; background work reports back to the main thread through
 * mHandler messages. RxBus events close the screen when the matching chat message is withdrawn or
 * when a finish event names this class, and onDestroy releases the player and cancels any running
 * download.
 */
package app.raldelin.io.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingVideo;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.Video;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.widget.jzplayer.MyJzMeidaSystem;
import app.raldelin.io.widget.jzplayer.MyJzVideoView;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 显示单个视频
 *
 */
public class ShowSingleVideoActivity extends BaseActivity {

    static final int SAVE_SUCCESS = 10801;
    static final int SAVE_FAIL = 10802;
    MyJzVideoView jcVideo;
    /**
     * Handle of the running cache download; onDestroy cancels it, which deletes the partial file
     * in onCancelled.
     */
    org.xutils.common.Callback.Cancelable cancelable = null;

    private Video video;
    private FrameLayout framelayout;
    private FrameLayout show_load_layout;
    private ImageView show_load_thum;
    private TextView show_load_progress;
    private ImageView show_control_back;
    /**
     * Holds the "isIntentFrom" extra; recMsg acts only when it equals "videoClick".
     */
    private String videoClick = "is";
    private String basepath;
    private String loadpath;
    private String userId;
    /**
     * Compared with the voiceUrl of an incoming message to tell whether that message is the one
     * being withdrawn.
     */
    private String msgId; //消息ID
    private PopWindow pop;
    boolean firstResume = true;
    boolean videoPlay = false;
    /**
     * Set to false when no "userid" extra is given, which removes the second menu row.
     */
    boolean showCollect = true; // 长按视频朋友圈是否显示收藏


    /**
     * The Handler is created on the main thread, so the background save and favorite threads post
     * here to show their toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.save_picture_to_ablun));
                    break;
                case SAVE_FAIL:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.save_fail));
                    break;
                // Result of favoriteMoving, posted with what 64 and the server response as obj.
                case 64:
                    ResearchJiaState results = (ResearchJiaState) msg.obj;
                    // A null result means the call gave no answer; a waiting message is shown and
                    // nothing else happens.
                    if (results == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.commit_dataing));
                        return;
                    }
                    // Code 0 is success, but a toast appears only when the message matches one
                    // specific success text. Otherwise the server text is shown, followed by a
                    // localized toast for two known texts.
                    if (results.code == 0) {
                        if (results.errorMsg.equals("收藏成功")) {
                            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.Successful_collection));
                        }
                    } else {
                        ToastUtils.showShort(mContext, results.errorMsg);
                        if (results.errorMsg.equals("已收藏")) {
                            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.Already_collected));
                        } else if (results.errorMsg.equals("收藏失败")) {
                            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.collection_failure2));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_video);
        video = (Video) getIntent().getSerializableExtra("video");
        userId = getIntent().getStringExtra("userid");
        if(getIntent().getStringExtra("msgId")!=null){
            msgId=getIntent().getStringExtra("msgId");
        }
        if (TextUtils.isEmpty(userId))
            setShowCollect(false);
        if (getIntent().getStringExtra("isIntentFrom") != null) {
            videoClick = getIntent().getStringExtra("isIntentFrom");
        }
        // init must run before setListener, which uses the views it finds.
        init();
        //设置JZVideoPlayer的状态信息
        JzvdStd.SAVE_PROGRESS = true;
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;

        setListener();

        // Found before setData because showVideo, reached from setData, uses it right away.
        jcVideo = (MyJzVideoView) findViewById(R.id.jz_video);
        setData();
        // Registered last; unregistered in onDestroy.
        RxBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys change the music stream directly and are consumed, matching the stream
            // set in init.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onKeyDownMethod();//按了返回键，但已经不能返回，则执行退出应用方法
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("test", "onConfigurationChanged:" + newConfig.orientation);
    }

    /**
     * 按了返回键，但已经不能返回，才执行这个方法里的语句
     */
    public void onKeyDownMethod() {
        // If the player consumes the back press, the screen stays open; otherwise pending handler
        // work is dropped and the screen closes.
        if (jcVideo != null) {
            if (MyJzVideoView.backPress()) {
                return;
            }
        }
        relax();
        finish();
    }

    @Override
    public void showOtherDeviceLoginDialog() {

    }

    private void init() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.d("showSpeakphone", "showSingvideoActivity:1");
        //蓝牙手机开启，使用蓝牙播放，没有蓝牙设备时使用外放模式
        if (getAudioManager().isBluetoothA2dpOn() || getAudioManager().isWiredHeadsetOn()) {
            getAudioManager().setSpeakerphoneOn(false);
        } else {
            getAudioManager().setSpeakerphoneOn(true);
        }
        getAudioManager().setMode(AudioManager.MODE_NORMAL);
        // ADJUST_SAME with no flags changes nothing audible; it only applies the stream settings
        // above.
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        //无论软键盘是否可以显示，它一直隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        show_load_layout = (FrameLayout) findViewById(R.id.show_load_layout);
        show_load_thum = (ImageView) findViewById(R.id.show_load_thum);
        show_load_progress = (TextView) findViewById(R.id.show_load_progress);
        show_control_back = (ImageView) findViewById(R.id.show_control_back);
    }

    private void setListener() {
        show_control_back.setOnClickListener(this);
        framelayout.setOnClickListener(this);
    }

    private void setData() {
        show_load_layout.setVisibility(View.VISIBLE);
        Log.e("Test", "setData------");
        // A null video leaves the loading layout showing with nothing to play.
        if (video != null) {
            if (!TextUtils.isEmpty(video.urlsmall))
                ImgLoadUtils.loadDefaleId(this, show_load_thum, video.urlsmall, R.drawable.video_default);

            // The url may be a local path: an existing file plays at once, and anything else is
            // treated as remote and downloaded, with the back button shown during the wait.
            if (!TextUtils.isEmpty(video.url)) {
                File file = new File(video.url);
                if (file.exists()) {
                    showVideo(video.url);
                    show_load_layout.setVisibility(View.GONE);
                } else {
                    show_control_back.setVisibility(View.VISIBLE);
                    loadVideo(video.url);
                }
            } else {
                ToastUtils.showShort(this, getResources().getString(R.string.url_error));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because showVideo already starts playback itself; later
        // resumes restart a video that onPause paused.
        if (!firstResume) {
            if (videoPlay && jcVideo != null) {
                // 暂停状态下恢复播放
                if (jcVideo.state == 5) {
                    jcVideo.startButton.performClick();
                }
            }
        }
        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses by simulating a tap on the start button, which toggles playback; any
            // exception from the player is swallowed so pausing never breaks the lifecycle.
            if (jcVideo != null) {
                // 播放状态下暂停
                if (jcVideo.state == 4) {
                    jcVideo.startButton.performClick();
                }

            }
        } catch (Exception e) {

        }
    }

    private void relax() {
        mHandler.removeCallbacksAndMessages(this);
    }

    private void showVideo(String url) {
        Log.e("AudioF", "showVideo:");
        videoPlay = true;
        // Long press opens the save/forward menu; the player's back action closes the screen.
        jcVideo.setLongClickLis(new MyJzVideoView.MyLongClickListener() {
            @Override
            public void onLongClick() {
                showPopWindow();
            }

            @Override
            public void onBack() {
                finish();
            }
        });
        jcVideo.setUp(url, MyJzMeidaSystem.class);
        ImgLoadUtils.loadDefaleId(this, jcVideo.thumbImageView, video.urlsmall, R.drawable.video_default);
        jcVideo.setVisibility(View.VISIBLE);
        // Simulating a start-button tap starts playback without user input.
        jcVideo.startButton.performClick();
    }

    private void loadVideo(String url) {
        // The same URL always maps to the same cache file, so a video downloaded once is reused.
        // Example: the MD5 hex of the URL plus ".mp4" under BASE_PATH/videocache/.
        String fileName = new MD5().getMD5ofStr(url) + ".mp4";
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
        loadpath = basepath + fileName;
        if (!new File(loadpath).exists()) {
            File file = new File(basepath);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so BASE_PATH itself must already
                // exist.
                file.mkdir();
            }
            show_load_layout.setVisibility(View.VISIBLE);
            show_load_progress.setVisibility(View.VISIBLE);
            loadSaveVideo(url, loadpath);
        } else {
            showVideo(loadpath);
            show_load_layout.setVisibility(View.GONE);
            show_load_progress.setVisibility(View.GONE);
        }

    }

    private void loadSaveVideo(String url, String filePath) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);// 设置文件保存路径
        // Auto-resume continues a partial file from an earlier attempt, and auto-rename is off so
        // the file stays at loadpath, where the code looks for it.
        params.setAutoResume(true);//设置是否在下载是自动断点续传
        params.setAutoRename(false);//设置是否根据头信息自动命名文件
        params.setCancelFast(true);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(this).getSocketFactory());
        cancelable=x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

            // 下载完成
            @Override
            public void onSuccess(File result) {
                Log.e("朋友圈下载进度", "onSuccess" + loadpath);
                // Plays from the loadpath field rather than from the returned File, relying on
                // auto-rename being off.
                showVideo(loadpath);
                show_load_layout.setVisibility(View.GONE);
                show_load_progress.setVisibility(View.GONE);
            }

            // 下载异常
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logged; the loading layout stays visible and nothing is played.
                Log.e("朋友圈下载进度", "onError:下载异常 " + ex);
            }

            // 取消下载
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                // Reached when onDestroy cancels the request, so an interrupted download leaves no
                // partial file behind.
                File file = new File(filePath);
                file.delete();
                Log.e("朋友圈下载进度", "onCancelled:下载返回");
            }

            // 下载结束
            @Override
            public void onFinished() {
                Log.e("朋友圈下载进度", "onFinished:下载结束");
            }

            /**
             * 网络请求之前回调
             */
            @Override
            public void onWaiting() {
                Log.e("朋友圈下载进度", "onWaiting:下载等待");
            }

            /**
             * 网络请求开始的时候回调
             */
            @Override
            public void onStarted() {
                show_load_progress.setVisibility(View.VISIBLE);
                show_load_progress.setText("0%");
            }

            // 下载中
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e("朋友圈下载进度", "onLoading:arg0== " + total + "----arg1=" + current);
                // Double division keeps the fraction before scaling. Example: 3,000,000 of
                // 4,000,000 bytes gives 0.75 * 100 = 75%, whereas long division would give 0.
                show_load_progress.setText((int) (((double) current / total) * 100) + "%");
            }
        });
    }

    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }

    /**
     * Row 0 forwards the video and row 1 saves it to the gallery; row 1 exists only when
     * showCollect is true.
     */
    private void showPopWindow() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.send_to_friends));
        if (showCollect)
            list.add(getString(R.string.save_to_phone));
        pop = new PopWindow(this, list, new PopWindow.PopWindowClickCallBack() {
            @Override
            public void click(View v, int childidx) {
                switch (childidx) {
                    case 0:
                        sendToFriend();
                        break;
                    case 1:
                        saveVideo(video.url);
                        break;
                    case 2:
                        if (showCollect) {
                            MovingVideo blk = new MovingVideo(video.videotime, video.url, video.urlsmall, "9");
                            favoriteMoving(MovingVideo.getInfo(blk), userId, "");
                        } else {
                            saveVideo(video.url);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void dissmiss() {
            }
        });
        pop.showPopWindow(framelayout);
    }

    @Subscribe(code = Config.RxCode.CHAT_MSG_RECV)
    public void recMsg(MessageInfo message) {
        // Only screens opened from a chat video ("videoClick") react to withdrawn messages.
        if (videoClick.equals("videoClick")) {
            if (isRecvMessage(message)) {
                // 对方撤回了当前视频对应的消息
                if (message.content.endsWith(getString(R.string.withdrew_msg))) {
                    // voiceUrl carries the id of the withdrawn message; a null msgId never
                    // matches.
                    if (message.voiceUrl.equals(msgId)) {
                        finish();
                    }
                }
            }
        }
    }

    private boolean isRecvMessage(MessageInfo message) {
        // 不是当前登录用户自己发出的消息
        String loginUserId = ResearchCommon.getUserId(this);
        // Messages sent by the logged-in user are ignored, so only the other side's withdrawal
        // closes the screen.
        if (loginUserId.equals(message.getFromId())) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_control_back:
                relax();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onBackPressed() {
        // Lets the player leave fullscreen first; the activity closes only when the player does
        // not consume the press.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private void sendToFriend() {
        // Builds a forward message from the video's length, URL and thumbnail and hands it to
        // ChooseSessionActivity with jumpfrom 1; playback is then paused because the chooser
        // covers this screen.
        MovingVideo blk = new MovingVideo(video.videotime, video.url, video.urlsmall, "9");
        MessageInfo forwardMessage = new MessageInfo();
        forwardMessage.content = "[" + getString(R.string.video) + "]";
        forwardMessage.typefile= 9;
        forwardMessage.videoString= MovingVideo.getInfo(blk);
        forwardMessage.videoTime= blk.videoTime;//视频的长度
        forwardMessage.videoUrl= blk.videoUrl;//视频的路径
        forwardMessage.videoThumbUrls= blk.videoThumbUrl;//视频缩略图路径
        Intent intent = new Intent();
        intent.setClass(mContext, ChooseSessionActivity.class);
        intent.putExtra("jumpfrom", 1);
        intent.putExtra("forward_msg", forwardMessage);
        startActivity(intent);
        try {
            if (jcVideo != null) {
                // 播放状态下暂停
                if (jcVideo.state == 4) {
                    jcVideo.startButton.performClick();
                }

            }
        } catch (Exception e) {

        }
    }

    private void saveVideo(String url) {
        String path = "";
        // Some device brands get the DCIM/Camera folder and all others plain DCIM; mkdir creates
        // only that last folder.
        if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("Huawei") || Build.BRAND.equals("LENOVO") ||
                Build.BRAND.equals("google")) { // 小米、华为和联想手机默认目录为Camera
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // Takes everything from the last "/" onward, slash included. Example: ".../v/abc.mp4" adds
        // "/abc.mp4" to the gallery folder path.
        final String newUrl = path + url.substring(url.lastIndexOf("/"), url.length());
        //判断是否存在
        boolean isExistence = false;
        File files = new File(newUrl);
        boolean exists = files.exists();
        if (exists) {
            isExistence = true;
        } else {
            isExistence = false;
        }
        // An existing copy counts as saved: success is reported and the media scanner is asked to
        // index it again, with no copy made.
        if (isExistence) {
            mHandler.sendEmptyMessage(SAVE_SUCCESS);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newUrl)));
        } else {
            // The copy runs on a new thread, and its result comes back as a SAVE_SUCCESS or
            // SAVE_FAIL message to mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DOWNLOAD(url, newUrl);
                }
            }).start();
        }
    }

    /**
     * 文件下载
     *
     * @param temp1 网络
     * @param temp2 本地
     */
    private void DOWNLOAD(String temp1, String temp2) {
        try {
            // A remote URL is replaced by the cache file from loadVideo, so saving a remote video
            // works only once it has been downloaded. If loadpath is still null, new File throws,
            // and the catch reports SAVE_FAIL.
            if (temp1.contains("://")) {
                temp1 = loadpath;
            }
            File file = new File(temp1);
            if (!file.exists()) {
                Log.e("test", "保存失败:文件不存在");
                mHandler.sendEmptyMessage(SAVE_FAIL);
            } else {
                FileUtils.copyFile(temp1, temp2);
                // The broadcast makes the media scanner index the copied file so that it shows up
                // in the gallery.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + temp2)));
                mHandler.sendEmptyMessage(SAVE_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(SAVE_FAIL);
        }
    }

    /**
     * 收藏
     *
     * @param favoriteContent
     * @param ownerUid
     * @param groupid
     */
    public void favoriteMoving(final String favoriteContent, final String ownerUid, final String groupid) {
        // With no network, a base-class error message is posted and no request is made.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {

                    // On a worker thread: show a progress dialog, make the blocking favorite call,
                    // post the result to mHandler as message 64, then hide the dialog.
                    ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.send_request));
                    ResearchJiaState results = ResearchCommon.getResearchInfo().favoreiteMoving(ownerUid, groupid, favoriteContent);
                    ResearchCommon.sendMsg(mHandler, 64, results);
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                } catch (ResearchException e) {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id for the timeout
                    // error text.
                    ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("错误", e.toString());
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                }
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        // Players are released before clearing the progress saved for the cache path, which
        // SAVE_PROGRESS made the player store.
        Jzvd.releaseAllVideos();
        if (!TextUtils.isEmpty(loadpath))
            JZUtils.clearSavedProgress(this, loadpath);

        RxBus.getDefault().unregister(this);
        // Cancelling triggers onCancelled, which deletes the partial download; the field is
        // cleared so that it is cancelled only once.
        if (null != cancelable) {
            cancelable.cancel();
            cancelable = null;
        }
        super.onDestroy();
    }

    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String s) {
        // The event finishes this screen only when its payload is exactly this class's simple
        // name.
        if (TextUtils.isEmpty(s) || !"ShowSingleVideoActivity".equals(s)) {
            return;
        }
        finish();
    }
}
