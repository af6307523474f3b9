/*
 * Runs one phone-call session over an OkHttp WebSocket, steered by the code field of each JSON
 * text message from the server. On 200 it sends a login message with the app key and user id; on
 * 201 it asks the ISocketListener for a number through MyCallBack, sends it as a call request and
 * starts a heartbeat every 3 seconds. -200 forwards a balance message, while -201 and -202 report
 * a failure and close. Failures retry through SocketUtils after 2 seconds up to a limit, and
 * closeSocket stops the heartbeat, the phone and the socket together.
 */
package app.raldelin.io.ui.ipphone.socket;

import android.util.Log;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.ipphone.enumtype.VerFiType;
import app.raldelin.io.ui.ipphone.listener.MyCallBack;
import app.raldelin.io.ui.ipphone.socket.entity.BeatEntity;
import app.raldelin.io.ui.ipphone.socket.entity.PhoneEntity;
import app.raldelin.io.ui.ipphone.socket.entity.StateEntity;
import app.raldelin.io.ui.ipphone.socket.ilistener.ISocketListener;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class BeatWebSocketListener extends WebSocketListener {
    /**
     * Set by closeSocket and cleared in onOpen; onFailure reads it to choose between retrying and
     * closing.
     */
    private boolean isExit = false;//是否关闭
    /**
     * True from onOpen until onClosed or onFailure; SocketUtils reads it through getConnectState
     * to avoid opening a second socket.
     */
    private boolean isConnect = false;
    private String TAG = "BeatWebSocketListener";
    private WebSocket mWebSocket;//发送的WebSocket
    /**
     * Heartbeat subscription; being non-null also marks the heartbeat as running, so
     * revertSendBeat starts at most one.
     */
    private Disposable disposable;//心跳Disposable

    private ISocketListener iSocketListener;
    /**
     * Count of consecutive failures, reset to zero on each successful open.
     */
    private int re_connect = 0;
    /**
     * Written by the MyCallBack passed to verfiSuccess and read later by the delayed send in
     * revertSendNum.
     */
    private String phoneNum = "";
    private Gson gson = new Gson();


    public void setiSocketListener(ISocketListener iSocketListener) {
        this.iSocketListener = iSocketListener;
    }

    public boolean getConnectState() {
        return this.isConnect;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // A fresh open clears any earlier closeSocket flag and the failure count, so retrying and
        // its limit start over.
        isExit = false;
        re_connect = 0;
        isConnect = true;
        mWebSocket = webSocket;
        Log.e(TAG, "onOpen:response= " + response);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.e(TAG, "onMessage: text=" + text);
        try {
            // Malformed JSON makes fromJson throw, and the catch at the end turns that into
            // closeSocket.
            StateEntity stateEntity = gson.fromJson(text, StateEntity.class);

            if (stateEntity != null) {
                // If getData() returns null, the NullPointerException here is also caught below
                // and closes the socket.
                String code = stateEntity.getData().getCode();
                String msg = stateEntity.getData().getMsg();
                Log.e(TAG, "onMessage:text:code== " + code);
                if (code != null) {
                    Log.e(TAG, "onMessage:code= " + code);
                    switch (code) {
                        case "200":
                            Log.e(TAG, "onMessage: 发送appkey uid");
                            //通道连接成功，发送验证身份参数
                            if (iSocketListener != null) {
                                iSocketListener.connectSuccess();
                            }
                            // The login message goes out only after connectSuccess returns;
                            // anything it throws skips the send and closes the socket through the
                            // catch.
                            sendVerfiData();
                            break;
                        case "201":
                            Log.e("接口回调", " 验证成功 ");
                            if (iSocketListener != null) {
                                // The number is sent only once the listener calls setNum; until
                                // then only the heartbeat runs.
                                iSocketListener.verfiSuccess(new MyCallBack() {
                                    @Override
                                    public void setNum(String data) {
                                        Log.e("接口回调", "发送号码验证setNum:= " + data);
                                        phoneNum = data;
                                        //发送手机号码
                                        revertSendNum();

                                    }
                                });
                            }
                            Log.e(TAG, "onMessage: 连接成功 准备发送数据");
                            //验证成功，发送心跳
                            revertSendBeat();
                            break;
                        case "-200":
                            //余额提醒
                            if (iSocketListener != null && msg != null) {
                                iSocketListener.balanceReminder(msg);
                            }
                            break;
                        // Both verification failures report their kind first and then close;
                        // because closeSocket drops the listener, no later event reaches it.
                        case "-201":
                            if (iSocketListener != null) {
                                iSocketListener.verfiFailed(VerFiType.ERROR_APPKEY);
                            }
                            //验证失败，关闭socket
                            closeSocket();
                            break;
                        case "-202":
                            Log.e(TAG, "onMessage:-202 余额不足");
                            if (iSocketListener != null) {
                                iSocketListener.verfiFailed(VerFiType.ERROR_NO_MONEY);
                            }
                            //验证失败，关闭socket
                            closeSocket();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Reached for parse errors and for exceptions thrown by any ISocketListener callback
            // above; a second failure inside closeSocket is only logged.
            try {
                Log.e(TAG, "onMessage: onError=catch" + e.getMessage());
                closeSocket();
            } catch (Exception e1) {
                Log.e(TAG, "onMessage: onError=" + e1.getMessage());
            }
        }


    }


    /**
     * 延迟器，发送电话号码
     */
    private void revertSendNum() {
        Log.e(TAG, "revertSendNum:发送电话号码");
        // The 50 ms wait runs on RxJava's computation scheduler, off the thread that delivered the
        // message; the subscription is not kept, so closeSocket does not cancel it.
        Observable.timer(50, TimeUnit.MILLISECONDS)
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.e(TAG, "onMessage: 连接成功  发送电话号码=" + phoneNum);

                        // A missing or empty number, or a socket cleared during the wait, is
                        // reported as ERROR_APPKEY and closes the session.
                        if (mWebSocket != null && phoneNum != null && !phoneNum.equals("")) {
                            PhoneEntity phoneEntity = new PhoneEntity();
                            phoneEntity.setTotel(phoneNum);
                            phoneEntity.setType("call");
                            String json = gson.toJson(phoneEntity);
                            Log.e(TAG, "onMessage: 连接成功  发送号码=" + json);
                            mWebSocket.send(json);
                        } else {
                            if (iSocketListener != null) {
                                iSocketListener.verfiFailed(VerFiType.ERROR_APPKEY);
                            }
                            closeSocket();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 携带信息发送
     */
    private void sendVerfiData() {
        if (mWebSocket != null) {
            VerfiEntity verfiEntity = new VerfiEntity();
            verfiEntity.appkey = ResearchInfo.APPKEY;
            verfiEntity.type = "login";
            verfiEntity.uid = ResearchCommon.getUserId(BMapApiApp.getContext());//用户ID
            String json = gson.toJson(verfiEntity);
            mWebSocket.send(json);
        }
    }

    /**
     * Gson writes the three private fields by reflection as the appkey, type and uid keys of the
     * login message.
     */
    private class VerfiEntity {
        private String appkey;
        private String type;
        private String uid;

    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.e(TAG, "onMessage:bytes= " + bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.e(TAG, "onClosing: reason=" + reason + "--code=" + code);

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.e(TAG, "onClosed: reason=" + reason + "----code=" + code);
        // A normal close stops the heartbeat and marks the listener disconnected, but neither
        // retries nor sets isExit.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        isConnect = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);

        Log.e(TAG + "--" + re_connect, isExit + "onFailure: t=" + t + "----response=" + response);
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        isConnect = false;

        //连续失败3次后不再重连
        re_connect += 1;
        // re_connect becomes 1 on the first failure and 2 on the second, each scheduling a retry;
        // the third makes it 3, reports connectFailed and closes without retrying.
        if (re_connect > 2) {
            if (iSocketListener != null) {
                iSocketListener.connectFailed();
            }
            closeSocket();
            return;
        }

        //非手动关闭的话 开启重连机制
        if (isExit != true) {
            // After 2 seconds it reconnects through the SocketUtils singleton and that singleton's
            // listener; socketConnect skips the call if a connection is already marked open.
            Observable.timer(2, TimeUnit.SECONDS).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.e(TAG, "onSubscribe: 重连准备");
                }

                @Override
                public void onNext(Long aLong) {
                    try {
                        Log.e(TAG, "onNext: 重连---");
                        // NoSocketAddressException is only logged, so a missing address ends
                        // retrying without notifying the listener.
                        SocketUtils.getInstance().socketConnect();
                    } catch (NoSocketAddressException e) {
                        Log.e(TAG, "onNext: 重连异常");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // After a manual close the failure is not retried; closeSocket runs again and its null
            // checks skip work already done.
            closeSocket();
        }

    }

    /**
     * 关闭连接，退出心跳机制
     */
    public void closeSocket() {

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        Log.e(TAG, "closeSocket:关闭 ");
        // closePhone runs before the listener reference is dropped; after this, events are lost
        // until SocketUtils.setWebSocketListener supplies a listener again.
        if (iSocketListener != null) {
            //尝试关闭电话线程
            iSocketListener.closePhone();
            iSocketListener = null;
        }


        // Setting isExit keeps onFailure from scheduling a new retry for this socket.
        this.isExit = true;
        //关闭连接
        if (mWebSocket != null) {
            // cancel drops the connection at once without a close handshake; clearing the
            // reference then makes every sender skip it.
            mWebSocket.cancel();
            mWebSocket = null;
        }
    }

    /**
     * socket验证通过后，循环定时发送数据，保持连接
     */
    private void revertSendBeat() {
        // Without a socket there is nothing to beat, and a set disposable means a heartbeat
        // already runs, so a second 201 does not start another.
        if (mWebSocket != null && disposable == null) {
            // timer plus repeat emits once, completes and resubscribes, giving one beat roughly
            // every 3 seconds on the computation scheduler.
            Observable.timer(3, TimeUnit.SECONDS)
                    .repeat()
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored synchronously during subscribe, before the first beat, so the
                            // guard above sees it at once.
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            Log.e(TAG, "onNext: 发送心跳");
                            sendBeat();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * 携带心跳类型
     */
    private void sendBeat() {
        // Each beat is a JSON message whose type is msg; nothing is sent once the socket reference
        // is cleared.
        if (mWebSocket != null) {
            BeatEntity beatEntity = new BeatEntity();
            beatEntity.type = "msg";
            String json = gson.toJson(beatEntity);
            Log.e(TAG, "sendBeat: json=" + json);
            mWebSocket.send(json);
        }
    }


}
