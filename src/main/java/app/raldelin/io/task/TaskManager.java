/*
 * Runs the app's background network and sync jobs from one shared instance: login checks, domain
 * refresh, offline message and notification pulls, emoji sync, update checks, rate fetches,
 * timeline posting, likes and multi-recipient sends. Most calls go through RxUtils with a
 * MyObserve or SimpleObserver callback, or run on a plain Thread or ThreadExecutor. Results come
 * back through listeners, RxBus events, broadcasts or the shared result map. Plain boolean flags,
 * set before work starts and cleared when the callback finishes, stop a second verify-login,
 * domain or offline-message call from overlapping a running one.
 */
package app.raldelin.io.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.GifFavoriteTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.OfflineMessageSubmit;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.base.retrofit.OkHttpUtils;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.ApiUrlBean;
import app.raldelin.io.entity.GifFavorite;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.entity.MorePicture;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.RateBaan;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.VersionInfo;
import app.raldelin.io.entity.Video;
import app.raldelin.io.entity.loign.VerifyLoginBean;
import app.raldelin.io.entity.mine.LoginListEntity;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.service.SystemNotifiy;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.BsvMoneyUtil;
import app.raldelin.io.utils.MediaUtils;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.TempCache;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.Config;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Held as a lazily created singleton, so its flags, cached results and AppApi are shared by every
 * caller in the process.
 */
public class TaskManager {

    /**
     * Results kept for later readers, keyed by a task name; checkAndVerifyLogin stores its
     * response under "verifyLogin" when asked to cache.
     */
    private Map<String, Object> cacheTaskResult;
    private static TaskManager taskManager;
    AppApi appApi;

