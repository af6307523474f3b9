package app.raldelin.io.chatui;

/**
 * 消息接收监听
 */
public interface EMEventListener {

	/**
	 * 消息接收
	 * @param event
	 * 通知传送的消息数据
	 */
    void onEvent(EMNotifierEvent event);
}
