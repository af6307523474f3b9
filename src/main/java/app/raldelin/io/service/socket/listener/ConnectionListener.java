/*
 * Callback contract for a socket connection's events: an incoming message, login in progress,
 * login success with a resource string, logout with an unsent flag, and socket open and close,
 * where close carries a message and an int reConnect value.
 */
package app.raldelin.io.service.socket.listener;

/**
 * 系统Socket连接状态监听器
 */
public interface ConnectionListener {
	
	public static final int CMD_UNKNOWN_HOST = 0x1001;
	public static final int CMD_CONNECT_ABORT = 0x1002;

	 /**
     * 获取到了用户传过来的消息
     */
    public void onMsgRec(String message);
	
	/**
     * 正在登录（应用登录，或者登录Socket服务器）
     */
    public void onLogining();

    /**
     * 登录成功
     */
    public void loginSuccess(String resource);

    /**
     * 用户登出（主动或被迫）
     */
    public void loginOut(boolean unsent);

	 /**
     * 连接创建
     */
    public void onSocketConnect();

    /**
     * 连接关闭
     * @param excMsg 关闭信息
     */
    public void onSocketClose(String excMsg, int reConnect);
	
}
