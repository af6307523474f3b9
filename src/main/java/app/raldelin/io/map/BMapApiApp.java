/*
 * Acts as the process-wide Application. On creation it starts crash reporting, the map SDK and
 * xUtils, creates notification channels, counts started activities and registers a connectivity
 * receiver. It exposes itself through the static getInstance and getContext. It also holds the
 * in-memory recent-chat state: every session method reads and writes the same RecentMessageMgr map
 * by key, so messages, drafts, unread counts and offline merges all act on one shared set of
 * sessions. Theme observers live in a lazily built list and are notified in registration order.
 * Logout clears stored login data, posts an RxBus event and cancels notifications, while network
 * changes are republished through both RxBus and a local broadcast.
 */
package app.raldelin.io.map;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.append.RecentMessageMgr;
import app.raldelin.io.append.RecentSession;
import app.raldelin.io.chatui.EMConversation;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.NotifyMannager;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.theme.ThemeChangeObserver;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.BaseApp;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.local.MultiLanguageUtil;
import com.app.base.utils.logger.ExceptionHander;
import com.app.base.Config;
import com.baidu.mapapi.SDKInitializer;
import com.luck.picture.lib.app.IApp;
import com.tencent.bugly.crashreport.CrashReport;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.xutils.x;

public class BMapApiApp extends BaseApp implements IApp, CameraXConfig.Provider {

    /**
     * Single store of recent sessions; each session method looks entries up by key here, and
     * getSessionList and getAllUnRead iterate its mapSessions directly.
     */
    public RecentMessageMgr mRecenManager = new RecentMessageMgr();
    /**
     * Assigned in onCreate, so the static getters return null before the Application has been
     * created.
     */
    private static BMapApiApp mInstance;
    private static Context context;
    private static WindowManager mWindowManager = null;
    public static String IP_SOCKET_ADDRESS = "";
    private EMConversation conversation = null;
    public static boolean isUpdateBlackList;
    public static String mapType = "google";

    public static long nLasttime;
    /**
     * Number of activities that are started but not yet stopped, kept by the lifecycle callback
     * registered in onCreate; 0 means no activity is visible.
     */
    public int count = 0;
    private DeviceSpInfo deviceSpInfo;

    private Bitmap bitmap;
    public static boolean isRing = true;
    private List<ThemeChangeObserver> mThemeChangeObserverStack;

    /**
     * Builds the list on first use so register, unregister and notify never meet a null list.
     */
    private List<ThemeChangeObserver> obtainThemeChangeObserverStack() {
        if (mThemeChangeObserverStack == null) {
            mThemeChangeObserverStack = new ArrayList<>();
        }
        return mThemeChangeObserverStack;
    }

    /**
     * Null and duplicate observers are ignored, so each registered observer is called at most once
     * per theme change.
     */
    public void registerObserver(ThemeChangeObserver observer) {
        if (observer == null) return;
        if (obtainThemeChangeObserverStack().contains(observer)) return;
        obtainThemeChangeObserverStack().add(observer);
    }

    public void unregisterObserver(ThemeChangeObserver observer) {
        if (observer == null) return;
        if (!obtainThemeChangeObserverStack().contains(observer)) return;
        obtainThemeChangeObserverStack().remove(observer);

    }

    /**
     * Each observer first reloads the current theme and then reacts to the change, in the order
     * the observers were registered.
     */
    public void notifyByThemeChanged() {
        List<ThemeChangeObserver> mThemeChangeObserverStack = obtainThemeChangeObserverStack();
        for (ThemeChangeObserver observer : mThemeChangeObserverStack) {
            observer.loadingCurrentTheme();
            observer.notifyByThemeChanged();
        }
    }

    public static boolean isSendLoginOut = false;

    /**
     * Returns the emoji animation built in onCreate; it is null until onCreate has run.
     */
    public Animation getAnimation() {
        return animationEmoji;
    }

    private Animation animationEmoji;


    public void setCurrentConversation(EMConversation conversation) {
        this.conversation = conversation;
    }


    public EMConversation getConversation() {
        return conversation;
    }

