/*
 * Callbacks for login progress, success with a jid string, and logout, which comes with a boolean
 * unsent flag.
 */
package app.raldelin.io.service.socket.listener;

public interface LoginStateListener {

    /**
     * 正在登录（应用登录，或者登录Socket服务器）
     */
    public void onLogining();

    /**
     * 登录成功
     */
    public void onLoginSuccess(String jid);

    /**
     * 用户登出（主动或被迫）
     */
    public void onLoginOut(boolean unsent);
}
