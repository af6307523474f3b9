/*
 * Shows a video in a full-screen overlay dialog, playing a local file directly or first
 * downloading a remote one into a cache folder named by the MD5 of its URL. onCreate calls init,
 * getData, setListener and setData in that order, and setData either plays the file through
 * showVideo or starts a download through loadVideo and loadSaveVideo, whose success callback then
 * calls showVideo. Once the player is prepared, a background MyThread loop, gated by the shared
 * isStart flag, posts seek bar and time updates to the UI thread every second. Tapping the surface
 * toggles a control bar that a Timer hides after five seconds, and a long press opens a menu whose
 * choices go to a VideoLongClickCallBack.
 */
package app.raldelin.io.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Video;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.mine.AnimationMyStickers;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VidDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener, AudioManager.OnAudioFocusChangeListener {
    private Context mContext;
    private Video video;

    private FrameLayout framelayout;
    private AudioManager mAudioManager;
    private FrameLayout show_load_layout;
    private ImageView show_load_thum;
    private TextView show_load_progress;
    private FrameLayout show_video_layout;
    private ImageView show_video_play;
    private VideoView show_video_videoview;
    private RelativeLayout show_control_layout;
    private ImageView show_control_back;
    private SeekBar show_control_seekbar;
    private ImageView show_control_stop;
    private TextView show_control_play_time;
    private TextView show_control_all_time;
    /**
     * startTimer(true) and cancelTimer cancel the current timer; startTimer(false) replaces the
     * reference without cancelling it.
     */
    private Timer mTimer;
    /**
     * starThread replaces this instance with a fresh one before starting it, because a Thread can
     * be started only once; relax sets it to null.
     */
    private MyThread myThread = new MyThread();
    /**
     * Elapsed seconds shown in the play-time label; MyThread's UI update sets it from the player
     * position and onCompletion resets it to zero.
     */
    private int playTime;
    /**
     * Loop condition of MyThread, set by starThread and cleared by stopThread and relax from the
     * UI thread.
     */
    private boolean isStart = false;
    /**
     * Holds the handle of the download started in loadSaveVideo; if it is cancelled, onCancelled
     * deletes the partial file.
     */
    Callback.Cancelable cancelable = null;
    private String basepath;
    /**
     * Cache file path computed by loadVideo; onSuccess plays this path rather than the File it
     * receives.
     */
    private String loadpath;
    private PopWindow pop;
    /**
     * Decides whether the long-press menu includes the favorite entry, which changes what menu
     * position 1 means.
     */
    boolean showCollect = true;

    private VideoLongClickCallBack longClickCallBack;


    /**
     * Receives the long-press menu choices; when it is null setListener registers no long-click
     * listener, so the menu never opens.
     */
    public interface VideoLongClickCallBack {
        void sendToFriend();

        void favorite();

        void saveToPhone();
    }

    public VidDialog(Context context, int theme) {
        super(context, R.style.ContentOverlay);
        this.mContext = context;
    }

    /**
     * The video and callback must be given here, because setListener and setData read them during
     * onCreate.
     */
    public VidDialog(Context context, Video video, VideoLongClickCallBack longClickCallBack) {
        super(context, R.style.ContentOverlay);
        this.video = video;
        this.mContext = context;
        this.longClickCallBack = longClickCallBack;
    }

    /**
     * This constructor leaves video null, so setData skips loading and only the loading layout is
     * shown.
     */
    public VidDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init looks up the views that setListener and setData use, and setData may
        // start playback at once.
        setContentView(R.layout.activity_albumvideo);
        init();
        getData();
        setListener();
        setData();
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the progress thread and closes the dialog; the volume keys change the music
        // stream directly; these three keys return true so they are consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 释放资源
                onKeyDownMethod();

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Ends the progress loop before dismissing, but unlike dialogdismiss it does not cancel the
     * hide timer.
     */
    public void onKeyDownMethod() {
        relax();
        dismiss();
    }


    private void init() {
        // While the dialog has focus, the hardware volume keys then act on the music stream, the
        // same stream onKeyDown adjusts.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //设置免提
        Log.d("showSpeakphone", "viddialog: 2");
        // Speakerphone on and normal mode send playback to the loudspeaker; ADJUST_SAME with no
        // flags leaves the volume unchanged.
        mAudioManager.setSpeakerphoneOn(true);
        //设置普通模式
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Cache folder for downloaded videos; getData and loadVideo compute the same value again.
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;


        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        show_load_layout = (FrameLayout) findViewById(R.id.show_load_layout);
        show_load_thum = (ImageView) findViewById(R.id.show_load_thum);
        show_load_progress = (TextView) findViewById(R.id.show_load_progress);
        show_video_layout = (FrameLayout) findViewById(R.id.show_video_layout);
        show_video_play = (ImageView) findViewById(R.id.show_video_play);
        show_video_videoview = (VideoView) findViewById(R.id.show_video_videoview);
        show_control_layout = (RelativeLayout) findViewById(R.id.show_control_layout);
        show_control_back = (ImageView) findViewById(R.id.show_control_back);
        show_control_seekbar = (SeekBar) findViewById(R.id.show_control_seekbar);
        show_control_stop = (ImageView) findViewById(R.id.show_control_stop);
        show_control_play_time = (TextView) findViewById(R.id.show_control_play_time);
        show_control_all_time = (TextView) findViewById(R.id.show_control_all_time);
    }

    private void getData() {
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;

    }

    private void setListener() {
        show_control_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide while the user drags, so the bar stays visible during
                // the drag.
                if (show_control_layout.getVisibility() == View.VISIBLE) cancelTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar max is the duration in milliseconds, set in onPrepared, so progress
                // goes to seekTo as milliseconds; a drop at 45000 seeks to 0:45. startTimer(true)
                // then restarts the five-second hide countdown.
                int progress = seekBar.getProgress();
                show_video_videoview.seekTo(progress);
                startTimer(true);
            }
        });

        show_video_play.setOnClickListener(this);
        show_control_back.setOnClickListener(this);
        show_control_stop.setOnClickListener(this);
        framelayout.setOnClickListener(this);

        // The long-click listener is attached only when a callback exists.
        if (longClickCallBack != null) {
            framelayout.setOnLongClickListener(this);
        }
    }

    private void setData() {
        // Starts in the loading state, with the thumbnail shown and the video hidden, until a
        // playable file is found.
        show_video_play.setVisibility(View.GONE);
        show_video_layout.setVisibility(View.GONE);
        show_load_layout.setVisibility(View.VISIBLE);

        if (video != null) {
            if (!TextUtils.isEmpty(video.urlsmall))
                ImgLoadUtils.loadDefaleId(mContext, show_load_thum, video.urlsmall, R.drawable.video_default);
            // Shows the entity's duration, read as seconds, as mm:ss before the player is ready;
            // 125 gives 02:05. onPrepared later overwrites it with the player's own duration.
            int videoTime = video.videotime;
            int min = videoTime / 60;
            int sec = videoTime % 60;
            show_control_all_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
            show_control_play_time.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
            show_control_layout.setVisibility(View.GONE);

            // video.url is first tried as a local path; if no file exists there it is passed to
            // loadVideo as a download URL. An empty url only shows a toast.
            if (!TextUtils.isEmpty(video.url)) {
                File file = new File(video.url);
                if (file.exists()) {
                    showVideo(video.url);
                    show_video_layout.setVisibility(View.VISIBLE);
                    show_load_layout.setVisibility(View.GONE);
                    show_load_progress.setVisibility(View.GONE);
                } else loadVideo(video.url);
            } else ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.url_error));
        }
    }

    /**
     * 这个方法用来在视频进行播放的时候设置暂停的
     */
    public void setOnPause() {
        // Pauses playback, switches the stop button to the play icon and ends the progress loop by
        // clearing isStart.
        if (show_video_videoview != null) {
            show_video_videoview.pause();
            show_control_stop.setImageResource(R.drawable.viddialog_play);
        }
        stopThread();
    }
    /**
     * 这个方法用来做关闭的时候
     */
    public void dialogdismiss() {
        // Full teardown: ends the progress loop, cancels the hide timer, then dismisses.
        relax();
        cancelTimer();
        dismiss();
    }

    /**
     * 关闭线程
     */
    private void stopThread() {
        // Only clears the flag, so MyThread leaves its loop after the current one-second sleep
        // ends.
        if (myThread != null) {
            isStart = false;
        }
    }

    /**
     * 开启线程
     */
    private void starThread() {
        if (myThread != null) {
            // A fresh instance is needed because a Thread can be started only once, so each call
            // from onPrepared starts a new loop.
            myThread = new MyThread();
        }
        isStart = true;
        myThread.start();
    }

    /**
     * 释放线程
     */
    private void relax() {
        if (myThread != null) {
            isStart = false;
            // interrupt wakes the loop from its sleep; the InterruptedException is caught, and the
            // loop then sees isStart false and ends.
            myThread.interrupt();
            myThread = null;
        }
    }

    /**
     * 播放视频
     */
    private void showVideo(String showVideoStr) {
        new MediaController(mContext);
        // Passing null leaves the VideoView without the stock controller; the dialog's own control
        // bar drives playback.
        show_video_videoview.setMediaController(null);
        show_video_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar range equals the duration in milliseconds, matching the positions
                // MyThread writes and the seekTo in onStopTrackingTouch.
                show_control_seekbar.setMax(show_video_videoview.getDuration());
                // Milliseconds to seconds and then mm:ss: 95000 ms gives 95 s, shown as 01:35.
                int videoTime = mp.getDuration() / 1000;
                int min = videoTime / 60;
                int sec = videoTime % 60;
                show_control_all_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
                show_control_play_time.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                // The progress loop starts only once the player is prepared, so getCurrentPosition
                // reads a real position.
                starThread();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                // Get the dimensions of the video
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // Start from the screen size
                int lwidth = screenWidth;
                int lheight = screenHeight;

                // Fit the video into the screen keeping its aspect ratio
                float windowRatio = (float) lwidth / (float) lheight;
                float videoRatio = (float) videoWidth / (float) videoHeight;
                // On a 1080x1920 screen the window ratio is 0.56 and a 1920x1080 video has ratio
                // 1.78, so the else branch keeps width 1080 and sets height to 1080 / 1.78, about
                // 607.
                if (windowRatio > videoRatio) {
                    lwidth = (int) (lheight * videoRatio);
                } else {
                    lheight = (int) (lwidth / videoRatio);
                }
                // The cast requires the VideoView's parent to be a FrameLayout; mContext must be
                // an Activity for the metrics lookup above.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) show_video_videoview.getLayoutParams();
                lp.height = lheight;
                lp.width = lwidth;
                show_video_videoview.setLayoutParams(lp);
            }
        });
        show_video_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player rewinds, the central play overlay appears, and playTime
                // is zero, so the label reads 0:00.
                show_video_play.setVisibility(View.VISIBLE);
                show_control_stop.setImageResource(R.drawable.viddialog_play);
                show_video_videoview.seekTo(0);
                show_control_seekbar.setProgress(0);
                playTime = 0;
                int minute = playTime / 60;
                int second = playTime % 60;
                show_control_play_time.setText(minute + ":" + (second < 10 ? "0" + second : second));
            }
        });
        // Listeners are attached before setVideoPath and start, so the prepare and completion
        // events reach them.
        show_video_videoview.setVideoPath(showVideoStr);
        show_video_videoview.start();
    }

    /**
     * 视频加载
     */
    private void loadVideo(String loadVideoStr) {
        // The cache name is the URL's MD5 plus .mp4, so the same URL always maps to the same file
        // and a finished download is reused by the else branch.
        String md5 = new MD5().getMD5ofStr(loadVideoStr);
        md5 += ".mp4";
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
        loadpath = basepath + md5;
        File videoFile = new File(loadpath);
        if (!videoFile.exists()) {
            File file = new File(basepath);
            if (!file.exists()) {
                file.mkdir();
            }
            show_video_layout.setVisibility(View.GONE);
            show_load_layout.setVisibility(View.VISIBLE);
            show_load_progress.setVisibility(View.VISIBLE);
            loadSaveVideo(loadVideoStr, loadpath);
        } else {
            showVideo(loadpath);
            show_video_layout.setVisibility(View.VISIBLE);
            show_load_layout.setVisibility(View.GONE);
            show_load_progress.setVisibility(View.GONE);
        }
    }

    /**
     * 获取视频文件（从网络中加载）
     */
    private void loadSaveVideo(String videoFileStr, final String filePath) {
        // Downloads straight into the cache path; auto-resume continues a partial file and
        // disabling auto-rename keeps the exact name that loadVideo checks for.
        RequestParams param = new RequestParams(videoFileStr);
        param.setSaveFilePath(filePath); // 下载的文件路径
        param.setAutoResume(true); // 断点续传
        param.setAutoRename(false); // 不自动重命名
        param.setCancelFast(true);
        // HTTPS connections use the socket factory from the app's SSL context.
        param.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        this.cancelable = x.http().get(param, new Callback.ProgressCallback<File>() {
            @Override
            public void onStarted() {
                show_load_progress.setVisibility(View.VISIBLE);
                show_load_progress.setText("0%");
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onSuccess(File videoString) {
                // Plays loadpath, the file this request wrote, and swaps the loading layout for
                // the video layout.
                showVideo(loadpath);
                show_video_layout.setVisibility(View.VISIBLE);
                show_load_layout.setVisibility(View.GONE);
                show_load_progress.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On error the thumbnail stays shown with the progress text hidden, a toast
                // appears, and no retry is made.
                show_load_progress.setVisibility(View.GONE);
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.url_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Removing the partial file means the next loadVideo call downloads again instead
                // of finding an incomplete cache file.
                File file = new File(filePath);
                file.delete();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is truncated: 3 MB of 8 MB gives 0.375 and shows 37%. If total is
                // 0 the division gives NaN or Infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                double result = (double) current / (double) total;
                int res = (int) (result * 100);
                show_load_progress.setText(res + "%");
            }

        });
    }

    private void startTimer(boolean isMycancel) {
        // With true, any pending hide task is cancelled first, so only the new five-second
        // countdown runs.
        if (isMycancel) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so hiding the bar is posted to the UI
        // thread, which requires mContext to be an Activity.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_control_layout.setVisibility(View.GONE);
                    }
                });
            }
        }, 5 * 1000);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The flag is read when showPopWindow builds the list, so it must be set before the long
     * press.
     */
    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }

    private void showPopWindow() {
        ArrayList<String> data = new ArrayList<>();
        data.add(mContext.getResources().getString(R.string.send_to_friends));
        if (showCollect) {
            data.add(mContext.getResources().getString(R.string.favorite));
        }
        data.add(mContext.getResources().getString(R.string.save_to_phone));
        // Positions follow the list built above: with showCollect, 0 is send, 1 favorite, 2 save;
        // without it, 0 is send and 1 save, so position 1 depends on the flag.
        pop = new PopWindow(mContext, data, new PopWindow.PopWindowClickCallBack() {
            @Override
            public void click(View v, int position) {
                switch (position) {
                    case 0:
                        if (longClickCallBack != null) longClickCallBack.sendToFriend();
                        break;
                    case 1:
                        if (longClickCallBack != null) {
                            if (showCollect) longClickCallBack.favorite();
                            else longClickCallBack.saveToPhone();
                        }
                        break;
                    case 2:
                        if (longClickCallBack != null) longClickCallBack.saveToPhone();
                        break;
                }
            }

            @Override
            public void dissmiss() {
            }
        });
        pop.showPopWindow(framelayout);
    }

    @Override
    public void onClick(View v) {
        // The back control tears down the same way as dialogdismiss.
        if (v.getId() == R.id.show_control_back) {
            relax();
            cancelTimer();
            dismiss();
        } else if (v.getId() == R.id.show_video_play) {
            show_video_videoview.start();
            show_control_stop.setImageResource(R.drawable.viddialog_stop);
            show_video_play.setVisibility(View.GONE);
        } else if (v.getId() == R.id.show_control_stop) {
            // Toggles play and pause, keeping the stop icon and the central play overlay in step;
            // if the control bar is showing, its hide countdown restarts.
            if (show_video_videoview.isPlaying()) {
                show_video_videoview.pause();
                show_control_stop.setImageResource(R.drawable.viddialog_play);
                show_video_play.setVisibility(View.VISIBLE);
            } else {
                show_video_videoview.start();
                show_control_stop.setImageResource(R.drawable.viddialog_stop);
                show_video_play.setVisibility(View.GONE);
            }
            if (show_control_layout.getVisibility() == View.VISIBLE) {
                startTimer(true);
            }
        } else if (v.getId() == R.id.framelayout) {
            // Tapping the surface toggles the control bar: showing it starts a five-second
            // auto-hide, hiding it cancels that.
            if (show_control_layout.getVisibility() == View.VISIBLE) {
                show_control_layout.setVisibility(View.GONE);
                cancelTimer();
            } else {
                show_control_layout.setVisibility(View.VISIBLE);
                startTimer(false);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.framelayout) {
            showPopWindow();
        }
        // Returns true for any view, so the long press is consumed and no click follows.
        return true;
    }


    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Runs until isStart is cleared. Each pass posts one UI update and then sleeps one
            // second; playTime is taken from the media position while playing.
            while (isStart) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread and updates only while playing, so a paused video
                        // keeps its last position on the bar.
                        if (show_video_videoview == null) return;
                        if (show_video_videoview.isPlaying()) {
                            int currentPosition = show_video_videoview.getCurrentPosition();
                            show_control_seekbar.setProgress(currentPosition);
                            // A position of 83500 ms gives playTime 83, shown as 1:23 with the
                            // minute unpadded.
                            playTime = currentPosition / 1000;
                            int minute = playTime / 60;
                            int second = playTime % 60;
                            show_control_play_time.setText(minute + ":" + (second < 10 ? "0" + second : second));
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playTime++;
            }
        }

    }

    @Override
    public void onAudioFocusChange(int i) {

    }

    public boolean requestAudioFocus() {
        // Uses the application context's audio service and replaces the manager set in init; below
        // Android M the mode is switched to in-call first.
        mAudioManager = (AudioManager) BMapApiApp.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // Asks for transient focus on the music stream and returns whether it was granted.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        // Releases focus held by this listener; mAudioManager must already have been set by init
        // or requestAudioFocus.
        mAudioManager.abandonAudioFocus(this);
    }

}
