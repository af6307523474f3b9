/*
 * Holds one video's download state together with the list row views that show it: the play icon,
 * an optional circular progress bar, byte counters, a downloading flag and the cancel handle.
 * startDownFile starts an xUtils HTTP GET from a new thread. The file is saved under a name
 * derived from the MD5 of the video URL, so the same URL always maps to the same cache file. Each
 * callback updates the fields directly, then posts view changes and the matching ThreadListener
 * call to the main looper.
 */
package app.raldelin.io.videodown.entity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.raldelin.io.entity.Video;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.videodown.listener.ThreadListener;
import app.raldelin.io.widget.CircleProgressBar;

import com.app.base.utils.md5.MD5;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频下载实体
 */
public class VideoDown {
    //视频信息
    private Video video;
    //视频列表标记
    private String tagID;
    //视频列表界面上的播放图标
    private ImageView playIv;
    //列表界面视频下载进度条
    private CircleProgressBar cpb;
    //可取消的下载任务
    private Callback.Cancelable cancelable;

    private String TAG = "视频下载实体";

    /**
     * All view and listener work is posted through this handler, so it runs on the main thread
     * whichever thread delivers a callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both counters stay at -1 until a download starts; onStarted resets them to 0, and onLoading
     * then overwrites them with the library's reported values.
     */
    private long total = -1;
    private long current = -1;
    /**
     * Set true in onStarted and false in every terminal callback, so callers can see whether a
     * transfer is in flight.
     */
    private boolean isDowning = false;

    public VideoDown() {

    }

    /**
     * The play icon must not be null, because every callback uses it unchecked; the progress bar
     * may be null and is skipped when it is.
     */
    public VideoDown(Video video, String tagID, ImageView playIv, CircleProgressBar cpb) {
        this.video = video;
        this.tagID = tagID;
        this.playIv = playIv;
        this.cpb = cpb;

    }

    public boolean isDowning() {
        return isDowning;
    }

    public void setDowning(boolean downing) {
        isDowning = downing;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public Callback.Cancelable getCancelable() {
        return cancelable;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public ImageView getPlayIv() {
        return playIv;
    }

    public void setPlayIv(ImageView playIv) {
        this.playIv = playIv;
    }

    public CircleProgressBar getCpb() {
        return cpb;
    }

    public void setCpb(CircleProgressBar cpb) {
        this.cpb = cpb;
    }

    @Override
    public String toString() {
        return "VideoDown{" +
                "video=" + video +
                ", tagID='" + tagID + '\'' +
                ", playIv=" + playIv +
                ", cpb=" + cpb +
                ", cancelable=" + cancelable +
                ", TAG='" + TAG + '\'' +
                ", mHandler=" + mHandler +
                ", total=" + total +
                ", current=" + current +
                ", isDowning=" + isDowning +
                '}';
    }

    //开始下载
    public void startDownFile(final ThreadListener listener){
        // The request is set up on a fresh thread, but the transfer runs on the executor given
        // below, and the Cancelable stored in the field is what cancels it.
        new Thread(){
            public void run() {
                RequestParams params = new RequestParams(video.url);
                MD5 mMD5 = new MD5();
                // The cache name is the MD5 hex of the URL plus ".mp4", which makes the target
                // path stable across calls. That is what lets the auto-resume setting below
                // continue a partial file.
                String MD5_url = mMD5.getMD5ofStr(video.url) + ".mp4";
                final String dirFile = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
                final String filePath = dirFile + MD5_url;
                File file = new File(filePath);
                if (!file.exists()) {
                    File dir = new File(dirFile);
                    if (!dir.exists()) {
                        // mkdir creates only the "videocache" level, so BASE_PATH itself must
                        // already exist.
                        dir.mkdir();
                    }
                }

                params.setSaveFilePath(filePath);
                params.setAutoResume(true);
                // Auto-rename is off so the file stays exactly at filePath, which is the path the
                // error and cancel handlers delete.
                params.setAutoRename(false);
                params.setExecutor(new PriorityExecutor(true));
                // Cancel-fast lets the Cancelable stop the transfer promptly; the SSL socket
                // factory comes from the app's own SSL context.
                params.setCancelFast(true);
                params.setSslSocketFactory(
                        BMapApiApp.getSSLContext(BMapApiApp.getContext()).getSocketFactory());
                cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
                        // While queued, the row swaps its play icon for a progress bar reset to 0
                        // with empty text before the listener's startDown is called.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayIv().setVisibility(View.GONE);
                                if (getCpb() != null) {
                                    getCpb().setVisibility(View.VISIBLE);
                                    getCpb().update(0, "");
                                }
                                if (null != listener) {
                                    listener.startDown();
                                }
                            }
                        });
                    }

                    @Override
                    public void onStarted() {
                        isDowning = true;
                        setTotal(0);
                        setCurrent(0);

                    }

                    @Override
                    public void onLoading(final long total, final long current, final boolean isDownloading) {
                        VideoDown.this.setTotal(total);
                        VideoDown.this.setCurrent(current);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) {
                                    listener.downing(total,current,isDownloading);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(File result) {
                        // A completed file is kept in the cache; only error and cancel remove it.
                        isDowning = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayIv().setVisibility(View.VISIBLE);
                                if (getCpb() != null) {
                                    getCpb().setVisibility(View.GONE);
                                }
                                if (null != listener) {
                                    listener.downSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        isDowning = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayIv().setVisibility(View.VISIBLE);
                                if (getCpb() != null) {
                                    getCpb().setVisibility(View.GONE);
                                }
                                // The partial file is deleted so that a later call starts from
                                // scratch instead of resuming broken data.
                                File file = new File(filePath);
                                file.delete();
                                if (null != listener) {
                                    listener.downError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        isDowning = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayIv().setVisibility(View.VISIBLE);
                                if (getCpb() != null) {
                                    getCpb().setVisibility(View.GONE);
                                }
                                File file = new File(filePath);
                                file.delete();
                                if (null != listener) {
                                    listener.downCancel();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        isDowning = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPlayIv().setVisibility(View.VISIBLE);
                                if (getCpb() != null) {
                                    getCpb().setVisibility(View.GONE);
                                }
                                if (null != listener) {
                                    listener.downFinish();
                                }
                            }
                        });
                    }
                });
            }
        }.start();

    }
}
