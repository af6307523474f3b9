/*
 * Single-chat screen built on ChatMsgAdapter and ChatMessageManager. onCreate loads the session's
 * stored messages from ChatMsgTable, flips them to oldest-first, and binds them to the adapter. It
 * then registers this activity as the listener on the shared ChatMessageManager instance. Outgoing
 * text is built by MessageFactory, encrypted, and handed to the adapter, while incoming messages
 * arrive through onRevChatMsg and are appended. A long press offers withdraw or delete. onDestroy
 * must clear the listener before releasing the adapter, so the manager stops calling into a
 * finished screen.
 */
package app.raldelin.io.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ChatSession;
import app.raldelin.io.adapter.chat.msgbean.ChatUserBean;
import app.raldelin.io.adapter.chat.msgbean.MessageFactory;
import app.raldelin.io.adapter.chat.msgbean.POP_TYPE;
import app.raldelin.io.adapter.chat.msgbean.SystemMsg;
import app.raldelin.io.adapter.chat.msgbean.TextMsg;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.utils.md5.ChatSecure;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新消息引擎（ChatMsgAdapter / ChatMessageManager / ChatMsgTable）的单聊界面。
 * 启动参数 data：聊天对象 Login。
 */
public class ChatNewActivity extends BaseActivity implements ChatMessageManager.ChatMsgListener {

    /**
     * Built from the intent's Login. It supplies the session id used for the history query and for
     * getSessionId, the type passed to MessageFactory, and the title.
     */
    private ChatSession mSession;
    private ChatMsgAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mEdit;
    /**
     * mMe comes from the logged-in user and mFriend from the intent. Every message created here
     * gets them in that order.
     */
    private ChatUserBean mMe;
    private ChatUserBean mFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        Login login = (Login) getIntent().getSerializableExtra("data");
        mSession = new ChatSession();
        mSession.initByLogin(login);
        mMe = new ChatUserBean(ResearchCommon.getLoginResult(this));
        mFriend = new ChatUserBean(login);
        showBack(true);
        setTitleText(mSession.getName());

        List<BaseChatMsg> list = new ChatMsgTable(AbsTable.DBType.Readable).queryBaseChatMsg(mSession.getSessionId(), null);
        // A null query result becomes an empty list, so the adapter and scrollToLast always work
        // on a real list.
        if (list == null) {
            list = new ArrayList<BaseChatMsg>();
        }
        // 表里按时间倒序取出，列表按时间正序显示
        Collections.reverse(list);
        mRecyclerView = findViewById(R.id.chat_new_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this oldest-first list, and later sends and received messages are
        // added to it.
        mAdapter = new ChatMsgAdapter(list, mSession);
        mAdapter.bindToRecyclerView(mRecyclerView);
        scrollToLast();
        mEdit = findViewById(R.id.chat_new_edit);
        findViewById(R.id.chat_new_send).setOnClickListener(this);
        // Registered last, after mAdapter exists, so an early onRevChatMsg callback never finds it
        // null.
        ChatMessageManager.getIns().setLinstener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.chat_new_send) {
            return;
        }
        String text = mEdit.getText().toString();
        // Whitespace-only input is ignored, but other text is sent untrimmed. For example, "  hi "
        // goes out with its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        BaseChatMsg msg = MessageFactory.createMsg(mSession.getType(), 1, mMe, mFriend);
        // The content is set before encryptContent, and the adapter only receives the message
        // after encryption.
        msg.setContent(text);
        // 文字发密文，对方用发送者的密钥解密
        ((TextMsg) msg).encryptContent(ChatSecure.getDecryptPassword(mMe.getUid()));
        mAdapter.sendDataMessage(msg);
        // The input is cleared only after the message has been handed to the adapter.
        mEdit.setText("");
        scrollToLast();
    }

    private void scrollToLast() {
        // The guard skips scrolling on an empty list, where getItemCount() - 1 would be -1.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * ChatMsgAdapter 长按消息：删除，自己的消息可以撤回
     */
    public void showLongClickPop(View view, final BaseChatMsg msg, final int position, final List<POP_TYPE> types) {
        // The labels are built in the same order as types, so the sheet index `which` maps
        // straight back to types.get(which). For example, [RELCALL, other] gives [withdraw,
        // delete], and which = 1 deletes. Every type other than RELCALL gets the delete label and
        // the delete action.
        List<String> items = new ArrayList<String>();
        for (POP_TYPE type : types) {
            items.add(getString(type == POP_TYPE.RELCALL ? R.string.chat_withdraw : R.string.delete));
        }
        ChatActivity.showSheet(this, items, new UIActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(BasisDialog dialog, View v, int which) {
                if (types.get(which) == POP_TYPE.RELCALL) {
                    // A withdraw is sent as a new system message that carries the withdrawn
                    // message's id. The original entry is not removed from the list here.
                    SystemMsg withdraw = (SystemMsg) MessageFactory.createMsg(mSession.getType(), 7, mMe, mFriend);
                    withdraw.setCmdType(SystemMsg.sysType_Withdraw);
                    withdraw.setWithdrawId(msg.getId());
                    mAdapter.sendDataMessage(withdraw);
                } else {
                    mAdapter.deleteDataMessage(msg, position);
                }
            }
        });
    }

    @Override
    public String getSessionId() {
        // Handed to ChatMessageManager through the ChatMsgListener interface.
        return mSession.getSessionId();
    }

    @Override
    public void onRevChatMsg(BaseChatMsg chatMsg) {
        // Each received message is appended at the end of the list, and the view scrolls to it.
        mAdapter.addRecData(chatMsg);
        scrollToLast();
    }

    @Override
    public void onRevInputNow() {
    }

    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before the adapter is released, so no callback reaches a
        // released adapter.
        ChatMessageManager.getIns().setLinstener(null);
        mAdapter.release();
        super.onDestroy();
    }
}
