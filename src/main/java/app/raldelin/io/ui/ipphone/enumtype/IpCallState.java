package app.raldelin.io.ui.ipphone.enumtype;

public enum IpCallState {
    /**
     * NONE is the starting value before any address or token request.
     */
    NONE,//初始值
    ASK_TOKEN_URL,//获取ip地址
    ASK_TOKEN,//获取token
    IP_CALL_CONNECTING,//正在通话
    IP_CALL_CONNECTED,//通话中
    IP_CALL_FAILED,//通话失败
    IP_CALL_HUNG_UP//通话挂断
}
