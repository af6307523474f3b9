/*
 * Reports whether sending one chat message succeeded, or failed with a code.
 */
package app.raldelin.io.adapter.chat;

import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;

public interface SendMsgListener {
    int ERROR_CODE_NETWORK=-200;
    void onSuccess(BaseChatMsg msg);
    void onError(int code,String error);

}
