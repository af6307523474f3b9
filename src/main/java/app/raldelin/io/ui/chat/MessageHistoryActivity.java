/*
 * Variant of ChatActivity that swaps the message list for MessageAdapter1, which highlights rows
 * in history_message_selected_color. Every list hook (refresh, select last, seek, remove, release)
 * is forwarded to that adapter. On first load it pages backwards until the message named by the
 * msgId extra is loaded, then seeks to it.
 */
package app.raldelin.io.ui.chat;

import android.view.View;
import android.widget.BaseAdapter;

import app.raldelin.io.R;
import app.raldelin.io.chatui.MessageAdapter1;
import app.raldelin.io.entity.MessageInfo;

import java.util.List;

/**
 * 从查找聊天记录（SearchChatMessageActivity）打开：显示聊天并定位到搜到的那条消息（msgId），
 * 消息行由 MessageAdapter1 显示，其余和聊天界面相同
 */
public class MessageHistoryActivity extends ChatActivity {

    private MessageAdapter1 mHistoryAdapter;

    @Override
    protected BaseAdapter createAdapter() {
        // Built from fields that ChatActivity has already set: conversation, toId, chatType and
        // mEditText.
        mHistoryAdapter = new MessageAdapter1(this, conversation, toId, chatType, mEditText,
                getResources().getColor(R.color.history_message_selected_color));
        mHistoryAdapter.setmBubble(mBubble);
        return mHistoryAdapter;
    }

    /**
     * 从最新一页往前加载，直到搜到的消息在列表里，然后滚动到它
     */
    @Override
    protected void loadFirstPage() {
        // The conversation is emptied first, so pages loaded here are not added on top of existing
        // messages.
        conversation.emptyMessage();
        String msgId = getIntent().getStringExtra("msgId");
        int loaded = loadOlder();
        // The loop stops when msgId is null, when loadOlder returns 0 (nothing more to load), or
        // when the message is found. A target on the third page takes three loads.
        while (msgId != null && loaded > 0 && conversation.getMessageInfo(msgId) == null) {
            loaded = loadOlder();
        }
        List<MessageInfo> messages = conversation.getAllMessages();
        // The position defaults to the newest message when msgId is absent or not found. An empty
        // list gives -1, which the max() below turns into 0.
        int position = messages.size() - 1;
        for (int i = 0; i < messages.size(); i++) {
            if (msgId != null && msgId.equals(messages.get(i).id)) {
                position = i;
                break;
            }
        }
        refreshSeekTo(Math.max(position, 0));
    }

    /**
     * 长按消息，和聊天界面相同
     */
    public void showPopupWindow(View view, MessageInfo message, int position) {
        showVerPopupWindow(view, message, position);
    }

    @Override
    protected void refreshList() {
        mHistoryAdapter.refresh();
    }

    @Override
    protected void refreshSelectLast() {
        mHistoryAdapter.refreshSelectLast();
    }

    @Override
    protected void refreshSeekTo(int position) {
        mHistoryAdapter.refreshSeekTo(position);
    }

    @Override
    protected void removeFromList(String msgId) {
        mHistoryAdapter.deleteMessage(msgId);
    }

    @Override
    protected void releaseList() {
        // Releases video, then voice, then the adapter itself.
        mHistoryAdapter.closeDownVideo();
        mHistoryAdapter.releaseVoiceManager();
        mHistoryAdapter.onDestroy();
    }
}
