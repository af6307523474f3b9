/*
 * Shows the recent-session list. Every trigger ends in loadSessions: the broadcast receiver, the
 * RxBus import event and deletion. loadSessions queries SessionTable off the main thread, then on
 * the UI thread swaps mSessions, refreshes the app's recent-session cache, toggles the empty view
 * and sends the unread total on RxBus. A tap opens group send, the lock check or ChatActivity, and
 * a long press offers delete. The receivers and the RxBus registration made in onCreateView are
 * undone in onDestroyView.
 */
package app.raldelin.io.ui.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.chatui.DateUtils;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.lock.MainLockUtils;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.chat.GroupSendAc;
import app.raldelin.io.ui.contacts.AddActivity;
import app.raldelin.io.ui.contacts.AddPersonActivity;
import app.raldelin.io.ui.contacts.AppContactsAct;
import app.raldelin.io.ui.dialogwindow.TitleRightMorePop;
import app.raldelin.io.ui.main.CaptureActivity;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 主页第三个tab：最近会话列表。点击会话进入聊天，标题栏左边进入通讯录，右边是扫一扫/添加好友/发起聊天
 */
public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View mView;
    private ListView mListView;
    private View mEmptyView;
    private TitleRightMorePop morePop;
    /**
     * The adapter reads this field on every call. loadSessions replaces the reference on the UI
     * thread instead of editing the list.
     */
    private List<Session> mSessions = new ArrayList<Session>();
    /**
     * Has no list of its own; it reads mSessions directly.
     */
    private SessionAdapter mAdapter = new SessionAdapter();

    /**
     * 会话有变化（收到、发出、删除消息，离线消息，迁移聊天记录）时重新读取会话表
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSessions();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chat, container, false);
        initTitle();
        mListView = mView.findViewById(R.id.session_list);
        mEmptyView = mView.findViewById(R.id.session_empty);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("raldelin_research_action_refresh_session");
        filter.addAction("raldelin_refresh_session");
        filter.addAction("raldelin_refresh_seemision");
        filter.addAction("delete_red_point");
        getActivity().registerReceiver(mReceiver, filter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("raldelin_offline_msg"));
        RxBus.getDefault().register(this);
        loadSessions();
        return mView;
    }

    private void initTitle() {
        TitleBarView titleBar = mView.findViewById(R.id.title_bar);
        titleBar.setTitleMainText(R.string.chat_tab_title);
        titleBar.setLeftText(R.string.chat_contacts);
        titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AppContactsAct.class));
            }
        });
        titleBar.setRightTextDrawable(R.drawable.more_btn_icon_default);
        titleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
    }

    /**
     * The popup is created once and reused. Position 0 opens the scanner, 1 opens add friend, and
     * any other position starts a chat.
     */
    private void showMorePop(View v) {
        if (morePop == null) {
            morePop = new TitleRightMorePop(getContext(), 0, new TitleRightMorePop.OnOptionsListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position == 0) {
                        startActivity(new Intent(getContext(), CaptureActivity.class));
                    } else if (position == 1) {
                        startActivity(new Intent(getContext(), AddActivity.class));
                    } else {
                        // 发起聊天：选人建群，与群列表的新建群相同
                        Intent intent = new Intent(getContext(), AddPersonActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("is_sign_chat", 1);
                        startActivity(intent);
                    }
                }
            });
        }
        morePop.showAsDropDown(v);
    }

    /**
     * 后台读会话表，回到主线程刷新列表，并把未读总数交给MainActivity的底部角标（RxBus 22000）
     */
    private void loadSessions() {
        // The query and the unread sum run off the main thread. For example, sessions with 2, 0
        // and 5 unread give a total of 7.
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                final List<Session> list = new SessionTable(AbsTable.DBType.Readable).query();
                int unread = 0;
                for (Session session : list) {
                    unread += session.mUnreadCount;
                }
                final int total = unread;
                // getActivity is null when the fragment has been detached while the query ran; the
                // result is then dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is swapped before notifyDataSetChanged so the adapter
                        // redraws from the new list.
                        mSessions = list;
                        // 最近会话缓存（阅后即焚、消息去重读它）与会话表一致
                        BMapApiApp.getInstance().initRecentManager(list);
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        // The total is sent even when it is 0, so the tab badge can clear.
                        RxBus.getDefault().send(Config.RxCode.CHAT_MSG_UNREAD_COUNTS, total);
                    }
                });
            }
        });
    }

    /**
     * 导入聊天记录后刷新
     */
    @Subscribe(code = Config.RxCode.FILE_SERVER_REFRESH_SESSION, threadMode = ThreadMode.MAIN)
    public void onSessionImported() {
        loadSessions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into mSessions because no header views are added to this
        // ListView.
        Session session = mSessions.get(position);
        // Sessions with this fromId open GroupSendAc instead of a chat.
        if ("mass_200006".equals(session.getFromId())) {
            startActivity(new Intent(getContext(), GroupSendAc.class));
            return;
        }
        // session.type becomes mIsRoom, which ChatActivity also receives as chattype.
        Login login = new Login();
        login.uid = session.getFromId();
        login.nickname = session.name;
        login.headsmall = session.heading;
        login.mIsRoom = session.type;
        // 开启了手势锁时先验证，与通讯录进入聊天相同
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isLock", false)) {
            // MainLockUtils gets the prepared Login and takes over from here.
            MainLockUtils.isMainLock(getContext(), login);
            return;
        }
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("chattype", login.mIsRoom);
        intent.putExtra("userid", login.uid);
        intent.putExtra("nickname", login.nickname);
        intent.putExtra("headsmall", login.headsmall);
        // The whole Login is passed as data alongside the individual extras.
        intent.putExtra("data", login);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The session is captured at press time, so the delete applies to the row that was pressed
        // even if the list reloads before the sheet is tapped.
        final Session session = mSessions.get(position);
        // The sheet has a single option, so which is not checked.
        ChatActivity.showSheet(getContext(), Collections.singletonList(getString(R.string.delete)), new UIActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(BasisDialog dialog, View v, int which) {
                ThreadExecutor.doBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The row is deleted by fromId and type, then removed from the recent
                        // cache, then the list reloads. The reload schedules its own background
                        // task.
                        new SessionTable(AbsTable.DBType.Writable).delete(session.getFromId(), session.type);
                        BMapApiApp.getInstance().delSession(session.getFromId());
                        loadSessions();
                    }
                });
            }
        });
        return true;
    }

    /**
     * 会话列表里最后一条消息的摘要
     */
    private CharSequence getSummary(MessageInfo msg) {
        // A session without a last message shows an empty summary.
        if (msg == null) {
            return "";
        }
        switch (msg.typefile) {
            case 1:
                // Text messages go through EmojiUtil, which is why the method returns CharSequence
                // rather than String.
                return EmojiUtil.getExpressionString(getContext(), msg.content, "");
            case 2:
                return "[" + getString(R.string.picture) + "]";
            case 3:
                return "[" + getString(R.string.chat_voice) + "]";
            case 4:
                return "[" + getString(R.string.location) + "]";
            case 5:
                return getString(R.string.person_card);
            case 8:
                return "[" + getString(R.string.animation_sticker_gallery) + "]";
            case 9:
                return "[" + getString(R.string.video) + "]";
            case 13:
                return "[" + getString(R.string.file_transfer) + "]";
            // Both 150 and 151 show the red-packet label.
            case 150:
            case 151:
                return "[" + getString(R.string.chat_red_packet) + "]";
            // Unknown types fall back to the raw content, or to an empty string when the content
            // is null.
            default:
                return msg.content == null ? "" : msg.content;
        }
    }

    private class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSessions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_session, parent, false);
            }
            Session session = mSessions.get(position);
            ImageView head = convertView.findViewById(R.id.session_head);
            TextView unread = convertView.findViewById(R.id.session_unread);
            TextView name = convertView.findViewById(R.id.session_name);
            TextView time = convertView.findViewById(R.id.session_time);
            TextView content = convertView.findViewById(R.id.session_content);
            // 群会话的heading是成员头像用逗号拼接，取第一个
            String heading = session.heading;
            // Type 300 is drawn as a group, with a group default icon. split with -1 keeps empty
            // parts, so "a.png,b.png" gives "a.png".
            if (session.type == 300 && !TextUtils.isEmpty(heading)) {
                heading = heading.split(",", -1)[0];
            }
            ImgLoadUtils.loadDefaleId(parent.getContext(), head, heading,
                    session.type == 300 ? R.mipmap.default_group : R.mipmap.default_user);
            name.setText(session.name);
            // A lastMessageTime of 0 or less shows no time.
            time.setText(session.lastMessageTime > 0 ? DateUtils.getTimestampString(new Date(session.lastMessageTime)) : "");
            // A saved draft replaces the last-message summary.
            if (!TextUtils.isEmpty(session.draft)) {
                content.setText(getString(R.string.chat_draft, session.draft));
            } else {
                content.setText(getSummary(session.mMessageInfo));
            }
            unread.setVisibility(session.mUnreadCount > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
            unread.setText(session.mUnreadCount > 99 ? "99+" : String.valueOf(session.mUnreadCount));
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors both registrations made in onCreateView, removing the one receiver from both
        // managers.
        getActivity().unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        RxBus.getDefault().unregister(this);
    }
}