    /**
     * True only when a session exists for key and it holds a message with the same id; a missing
     * session gives false.
     */
    public boolean isMessageExist(String key, MessageInfo message) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession != null) {
            MessageInfo msg = recentSession.getMessageForId(message.getId());
            if (msg != null)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * On the first message for a key a Session is built from that message and registered, then the
     * message is appended in every case; for a key already present only the message is appended,
     * apart from the one rename case below.
     */
    public void addRecentMessage(String key, MessageInfo mMessageInfo) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession == null) {
            Session session = new Session();
            // The current user sent this message, so the session describes the recipient.
            if (mMessageInfo.fromid.equals(ResearchCommon.getUserId(getApplicationContext()))) {
                // Message addressed to the current user too: the message's own recipient fields
                // are used without a database lookup.
                if (mMessageInfo.toid.equals(ResearchCommon.getUserId(this))) {
                    session.setFromId(mMessageInfo.toid);
                    session.name = mMessageInfo.toname;
                    session.heading = mMessageInfo.tourl;
                    session.type = mMessageInfo.typechat;
                    session.lastMessageTime = mMessageInfo.time;
                    session.mMessageInfo = mMessageInfo;
                } else {
                    // Looks the recipient up in the local user table; with no row the message's
                    // toname and tourl are used instead.
                    Login mLogin = new UserTable(AbsTable.DBType.Readable).query(mMessageInfo.toid);
                    if (mLogin == null) {
                        session.setFromId(mMessageInfo.toid);
                        session.name = mMessageInfo.toname;
                        session.heading = mMessageInfo.tourl;
                        session.type = mMessageInfo.typechat;
                        session.lastMessageTime = mMessageInfo.time;
                        session.mMessageInfo = mMessageInfo;
                    } else {
                        session.setFromId(mMessageInfo.toid);
                        // A non-empty remark wins over the nickname; an empty or null remark falls
                        // back to the nickname.
                        session.name = TextUtils.isEmpty(mLogin.remark) ? mLogin.nickname : mLogin.remark;
                        session.heading = mLogin.headsmall;
                        session.type = mMessageInfo.typechat;
                        session.lastMessageTime = mMessageInfo.time;
                        session.mMessageInfo = mMessageInfo;
                    }
                }
            } else {
                // Incoming message: chat type 100 takes the sender's id, name and avatar, and
                // every other type takes the recipient's.
                if (mMessageInfo.typechat == 100) {
                    session.setFromId(mMessageInfo.fromid);
                    session.name = mMessageInfo.fromname;
                    session.heading = mMessageInfo.fromurl;
                    session.lastMessageTime = mMessageInfo.time;
                } else {
                    session.setFromId(mMessageInfo.toid);
                    session.name = mMessageInfo.toname;
                    session.heading = mMessageInfo.tourl;
                    session.lastMessageTime = mMessageInfo.time;
                }
                session.type = mMessageInfo.typechat;
                session.mMessageInfo = mMessageInfo;
            }
            recentSession = new RecentSession(key, session);
            mRecenManager.addSession(key, recentSession);
        } else {
            // For an existing session only chat type 300 from sender id "200000" changes the
            // stored session, replacing its name with the message's toname.
            if (mMessageInfo.typechat == 300 && "200000".equals(mMessageInfo.fromid)) {
                recentSession.session.name = mMessageInfo.toname;
            }
        }
        recentSession.addMessage(mMessageInfo);
    }


    /**
     * An existing entry keeps its messages and only swaps its Session object; a missing key gets a
     * new entry built from session.
     */
    public void addSession(String key, Session session) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession == null) {
            recentSession = new RecentSession(key, session);
            mRecenManager.addSession(key, recentSession);
        } else {
            recentSession.session = session;
            mRecenManager.addSession(key, recentSession);
        }
    }


    /**
     * Merges a session fetched while offline. A new entry copies its listMsg. For an existing
     * entry the unread counts add up, e.g. 3 held plus 2 offline gives 5, and stored messages are
     * replaced only when the offline list is non-empty.
     */
    public void addOfflineSession(String key, Session session) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession == null) {
            recentSession = new RecentSession(key, session);
            mRecenManager.addSession(key, recentSession);
            if (session.listMsg != null)
                recentSession.addAllMessage(session.listMsg);

        } else {
            // Must run before the old session is replaced, because it reads the previous count.
            session.mUnreadCount += recentSession.session.mUnreadCount;
            recentSession.session = session;
            if (session.listMsg != null && session.listMsg.size() > 0) {
                recentSession.clearMsgs();

                recentSession.addAllMessage(session.listMsg);
            }
            mRecenManager.addSession(key, recentSession);
        }
    }

    public void delSession(String key) {
        mRecenManager.delSession(key);
    }


    public RecentSession getSession(String key) {
        return mRecenManager.getSession(key);
    }


    public void emptyMessage(String key) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession != null)
            recentSession.emptyMessage();
    }


    /*
     * 获取消息列表Session
     */
    public List<Session> getSessionList() {
        // Builds a fresh list on each call from the map's values, in the map's iteration order.
        List<Session> mInfoList = new ArrayList<Session>();
        for (Map.Entry<String, RecentSession> entry : mRecenManager.mapSessions.entrySet()) {
            mInfoList.add(entry.getValue().session);
        }
        return mInfoList;
    }


    /**
     * Returns null when no session exists for key.
     */
    public String getDraft(String key) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession == null)
            return null;
        else
            return recentSession.getDraft();
    }


    /**
     * Looks the session up by its fromId. With an existing entry only the draft is updated;
     * otherwise the session itself is registered under that id.
     */
    public void setDraft(Session session, String draft) {
        RecentSession recentSession = mRecenManager.getSession(session.getFromId());
        if (recentSession != null) {
            recentSession.setDraft(draft);
        } else {
            recentSession = new RecentSession(session.getFromId(), session);
            mRecenManager.addSession(session.getFromId(), recentSession);
        }
    }


    /**
     * Sums mUnreadCount over every session in the map, e.g. sessions holding 2, 0 and 5 give 7.
     */
    public int getAllUnRead(String key) {
        int mUnreadCount = 0;
        for (Map.Entry<String, RecentSession> entry : mRecenManager.mapSessions.entrySet()) {
            mUnreadCount += (entry.getValue().session.mUnreadCount);
        }
        return mUnreadCount;
    }


    public void cleanUnReadCount(String fromId) {
        RecentSession recentSession = mRecenManager.getSession(fromId);
        if (recentSession != null)
            recentSession.cleanUnReadCount();
    }


    /**
     * Same effect as modifyMessage; nothing happens for an unknown key.
     */
    public void repaceRecentMessage(String key, MessageInfo messageInfo) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession != null)
            recentSession.modifyMessage(messageInfo);
    }


    /**
     * Nothing happens when no session exists for key.
     */
    public void removeRecentMessage(String key, MessageInfo messageInfo) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession != null)
            recentSession.removeMessage(messageInfo);
    }


    public void modifyMessage(String key, MessageInfo messageInfo) {
        RecentSession recentSession = mRecenManager.getSession(key);
        if (recentSession != null)
            recentSession.modifyMessage(messageInfo);
    }

    /*
     * 初始化RecentManager
     */
    public void initRecentManager(List<Session> list) {
        // Clearing first makes this a full reload, so sessions absent from list are dropped.
        mRecenManager.mapSessions.clear();
        for (int i = 0; i < list.size(); i++) {
            Session session = list.get(i);
            List<MessageInfo> messageList = session.listMsg;
            // With duplicate fromIds in list, the first session wins and later ones are skipped
            // along with their messages.
            if (mRecenManager.getSession(session.getFromId()) == null) { // 已存在的会话不再重复处理
                RecentSession recentSession = new RecentSession(session.getFromId(), session);
                if (messageList != null) {
                    for (int j = 0; j < messageList.size(); j++) {
                        // Messages are loaded with initAddMessage, in list order, rather than
                        // through addMessage.
                        recentSession.initAddMessage(messageList.get(j));
                    }
                }
                mRecenManager.addSession(session.getFromId(), recentSession);
            }
        }
    }


    /**
     * Ends the whole process, so all in-memory session state held here is lost.
     */
    public void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();
    }


    @Override
    public void onCreate() {
        // context and mInstance are set before any initializer runs, so the static getters already
        // work for the calls below, e.g. verifyNetwork receives mInstance.
        super.onCreate();
        context = getApplicationContext();
        mInstance = BMapApiApp.this;
        ExceptionHander.getInstance(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", ResearchInfo.debug);
        SDKInitializer.initialize(getApplicationContext());
        // The anonymous subclass keeps the base class's locale check in onActivityCreated and adds
        // foreground counting: a start that moves count from 0 to 1 sends
        // Rx_REFRESH_APP_BACK_FONT, while a stop that brings it back to 0 only logs.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallBack() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (count == 0) {
                    Log.e("AppState", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    RxBus.getDefault().send(Config.Rx_REFRESH_APP_BACK_FONT);
                }
                count++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                count--;
                if (count == 0) {
                    Log.v("AppState", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                }
            }
        });
        ResearchCommon.verifyNetwork(mInstance);
        animationEmoji = new Animation();
        animationEmoji.id = "emoji";
        animationEmoji.makeAnimationEmoji();
        // gif_count keeps its default value when no emoji list was built.
        if (animationEmoji.emojiList != null)
            animationEmoji.gif_count = animationEmoji.emojiList.size();
        // Notification channels exist only from API 26, so they are not created on older releases.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotifyMannager.createNotifyChannle("raldelin_fcm_msg", getString(R.string.fcm_notify_channle_msg), null);
            NotifyMannager.createNotifyChannle("raldelin_fcm_call", getString(R.string.fcm_notify_channle_call), null);
        }
        x.Ext.init(this);
        // From here on, every connectivity change runs checkNetState and a local broadcast.
        registerReceiver();
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so resources resolve in the language chosen in the app from the
        // very first lookup.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(base));
    }

    public static BMapApiApp getInstance() {
        return mInstance;
    }

    // 用于提供给其他模块获取全局Context
    public static Context getContext() {
        return context;
    }

    /**
     * Returns a TLS context built with the platform's default key and trust managers and a fresh
     * SecureRandom; if either checked exception is thrown it returns null.
     */
    public static SSLContext getSSLContext(Context context) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            return sslContext;
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Fetched lazily through mInstance, so calling this before onCreate has set mInstance throws a
     * NullPointerException.
     */
    public static WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mInstance.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Static caches keyed by group id, shared by the whole process.
     */
    public static HashMap<String, Map<Integer, Drawable>> groupIdtoDrawableMap = new HashMap<String, Map<Integer, Drawable>>();
    public static HashMap<String, List<String>> groupIdtoHeadUrlMap = new HashMap<String, List<String>>();
    public static HashMap<String, List<String>> groupIdtoUserId = new HashMap<String, List<String>>();

    Login login;

    public void setLogin(Login login) {
        this.login = login;
    }

    /**
     * Reads the stored login only while none is cached; after that the cached object is returned
     * until setLogin replaces it.
     */
    public Login getLogin() {
        if (login == null) {
            login = ResearchCommon.getLoginResult(this);
        }
        return login;
    }


    Locale appLocal;

    /**
     * Caches the app locale on first call. Country TW gives "zh-tw", CN gives "zh-cn", and any
     * other country gives "en-us". Only when no app locale is set does the edge_language string
     * resource decide, and only that branch can return "ja-jp".
     */
    public String getLocalLanguage() {
        if (appLocal == null) {
            appLocal = MultiLanguageUtil.getAppLocal();
        }

        if (appLocal != null) {
            if ("TW".equalsIgnoreCase(appLocal.getCountry())) {
                return "zh-tw";
            } else if ("CN".equalsIgnoreCase(appLocal.getCountry())) {
                return "zh-cn";
            } else {
                return "en-us";
            }
        } else {
            String strlanguge = getString(R.string.edge_language);
            switch (strlanguge) {
                case "简体":
                    return "zh-cn";
                case "繁体":
                    return "zh-tw";
                case "日语":
                    return "ja-jp";
                default:
                    return "en-us";
            }
        }

    }

    /**
     * Delegates to the no-argument form, so the result never depends on context.
     */
    public String getLocalLanguage(Context context) {
        return getLocalLanguage();
    }


    AudioManager audioManager;

    @Override
    public boolean mainIsExist() {
        if (MainActivity.mMainActivity == null) {
            Log.e("activity", "mainIsExist:false");
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.edgelesschat.mm");
            startActivity(intent);
            return false;
        } else {
            Log.e("activity", "mainIsExist:true");
            return true;
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("AppLife", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("AppLife", "onLowMemory");
    }

    /**
     * Per-key flags; the map itself is returned, so changes made by callers are shared.
     */
    private Map<String, Boolean> msgNotify = new HashMap<>();

    public Map<String, Boolean> getMsgNotify() {
        return msgNotify;
    }


    // 退出登录
    public void exitLogin(boolean clearPassword) {
        // Removes the stored login and, when clearPassword is true, stores an empty password
        // instead of deleting the key.
        SharedPreferences.Editor editor = BMapApiApp.getInstance().getSharedPreferences("login_shared", Context.MODE_PRIVATE).edit();
        editor.remove("login");
        if (clearPassword)
            editor.putString("password", "");
        editor.apply();
        ResearchCommon.setUid("");
        SharedPreferences.Editor edit = BMapApiApp.getInstance().getSharedPreferences("server_shared", Context.MODE_PRIVATE).edit();
        edit.remove("server_prefix");
        edit.commit();
        // Listeners are told of the logout only after the uid and stored data are cleared, so they
        // already see the logged-out state.
        RxBus.getDefault().send(Config.Rx_NOTIFY_LOGIN_OUT);
        //取消所有通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Last connectivity result from checkNetState; starts as true.
     */
    boolean netState = true;

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each change first updates the stored state and then sends "tocialnetwork.change", so
        // local listeners run after ResearchCommon already holds the new value.
        class NetWorkStateReceiver extends BroadcastReceiver {
            public void onReceive(Context context, Intent intent) {
                Log.e("AppReceiver", "收到网络改变:=========");
                checkNetState();
                sendLoaclBroadcast(new Intent("tocialnetwork.change"));
            }
        }
        registerReceiver(new NetWorkStateReceiver(), filter);
    }

    private void checkNetState() {
        ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // Connected only when an active network exists and reports connected; no active network
        // counts as offline.
        boolean netState = networkInfo != null && networkInfo.isConnected();
        // 通过RxBus通知网络状态变化
        RxBus.getDefault().send(Config.RxCode.NETWORK_AVAILABLE, netState);
        // The domain refresh runs only outside debug mode and only while connected.
        if (!ResearchInfo.debug) {
            if (netState) {
                // 网络已连接,获取最新域名
                TaskManager.getIns().getDomain();
            }
        }
        ResearchCommon.setNetWorkState(netState);
        boolean old = this.netState;
        this.netState = netState;
    }


    /**
     * Sends the intent through LocalBroadcastManager, so only receivers in this process get it.
     */
    public void sendLoaclBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public DeviceSpInfo getDeviceSpInfo() {
        // Created on first request and reused afterwards.
        if (deviceSpInfo == null) {
            deviceSpInfo = new DeviceSpInfo();
        }
        return deviceSpInfo;
    }

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            // Fetched from the system on first request and cached afterwards.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    @Override
    public void cancleCallRing() {
        // Runs the base behaviour first, then stops the ring through NotifyMannager with false.
        super.cancleCallRing();
        NotifyMannager.stopRingUpVoice(false);
    }

    @Override
    public void reportDebug(String content) {
        super.reportDebug(content);
        if (TextUtils.isEmpty(content)) {

        }
    }

    @Override
    public Activity getMainAct() {
        // Prefers the static MainActivity instance and falls back to the base class result when it
        // is null.
        if (MainActivity.mMainActivity != null) {
            return MainActivity.mMainActivity;
        }
        return super.getMainAct();
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {

        return Camera2Config.defaultConfig();
    }

    @Override
    public Context getAppContext() {
        // The Application object itself serves as the app context.
        return this;
    }
}
