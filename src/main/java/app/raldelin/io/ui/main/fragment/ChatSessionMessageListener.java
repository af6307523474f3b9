/*
 * Callback that receives one incoming chat message as a MessageInfo.
 */
package app.raldelin.io.ui.main.fragment;

import app.raldelin.io.entity.MessageInfo;

public interface ChatSessionMessageListener {
    void onMessageRecved(MessageInfo messageInfo);
}
