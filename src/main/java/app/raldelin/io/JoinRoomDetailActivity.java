/*
 * Shows a group's name, member count and members, and lets the user open the group chat, joining
 * first when needed. The Room comes from the "room" extra, else from the local RoomTable, else it
 * is an empty Room holding only the id. It is drawn at once, then redrawn when loadRoom's server
 * copy arrives. The action button opens the chat when isjoin is 1. Otherwise it calls the join API
 * and, on success, goes to openChat, which stores the room, creates a group session if none exists
 * and starts ChatActivity.
 */
package app.raldelin.io;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 群资料：群名、人数和成员。已在群里时进入群聊，否则加入群聊（session/api/join）后进入
 */
public class JoinRoomDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The current group; replaced wholesale by the server reply or the join result, and never null
     * once onCreate has run.
     */
    protected Room mRoom;
    protected String mGroupId;
    /**
     * Backing list for MemberAdapter and the source of avatars in openChat; showRoom refills it
     * each time.
     */
    private List<Login> mMembers = new ArrayList<Login>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        showBack(true);
        // The extra key is spelled "grouId" as it stands. Either extra may be missing, so the id
        // and the room fill each other in below.
        mGroupId = getIntent().getStringExtra("grouId");
        mRoom = (Room) getIntent().getSerializableExtra("room");
        if (mRoom == null) {
            mRoom = new RoomTable(AbsTable.DBType.Readable).query(mGroupId);
        }
        // This fallback keeps mRoom non-null, so showRoom and onClick never check for null.
        if (mRoom == null) {
            mRoom = new Room();
            mRoom.groupId = mGroupId;
        }
        // When only the room extra was given, the id is taken from the room.
        if (TextUtils.isEmpty(mGroupId)) {
            mGroupId = mRoom.groupId;
        }
        ListView listView = findViewById(R.id.room_members);
        mAdapter = new MemberAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.room_action).setOnClickListener(this);
        // Local data is drawn first; a successful server reply redraws the screen.
        showRoom();
        loadRoom();
    }

    /**
     * 从服务器取群详情（成员、是否已加入）
     */
    private void loadRoom() {
        // A room is emitted only when its state code is 0. On any other reply, onComplete fires
        // with no onNext and the screen keeps its local data.
        RxUtils.netWork(new ObservableOnSubscribe<Room>() {
            @Override
            public void subscribe(ObservableEmitter<Room> emitter) throws Exception {
                Room room = ResearchCommon.getResearchInfo().getRommInfoById(mGroupId);
                if (room != null && room.state != null && room.state.code == 0) {
                    emitter.onNext(room);
                }
                emitter.onComplete();
            }
        }, new SimpleObserver<Room>() {
            @Override
            public void onNext(@NonNull Room room) {
                super.onNext(room);
                // Replaces mRoom entirely, so a null user list in the reply empties the member
                // list in showRoom.
                mRoom = room;
                showRoom();
            }
        });
    }

    protected void showRoom() {
        setTitleText(mRoom.groupName == null ? "" : mRoom.groupName);
        ((TextView) findViewById(R.id.room_name)).setText(mRoom.groupName);
        ((TextView) findViewById(R.id.room_count)).setText(getString(R.string.group_user_count, mRoom.groupCount));
        mMembers.clear();
        if (mRoom.mUserList != null) {
            mMembers.addAll(mRoom.mUserList);
        }
        mAdapter.notifyDataSetChanged();
        // The group avatar is the first member's small head image, or default_group when there are
        // no members.
        ImgLoadUtils.loadDefaleId(this, (ImageView) findViewById(R.id.room_head),
                mMembers.isEmpty() ? null : mMembers.get(0).headsmall, R.mipmap.default_group);
        ((TextView) findViewById(R.id.room_action)).setText(mRoom.isjoin == 1 ? R.string.send_message : R.string.chat_join_group);
    }

    @Override
    public void onClick(View v) {
        // Only the action button is handled here.
        if (v.getId() != R.id.room_action) {
            return;
        }
        if (mRoom.isjoin == 1) {
            openChat();
            return;
        }
        // The button stays disabled while the join request runs and is enabled again as soon as
        // onResult is called.
        v.setEnabled(false);
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().join(mGroupId), new MyObserve<HttpResultBean<Room>>() {
            @Override
            public void onResult(HttpResultBean<Room> result) {
                findViewById(R.id.room_action).setEnabled(true);
                // On failure the toast shows the server's message when a state exists, and the
                // network_error string otherwise.
                if (result == null || result.getState() == null || result.getState().getCode() != 0) {
                    ToastUtils.showShort(mContext, result != null && result.getState() != null
                            ? result.getState().getMsg() : getString(R.string.network_error));
                    return;
                }
                // When the reply carries no data, the current room is kept. Either way it is
                // marked joined before openChat stores it.
                if (result.getData() != null) {
                    mRoom = result.getData();
                }
                mRoom.isjoin = 1;
                openChat();
            }
        });
    }

    /**
     * 保存群和会话，进入群聊
     */
    protected void openChat() {
        // Joins the small heads of up to the first nine members with commas; three members a, b, c
        // give "a,b,c". The result is the session heading and is passed to the chat.
        StringBuilder heads = new StringBuilder();
        for (int i = 0; i < mMembers.size() && i < 9; i++) {
            heads.append(i == 0 ? "" : ",").append(mMembers.get(i).headsmall);
        }
        // The join reply may lack groupId, so the id this screen was opened with fills it in.
        if (mRoom.groupId == null) {
            mRoom.groupId = mGroupId;
        }
        new RoomTable(AbsTable.DBType.Writable).insert(mRoom);
        SessionTable sessionTable = new SessionTable(AbsTable.DBType.Writable);
        // An existing group session (type 300) is left as it is. Only a newly created one triggers
        // the broadcast that refreshes the session list.
        if (sessionTable.query(mGroupId, 300) == null) {
            Session session = new Session();
            session.setFromId(mGroupId);
            session.type = 300;
            session.name = mRoom.groupName;
            session.heading = heads.toString();
            session.lastMessageTime = System.currentTimeMillis();
            sessionTable.insert(session);
            sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chattype", 300);
        intent.putExtra("userid", mGroupId);
        intent.putExtra("nickname", mRoom.groupName);
        intent.putExtra("headsmall", heads.toString());
        // CLEAR_TOP together with finish() keeps this detail screen from staying under the chat.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UserDetailsActivity.class);
        // position maps straight to mMembers because no header views are added to this list.
        intent.putExtra("user", mMembers.get(position));
        startActivity(intent);
    }

    @Override
    public void notifyByThemeChanged() {
    }

    /**
     * Reads mMembers live. Each row reuses convertView when given and sets the avatar and nickname
     * again.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return mMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_member, parent, false);
            }
            Login login = mMembers.get(position);
            ImgLoadUtils.loadDefaleId(parent.getContext(), (ImageView) convertView.findViewById(R.id.member_head), login.headsmall, R.mipmap.default_user);
            ((TextView) convertView.findViewById(R.id.member_name)).setText(login.nickname);
            return convertView;
        }
    }
}
