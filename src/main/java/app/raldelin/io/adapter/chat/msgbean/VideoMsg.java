/*
 * A video chat message that can be built for sending, read back from a database cursor, or parsed
 * from a server JSON object. It keeps the local video and cover paths, the remote video and
 * thumbnail URLs, the duration and the path of a compressed copy. For sending, getSendFileData
 * compresses the local video and uploads the compressed copy when it exists, while getSendData
 * sends the stored content JSON under "video". initContentValues writes the local paths into the
 * "extras" column, which the Cursor constructor reads back. convertItem binds the chat row: burn
 * badge, cover, duration and download ring, plus a click that plays the video, warns, or starts or
 * cancels a download into an MD5-named cache file.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.dialog.ShowSingleVideoActivity;
import app.raldelin.io.entity.MorePicture;
import app.raldelin.io.entity.Video;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchParameters;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.MediaUtils;
import app.raldelin.io.widget.CircleProgressBar;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoMsg extends BaseChatFileMsg {
    private String videoUrl, videoThumbUrl, zipUrl;
    private int videoTime;
    private String localImg;//本地图片
    /**
     * Set true while a download started by startDownloadBurn is running; a click while it is true
     * cancels the download instead of starting another.
     */
    private boolean downing = false;
    /**
     * Download progress in the ring's 0..360 units, kept on the message so a rebind of the row can
     * redraw the ring.
     */
    private int progess = 0;
    /**
     * Handle of the running download, cleared when a click cancels it.
     */
    private Callback.Cancelable cancelable;

    public VideoMsg(int msgContentType, ChatUserBean sendUser, ChatUserBean receiveUser) {
        super(msgContentType, sendUser, receiveUser);
        // Type 9 is what getSendFileData and getSendData send as "typefile".
        setMsgType(9);
    }

    public VideoMsg(Cursor cs) {
        super(cs);
        //解析Extras
        if (!TextUtils.isEmpty(getExtras())) {
            try {
                JSONObject json = new JSONObject(getExtras());
                // getString and getInt throw when a key is missing, so a missing videoPath,
                // videoTime or imgPath aborts the rest of this block; only zipUrl is optional.
                setLocalPath(json.getString("videoPath"));
                setVideoTime(json.getInt("videoTime"));
                //添加的图片
                setLocalImg(json.getString("imgPath"));

                if (!json.isNull("zipUrl"))
                    zipUrl = json.getString("zipUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Content is parsed after extras, so a videoTime in the content JSON overrides the one
        // from extras.
        parseJsonData(getContent());
        // Example: a 15 second video gets a read time of 21.
        setReadTime(getVideoTime() + 6);//阅读时间=视频时间+6
    }

    public VideoMsg(JsonObject obj) {
        super(obj);
        try {
            // Any failure here, such as a missing or non-object "video", is swallowed, leaving the
            // URLs null and videoTime 0.
            parseJsonData(obj.get("video").getAsJsonObject().toString());
        } catch (Exception e) {
        }
    }


    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    @Override
    public ResearchParameters getSendFileData() {
        ResearchParameters params = new ResearchParameters();
        params.add("tag", getTag());
        params.add("typefile", "" + getMsgType());
        params.add("videotime", "" + getVideoTime());
        //文件集合
        List<MorePicture> files = new ArrayList<MorePicture>();
        // Compression runs on every call and overwrites zipUrl with its result before the file
        // choice below.
        zipVideo();
        // Falls back to the original video when compression produced no path or the file it names
        // does not exist.
        if (!TextUtils.isEmpty(zipUrl) && new File(zipUrl).exists())
            files.add(new MorePicture("file_upload", getZipUrl()));//视频文件
        else
            files.add(new MorePicture("file_upload", getLocalPath()));
        files.add(new MorePicture("thumbimage", getLocalImg()));//视频封面
        params.addPicture("pic", files);
        return params;
    }

    private void zipVideo() {
        try {
            if (!TextUtils.isEmpty(getLocalPath())) {
                // On an exception only a log line is written and zipUrl keeps its earlier value.
                setZipUrl(MediaUtils.compressVideo(getLocalPath()));
            }
        } catch (Exception e) {
            Log.e("TAG", "MediaMetadataRetriever exception " + e);
        }
    }

    @Override
    public Map<String, Object> getSendData() {
        Map<String, Object> dataMap = new HashMap<>();
        //接收人和发送人
        getToUser().initSendJsonData(dataMap, false);
        getFromUser().initSendJsonData(dataMap, true);
        dataMap.put("tag", getTag());
        dataMap.put("typechat", getChatType());
        dataMap.put("typefile", getMsgType());
        dataMap.put("burning", getLevel());
        dataMap.put("bubble", getBubble());
        //视频消息
        dataMap.put("video", getContent());
        return dataMap;
    }

    public String getLocalImg() {
        return localImg;
    }

    public void setLocalImg(String localImg) {
        this.localImg = localImg;
    }

    @Override
    public void parseJsonData(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Each key is optional; an absent key leaves the current field value in place.
            if (!json.isNull("videoTime")) setVideoTime(json.getInt("videoTime"));
            if (!json.isNull("videoUrl"))
                videoUrl = json.getString("videoUrl");
            if (!json.isNull("videoThumbUrl"))
                videoThumbUrl = json.getString("videoThumbUrl");
            // The content is set to the raw string in both branches, so even a malformed string is
            // still stored and sent.
            setContent(jsonStr);
        } catch (Exception e) {
            setContent(jsonStr);
            Log.e("parseJson->VideoMsg", "jsonStr:" + jsonStr);
            Log.e("parseJson->VideoMsg", e.getMessage());
        }
    }

    @Override
    public ContentValues initContentValues(ContentValues cv) {
        super.initContentValues(cv);
        cv.put("content", getContent());
        JSONObject jsonObject = new JSONObject();
        try {
            //视频文件本地路径
            if (!TextUtils.isEmpty(getLocalImg())) {
                jsonObject.put("videoPath", getLocalPath());
                jsonObject.put("videoTime", getVideoTime());
                jsonObject.put("imgPath", getLocalImg());
                if (!TextUtils.isEmpty(zipUrl))
                    jsonObject.put("zipUrl", zipUrl);

                cv.put("extras", jsonObject.toString());
            } else {
                cv.put("extras", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cv.put("extras", "");
        }
        return cv;
    }

    @Override
    public int getItemType() {
        // 18 selects the received layout and 19 the sent layout.
        return isRecv() ? 18 : 19;
    }

    @Override
    public void convertItem(final ChatMsgAdapter adapter, final Context con, BaseViewHolder helper, final BaseChatMsg item1) {
        final VideoMsg item = (VideoMsg) item1;
        final TextView tvBurn = helper.getView(R.id.chat_talk_msg_destroy);
        //加载阅后即焚布局
        if (item.getLevel() != 0) {
            tvBurn.setVisibility(View.VISIBLE);
            if (item.getReadState() == 2) {
                tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(item1, tvBurn, con);
            } else {
                tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            }
        } else {
            //设置阅后即焚布局及状态
            tvBurn.setVisibility(View.GONE);
        }
        final ImageView imgVideo = helper.getView(R.id.imgVideo);
        if (TextUtils.isEmpty(getLocalImg())) {
            ImgLoadUtils.loadDefaleId(con, imgVideo, getVideoThumbUrl(), R.drawable.chat_video_default);
        } else {
            ImgLoadUtils.loadDefaleId(con, imgVideo, getLocalImg(), R.drawable.chat_video_default);
        }

        // Example: 75 seconds shows "1:15" and 65 shows "1:05"; with 0 the duration text is left
        // untouched.
        if (getVideoTime() > 0) {
            int min = getVideoTime() / 60;
            int second = getVideoTime() % 60;
            helper.setText(R.id.tvVideoTime, min + ":" + (second < 10 ? "0" + second : second));
        }

        final CircleProgressBar circleProgressBar = helper.getView(R.id.progress);

        // On received messages the play icon and the progress ring are shown exclusively according
        // to downing, and the sending spinner is hidden.
        if (item.isRecv()) {
            helper.setGone(R.id.imgPlayIcon, !item.downing);
            helper.setGone(R.id.progress, item.downing);
            helper.setGone(R.id.pb_sending, false);
            if (item.downing) {
                circleProgressBar.update(progess, "");
            }
            getSendState();
        }

        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关掉Adapter中的所有Runnable
                adapter.stopPlay();
                // State 1 means sent for outgoing messages and downloaded for incoming ones, since
                // a successful download sets it; an incoming burn message starts its countdown on
                // first open only.
                if (item.getSendState() == 1) {
                    if (item.isRecv() && item.getLevel() > 0 && item.getReadState() != 2) {
                        startBurnning(item, tvBurn, con);
                    }
                    startShowVideo(adapter, con, item);
                } else if (!item.isRecv() && item.getSendState() == 2) {
                    ToastUtils.showShort(con, con.getString(R.string.request_send));
                } else if (item.isRecv()) {
                    startDownloadBurn(adapter, con, tvBurn, item, helper.getView(R.id.imgPlayIcon), circleProgressBar);
                }
            }
        });

        imgVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so the click listener does not fire too.
                adapter.showVerPop(v, item, helper.getAdapterPosition());
                return true;
            }
        });

    }

    /**
     * 播放视频
     *
     * @param adapter
     * @param con
     * @param item
     */
    private void startShowVideo(ChatMsgAdapter adapter, Context con, VideoMsg item) {
        Video data = null;
        // Local files are played only when both paths are set and both files exist; otherwise the
        // remote URLs are passed on.
        if (TextUtils.isEmpty(getLocalPath()) || TextUtils.isEmpty(getLocalImg())
                || !new File(getLocalPath()).exists() || !new File(getLocalImg()).exists()) {
            data = new Video(getVideoTime(), getVideoUrl(), getVideoThumbUrl());
        } else {
            data = new Video(getVideoTime(), getLocalPath(), getLocalImg());
        }

        if (adapter != null)
            adapter.stopPlay();
        Intent intent = new Intent(con, ShowSingleVideoActivity.class);
        intent.putExtra("video", data);
        intent.putExtra("userid", item.getFromUser().getUid());
        intent.putExtra("msgId", item.getId());
        intent.putExtra("level", item.getLevel());
        intent.putExtra("isIntentFrom", "videoClick");
        con.startActivity(intent);
    }

    /**
     * 启动阅后即焚模式
     *
     * @param item
     * @param tvBurn
     * @param con
     */
    private void startBurnning(VideoMsg item, TextView tvBurn, Context con) {
        if (con == null) return;
        // Setting read state 2 makes later binds and clicks treat the countdown as running, so it
        // is not started twice.
        item.setReadState(2);
        tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
        BurnManager.getInstance().startBurn(item, tvBurn, con);
        ChatMessageManager.getIns().burnMsg(item);
    }

    private void startDownloadBurn(ChatMsgAdapter adapter, final Context con, final TextView tvBurn, final VideoMsg item, final View icon, final CircleProgressBar circleProgressBar) {
        // The state is set before the cancel check, so a cancelling click also leaves read state
        // 3.
        item.setReadState(3);//下载状态
        if (item.downing) {
            item.downing = false;
            if (cancelable != null) {
                cancelable.cancel();
                cancelable = null;
            }
            return;
        }
        if (item.isRecv()) {
            icon.setVisibility(View.GONE);
            if (circleProgressBar != null) {
                circleProgressBar.setVisibility(View.VISIBLE);
                circleProgressBar.update(0, "");
            }
        }
        RequestParams params = new RequestParams(item.getVideoUrl());

        MD5 md5 = new MD5();
        // The file name comes from the MD5 of the URL, so the same video always maps to the same
        // cache file and auto-resume can continue a partial download there.
        String names = md5.getMD5ofStr(videoUrl) + ".mp4";
        String path = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
        String pathFile = path + names;
        File videoFile = new File(pathFile);
        //二级目录
        if (!videoFile.exists()) {
            File newFile = new File(path);
            if (!newFile.exists()) {
                // mkdir creates only the last directory, so BASE_PATH must already exist.
                newFile.mkdir();
            }
        }
        params.setSaveFilePath(pathFile);
        params.setAutoResume(true);//断点续传
        params.setAutoRename(false);//不自动重命名
        params.setCancelFast(true);//快速取消
        SSLContext ctx = BMapApiApp.getSSLContext(BMapApiApp.getContext());
        SSLContext sslcontext = ctx;
        // The socket factory comes from the app-wide SSLContext.
        params.setSslSocketFactory(sslcontext.getSocketFactory());//添加证书
        // Marked before the request is issued so a click arriving during the request cancels
        // rather than restarting it.
        item.downing = true;
        // The handle is kept so the next click can cancel this request.
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {

                item.downing = false;
                Log.e("\u670b\u53cb\u5708\u4e0b\u8f7d\u8fdb\u5ea6", "onSuccess" + file);
                icon.setVisibility(View.VISIBLE);
                if (circleProgressBar != null) {
                    circleProgressBar.setVisibility(View.GONE);
                }
                //标记为已下载
                item.setSendState(1);

                // The row update runs through RxUtils.netWork with an observer that ignores the
                // result.
                RxUtils.netWork(new ObservableOnSubscribe<Long>() {

                    @Override
                    public void subscribe(ObservableEmitter<Long> e) throws Exception {
                        //保存当前消息状态
                        new ChatMsgTable(AbsTable.DBType.Writable).update(item);
                    }
                }, new SimpleObserver<Long>());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                error("onError:\u4e0b\u8f7d\u5f02\u5e38 " + throwable);
                item.downing = false;
                icon.setVisibility(View.VISIBLE);
                if (circleProgressBar != null) {
                    circleProgressBar.setVisibility(View.GONE);
                }
                //标记为下载状态
                item.setReadState(3);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                //标记为下载状态
                item.setReadState(3);
                error("onCancelled:\u4e0b\u8f7d\u8fd4\u56de");
                item.downing = false;
                icon.setVisibility(View.VISIBLE);
                if (circleProgressBar != null) {
                    circleProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished() {
                // Resets downing and the icon and ring once more after whichever outcome came
                // before.
                item.downing = false;
                error("onFinished:\u4e0b\u8f7d\u7ed3\u675f");
                icon.setVisibility(View.VISIBLE);
                if (circleProgressBar != null) {
                    circleProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onWaiting() {
                error("onWaiting:\u4e0b\u8f7d\u7b49\u5f85");
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long arg0, long arg1, boolean arg2) {
                error("onLoading:arg0== " + arg0 + "----arg1=" + arg1 + Thread.currentThread().getName());
                if (circleProgressBar != null) {
                    // The ratio is taken as a double so it does not truncate to 0; for example 250
                    // of 1000 gives 0.25 * 360 = 90.
                    progess = (int) ((arg1 / (double) arg0) * 360);
                    error("onLoading: " + progess);
                    circleProgressBar.update(progess, "");
                }
            }
        });
    }

}
