/*
 * Lists the user's group rooms, lets the user pick one as a target, and forwards a message, a card
 * or a share to it. onCreate reads the login and intent extras, registers for broadcasts and
 * RxBus, then runs showList, which rebuilds sessions from RoomTable and posts code 11113 so
 * mHandler builds the adapter on the main thread. Pull-to-refresh runs updateList, which fetches
 * server page 1 and posts 11114 to replace the rows. Pull-up runs loadmore, which fetches the next
 * page and posts 11115 to append rows. Every path edits the single mShowList instance the adapter
 * holds, and the adapter exists only after 11113 is handled. A row tap either opens the card
 * detail screen or opens showMessageDialog, whose confirm button sends the message by local
 * broadcast.
 */
package app.raldelin.io;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.adapter.ChooseGroupAadpterText;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.image.CompositionAvatarView;
import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate.
     */
    public static Activity mActivity;
    /**
     * mReceiver compares incoming actions against this string and ACTION_CREATE_FAIED.
     */
    public static final String ACTION_DESTROY_ACTIVITY = "research_action_destroy_activity";
    public static final String ACTION_CREATE_SUCESS = "research_action_create_success";
    public static final String ACTION_CREATE_FAIED = "research_action_create_failed";

    private RecyclerView mListView;
    private ChooseGroupAadpterText chooseGroupAadpterText;

    /**
     * The adapter is built over this exact list object, so the handler must mutate it with clear
     * and addAll, never reassign it, or the adapter would keep showing the old rows.
     */
    private List<Session> mShowList = new ArrayList<Session>();

    private TextView mRightTextBtn;

    /**
     * The bubble style key is loaded from preferences by initthemeBubble and copied onto the
     * forwarded message in the dialog's confirm handler.
     */
    private String mbubble = "lanse";
    private String mcolor = "0x000000";

    private boolean mNoMore = false;
    /**
     * Read from the "isJump" extra. When it is 1, a row tap opens CardUserDetailActivity for that
     * session instead of forwarding.
     */
    private int mIsSendCard;
    /**
     * Comes from the "cardLogin" extra. When it has a non-empty uid, the 11121 path attaches a
     * card message built by createMsg to the chat intent.
     */
    private Login mCardLogin;
    private Login mToLogin;
    private List<Session> mSessionList;
    /**
     * Read from the "jumpfrom" extra, defaulting to 0. After a successful forward, 0 shows the
     * stay-or-leave dialog, and any other value finishes through RxBus and shows a toast.
     */
    private int mJumpFrom;
    private int mValicJoinMeeting;
    private int mMeetingid;
    private String mMeetName;
    private String mMeetHeadUrl;
    /**
     * Target sessions for the forward. The adapter-based row tap clears it on every tap, so that
     * path always holds at most one entry.
     */
    private List<Session> mSelectedUser = new ArrayList<Session>();
    private int mCardType;

    private boolean mIsRegisterReceiver = false;
    private Login login;
    public static int sees;
    /**
     * The message to forward, taken from the "forward_msg" extra. It may be null, and the dialog's
     * confirm button then only dismisses.
     */
    private MessageInfo mForMsg;
    private String mUids = "";
    private String mNickName = "";
    /**
     * Any session whose fromId equals this string is dropped from every list built by showList,
     * loadmore and updateList, so that room never appears as a target.
     */
    private String mEdgelessTeamId = "200002";
    private SmartRefreshLayout refreshLayout;

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Reads the bubble and colour from the "themebubble" preferences file in mode 0 (private).
     * Missing keys fall back to the same defaults as the field initialisers.
     */
    private void initthemeBubble(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("themebubble", 0);
        mbubble = sharedPreferences.getString("mbubble", "lanse");
        mcolor = sharedPreferences.getString("mcolor", "0x000000");
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DESTROY_ACTIVITY closes this screen. The receiver is registered in onCreate
            // for both ACTION_CREATE_FAIED and ACTION_DESTROY_ACTIVITY.
            if (intent.getAction().equals(ACTION_DESTROY_ACTIVITY)) {
                ChooseGroupActivity.this.finish();
            } else {
                // Any action other than ACTION_DESTROY_ACTIVITY reaching this receiver is
                // ACTION_CREATE_FAIED, because those are the only two actions in the filter. It
                // stops the progress dialog and reports the failure.
                hideProgressDialog();
                ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.create_group_failed));
            }
        }
    };

    /**
     * The last server page loaded. updateList resets it to 1, and loadmore increments it before
     * fetching and decrements it on ResearchException. For example, after a refresh it is 1, load
     * more requests "2", and if that call throws it drops back to 1, so the next pull asks for
     * page 2 again.
     */
    public int pagesize = 1;

    /**
     * Created during field initialisation while the activity is constructed on the main thread, so
     * every message below runs there. Background workers hand results to it through msg.what codes
     * instead of touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            // Switches the LinearLayout footer passed in msg.obj into its loading state by showing
            // its progress bar and the loading text.
            case 11105:
                LinearLayout t1 = (LinearLayout) msg.obj;
                ProgressBar pb  = (ProgressBar) t1.findViewById(R.id.hometab_addmore_progressbar);
                pb.setVisibility(View.VISIBLE);
                TextView tv = (TextView) t1.findViewById(R.id.hometab_footer_text);
                tv.setText(BMapApiApp.getInstance().getResources().getString(R.string.add_more_loading));
                break;
            case 11106: //只刷新聊天列表
                if (chooseGroupAadpterText != null)
                chooseGroupAadpterText.notifyDataSetChanged();
                break;
            case 11112: //显示对话框
                String dailogStr = (String) msg.obj;
                showProgressDialog(dailogStr);
                break;
            // Handles the first load. showList has already appended the rows to mShowList, so this
            // case only stops the refresh animations and creates the adapter over that list.
            case 11113:
                hideProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                updateListView(true);

                break;
            // Handles a refresh. It replaces the rows in place with the list carried in msg.obj.
            // The adapter must already exist from 11113, because updateListView_refresh only
            // notifies it.
            case 11114:
                hideProgressDialog();
                refreshLayout.finishRefresh();
                mShowList.clear();
                mShowList.addAll((List<Session>) msg.obj);
                updateListView_refresh(true);
                break;
            // Handles load-more by appending the page in msg.obj after the existing rows and
            // notifying the adapter.
            case 11115:
                hideProgressDialog();
                refreshLayout.finishLoadMore();
                mShowList.addAll((List<Session>) msg.obj);
                chooseGroupAadpterText.notifyDataSetChanged();
                break;
            case 11121:
                // msg.obj carries the Room to open. A null room only shows the failure toast.
                // Otherwise the database writes and the chat launch run on a background thread.
                final Room room = (Room) msg.obj;
                if (room == null) {
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.create_group_failed));

                } else {
                    ThreadExecutor.doBackground(new Runnable() {

                        @Override
                        public void run() {
                            String str = "";
                            // str joins member avatar urls with commas and leaves the comma out at
                            // index groupCount - 1. For example, with groupCount 3 and members a,
                            // b, c, it becomes "a,b,c".
                            String groupId = room.groupId;
                            List<Login> mUserList = room.mUserList;
                            RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
                            roomTable.insert(room);
                            if (mUserList != null) {
                                UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                                for (int i = 0; i < mUserList.size(); i++) {
                                    if (room.groupCount - 1 == i) {
                                        str += mUserList.get(i).headsmall;
                                    } else {
                                        str += mUserList.get(i).headsmall + ",";
                                    }
                                    // Only members not already stored are inserted, so existing
                                    // user rows are left untouched.
                                    Login m = userTable.query(mUserList.get(i).uid);
                                    if (m == null) {
                                        userTable.insert(mUserList.get(i), -999);
                                    }
                                }
                            }
                            // The new session row has type 300 and the current time, and the
                            // refresh broadcast that follows lets session lists reload it.
                            Session session = new Session();
                            session.setFromId(room.groupId);
                            session.name = room.groupName;
                            session.heading = str;
                            session.type = 300;
                            session.lastMessageTime = System.currentTimeMillis();
                            SessionTable sessionTable = new SessionTable(AbsTable.DBType.Writable);
                            sessionTable.insert(session);
                            mContext.sendBroadcast(new Intent("raldelin_research_action_refresh_session"));


                            Login login = new Login();
                            login.uid = room.groupId;
                            login.nickname = room.groupName;
                            login.headsmall = str;
                            login.mIsRoom = 300;
                            // The chat screen receives the room both as separate extras and as the
                            // whole Login object under "data", with chattype 300.
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("chattype", login.mIsRoom);
                            intent.putExtra("userid", login.uid);
                            intent.putExtra("nickname", login.nickname);
                            intent.putExtra("remark", login.remark);
                            intent.putExtra("headsmall", login.headsmall);
                            intent.putExtra("data", login);
                            intent.putExtra("cardType", mCardType);
                            // A card is attached only when a card owner with a non-empty uid was
                            // passed in, because createMsg dereferences mCardLogin fields.
                            if (mCardLogin != null && mCardLogin.uid != null && !mCardLogin.uid.equals("")) {
                                intent.putExtra("cardMsg", createMsg(300, room.groupId, room.groupName, str));
                            }
                            if (mForMsg != null) {
                                // createNormalMsg rewrites mForMsg itself, readdressing it to this
                                // room, before it is put in the intent.
                                intent.putExtra("forMsg", createNormalMsg(300, room.groupId, room.groupName, str, mForMsg));
                            }
                            ChooseGroupActivity.this.startActivity(intent);
                            // Finishing right after starting the chat means Back from the chat
                            // does not return to this picker.
                            ChooseGroupActivity.this.finish();
                        }
                    });

                }
                break;
            case 11306://提示调用失败
                ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.network_error));
                break;
            // A null or empty error text falls back to the timeout string, so the toast is never
            // blank.
            case 11307://错误 流程
                String err = (String) msg.obj;
                if (err == null || err.equals("")) {
                    err = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                }
                ToastUtils.showLong(mContext, err);
                break;
            // Shows the error text from msg.obj, or the generic load error string when that text
            // is null or empty.
            case 11818: //获取失败
                String errorStr = (String) msg.obj;
                if (errorStr != null && !errorStr.equals("")) {
                    ToastUtils.showLong(mContext, errorStr);
                } else {
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.load_error));
                }
                break;
            }
        }
    };

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // RxBus is registered before the login check, and onDestroy unregisters it
        // unconditionally, so both paths stay balanced.
        RxBus.getDefault().register(this);
        mContext = this;
        login = new Login();
        login = ResearchCommon.getLoginResult(mContext);
        // With no stored login the screen closes before any layout or receiver is set up.
        // mIsRegisterReceiver then stays false, which lets onDestroy skip unregisterReceiver.
        if (login == null) {
            ToastUtils.showLong(mActivity, mContext.getResources().getString(R.string.please_login));
            finish();
            return;
        }

        // Preferences are read before any view is built, so the bubble value is ready before the
        // dialog can copy it.
        initthemeBubble();
        setContentView(R.layout.choose_group_layout);
        mJumpFrom = getIntent().getIntExtra("jumpfrom", 0);
        initTitle();
        initComponent();
        mCardType = getIntent().getIntExtra("cardType", 0);
        mIsSendCard = getIntent().getIntExtra("isJump", 0);
        mValicJoinMeeting = ChooseGroupActivity.this.getIntent().getIntExtra("join_meeting", 0);
        mMeetingid = ChooseGroupActivity.this.getIntent().getIntExtra("meeting_id", 0);
        mMeetName = ChooseGroupActivity.this.getIntent().getStringExtra("meet_name");
        mMeetHeadUrl = ChooseGroupActivity.this.getIntent().getStringExtra("meet_url");
        mCardLogin = (Login) getIntent().getSerializableExtra("cardLogin");
        mToLogin = (Login) getIntent().getSerializableExtra("toLogin");
        mForMsg = (MessageInfo) getIntent().getSerializableExtra("forward_msg");
        mimetype = getIntent().getStringExtra("mimetype");
        String mtype = mimetype;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CREATE_FAIED);
        intentFilter.addAction(ACTION_DESTROY_ACTIVITY);
        // The flag set next is what onDestroy checks, so the receiver is only unregistered when
        // this line ran.
        ChooseGroupActivity.this.registerReceiver(mReceiver, intentFilter);
        mIsRegisterReceiver = true;
        Log.d("cdcdscdcscsdcsdc","3");
        // showList runs inside the RxUtils subscriber and reports only through mHandler, so its
        // result reaches the views on the main thread.
        RxUtils.netWork(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                showList();
            }
        });
        Log.d("cdcdscdcscsdcsdc","2");

    }

    /**
     * Rebuilds target sessions from every room in RoomTable, giving each the comma-joined member
     * avatars, type 300 and the current time. It drops the excluded team id, appends the result to
     * mShowList, and posts 11113 so the main thread creates the adapter.
     */
    private void showList() {
        mSessionList = new ArrayList<Session>();
        RoomTable roomTable = new RoomTable(AbsTable.DBType.Readable);
        List<Room> roomList = roomTable.query();
        if (roomList != null) {
            for (int i = 0; i < roomList.size(); i++) {
                Log.d("cdscdscdscsdcsd","roomList: "+roomList);
                String str = "";
                Room room = roomList.get(i);
                // Each stored room's mUserList is iterated with no null check, so rooms read from
                // RoomTable are expected to carry a member list.
                for (int j = 0; j < room.mUserList.size(); j++) {
                    if (room.groupCount - 1 == j) {
                        str += room.mUserList.get(j).headsmall;
                    } else {
                        str += room.mUserList.get(j).headsmall + ",";
                    }
                }
                Session session = new Session();
                session.setFromId(room.groupId);
                session.name = room.groupName;
                session.heading = str;
                session.type = 300;
                session.lastMessageTime = System.currentTimeMillis();
                Log.d("cdscdscdscsdcsd","mSessionList: "+mSessionList);
                mSessionList.add(session);
            }
        }
        if (mSessionList != null) {
                // Removes sessions matching mEdgelessTeamId by index while scanning forward.
                for (int i = 0; i < mSessionList.size(); i++) {
                        if (mSessionList.get(i).getFromId().equals(mEdgelessTeamId)) {
                                mSessionList.remove(i);
                        }
                }
                // The rows are appended, not substituted, so mShowList keeps its identity for the
                // adapter created at 11113.
                mShowList.addAll(mSessionList);
                Message msg = new Message();
                msg.what = 11113;
                mHandler.sendMessage(msg);
                Log.d("xsdxsdcdscdsc","4");
        }

    }

    /**
     * strTitle holds the link title parsed in showMessageDialog. If parsing fails, it keeps
     * whatever value it had before.
     */
    String strPath = "";
    private String strUrl = "";
    private String strTitle = "";
    private String action = "";
    private String mimetype = "";


    /**
     * @param title 弹出的分享列表框的title
     * @param subject 邮件中的主题
     * @param content 分享的内容
     * @param path 分享的图片路径
     * @Description: 分享功能
     */
    public void shareMsg(String title, String subject, String content, String path) {
        // Builds a send intent for the system chooser. An empty or null path sends plain text. A
        // path to an existing regular file sends it as an image stream. A path that does not name
        // such a file leaves the intent with no MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (path == null || path.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // FLAG_ACTIVITY_NEW_TASK is set on the send intent before it is wrapped in the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, title));
    }

    @Override
    protected void onDestroy() {
        // Always unregisters from RxBus, matching the registration that onCreate makes before its
        // early return.
        RxBus.getDefault().unregister(this);

        if (mIsRegisterReceiver)
            unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.chat_list_top);
    }


    /**
     * 功能列表显示
     */
    private void showList(List<Session> arr, boolean isFlag) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if (isFlag) {
            if (mSelectedUser != null) {
                mSelectedUser.clear();
            }
        }
        if (arr != null && arr.size() > 0) {
            mSelectedUser.addAll(arr);
        }
        chooseGroupAadpterText.notifyDataSetChanged();
    }

    private void initComponent() {
         refreshLayout = (SmartRefreshLayout)findViewById(R.id.container);
        // The RecyclerView is looked up inside the refresh container, so it must be a child of
        // R.id.container in choose_group_layout.
        mListView = (RecyclerView)refreshLayout.findViewById(R.id.recycler_view);
        Log.d("cdcdscdcdscds","4");
        // A pull-up gesture calls loadmore for the next page, and a pull-down gesture calls
        // updateList to reload page 1. Each posts its result back to mHandler.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                loadmore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                updateList();
            }
        });
        Log.d("cdcdscdcdscds","5");
        setUIValue();
    }

    private void setUIValue() {

    }

    private void notifyChatChanged() {

    }

    /**
     * Orders sessions newest first by comparing the right-hand time to the left-hand one. For
     * example, times 5 and 9 sort as 9 then 5.
     */
    private void sort(List<Session> data) {
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Session lUser = (Session) lhs;
                Session rUser = (Session) rhs;
                return ((Long) rUser.lastMessageTime).compareTo((Long) lUser.lastMessageTime);
            }
        });
    }

    /**
     * Builds an avatar view for a selected session. Type 100 gets one avatar slot, and type 300
     * gets up to five slots from the comma-separated heading. Tapping the avatar removes the
     * session from mSelectedUser, clears isShow on the matching rows and refreshes the list.
     */
    private void addView(final Session session) {
        final int RM = FeatureFunction.dip2px(ChooseGroupActivity.this.mContext, 5);
        String[] urlFilds = null;
        final CompositionAvatarView imageHead = new CompositionAvatarView(ChooseGroupActivity.this.mContext);
        LinearLayout itemLayout = null;
        if (session.type == 100) {
            imageHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int j;
                    int i;
                    for (i = 0; i < mSelectedUser.size(); i++) {
                        if (mSelectedUser.get(i).getFromId().equals(session.getFromId())) {
                            mSelectedUser.remove(i);
                            for (j = 0; j < mShowList.size(); j++) {
                                if (mShowList.get(j).getFromId().equals(session.getFromId())) {
                                    mShowList.get(j).isShow = false;
                                    notifyChanged(false);
                                }
                            }
                            ChooseGroupActivity.this.setRightTextBySize();
                            break;
                        }
                    }
                }
            });
            LinearLayout.LayoutParams imageLp2 = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 50),
                    FeatureFunction.dip2px(mContext, 50));
            imageLp2.rightMargin = RM;
            imageHead.setLayoutParams(imageLp2);
            itemLayout = new LinearLayout(mContext);
            itemLayout.addView(imageHead);
            // A placeholder is put in slot 1 first. The asynchronous load then overwrites that
            // same slot through addDrawable(count, resource) when the image arrives.
            if (imageHead.getNumberOfDrawables() != 1) {
                imageHead.clearDrawable();
                imageHead.addDrawable(1, mContext.getResources().getDrawable(R.drawable.contact_default_header));
                final int count = 1;
                if (session.heading != null && !session.heading.equals("")) {
                    ImgLoadUtils.loadDefaleToTarget(mContext, session.heading, R.drawable.contact_default_header,
                            new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource,
                                                            @Nullable Transition<? super Drawable> transition) {
                                    imageHead.addDrawable(count, resource);
                                }
                            });
                }
            }
            itemLayout.setVisibility(View.VISIBLE);
            imageHead.setVisibility(View.VISIBLE);
        } else if (session.type == 300) {

            imageHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int j;
                    int i;
                    for (i = 0; i < mSelectedUser.size(); i++) {
                        if (mSelectedUser.get(i).getFromId().equals(session.getFromId())) {
                            mSelectedUser.remove(i);
                            for (j = 0; j < mShowList.size(); j++) {
                                if (mShowList.get(j).getFromId().equals(session.getFromId())) {
                                    mShowList.get(j).isShow = false;
                                    notifyChanged(false);
                                }
                            }
                            ChooseGroupActivity.this.setRightTextBySize();
                        }
                    }
                }
            });
            if (session.heading != null && !session.heading.equals("")) {
                // The heading is the comma-joined url list built by showList, loadmore or
                // updateList. An empty heading falls back to the current user's own avatar as a
                // single url.
                urlFilds = session.heading.split(",");
            } else {
                Login login = ResearchCommon.getLoginResult(mContext);
                urlFilds = new String[]{login.headsmall};
            }
            final ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
            LinearLayout.LayoutParams imageLp2 = new LinearLayout.LayoutParams(FeatureFunction.dip2px(ChooseGroupActivity.this.mContext, 50),
                    FeatureFunction.dip2px(ChooseGroupActivity.this.mContext, 50));
            imageLp2.rightMargin = FeatureFunction.dip2px(mContext, 1);
            imageHead.setLayoutParams(imageLp2);
            itemLayout = new LinearLayout(ChooseGroupActivity.this.mContext);
            if (urlFilds != null && urlFilds.length != 0) {
                // Caps the slots at five. For example, a heading with 7 urls gives C = 5, so slots
                // 1 to 5 get placeholders and then the first five urls.
                final int C = urlFilds.length < 5 ? urlFilds.length : 5;
                if (imageHead.getNumberOfDrawables() != C) {
                    imageHead.clearDrawable();
                    for (int k = 0; k < C; k++) {
                        imageHead.addDrawable(k + 1,
                                mContext.getResources().getDrawable(R.drawable.contact_default_header));

                    }
                    for (int j = 0; j < C; j++) {
                        if (urlFilds[j] != null && !urlFilds[j].equals("")) {
                            // count is a final copy of the 1-based slot index so each load
                            // callback fills its own slot.
                            final int count = j + 1;
                            ImgLoadUtils.loadDefaleToTarget(mContext, urlFilds[j], R.drawable.contact_default_header,
                                    new SimpleTarget<Drawable>() {

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource,
                                                                    @Nullable Transition<? super Drawable> transition) {
                                            imageHead.addDrawable(count, resource);
                                        }
                                    });
                        }
                    }
                }
            }
            itemLayout.addView(imageHead);
            imageHead.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the position down by one, treating index 0 as a row before the data, before it
        // indexes mShowList.
        position = position - 1;
        if (position < mShowList.size()) {
            if (mIsSendCard == 1) {
                if (mToLogin == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, CardUserDetailActivity.class);
                intent.putExtra("user", mShowList.get(position));
                intent.putExtra("toLogin", mToLogin);
                startActivity(intent);
            } else {
                // Tapping a selected row unselects it and removes the first selected session with
                // the same fromId.
                if (mShowList.get(position).isShow) {
                    mShowList.get(position).isShow = false;
                    for (int i = 0; i < mSelectedUser.size(); i++) {
                        if (mSelectedUser.get(i).getFromId().equals(mShowList.get(position).getFromId())) {
                            mSelectedUser.remove(i);
                            break;
                        }
                    }
                } else {
                    // Selection is capped at nine. A tenth tap leaves the row unselected and shows
                    // the nine-member toast.
                    if (mSelectedUser.size() < 9) {
                        mShowList.get(position).isShow = true;
                        mSelectedUser.add(mShowList.get(position));
                        addView(mShowList.get(position));
                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.nine_user_groups));
                    }
                }
                notifyChanged(false);
                setRightTextBySize();
            }
        }
    }

    /**
     * Creates a new adapter over mShowList, binds it to the RecyclerView with the empty-group
     * layout, and routes row taps to the BaseQuickAdapter onItemClick of this class. isBack is not
     * read.
     */
    private void updateListView(boolean isBack) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(linearLayoutManager);
        chooseGroupAadpterText = new ChooseGroupAadpterText(R.layout.list_item_group, mShowList, mContext);
        chooseGroupAadpterText.bindToRecyclerView(mListView);
        chooseGroupAadpterText.setEmptyView(R.layout.empty_group_list);
        chooseGroupAadpterText.setOnItemClickListener(this);
        mListView.setAdapter(chooseGroupAadpterText);
    }

    private void updateListView_refresh(boolean isBack) {
        chooseGroupAadpterText.notifyDataSetChanged();
    }

    /**
     * Null-safe notify that ignores its argument, so it can be called before the first 11113 has
     * built the adapter.
     */
    private void notifyChanged(final boolean is) {
        if (chooseGroupAadpterText != null)
            chooseGroupAadpterText.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.left_btn) {
            finish();
        }
    }

    /**
     * Decodes the file with inSampleSize 2, so each side is halved. For example, a 1000x800 image
     * loads as 500x400. BitmapFactory returns null if the file cannot be decoded.
     */
    private Bitmap getBitmap(String strPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2; // 宽高压缩为原来的1/2
        Bitmap bitmap = BitmapFactory.decodeFile(strPath, opts);
        return bitmap;
    }

    /**
     * Shows a confirmation dialog that previews msg and the chosen targets. Confirming broadcasts
     * the message to every target, then either asks whether to stay or leave, or finishes the
     * picker through RxBus.
     */
    private void showMessageDialog(final MessageInfo msg, final List<Session> selectedUser) {
        View layout = getLayoutInflater().inflate(R.layout.show_message_dialong, null, false);
        Log.d("xsdaxcdscdsc", "mForMsg2: "+msg);
        final AlertDialog dialog1 = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog1.setView(layout, 0, 0, 0, 0);

        dialog1.show();
        LinearLayout headerView1 = layout.findViewById(R.id.header_view1);
        LinearLayout headerView2 = layout.findViewById(R.id.header_view2);
        LinearLayout cardView = (LinearLayout) layout.findViewById(R.id.lay_card);
        final ImageView image = (ImageView) layout.findViewById(R.id.img_pict);
        FrameLayout video = (FrameLayout) layout.findViewById(R.id.img_pict_layout);
        ImageView videoImg = (ImageView) layout.findViewById(R.id.video_pict);
        ImageView cardheadimg = (ImageView) layout.findViewById(R.id.img_cardhead);
        TextView textTypeMessage = (TextView) layout.findViewById(R.id.type_message);
        TextView typeview = (TextView) layout.findViewById(R.id.text_view);
        TextView textNike = (TextView) layout.findViewById(R.id.text_nike);
        TextView textID = (TextView) layout.findViewById(R.id.text_id);
        Button butCancel = (Button) layout.findViewById(R.id.but_cancel);
        Button butOk = (Button) layout.findViewById(R.id.but_ok);
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        butOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no message to forward, confirming only closes the dialog.
                if (msg == null) {
                    dialog1.dismiss();
                    return;
                }
                // For an image message with no stored size, the preview ImageView's current size
                // is recorded. The assignments just below then set imgWidth and imgHeight from
                // that view for every message type.
                if (msg.typefile == 2) {
                    if (msg.imgHeight == 0 && msg.imgWidth == 0) {
                        int w = image.getWidth();
                        int h = image.getHeight();
                        msg.imgHeight = h;
                        msg.imgWidth = w;
                    }

                }
                new MessageInfo();
                int w = image.getWidth();
                int h = image.getHeight();
                msg.imgHeight = h;
                msg.imgWidth = w;
                // The four lists run in parallel with one entry per target at the same index. For
                // example, two groups give uids [g1, g2], chattypes ["300", "300"], and their
                // names and heading urls in the same order.
                ArrayList<String> uids = new ArrayList();
                ArrayList<String> types = new ArrayList();
                ArrayList<String> content = new ArrayList<String>();
                ArrayList<String> urlFilds = new ArrayList();
                    for(int i =0;i<selectedUser.size(); i++){
                        Session session = selectedUser.get(i);
                        uids.add(session.getFromId());
                        types.add(session.type+"");
                        content.add(session.name);
                        urlFilds.add(session.heading);
                    }
                    Log.d("xsdaxcdscdsc", "mForMsg2: "+uids);
                Log.d("xsdaxcdscdsc", "mForMsg2: "+content);
                    msg.bubble = mbubble;
                    Intent intent = new Intent();
                    intent.setAction("edgelsschat.sendmsg.background");
                    intent.putStringArrayListExtra("uids",uids);
                    intent.putStringArrayListExtra("chattypes",types);
                    intent.putStringArrayListExtra("names",content);
                    intent.putStringArrayListExtra("headurls",urlFilds);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message",msg);
                    intent.putExtras(bundle);
                    // Only receivers registered through LocalBroadcastManager in this process get
                    // this intent. The message travels as the Serializable "message" extra.
                    LocalBroadcastManager.getInstance(ChooseGroupActivity.this).sendBroadcast(intent);
                dialog1.dismiss();
                // With mJumpFrom 0, a second dialog asks what to do next. Both buttons finish this
                // screen, and cancel also moves MainActivity's task to the back, so
                // MainActivity.mActivity must be set.
                if (mJumpFrom == 0) {

                    AlertDialog.Builder myBuild2 = new AlertDialog.Builder(ChooseGroupActivity.this, R.style.Theme_Transparent);
                    View stop_dialog = ChooseGroupActivity.this.getLayoutInflater().inflate(R.layout.show_stop_dialog, null, false);

                    final AlertDialog dialog2 = myBuild2.create();
                    dialog2.setView(stop_dialog, 0, 0, 0, 0);
                    TextView result_cancel = (TextView) stop_dialog.findViewById(R.id.but_cancel);
                    ChooseGroupActivity.this.getPackageManager();

                    TextView result_ok = (TextView) stop_dialog.findViewById(R.id.but_ok);
                    result_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog2.dismiss();
                            ChooseGroupActivity.this.finish();

                            MainActivity.mActivity.moveTaskToBack(true);
                        }
                    });
                    result_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog2.dismiss();
                            ChooseGroupActivity.this.finish();
                        }
                    });
                    dialog2.show();
                } else {
                    // actClose in this class also receives this event. The string contains a
                    // comma, the first part matches "ChooseSessionActivity", and so this screen
                    // finishes that way as well as through the direct finish call.
                    RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ChooseSessionActivity,ChooseUserActivity");
                    ChooseGroupActivity.this.finish();
                    ToastUtils.showShort(ChooseGroupActivity.this.mContext, getString(R.string.forward_success));
                }
            }
        });
        if (msg != null) {
            // For typefile 16, content is JSON whose "title" is shown after the share-link label.
            // On a JSONException the previous strTitle is shown.
            if (msg.typefile == 16) {
                image.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                String strship = getResources().getString(R.string.share_link);
                try {
                    JSONObject jsonObj = new JSONObject(msg.content);
                    strTitle = jsonObj.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                typeview.setText("["+strship+"]" +strTitle);
            }

                // For typefile 1, the text content is shown with expression codes rendered by
                // EmojiUtil.
                if (msg.typefile == 1) {
                image.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                typeview.setText(EmojiUtil.getExpressionString(getBaseContext(),
                        msg.content, ""));
            }

            // For typefile 5, the content is parsed as a Card, and its nickname and avatar fill
            // the card preview.
            if (msg.typefile == 5) {
                image.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                Card card1 = Card.getInfo(msg.getContent());

                textNike.setText(card1.nickname);
                textID.setText(mContext.getResources().getString(R.string.person_card));
                ImgLoadUtils.loadDefaleId(mContext, cardheadimg, card1.headsmall, R.drawable.contact_default_header);
            }
            // For typefile 13, the file name is shown, or the file-exception string when fileName
            // is null.
            if (msg.typefile == 13) {
                image.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                if (msg.fileName != null) {
                    typeview.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "] " + msg.fileName);
                } else {
                    typeview.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "]" + mContext.getResources().getString(R.string.file_exception));
                }
            }
            // For typefile 8, the image URL is loaded through the GIF loader into the preview
            // image.
            if (msg.typefile == 8) {
                image.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);

                ImgLoadUtils.loadGifId(mContext, image, msg.imgUrlS, R.drawable.image_progresstext,
                        R.drawable.image_progresstext_error);
            }
            // For typefile 2, the preview is sized to the stored dimensions when either one is
            // non-zero, then the image URL is loaded.
            if (msg.typefile == 2) {
                image.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                typeview.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                if (msg.imgHeight != 0 || msg.imgWidth != 0) {
                    layoutParams.height = msg.imgHeight;
                    layoutParams.width = msg.imgWidth;
                    image.setLayoutParams(layoutParams);
                }
                
                ImgLoadUtils.loadDefaleId(mContext, image, msg.imgUrlS, R.drawable.image_progresstext,
                        R.drawable.image_progresstext_error);

            }
            // For typefile 9, only the video frame is shown, with its thumbnail loaded.
            if (msg.typefile == 9) {
                image.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                typeview.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                ImgLoadUtils.loadDefaleId(mContext, videoImg, msg.videoThumbUrls, R.drawable.image_progresstext);
            }
            // With exactly one target, the heading switches to the send-to string.
            if (selectedUser.size() == 1) {
                textTypeMessage.setText(mContext.getResources().getString(R.string.send_to));
            }

            // Targets at indexes 0 to 4 fill the first row, and later ones fill header_view2,
            // which is shown only then. For example, 7 targets give five avatars on the first row
            // and two on the second.
            for (int i = 0; i < selectedUser.size(); i++) {
                if (i < 5) {
                    LinearLayout itemLayout = new LinearLayout(mContext);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams linerPar = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                            FeatureFunction.dip2px(mContext, 40));
                    linerPar.rightMargin = FeatureFunction.dip2px(mContext, 3);
                    linerPar.leftMargin = FeatureFunction.dip2px(mContext, 3);
                    itemLayout.setLayoutParams(linerPar);


                    // Type 100 targets get a single CompositionAvatarView slot. Every other type
                    // gets a combined grid image built from its comma-separated heading.
                    if (selectedUser.get(i).type == 100) {
                        final CompositionAvatarView imageHead = new CompositionAvatarView(mContext);
                        LinearLayout.LayoutParams imageLp2 = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                                FeatureFunction.dip2px(mContext, 40));
                        imageHead.setLayoutParams(imageLp2);


                        if (imageHead.getNumberOfDrawables() != 1) {
                            imageHead.clearDrawable();

                            imageHead.addDrawable(1, mContext.getResources().getDrawable(R.drawable.contact_default_header));
                            final int count = 1;
                            if (selectedUser.get(i).heading != null && !selectedUser.get(i).heading.equals("")) {
                                ImgLoadUtils.loadDefaleToTarget(mContext, selectedUser.get(i).heading, R.drawable.contact_default_header, new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        imageHead.addDrawable(count, resource);
                                    }
                                });
                            }
                        }
                        itemLayout.addView(imageHead);
                        }

                    else {
                        String[] urlFilds = null;
                        if(selectedUser.get(i).heading != null && !selectedUser.get(i).heading.equals("")){
                            urlFilds = selectedUser.get(i).heading.split(",");
                            } else {
                            Login login = ResearchCommon.getLoginResult(mContext);
                            urlFilds = new String[]{login.headsmall};
                            }
                        ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
                        if (urlFilds != null && urlFilds.length != 0) {
                            String[] headurl = new String[urlFilds.length < 5 ? urlFilds.length : 5];
                            for (int k = 0; k < headurl.length; k++) {
                                headurl[k] = urlFilds[k];
                                Log.d("dfcewferferferfer", "image: " + headurl[k]);
                                }
                            NiceImageView imageHead = new NiceImageView(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
                             imageHead.setLayoutParams(params);
                                imageHead.setCornerRadius(6);

                            // CombineBitmap merges the group's avatar urls into one image of size
                            // 180 with 10-unit #E8E8E8 gaps and a default-user placeholder, and
                            // draws it into the rounded NiceImageView.
                            CombineBitmap.init(mContext)
                                    .setLayoutManager(new WechatLayoutManager())
                                    .setSize(180)
                                    .setUrls(urlFilds)
                                    .setImageView(imageHead)
                                    .setGap(10)
                                    .setGapColor(Color.parseColor("#E8E8E8"))
            .setPlaceholder(R.mipmap.default_user)
            .build();
                            itemLayout.addView(imageHead);

                            }

                    }

                    headerView1.addView(itemLayout);
                }
                if (i > 4){
                    headerView2.setVisibility(View.VISIBLE);
                    LinearLayout itemLayout = new LinearLayout(mContext);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams linerPar = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                            FeatureFunction.dip2px(mContext, 40));
                    linerPar.rightMargin = FeatureFunction.dip2px(mContext, 3);
                    linerPar.leftMargin = FeatureFunction.dip2px(mContext, 3);
                    itemLayout.setLayoutParams(linerPar);


                    // Overflow targets use the same type 100 single-avatar rule as the first row.
                    if (selectedUser.get(i).type == 100) {
                        final CompositionAvatarView imageHead = new CompositionAvatarView(mContext);
                        LinearLayout.LayoutParams imageLp2 = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                                FeatureFunction.dip2px(mContext, 40));
                        imageHead.setLayoutParams(imageLp2);


                        if (imageHead.getNumberOfDrawables() != 1) {
                            imageHead.clearDrawable();

                            imageHead.addDrawable(1, mContext.getResources().getDrawable(R.drawable.contact_default_header));
                            final int count = 1;
                            if (selectedUser.get(i).heading != null && !selectedUser.get(i).heading.equals("")) {
                                ImgLoadUtils.loadDefaleToTarget(mContext, selectedUser.get(i).heading, R.drawable.contact_default_header, new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        imageHead.addDrawable(count, resource);
                                    }
                                });
                            }
                        }
                        itemLayout.addView(imageHead);
                    }

                    else {
                        String[] urlFilds = null;
                        if(selectedUser.get(i).heading != null && !selectedUser.get(i).heading.equals("")){
                            urlFilds = selectedUser.get(i).heading.split(",");
                        } else {
                            Login login = ResearchCommon.getLoginResult(mContext);
                            urlFilds = new String[]{login.headsmall};
                        }
                        ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
                        if (urlFilds != null && urlFilds.length != 0) {
                            String[] headurl = new String[urlFilds.length < 9 ? urlFilds.length : 9];
                            for (int k = 0; k < headurl.length; k++) {
                                headurl[k] = urlFilds[k];
                                Log.d("dfcewferferferfer", "image: " + headurl[k]);
                            }
                            NiceImageView imageHead = new NiceImageView(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
                            imageHead.setLayoutParams(params);
                            imageHead.setCornerRadius(6);

                            CombineBitmap.init(mContext)
                                    .setLayoutManager(new WechatLayoutManager())
                                    .setSize(180)
                                    .setUrls(urlFilds)
                                    .setImageView(imageHead)
                                    .setGap(10)
                                    .setGapColor(Color.parseColor("#E8E8E8"))
                                    .setPlaceholder(R.mipmap.default_user)
                                    .build();
                            itemLayout.addView(imageHead);

                        }

                    }

                    headerView2.addView(itemLayout);
                }
            }
        }
    }

    /**
     * Builds a new card message from the logged-in user to toId. Its content is the serialized
     * Card of mCardLogin, so mCardLogin must be non-null. typefile 5 matches the card preview
     * branch in showMessageDialog, and each message gets a fresh random UUID tag.
     */
    private MessageInfo createMsg(int type, String toId, String toName, String urlsmall) {
        Login loginResult = ResearchCommon.getLoginResult(mContext);
        Card card = new Card(mCardLogin.uid, mCardLogin.headsmall, mCardLogin.nickname, mCardLogin.sign);

        MessageInfo mMesageInfo = new MessageInfo();
        mMesageInfo.fromid = ResearchCommon.getUserId(mContext);
        mMesageInfo.tag = UUID.randomUUID().toString();
        mMesageInfo.fromname = loginResult.nickname;
        mMesageInfo.fromurl = loginResult.headsmall;
        mMesageInfo.toid = toId;
        mMesageInfo.toname = toName;
        mMesageInfo.tourl = urlsmall;
        mMesageInfo.typefile = 5;
        mMesageInfo.typechat = type;
        mMesageInfo.cardOwerName = mCardLogin.nickname;
        mMesageInfo.content = Card.getInfo(card);

        mMesageInfo.time = System.currentTimeMillis(); //开始消息时间
        mMesageInfo.readState = 1;
        return mMesageInfo;
    }

    /**
     * Readdresses msgInfo in place to the given target and returns the same object. It sets sender
     * fields from the current login, a fresh UUID tag, the current time, readState 1 and chatType.
     * For typefile 2, imageString is rewrapped through MovingPic.
     */
    private MessageInfo createNormalMsg(int chatType, String toId, String toName, String toSmallUrl, MessageInfo msgInfo) {
        Login loginResult = ResearchCommon.getLoginResult(mContext);
        msgInfo.fromid = ResearchCommon.getUserId(mContext);
        msgInfo.tag = UUID.randomUUID().toString();
        msgInfo.fromname = loginResult.nickname;
        msgInfo.fromurl = loginResult.headsmall;
        msgInfo.toid = toId;
        msgInfo.toname = toName;
        msgInfo.tourl = toSmallUrl;
        if (msgInfo.typefile == 2) {
            MovingPic movPic = new MovingPic(msgInfo.imageString);
            msgInfo.imageString = MovingPic.getInfo(movPic);
        }
        msgInfo.time = System.currentTimeMillis(); //开始消息时间
        msgInfo.readState = 1;
        msgInfo.typechat = chatType;
        return msgInfo;
    }

    /**
     * 加载更多的
     */
    public void loadmore() {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                mSessionList = new ArrayList<Session>();
                List<Room> lisRooms = new ArrayList<Room>();
                try {
                    // The page number advances before the call and is rolled back in the catch
                    // block, so a failed call leaves pagesize on the last page that loaded.
                    pagesize += 1;
                    lisRooms = ResearchCommon.getResearchInfo().getRoomList(null, pagesize + "").mRoomList;
                    if (lisRooms != null && lisRooms.size() >0) {
                        // The fetched rooms are added to the saved ones (saveData would replace
                        // them all), so the next showList from RoomTable includes them.
                        RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
                        for (Room room : lisRooms) {
                            roomTable.insert(room);
                        }
                    }
                } catch (ResearchException e) {
                    pagesize -= 1;
                    e.printStackTrace();
                }
                //组装数据头像
                if (lisRooms == null) {
                    lisRooms = new ArrayList<Room>();
                }
                    if (lisRooms != null) {
                        for (int i = 0; i < lisRooms.size(); i++) {
                            Room room = lisRooms.get(i);
                            String str1 = "";
                            // Avatar urls are joined the same way as in showList, so the heading
                            // strings have the same comma-separated form from every source.
                            for (int j = 0; j < room.mUserList.size(); j++) {
                                if(room.groupCount-1==j){
                                    str1+= room.mUserList.get(j).headsmall ;
                                } else {
                                    str1+= room.mUserList.get(j).headsmall  +",";
                                }

                            }
                            Session session = new Session();
                            session.setFromId(room.groupId);
                            session.name = room.groupName;
                            session.heading = str1;
                            session.type = 300;
                            session.lastMessageTime = System.currentTimeMillis();
                            mSessionList.add(session);
                        }
                    }
                    if (mSessionList != null) {
                        for (int k = 0; k < mSessionList.size(); k++) {
                            if (mSessionList.get(k).getFromId().equals(mEdgelessTeamId)) {
                                mSessionList.remove(k);
                            }
                        }
                        Log.d("cdscdscsdcsd","mSessionList: "+ mSessionList);
                        Message msg = new Message();
                        msg.what = 11115;
                        msg.obj = mSessionList;
                        mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 刷新
     */
    public void updateList() {
        ThreadExecutor.doBackground(new Runnable() {

            @Override
            public void run() {
                mSessionList = new ArrayList<Session>();
                List<Room> lisRooms = new ArrayList<Room>();
                try {
                    RoomList oList = ResearchCommon.getResearchInfo().getRoomList(null, "1");
                    if (oList != null) {
                        Log.d("cdscdscsdcsd","oList.mRoomList: "+ oList.mRoomList);
                        // pagesize returns to 1 only when the server answered, so a failed refresh
                        // leaves the load-more position where it was.
                        pagesize = 1;
                        lisRooms = oList.mRoomList;
                        saveData(lisRooms);
                    }
                } catch (ResearchException e) {
                    e.printStackTrace();
                }
                //组装数据头像
                Log.d("cdscdscsdcsd","lisRooms: "+ lisRooms);
                    if (lisRooms != null) {
                        for (int i = 0; i < lisRooms.size(); i++) {
                            Room room = lisRooms.get(i);
                            String str1 = "";
                            for (int j = 0; j < room.mUserList.size(); j++) {
                                if (room.groupCount - 1 == j) {
                                    str1 += room.mUserList.get(j).headsmall;
                                } else {
                                    str1 += room.mUserList.get(j).headsmall + ",";
                                }

                            }
                            Session session = new Session();
                            session.setFromId(room.groupId);
                            session.name = room.groupName;
                            session.heading = str1;
                            session.type = 300;
                            session.lastMessageTime = System.currentTimeMillis();
                            mSessionList.add(session);
                        }
                    }
                    Log.d("cdscdscsdcsd","mSessionList: "+ mSessionList);
                    if (mSessionList != null) {
                        for (int k = 0; k < mSessionList.size(); k++) {
                            if (mSessionList.get(k).getFromId().equals(mEdgelessTeamId)) {
                                mSessionList.remove(k);
                            }
                        }
                        Log.d("cdscdscsdcsd","mSessionList: "+ mSessionList);
                        Message msg = new Message();
                        msg.what = 11114;//刷新
                        msg.obj = mSessionList;
                        mHandler.sendMessage(msg);

                    }

            }
        });
    }
    /**
     * Runs on the main thread for Rx_NOTIFY_ACT_TO_FINISH and finishes when the payload equals
     * "ChooseSessionActivity" or is a comma list containing it. For example,
     * "ChooseSessionActivity,ChooseUserActivity" finishes this screen, while "ChooseUserActivity"
     * alone does not.
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String clsStrs){
        if (!TextUtils.isEmpty(clsStrs)
                && clsStrs.contains(",") ) {
            String[] strings = clsStrs.split(",");
            for (String string : strings) {
                if ("ChooseSessionActivity".equals(string)) {
                    finish();
                    return;
                }

            }

        }else if ("ChooseSessionActivity".equals(clsStrs)) {
            finish();
            return;
        }
    }


    /**
     * Writes the whole page through RoomTable's list insert. A null list writes nothing.
     */
    private void saveData(List<Room> lisRooms) {
        RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);

        if(lisRooms != null){
            roomTable.insert(lisRooms);
        }
    }

    /**
     * Reads left_title_text_color from the current theme, falling back to opaque black 0xFF000000.
     * The TypedArray is recycled before the colour is returned.
     */
    public int getThemeTitleTextColor() {
        TypedArray array = obtainStyledAttributes(new int[]{R.attr.left_title_text_color});
        int textColor = array.getColor(0, 0xFF000000);
        array.recycle();
        return textColor;
    }

    public void setRightTextBySize() {
        mSelectedUser.size();
    }

    /**
     * Single-choice tap from the list adapter. It clears the selection first, so a tap never adds
     * to an earlier one. In card mode it opens CardUserDetailActivity for the row and returns.
     * Otherwise it selects that one session and opens showMessageDialog for mForMsg.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        mSelectedUser.clear();
        if (position < mShowList.size()) {
            if (mIsSendCard == 1) {
                if (mToLogin == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, CardUserDetailActivity.class);
                intent.putExtra("user", mShowList.get(position));
                intent.putExtra("toLogin", mToLogin);
                startActivity(intent);
                return;
            } else {
                mSelectedUser.add(mShowList.get(position));
            }
        }
        if (mSelectedUser != null) {
            Log.d("xsaxasxaxasxasxsa", "mSelectedUser: "+ mSelectedUser);
            // The result branch is reached only when position is outside mShowList while
            // mIsSendCard is 1. It returns the selected names under "userlist" with result code 2.
            if (mIsSendCard ==1) {
                Intent intent = new Intent();
                ArrayList<String> uids = new ArrayList<String>();
                for (int i =0;i<mSelectedUser.size();i++){
                    uids.add(mSelectedUser.get(i).name);
                }
                intent.putStringArrayListExtra("userlist", uids);
                setResult(2, intent);
                finish();
            }else{
            if (mSelectedUser.size() == 1) {
                showMessageDialog(mForMsg, mSelectedUser);
                }
                else {
                showMessageDialog(mForMsg, mSelectedUser);
            }
            }
        }
    }
}