    private TaskManager() {
        cacheTaskResult = new HashMap<>();
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one.
     */
    public static TaskManager getIns() {
        if (taskManager == null) {
            synchronized (TaskManager.class) {
                if (taskManager == null) {
                    taskManager = new TaskManager();
                }
            }
        }
        return taskManager;
    }

    /**
     * Returns the map itself, not a copy, so callers see later puts and can change or clear it.
     */
    public Map<String, Object> getTaskResult() {
        return cacheTaskResult;
    }

    public void clearCache() {
        cacheTaskResult.clear();
    }

    /**
     * Created on first use from RetrofitHelp and then reused; getHl and putPraise call
     * RetrofitHelp directly and do not use this cached field.
     */
    public AppApi getAppApi() {
        if (appApi == null) {
            appApi = RetrofitHelp.getIns().getAppApi();
        }

        return appApi;
    }

    /**
     * Dropping the cached API makes the next getAppApi call fetch a new one from RetrofitHelp, so
     * a changed configuration takes effect on the next request.
     */
    public void changeDebug() {
        appApi = null;
    }

    /**
     * Set while a verify-login request is in flight and cleared in its result callback, so
     * repeated calls return at once instead of sending duplicate requests.
     */
    private boolean doingVerifyLogin;

    public void checkAndVerifyLogin(final boolean cache, final OnTaskResultListener<VerifyLoginBean> onTaskResult) {
        if (doingVerifyLogin) {
            return;
        }
        doingVerifyLogin = true;
        // The request is sent with an empty string argument; the reply carries both the data
        // object and a state whose message is used below.
        RxUtils.netWork(getAppApi().verifyLogin(""), new MyObserve<HttpResultBean<VerifyLoginBean>>() {
            @Override
            public void onResult(HttpResultBean<VerifyLoginBean> bean) {
                super.onResult(bean);
                // Only a success code with data present updates the call and socket settings; the
                // socket address overwrites the app-wide value only when it is non-empty.
                if ((bean.getState() != null) && (bean.getState().getCode() == 0) && bean.getData() != null) {
                    bean.getData().paseCallUrl(bean.getData().getRtc_config());
                    bean.getData().paseSocketUrl(bean.getState().getMsg());
                    if (bean.getData().getIpcall_socket() != null && !bean.getData().getIpcall_socket().equals("")) {
                        BMapApiApp.IP_SOCKET_ADDRESS = bean.getData().getIpcall_socket();
                    }

                    Log.e("TaskManager", "onResult: " +bean.toString() );
                }
                // The response is cached and handed to the listener whatever its state code, so
                // the listener must check the code itself.
                if (cache) {
                    cacheTaskResult.put("verifyLogin", bean);
                }
                if (onTaskResult != null) {
                    onTaskResult.onResult(bean);
                }
                doingVerifyLogin = false;
            }
        });
    }

    /**
     * Keeps a domain refresh from overlapping with one already in flight, and records when the
     * last request started.
     */
    private boolean doinggetDomain;
    private long lastGetDomain = 0;

    public void getDomain() {
        if (doinggetDomain) {
            return;
        }
        // The flag is set first, so a call that is turned away by the one-minute window must clear
        // it again before returning.
        doinggetDomain = true;
        //1分钟内不重复获取
        if ((System.currentTimeMillis() - lastGetDomain) < 1000 * 60) {
            doinggetDomain = false;
            return;
        }
        // The time is stamped before the request is sent. For example, a fetch starting at time T
        // blocks calls at T+30s, and one at T+61s goes ahead. With the initial 0, the first call
        // always proceeds.
        lastGetDomain = System.currentTimeMillis();
        // Only a zero state code with data saves the returned URLs into shared preferences through
        // the app instance.
        RxUtils.netWork(getAppApi().getDomin(), new MyObserve<HttpResultBean<ApiUrlBean>>() {
            @Override
            public void onResult(HttpResultBean<ApiUrlBean> bean) {
                super.onResult(bean);
                if (bean.getState().getCode() == 0 && bean.getData() != null) {
                    bean.getData().saveSp(BMapApiApp.getInstance());
                }
                doinggetDomain = false;
            }
        });
    }


    /**
     * Created once with the first context passed in and reused by later pulls; it gathers offline
     * messages and saves them in batches.
     */
    private OfflineMessageSubmit offlineHelper = null;
    private boolean doingOfflineMsg = false;

    /**
     * Skips the pull when one is already running, when no user id is stored, or when there is no
     * network. Each early exit after the flag is set clears the flag again.
     */
    public void checkAndGetOffline(final Context context) {
        if (doingOfflineMsg) {
            return;
        }
        if (offlineHelper == null) {
            offlineHelper = new OfflineMessageSubmit(context);
        }
        doingOfflineMsg = true;

        final String strUid = ResearchCommon.getUserId(context);
        if (strUid.equalsIgnoreCase("")) {
            doingOfflineMsg = false;
            return;
        }

        if (!ResearchCommon.verifyNetwork(context)) {
            doingOfflineMsg = false;
            return;
        }
        // The JSON fetch and parsing run inside an observable on the RxUtils scheduler, and
        // parseSessionChatJson clears the running flag itself when it finishes.
        RxUtils.netWork(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                parseSessionChatJson(strUid);
            }
        }, new SimpleObserver());

    }


    /**
     * 推送获取离线数据
     *
     * @param strUid
     */
    private void parseSessionChatJson(String strUid) {
        // Two passes run in order: first the offline chat list, then the notification list. Both
        // sit in one try block, so an exception in either skips the rest. The flag below is still
        // cleared after the catch.
        try {
            JSONObject msgJs = null;

            // Each entry of "list" is added to the helper, and the whole batch is saved once after
            // the loop rather than per message.
            msgJs = ResearchCommon.getResearchInfo().getMessageReceived2(strUid, false, "1");
            Log.e("离线数据", "parseSessionChatJson: msgJs" + msgJs);
            if (msgJs != null && !msgJs.isNull("list")) {
                JSONArray msgArray = msgJs.getJSONArray("list");
                for (int k = 0; k < msgArray.length(); k++) {
                    JSONObject subobject = msgArray.getJSONObject(k);
                    Log.d("cdscbdufvgbyfdv", "subobject: " + subobject);
                    offlineHelper.addMessage(subobject);
                }
                // 保存消息。
                offlineHelper.saveMessage();
            }

            // 单条通知。
            msgJs = ResearchCommon.getResearchInfo().getNotifyReceived(strUid);
            Log.e("离线数据", "parseSessionChatJson: notifyReceived" + msgJs);
            // getJSONArray throws if the key is missing; the catch below turns that into a logged
            // stack trace.
            JSONArray jsonArray = msgJs.getJSONArray("list");
            // Builds the acknowledgement string: a leading "1" followed by "#" and each
            // notification id. For example, ids 7 and 9 give "1#7#9".
            StringBuffer sbuf = new StringBuffer("1");
            List<NotifiyVo> listnotify = new ArrayList<>();
            for (int k = 0; k < jsonArray.length(); k++) {
                NotifiyVo notifiyVo = new NotifiyVo(jsonArray.getJSONObject(k));
                notifiyVo.isOffline = true;

                sbuf.append("#");
                sbuf.append(notifiyVo.notifyid);

                if (notifiyVo.getType() == 601) {  // 新消息通知。
                    ChatMessageManager.getIns().recMsgStr(notifiyVo.getContent());
                } else if (notifiyVo.getType() == 450) {
                    MessageInfo mii = new MessageInfo(new JSONObject(notifiyVo.getContent()));
                    if (mii.typefile == 128 && !mii.content.startsWith("128")) {
                        offlineHelper.addMessage(new JSONObject(notifiyVo.getContent()));
                        offlineHelper.saveMessage();
                    } else {
                        // Inserting at index 0 reverses the server order, so the last 450 entry
                        // received ends up first in the list.
                        listnotify.add(0, notifiyVo);
                    }
                } else {
                    SystemNotifiy.getIns().notifiy(notifiyVo);
                }
            }

            // Call-message notifications are shown together in one call after the loop, not one by
            // one.
            if (listnotify.size() > 0) {
                SystemNotifiy.getIns().notifiyCallMsg(listnotify);
            }

            //清空通话的fcmid
            TempCache.getCache().clearFcmCallId();

            // Sends the collected ids back so the server can mark these notifications as received.
            if (sbuf.length() >= 1) {
                submitRec(sbuf.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Runs after both a normal finish and a caught exception, so a failed pull does not block
        // the next checkAndGetOffline call.
        doingOfflineMsg = false;
    }

    /**
     * Null or empty id strings are ignored. The submit call runs inside an observable and
     * completes the emitter when done.
     */
    public void submitRec(final String ids) {
        if (ids == null || ids.length() < 1)
            return;
        RxUtils.netWork(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                ResearchCommon.getResearchInfo().submitMessageReceivedEx(ids);
                emitter.onComplete();
            }
        }, new SimpleObserver());
    }

    /**
     * After login, the only resource synced here is the favourite GIF list, with no listener.
     */
    public void afterLoginSyncSource(String strUid) {
        getCollocetGifs(strUid, null);
    }

    /**
     * 服务器上收藏的gif表情存到本地 GifFavoriteTable，通知表情面板刷新
     */
    public void getCollocetGifs(final String strUid, final OnTaskResultListener<List<GifFavorite>> onTaskResult) {
        // On success, the insert and broadcast run on a background thread. The listener is called
        // right after that work is scheduled, so it may run before the table is written. It gets
        // the response on failure too.
        RxUtils.netWork(getAppApi().gifList(), new MyObserve<HttpResultBean<List<GifFavorite>>>() {
            @Override
            public void onResult(final HttpResultBean<List<GifFavorite>> bean) {
                super.onResult(bean);
                if (bean.getState() != null && bean.getState().getCode() == 0 && bean.getData() != null) {
                    ThreadExecutor.doBackground(new Runnable() {
                        @Override
                        public void run() {
                            new GifFavoriteTable(AbsTable.DBType.Writable).insert(strUid, bean.getData());
                            LocalBroadcastManager.getInstance(BMapApiApp.getInstance()).sendBroadcast(new Intent("raldelin_gif_emotion"));
                        }
                    });
                }
                if (onTaskResult != null) {
                    onTaskResult.onResult(bean);
                }
            }
        });
    }


    /**
     * Holds the latest update-check response; it stays null until the first check returns.
     */
    HttpResultBean<VersionInfo> versionInfo;

    public HttpResultBean<VersionInfo> getVersionInfo() {
        return versionInfo;
    }

    private boolean doingCheckUpdate;

    public void checkUpdate(final String curVer) {
        if (doingCheckUpdate) {
            return;
        }

        // Reports the platform as "android" along with the caller's version string. The response
        // is stored and also sent on RxBus, whatever its state code.
        RxUtils.netWork(getAppApi().checkUpdateInfo("android", curVer), new MyObserve<HttpResultBean<VersionInfo>>() {
            @Override
            public void onResult(HttpResultBean<VersionInfo> versionInfo) {
                super.onResult(versionInfo);
                TaskManager.this.versionInfo = versionInfo;
                RxBus.getDefault().send(Config.RX_CCHEK_UPDATE_INFO,TaskManager.this.versionInfo);
                doingCheckUpdate = false;
            }
        });
    }

    /**
     * Three independent fetches run on one new thread, each in its own try block, so a failure in
     * one does not stop the others: a coin price, a rate list, and a user list.
     */
    public void getHl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A synchronous GET to a public market-data endpoint. Only the "cny" and "usd"
                    // entries under market_data.current_price are read, and each is stored only if
                    // present.
                    Response response = OkHttpUtils.getInstance().getDataSynFromNet("https://api.coingecko.com/api/v3/coins/bitcoin-cash-sv");
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("market_data")) {
                            JSONObject market_data = jsonObject.getJSONObject("market_data");
                            if (market_data.has("current_price")) {
                                JSONObject current_price = market_data.getJSONObject("current_price");
                                if (current_price.has("cny")) {
                                    double cny = current_price.getDouble("cny");
                                    // Prices are stored as text through string concatenation. For
                                    // example, 52.3 becomes "52.3".
                                    UserCountMsg.getIns().putHUCny(cny + "");
                                }
                                if (current_price.has("usd")) {
                                    double usd = current_price.getDouble("usd");
                                    UserCountMsg.getIns().putHUilv(usd + "");
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                try {
                    // A blocking Retrofit execute, which is fine here because this already runs
                    // off the main thread. Only IOException is caught in this block.
                    retrofit2.Response<HttpResultBean<List<RateBaan>>> response = RetrofitHelp.getIns().getAppApi().getRate().execute();
                    if (response != null) {
                        if (response.isSuccessful()) {
                            HttpResultBean<List<RateBaan>> body = response.body();
                            if (body != null) {
                                List<RateBaan> data = body.getData();
                                if (data != null) {
                                    // Sorts by money, highest first. For example, amounts 5, 20
                                    // and 10 become 20, 10, 5. The list is stored as JSON only if
                                    // it is non-empty.
                                    Collections.sort(data, new Comparator<RateBaan>() {
                                        @Override
                                        public int compare(RateBaan o1, RateBaan o2) {
                                            return o2.getMoney() - o1.getMoney();
                                        }
                                    });
                                }
                                if (data != null && data.size() > 0) {
                                    String rateList = new Gson().toJson(data);
                                    UserCountMsg.getIns().putRate(rateList);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    retrofit2.Response<LoginListEntity> response = RetrofitHelp.getIns().getAppApi().getUserListResultCall().execute();
                    if (response != null&&response.isSuccessful()) {
                        LoginListEntity body = response.body();
                        if (body != null && body.getState() != null && body.getState()
                                .getCode() == 0 && body.getData() != null) {

                            // Each returned user is written to the user table with the second
                            // argument set to 0; a failure anywhere in this block is only logged.
                            UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                            for (Login data : body.getData()) {
                                userTable.insert(data, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("TaskMananger", "Exception: "+e.getMessage() );
                }
            }
        }).start();

    }

    /**
     * Callback that receives the whole response wrapper, including its state, so success must be
     * checked by the implementer.
     */
    public interface OnTaskResultListener<T> {
        void onResult(HttpResultBean<T> bean);
    }

    /**
     * The new item is posted on RxBus before any upload, so the timeline can show it at once. The
     * server call then runs on a new thread and ends with either a refresh event or a toast event.
     */
    public void publishTimeLine(TimeLineBean timeLineBean, final String mAreaUid,final String lng,final String lat) {
        RxBus.getDefault().send(Config.RxCode.TIME_LINE_ADD_ITEM,timeLineBean);
        Log.e("afterSendData", "---------------publishTimeLine:");
        new Thread() {
            @Override
            public void run() {
                ResearchJiaState state;
                File delFile = null;
                // The price is typed in the screen's currency (USD outside Chinese); the server keeps CNY.
                double money = timeLineBean.money <= 0 ? 0 : BMapApiApp.getInstance().getLocalLanguage().startsWith("zh")
                        ? timeLineBean.money : BsvMoneyUtil.usd2Rmb(timeLineBean.money);
                // There are three posting paths. A shared item is re-shared with type "17" and
                // money 0. A video is posted with its thumbnail and duration. Otherwise the
                // pictures and text are posted with the item's own type. For canForward, true is
                // sent as "0" and false as "1".
                try {
                    if (timeLineBean.sharItem != null) {
                        state = ResearchCommon.getResearchInfo().addShare(null, timeLineBean.content, lng,
                                lat,  timeLineBean.address, mAreaUid, "17", timeLineBean.sharItem.id, timeLineBean.canForward ? "0" : "1",0);
                    } else if (timeLineBean.listvid != null && timeLineBean.listvid.size() > 0) {
                        Video video = timeLineBean.listvid.get(0);
                        int vt = 0;
                        // The thumbnail path replaces the final extension with ".jpg". For
                        // example, "/a.b/v.mp4" becomes "/a.b/v.jpg", and "/a.b/v" has no
                        // extension after the last slash, so it becomes "/a.b/v.jpg".
                        String fathPic = video.url.replaceAll("\\.[^./]*$", "") + ".jpg";
                        Bitmap bitmap = MediaUtils.getVideoThumbnail(video.url, 480, 960, 2);
                        MediaUtils.saveMyBitmap(fathPic, bitmap);
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            if (video.url != null) {
                                mmr.setDataSource(video.url);
                                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                Log.e("Videopath", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) + "::" + width + "::"
                                        + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                                vt = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                // Duration in milliseconds is rounded up to whole seconds. For
                                // example, 4000 gives 4 and 4500 gives 5.
                                if (vt % 1000 == 0) {
                                    vt = vt / 1000;
                                } else {
                                    vt = vt / 1000 + 1;
                                }
                            }
                            // The compressed copy is used only when it is smaller than the
                            // original. Either way it is remembered in delFile so the finally
                            // block can remove it after the upload.
                            String videoPath = MediaUtils.compressVideo(video.url);
                            Log.e("Videopath", AnimationMyStickers.BASE_PATH + "video地址:videoPath " + videoPath);
                            delFile = new File(videoPath);
                            if (new File(video.url).length() > delFile.length()) {
                                video.url = videoPath;
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "MediaMetadataRetriever exception " + e);
                        } finally {
                            mmr.release();
                        }
                        // If reading metadata or compressing failed, the catch above leaves the
                        // original path and a duration of 0, and the post still goes ahead.
                        state = ResearchCommon.getResearchInfo().addShareVideo(video.url, fathPic, vt,
                                timeLineBean.content, lng, lat,
                                timeLineBean.address, mAreaUid, timeLineBean.canForward ? "0" : "1",money);
                    } else {
                        List<MorePicture> morePictureList = null;
                        if (timeLineBean.listpic != null && timeLineBean.listpic.size() > 0) {
                            morePictureList = new ArrayList<>();
                            int index = 0;
                            // Pictures are named by position: "0picture", "1picture" and so on, in
                            // list order. With no pictures the list stays null and only text is
                            // posted.
                            for (Picture picture : timeLineBean.listpic) {
                                morePictureList.add(new MorePicture(index + "picture", picture.originUrl));
                                index++;
                            }
                        }
                        state = ResearchCommon.getResearchInfo().addShare(morePictureList, timeLineBean.content, lng,
                                lat, timeLineBean.address, mAreaUid == null ? "" : mAreaUid, timeLineBean.mtype, null, timeLineBean.canForward ? "0" : "1",money);
                    }
                    // A zero code triggers a timeline refresh, and any other code sends its error
                    // text as a toast. A null state sends neither event.
                    if (state != null) {
                        if (state.code == 0)
                            RxBus.getDefault().send(Config.RxCode.REFRESH_TIME_LINE);
                        else
                            RxBus.getDefault().send(Config.RxCode.TOAST_THREAD,state.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RxBus.getDefault().send(Config.RxCode.TOAST_THREAD,e.getMessage());
                } finally {
                    // The compressed file is deleted even when it was the one uploaded, because
                    // the upload has finished by the time finally runs.
                    if (delFile != null && delFile.exists()) {
                        Log.e("读取数据", "run: " + delFile.length());
                        delFile.delete();
                    }
                }
            }
        }.start();
    }

    //交友上传喜欢数据
    public void putPraise(final NearPerson nearPerson, final int type) {
        // Skipped when there is no person or the person has no uid.
        if (nearPerson==null||TextUtils.isEmpty(nearPerson.getUid()))
            return;
        RxUtils.netWork2IO(RetrofitHelp.getIns().getAppApi().putPraise(nearPerson.getUid(), type),new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean bean) {
                super.onResult(bean);
                // Only type 1 with a zero code shows the add-friend tip, built from the logged-in
                // user's nickname and the other person's nickname.
                if (type==1&& bean.getState().getCode()==0){
                    String tip = BMapApiApp.getInstance().getString(R.string.swipe_add_friend, BMapApiApp.getInstance().getLogin().nickname, nearPerson.getNickname());
                    RxBus.getDefault().send(Config.RxCode.TANTAN_TOAST_THREAD,tip);
                }
            }
        });

    }

    /**
     * Returns at once without network. Otherwise the media is uploaded once on a new thread, and
     * each recipient gets a separate copy that reuses the returned upload string.
     */
    public void sendMultiMsg(final MessageInfo msg, final List<Login> toUSers) {
        if (!ResearchCommon.verifyNetwork(BMapApiApp.getInstance())) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The sender's login is read once and shared by every copy built in the loop.
                final Login loginResult = ResearchCommon.getLoginResult(BMapApiApp.getInstance());
                      /* 实现上传图片 */
                if ((msg.typefile == 2 && TextUtils.isEmpty(msg.imageString))) {
                    // Each media upload runs only when its upload string is still empty, so a
                    // message that already has one is not uploaded again. An empty result aborts
                    // the whole send, and no recipient gets a copy.
                    String strMd5 = ResearchCommon.getResearchInfo().sendMessageForData(msg);
                    if (TextUtils.isEmpty(strMd5)) {
                        Log.e("群发", "上传失败");
                        return;
                    } else {
                        msg.imageString = strMd5;
                    }
                }      /* 实现上传视频 */
                if ((msg.typefile == 9 && TextUtils.isEmpty(msg.videoString))) {
                    String strMd5 = ResearchCommon.getResearchInfo().sendMessageForData(msg);
                    if (TextUtils.isEmpty(strMd5)) {
                        Log.e("群发", "上传失败");
                        return;
                    } else {
                        msg.videoString = strMd5;
                    }
                }      /* 实现语音文件的上传  */
                if ((msg.typefile == 3 && TextUtils.isEmpty(msg.voiceString))) {
                    String strMd5 = ResearchCommon.getResearchInfo().sendMessageForData(msg);
                    if (TextUtils.isEmpty(strMd5)) {
                        Log.e("群发", "上传失败");
                        return;
                    } else {
                        msg.voiceString = strMd5;
                    }
                }      /* 实现GIF图片的上传 */
                if ((msg.typefile == 8 && TextUtils.isEmpty(msg.imageString))) {
                    String gifmd5 = ResearchCommon.getResearchInfo().sendMessageForData(msg);

                    if (TextUtils.isEmpty(gifmd5)) {
                        Log.e("群发", "上传失败");
                        return;
                    } else {
                        msg.imageString = gifmd5;
                    }
                }   /* 实现单聊文件的上传 */
                if (msg.typefile == 13 && TextUtils.isEmpty(msg.fileString)) {
                    String strMd5 = ResearchCommon.getResearchInfo().sendMessageForData(msg);
                    if (TextUtils.isEmpty(strMd5)) {
                        Log.e("群发", "上传失败");
                        return;
                    } else {
                        msg.fileString = strMd5;
                    }
                }
                // Each recipient gets a fresh message with chat type 100, sent in list order on
                // this same thread.
                for (Login user : toUSers) {
                    final MessageInfo msginfo = buildMsg(100, user.uid, user.nickname, user.headsmall, msg, loginResult);
                    todoSendMsg(msginfo);
                }
            }
        }.start();
    }

    /**
     * Builds a new message addressed to one recipient from the sender's login and a template
     * message. Media fields are copied by reference, not re-uploaded.
     */
    private MessageInfo buildMsg(int chatType, String toid, String toname, String tourl, MessageInfo msginfo, Login login) {
        MessageInfo message = new MessageInfo();
        message.fromid = login.uid; //发送者id
        // A fresh random tag per copy keeps the copies sent to different recipients distinct.
        message.tag = UUID.randomUUID().toString();
        message.fromname = login.nickname;
        message.fromurl = login.headsmall;
        message.toid = toid;
        message.toname = toname;
        message.tourl = tourl;
        message.readState = msginfo.readState;
        message.typefile = msginfo.typefile; // 消息类型
        // The timestamp is taken at build time, so each copy in a batch gets its own send time.
        message.time = System.currentTimeMillis();
        message.bubble = msginfo.bubble;
        message.content = msginfo.content;
        message.bEncrypted = msginfo.bEncrypted;
        message.strEncrypttData = msginfo.strEncrypttData;
        message.readState = 1;
        message.typechat = chatType; // 单聊或者群聊
        // Only types 8, 2, 9, 3 and 13 copy their media fields; other types carry just the common
        // fields and content.
        if (msginfo.typefile == 8) {
            message.content = msginfo.content;
            message.imageString = msginfo.imageString;
            message.imgUrlS = msginfo.imgUrlS;
        }
        if (msginfo.typefile == 2) {
            message.imageString = msginfo.imageString;
            message.imgUrlL = msginfo.imgUrlL;
            message.imgUrlS = msginfo.imgUrlS;
            message.imgHeight = msginfo.imgHeight;
            message.imgWidth = msginfo.imgWidth;
        }
        if (msginfo.typefile == 9) {
            message.videoString = msginfo.videoString;
            message.videoThumbUrls = msginfo.videoThumbUrls;
            message.videoThumbUrl = msginfo.videoThumbUrl;
            message.videoUrl = msginfo.videoUrl;
            message.videoTime = msginfo.videoTime;
            message.fileUrl = msginfo.fileUrl;
            message.videoTime = msginfo.videoTime;
            message.voicetime = msginfo.voicetime;
        }
        if (msginfo.typefile == 3) {
            message.voiceString = msginfo.voiceString;
            message.voicetime = msginfo.voicetime;
        }
        if (msginfo.typefile == 13) {
            message.fileString = msginfo.fileString;
            message.fileUrl = msginfo.fileUrl;
        }
        return message;
    }

    private void todoSendMsg(MessageInfo msginfo) {
        if (!ResearchCommon.verifyNetwork(BMapApiApp.getInstance())) {
            return;
        }
        // The message is marked with state 2 before the blocking send; on codes 0 or 4 the
        // returned message is marked 1 instead.
        msginfo.sendState = 2;
        try {
            MessageResult msFileResult = ResearchCommon.getResearchInfo().sendMessage(msginfo, true);
            if (msFileResult != null && msFileResult.mState != null) {
                if (msFileResult.mState.code == 0 || msFileResult.mState.code == 4) {
                    msFileResult.mMessageInfo.sendState = 1;
                    //视频保存缩略图
                    int t = msginfo.typefile;
                    // For type 9, the local file path and thumbnail URL are copied onto the
                    // returned message.
                    if (msginfo.typefile == 9) {
                        msFileResult.mMessageInfo.fileUrl = msginfo.fileUrl;
                        msFileResult.mMessageInfo.videoThumbUrl = msginfo.videoThumbUrl;
                    }
                }
            }
        } catch (ResearchException e) {
            Log.e("消息发送", "ResearchException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On a background thread, stores the message and then keeps one session per from-id and type.
     * An existing session gets this message and its time, and a missing one is inserted as given.
     */
    public void saveMsgAndSession(final MessageInfo msg, final Session session) {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                new MessageTable(AbsTable.DBType.Writable).insert(msg);
                SessionTable sessionTable = new SessionTable(AbsTable.DBType.Writable);
                // The session is looked up by the given session's from-id and type, so the stored
                // row is replaced, not duplicated.
                Session sessionback = sessionTable.query(session.getFromId(), session.type);
                if (sessionback != null) {
                    sessionback.mMessageInfo = msg;
                    sessionback.lastMessageTime = msg.time;
                    sessionTable.update(sessionback, sessionback.type);
                } else {
                    sessionTable.insert(session);
                }

                Intent intent = new Intent("raldelin_research_action_refresh_session");
                intent.putExtra("message", msg);
                // Sent as an app-wide broadcast, not through LocalBroadcastManager, with the saved
                // message attached under "message".
                BMapApiApp.getInstance().sendBroadcast(intent);
            }
        });
    }

}
