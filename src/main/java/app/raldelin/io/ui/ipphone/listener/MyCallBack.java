/*
 * Hands a number back; BeatWebSocketListener then sends it as a call request.
 */
package app.raldelin.io.ui.ipphone.listener;

/**
 * 号码回调
 */
public interface MyCallBack {

    void setNum(String data);
}
