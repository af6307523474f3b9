/*
 * Keeps one shared WebSocket client and request for BMapApiApp.IP_SOCKET_ADDRESS, plus the
 * BeatWebSocketListener that handles each connection it opens. getInstance builds it once; the
 * constructor sets all of it up only for a non-empty address, otherwise socketConnect throws
 * NoSocketAddressException. Callers set an ISocketListener and then call socketConnect;
 * closeConnect or the listener's own failure handling ends the session.
 */
package app.raldelin.io.ui.ipphone.socket;

import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.socket.ilistener.ISocketListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SocketUtils {

    private static final long TIME_OUT = 3;
    /**
     * Static although assigned in the constructor, so building a second instance overwrites the
     * shared client and request.
     */
    private static Request request;
    private static OkHttpClient client;
    private BeatWebSocketListener socketListener;//发送的消息回调

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SocketUtils mSocketUtils;


    public static SocketUtils getInstance() {
        if (mSocketUtils == null) {
            synchronized (SocketUtils.class) {
                if (mSocketUtils == null) {
                    mSocketUtils = new SocketUtils();
                }
            }
        }
        return mSocketUtils;
    }


    public SocketUtils() {
        // The address is read only when an instance is built, so a later change to
        // IP_SOCKET_ADDRESS does not reach the singleton.
        if (!BMapApiApp.IP_SOCKET_ADDRESS.equals("")) {

            //创建OkHttpClient
            client = new OkHttpClient.Builder()
                    //设置连接失败重试
                    .retryOnConnectionFailure(true)
                    //设置连接超时
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    //设置读取超时
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    //设置发送超时
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();

            //创建请求

            request = new Request.Builder()
                    .url(BMapApiApp.IP_SOCKET_ADDRESS)
                    .build();
            socketListener = new BeatWebSocketListener();
        }

    }


    /**
     * 开始连接
     */
    public void socketConnect() throws NoSocketAddressException {
        if (socketListener == null) {
            throw new NoSocketAddressException();
        }
        // Skips opening a new socket while the listener still reports a connection, so repeated
        // calls do not stack sockets.
        if (!socketListener.getConnectState()) {
            if (client != null) {
                if (request != null) {
                    client.newWebSocket(request, socketListener);
                }
            }
        }
    }

    /**
     * 关闭连接
     */
    public void closeConnect() {
        if (socketListener != null) {
            socketListener.closeSocket();
        }
    }

    /**
     * 设置状态接口监听
     *
     * @param iSocketListener 状态监听
     */
    public void setWebSocketListener(ISocketListener iSocketListener) {
        if (iSocketListener != null) {
            if (socketListener != null) {
                socketListener.setiSocketListener(iSocketListener);
            }
        }
    }


}
