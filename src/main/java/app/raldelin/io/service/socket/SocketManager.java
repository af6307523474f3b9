/*
 * A singleton that drives the socket session. startConnect() builds a SocketClient with this
 * object as its listener, and the listener callbacks move through the connect, login and heartbeat
 * phases. After onSocketConnect, a login timer keeps sending the encrypted login line until
 * loginSuccess stops it and starts the heartbeat timer. onSocketClose or loginOut clear
 * authentication and the cached key. Decrypted incoming messages arrive in onMsgRec and are routed
 * to system or chat notification; host and port are static, loaded from shared preferences and
 * replaceable through updateServiceConfig.
 */
package app.raldelin.io.service.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.service.NotifyChatMessage;
import app.raldelin.io.service.SystemNotifiy;
import app.raldelin.io.service.socket.listener.ConnectionListener;
import app.raldelin.io.service.socket.listener.LoginStateListener;
import app.raldelin.io.service.socket.utils.AESUtils;
import app.raldelin.io.utils.ReleaseUtil;

import java.security.InvalidKeyException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager implements ConnectionListener, ILogger {
    private static SocketManager ins;
    private SocketClient socketClient;
    LoginStateListener loginStateListener;

    /**
     * The preference key includes the debug flag, so debug and release builds keep separate stored
     * hosts. Host and port are both read once, at class load.
     */
    public static String ADDRESS_DOMAIN = BMapApiApp.getInstance().getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).
            getString("socket_ip_" + ResearchInfo.debug, ResearchInfo.debug ? "192.168.5.189" : "203.0.113.10");
    public static int PORT = BMapApiApp.getInstance().getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).
            getInt("socket_port", 13647);


    private SocketManager() {
        ins=this;
    }

    /**
     * Only the first updateServiceConfig call on this instance writes host, port and API host to
     * preferences; later calls change the statics in memory only.
     */
    private boolean FRIST_UPDATE_URL =true;

    private boolean authenticated = false;

    public boolean isAuthenticated() {
        return authenticated;
    }

    private int heartTimes = 0;
    /**
     * Lazily creates the instance; the constructor also assigns ins.
     */
    public static SocketManager getIns() {
        if(ins==null){
            synchronized (SocketManager.class){
                ins=new SocketManager();
            }
        }
        return ins;
    }

    public void updateServiceConfig(String config,String apiHost) {
        // Expects "host:port". For example, "example.host:9000" gives host example.host and port
        // 9000; text after a second colon is ignored, and a non-numeric port throws
        // NumberFormatException.
        if(TextUtils.isEmpty(config)||!config.contains(":"))return;
        ADDRESS_DOMAIN=config.split(":")[0];
        PORT=Integer.valueOf(config.split(":")[1]);
        if(FRIST_UPDATE_URL){
            BMapApiApp.getInstance().getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).edit()
                    .putString("socket_ip_" + ResearchInfo.debug, ADDRESS_DOMAIN)
                    .putInt("socket_port", PORT)
                    .putString("sourceUrl",apiHost).apply();
            FRIST_UPDATE_URL =false;
        }

    }
    /**
     * Reuses the client if one exists. closeRelease nulls it, so a call after a reset builds a new
     * client whose connect() opens a fresh socket.
     */
    public void startConnect(){
        if(socketClient==null){
            socketClient=new SocketClient(this);
        }
        socketClient.connect(ADDRESS_DOMAIN, PORT);

    }

    @Override
    public void onSocketConnect() {
        // Authentication is cleared on every new connection, so the login-timer branch is taken
        // here; the heartbeat starts from loginSuccess.
        authenticated = false;
        if (loginStateListener != null) {
            loginStateListener.onLogining();
        }
        error("onSocketConnect:" + authenticated+"::"+socketClient.hashCode());
        if (!authenticated) {
            startLoginTimer();
            return;
        }
        startTimer();
    }

    @Override
    public void onSocketClose(String reason, int code) {
        // Clears the cached login key and cancels both timers, so nothing keeps writing to the
        // dropped socket. The listener is told with false, unlike loginOut, which passes true.
        aesKey = null;
        authenticated = false;
        ReleaseUtil.releaseTimer(loginTimer);
        loginTimer = null;
        ReleaseUtil.releaseTimer(heartTimer);
        heartTimer = null;
        if (loginStateListener != null) {
            loginStateListener.onLoginOut(false);
        }
    }

    @Override
    public void loginSuccess(String string) {
        // Stops the login retries and switches to the heartbeat timer.
        authenticated = true;
        ReleaseUtil.releaseTimer(loginTimer);
        loginTimer = null;
        startTimer();
        if (loginStateListener != null) {
            loginStateListener.onLoginSuccess(string);
        }
    }

    /**
     * The argument is not used; listeners always receive onLoginOut(true).
     */
    @Override
    public void loginOut(boolean isByLoginOut) {
        authenticated = false;
        aesKey = null;
        if (loginStateListener != null) {
            loginStateListener.onLoginOut(true);
        }
    }

    @Override
    public void onLogining() {
        authenticated = false;
        if (loginStateListener != null) {
            loginStateListener.onLogining();
        }
    }

    JSONObject recMsgJson;
    @Override
    public void onMsgRec(String string) {
        if(TextUtils.isEmpty(string))return;
        try {
            recMsgJson=new JSONObject(string);
            // A JSON object whose sysuser field equals the fixed value goes to system
            // notifications, and other JSON goes to chat. Text that fails to parse is also treated
            // as a system notification.
            if(recMsgJson!=null&&recMsgJson.has("sysuser")&& "beautyas".equals(recMsgJson.getString("sysuser"))){
                notifySys(string);
            }else {
                NotifyChatMessage.getIns().notifyMessage(string);
            }

        } catch (JSONException e) {
            recMsgJson=null;
            notifySys(string);
            e.printStackTrace();
        }
    }
    private void notifySys(String string) {
        try {
            SystemNotifiy.getIns().notifiy(new NotifiyVo(string));
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void error(String string) {
        Log.e("SocketM",string==null?" is NUll ":string);
    }

    @Override
    public void debug(String string) {
        Log.d("SocketM",string==null?" is NUll ":string);
    }

    public void setLoginStateListener(LoginStateListener loginStateListener) {
        this.loginStateListener=loginStateListener;
    }

    /**
     * Cancels both timers and closes the client on a background thread. Dropping the reference
     * makes the next startConnect create a new client.
     */
    public void closeRelease() {
        ReleaseUtil.releaseTimer(heartTimer);
        ReleaseUtil.releaseTimer(loginTimer);
        if(socketClient!=null){
            socketClient.closeConnect();
            socketClient=null;
        }

    }

    Timer heartTimer;

    /**
     * Replaces any running heartbeat; the first tick comes after 30 s, then every 40 s.
     * Authenticated ticks send "<echo>"; otherwise the login line is resent with a trailing
     * carriage return, and a missing login record triggers loginOut(true).
     */
    private void startTimer() {
        ReleaseUtil.releaseTimer(heartTimer);
        heartTimer =null;
        if (heartTimer == null) {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (authenticated) {
                            socketClient.getPrintWriter().println("<echo>");
                            heartTimes++;
                        }else {
                            String userNameUid=getLoginMsg();
                            if(TextUtils.isEmpty(userNameUid)){
                                error("<echo>:timer user is null:");
                                loginOut(true);
                                return;
                            }
                            socketClient.getPrintWriter().println(userNameUid+"\r");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error("onSocketConnect:println err:" + ex.getMessage());
                    }
                }
            }, 30* 1000, 40 * 1000);
        }
    }
    Timer loginTimer;
    /**开启登录定时器*/
    private void startLoginTimer() {
        // Starts only if no login timer is running. It fires at once and then every 25 s, calling
        // onLogining before each attempt, until loginSuccess or onSocketClose cancels it.
        if (loginTimer == null) {
            loginTimer = new Timer();
            loginTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        onLogining();
                        String userNameUid=getLoginMsg();
                        if(TextUtils.isEmpty(userNameUid)){
                            error("startLoginTimer: user is null:");
                            loginOut(true);
                            return;
                        }

                        // Write failures, such as a closed socket, are logged and the timer keeps
                        // running.
                        socketClient.getPrintWriter().println(userNameUid);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error("onSocketConnect:println err:" + ex.getMessage());
                    }
                }
            }, 0, 25 * 1000);
        }
    }

    //获取登录的信息<login>uid#openfirePwd</login>
    private String getLoginMsg() {
        // Returns null when there is no stored login or the encryption rejects the key; callers
        // treat null as logged out.
        Login loginVo =ResearchCommon.getLoginResult(BMapApiApp.getInstance());

        if(loginVo==null) return null;
        try {
            return AESUtils.encrypt("<login>" + loginVo.uid + "#"+loginVo.openfirePwd+"</login>",createKey());
        }catch (InvalidKeyException ex){
            ex.printStackTrace();
        }
        return null;

    }

    String aesKey;

    /**
     * Builds the key once and caches it until onSocketClose or loginOut clear it. The prefix is
     * padded with "3" until it is longer than 32 characters, then cut to exactly 32.
     */
    private String createKey(){
        if(TextUtils.isEmpty(aesKey)){
            StringBuffer keyBuffer = new StringBuffer(32);
            keyBuffer.append("YOUR_AES_KEY_PFX");
            while(keyBuffer.length()<=32){
                keyBuffer.append("3");
            }
            if(keyBuffer.length() > 32){
                keyBuffer.setLength(32);
            }
            aesKey=keyBuffer.toString();
        }
        return aesKey;
    }
}
