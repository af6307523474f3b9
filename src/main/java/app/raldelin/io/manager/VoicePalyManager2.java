/*
 * Applies the base playback to VoiceMsg items with the same play and stop rules; the read flag
 * uses BaseChatMsg states and is saved to ChatMsgTable.
 */
package app.raldelin.io.manager;

import android.content.Context;
import android.widget.ImageView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.VoiceMsg;
import app.raldelin.io.utils.ThreadExecutor;

/**
 * 新版聊天消息(VoiceMsg)的语音播放, 播放逻辑同 VoicePalyManager
 */
public class VoicePalyManager2 extends VoicePalyManager {

    /**
     * An empty subtype, so this class's constructor takes only this listener type while the base
     * stores it as the parent type.
     */
    public interface OnVoicePlayListener extends VoicePalyManager.OnVoicePlayListener {
    }

    public VoicePalyManager2(Context context, OnVoicePlayListener listener) {
        super(context, listener);
    }

    public void palyVoiceMessage(boolean isRecv, final VoiceMsg message, ImageView voiceView, String voiceId) {
        // A message in any state other than STATE_UNREAD is left alone; when playback of an unread
        // received message starts, it is set to STATE_READED at once and saved in the background.
        if (play(message.getId(), message.getVoiceUrl()) && isRecv && message.getReadState() == BaseChatMsg.STATE_UNREAD) {
            message.setReadState(BaseChatMsg.STATE_READED);
            ThreadExecutor.doBackground(new Runnable() {
                @Override
                public void run() {
                    new ChatMsgTable(AbsTable.DBType.Writable).update(message);
                }
            });
        }
    }
}
