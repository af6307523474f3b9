package app.raldelin.io.chatui;

/**
 * Callbacks for chat room changes, and subclasses must implement all five. It is registered
 * through EMChatManager.addChatRoomChangeListener, which keeps only one listener.
 */
public abstract class EMChatRoomChangeListener {

    /**
     * 聊天室已销毁
     * @param strRoomId 聊天室ID
     * @param strRoomName 聊天室名称
     */
    public abstract void onChatRoomDestroyed(String strRoomId, String strRoomName);

    /**
     * 有成员加入聊天室
     * @param strRoomId 聊天室ID
     * @param strMemberName 成员名称
     */
    public abstract void onMemberJoined(String strRoomId, String strMemberName);

    /**
     * 成员主动离开聊天室
     * @param strRoomId 聊天室ID
     * @param strRoomName 聊天室名称
     * @param strMemberName 成员名称
     */
    public abstract void onMemberExited(String strRoomId, String strRoomName,
                                        String strMemberName);

    /**
     * 成员被踢出聊天室
     * @param strRoomId 聊天室ID
     * @param strRoomName 聊天室名称
     * @param strMemberName 成员名称
     */
    public abstract void onMemberKicked(String strRoomId, String strRoomName,
                                        String strMemberName);

    /**
     * 聊天室名称变动
     * @param strRoomId 聊天室ID
     * @param strRoomName 聊天室名称
     */
    public abstract void onRoomNameChanged(String strRoomId, String strRoomName);
}
