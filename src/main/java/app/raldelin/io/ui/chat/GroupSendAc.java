/*
 * Group-send assistant screen: lists the history stored under the conversation id "mass_200006"
 * with type 100, and sends a new mass message when an intent carries one. onCreate sets up the
 * list, loads the history into the adapter and then handles the launch intent, so the adapter
 * normally exists before a new message is appended. onNewIntent sends again for each later
 * delivery. A sent message is stamped with the joined recipient ids and names, shown in the list,
 * passed to TaskManager to send to the recipients, and saved together with a lazily built session
 * that uses the same id.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.raldelin.io.ChooseUserActivity;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.GroupSenderAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.chatui.EMChatManager;
import app.raldelin.io.chatui.EMConversation;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.utils.Logger;

import com.app.base.utils.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发助手
 * from:
 * Login的list
 */
public class GroupSendAc extends BaseActivity implements View.OnClickListener {
    Session session;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    GroupSenderAda ada;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_send);
        initTitle();
        initComponent();
        onConversationInit();
        new SlidingLayout(this).bindActivity(this);
        // Only a fresh start sends, so an activity recreated from saved state does not send the
        // launch message a second time.
        if (savedInstanceState == null) {
            toSendGroup(getIntent());
        }
    }

    /**
     * The first call creates and attaches the adapter and later calls replace its data; it then
     * scrolls to the last item so the newest message is visible.
     */
    private void initAdapter(List<MessageInfo> list){
        if (ada == null){
            ada = new GroupSenderAda(list);
            recyclerView.setAdapter(ada);
        }else {
            ada.setNewData(list);
        }
        if (list != null && list.size() > 0){
            recyclerView.scrollToPosition(list.size() - 1);
        }
    }

    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        toSendGroup(intent);
    }

    /**
     * Click handler taking a View; opens ChooseUserActivity with "jumpfrom" set to 10.
     */
    public void toCreateNew(View view){
        Intent intent = new Intent(this, ChooseUserActivity.class);
        intent.putExtra("jumpfrom",10);
        startActivity(intent);
    }

    /**
     * 想群发消息
     */
    private void toSendGroup(Intent intent) {
        MessageInfo msg = (MessageInfo) intent.getSerializableExtra("msg");
        if (msg != null){
            Logger.e("GroupSendAc","msg:" + msg.toString());
            List<Login> toUsers = (List<Login>) intent.getSerializableExtra("groupSenderUis");
            if (toUsers != null && toUsers.size() > 0){
                Logger.e("GroupSendAc","toUSers:" + toUsers.toString());
                // Ids and names are comma-joined without a trailing comma: recipients with uids 5
                // and 7 and nicknames A and B give toid "5,7" and toname "A,B".
                StringBuffer toids = new StringBuffer();
                StringBuffer tonames = new StringBuffer();
                for (int i = 0; i < toUsers.size(); i++){
                    if (i != toUsers.size() -1){
                        toids.append(toUsers.get(i).uid).append(",");
                        tonames.append(toUsers.get(i).nickname).append(",");
                    }else{
                        toids.append(toUsers.get(i).uid);
                        tonames.append(toUsers.get(i).nickname);
                    }
                }
                msg.toid = toids.toString();
                msg.toname = tonames.toString();
                msg.sendState = 1;
                //将数据刷入
                msg.fromid = "mass_200006";
                msg.fromname = getString(R.string.group_assistant);
                // The adapter usually exists from onConversationInit; this builds it empty if not,
                // so addData below has a target.
                if (ada == null){
                    initAdapter(null);
                }
                ada.addData(msg);
                recyclerView.scrollToPosition(ada.getItemCount() - 1);
            }
            TaskManager.getIns().sendMultiMsg(msg,toUsers);
            TaskManager.getIns().saveMsgAndSession(msg,getSession());
        }
    }

    /**
     * Built on first use and then reused, with the same fromId and type 100 as the conversation
     * opened in onConversationInit.
     */
    private Session getSession() {
        if (session == null){
            session = new Session();
            session.draft = "";
            session.isTop = 0;
            session.mUnreadCount = 0;
            session.type = 100;
            session.isgetmsg = 1;
            session.fromId = "mass_200006";
            session.name = getString(R.string.group_assistant);
            session.heading = "";
        }
        return session;
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.send_to_many);
    }

    protected void onConversationInit() {
        EMConversation conversation = EMChatManager.getInstance().createConversation(
                this, "mass_200006", 100);
        //如果有更多的数据或者其他消息加入进来，则显示到适配器上
        List<MessageInfo> msgs = conversation.getAllMessages();
        // The count is taken before a null list is replaced, so a missing list counts as 0.
        int countSize = msgs != null ? msgs.size() : 0;
        if(msgs == null) {
            msgs = new ArrayList<>();
        }
        // More is loaded only when fewer than 20 messages are held and the store has more: holding
        // 5 of 30 loads up to 20 older ones, giving 25.
        if(countSize < conversation.getAllMsgCount() && countSize < 20) {
            String messageid = null;
            String autoid = null;
            if (msgs != null && msgs.size() > 0) {
                MessageInfo info = msgs.get(0);
                messageid = info.id;
                autoid = info.auto_id+"";
            }
            List<MessageInfo> messages =
                    conversation.loadMoreMsgFromDB(autoid, messageid, 20);
            if (messages != null && messages.size() > 0){
                msgs.addAll(0, messages);
            }
        }
        if (ada != null){
            ada.setNewData(msgs);
        }else {
            initAdapter(msgs);
        }

    }

    private void initComponent() {
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setEnabled(false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Voice playback resources held by the adapter are released whenever the screen stops.
        if (ada != null) {
            ada.releaseVoiceManager();
        }
    }

}
