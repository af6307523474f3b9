/*
 * Shows a user's profile (avatar, remark or nickname, province and city, signature) from the Login
 * passed in the launching intent, and refetches it from the server each time the screen resumes. A
 * background thread stores the fetched user in mLogin and posts REFRESH_USER to mHandler, which
 * redraws the views on the main thread and then writes the new name and avatar into the local user
 * and session tables. The single button opens a chat, hands off to the lock check, opens a
 * greeting screen, opens a verification request or sends a friend request. Which one it does
 * depends on the friend flag, the stored "isLock" preference, the isNear extra and the verify
 * flag.
 */
package app.raldelin.io.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.append.ShowHeadImage;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.lock.MainLockUtils;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.contacts.FriendsModel;
import app.raldelin.io.nearperson.act.NearPersonSendHello;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;

/**
 * @deprecated
 */

@Deprecated
public class TempChatAct extends BaseActivity {


    private TextView signature_content, tv_distance;
    private TextView nickname_content, addr_content;

    private CircleImageView cv_userIcon;
    private Button btn_sendMsg;
    private Context mContext;
    private TitleBarView mTitleBarView;
    private SharedPreferences sharedPreferences;


    /**
     * Copied from the "isNear" intent extra and defaulting to 0; only the value 1 sends a
     * non-friend to the greeting screen.
     */
    private int isNear;


    /**
     * Posted by getUserData after a successful fetch, so the redraw and the database write run on
     * the handler's thread.
     */
    private static final int REFRESH_USER = 5144;
    private ThemeResourceHelper mResourceHelper;


    private String mToUserID;
    private String mRemarkName;

    private Login mLogin;
    /**
     * A Handler built without a Looper binds to the thread that creates it; the activity is built
     * on the main thread, so background results reach the views safely through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {


                // Redraws first, then persists the same mLogin, so the local user and session
                // tables match what is shown.
                case REFRESH_USER:
                    setData();

                    upDataUser(mLogin);
                    break;
                case 11113:
                    int code = msg.arg1;
                    // Once the activity is finishing, no dialog is touched and no toast is shown.
                    if (isFinishing()) {
                        return;
                    }

                    hideProgressDialog();
                    // Only arg1 equal to 2 triggers the refresh broadcast, the jump to
                    // MainActivity and the toast; any other value only hides the dialog.
                    if (code == 2) {
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        startActivity(new Intent(TempChatAct.this, MainActivity.class));

                        ToastUtils.showShort(mContext, BMapApiApp.getInstance().getResources().getString(R.string.delete_friend_success));
                    }
                    break;
                // Posted by addFriend when verifyNetwork reports no connection.
                case 11306:
                    hideProgressDialog();
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));

            }
        }
    };
    /**
     * Reloaded from preferences on every click in sendMsg.
     */
    boolean isLock;
    /**
     * setData makes the button visible only while this is true.
     */
    boolean canShowBtn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_temp_chat);
        RxBus.getDefault().register(this);
        mContext = this;

        // The "user" extra must be a Login, because the lines below read its fields without a null
        // check.
        mLogin = (Login) getIntent().getSerializableExtra("user");

        // When the remark is null or empty, the nickname is used instead.
        mRemarkName = mLogin.getRemark();
        if (TextUtils.isEmpty(mRemarkName)) {
            mRemarkName = mLogin.getNickname();
        }
        isNear = getIntent().getIntExtra("isNear", 0);
        // Kept so getUserData can refetch this user on every resume.
        mToUserID = mLogin.uid;


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // init must bind the views first, because initTitle and setData write to them.
        init();
        initTitle();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume lets changes made on other screens show up when the user
        // returns here.
        getUserData();
    }

    RecyclerView msgRv;

    private void init() {
        mResourceHelper = ThemeResourceHelper.getInstance(this);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        nickname_content = (TextView) findViewById(R.id.nickname_content);
        addr_content = (TextView) findViewById(R.id.addr_content);
        signature_content = (TextView) findViewById(R.id.signature_content);
        cv_userIcon = (CircleImageView) findViewById(R.id.cv_userIcon);
        btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
        // Kept hidden until setData has given it the right label.
        btn_sendMsg.setVisibility(View.GONE);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The activity itself is the listener; onClick dispatches by view id.
        cv_userIcon.setOnClickListener(this);
        btn_sendMsg.setOnClickListener(this);
        msgRv = findViewById(R.id.recyclerView);
        msgRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitle() {
        showBack(true);
        // Without a uid the button stays hidden at this point.
        if (mLogin == null || TextUtils.isEmpty(mLogin.uid)) {
            btn_sendMsg.setVisibility(View.GONE);
        }
    }

    private void setData() {
        if (mLogin == null) {
            return;
        }
        // system assistant account
        if (mLogin.uid.equals("200000")) {
            // Replaces the nickname with a localized string before it is displayed.
            mLogin.nickname = getString(R.string.endless_assistant);

        }
        // Falls back to the default header drawable when there is no small avatar.
        ImgLoadUtils.loadDefaleId(mContext, cv_userIcon, mLogin.headsmall, R.drawable.contact_default_header);


        // An empty remark is treated like a missing one, so the nickname shows.
        if (mLogin.remark != null && !mLogin.remark.equals("")) {
            nickname_content.setText(mLogin.remark);
        } else {
            nickname_content.setText(mLogin.nickname);
        }

        // Province and city are joined without a separator, so provinceid "A" and cityid "B"
        // display as "AB"; a city without a province shows the placeholder.
        if (mLogin.provinceid != null && !mLogin.provinceid.equals("")) {

            if (mLogin.cityid != null && !mLogin.cityid.equals("")) {

                addr_content.setText(mLogin.provinceid + mLogin.cityid);
            } else {

                addr_content.setText(mLogin.provinceid);
            }

        } else {
            // The placeholder is drawn in the theme's color for incomplete fields.
            addr_content.setText(mContext.getResources().getString(R.string.incompletely));
            addr_content.setTextColor(mResourceHelper.getColorByAttr(R.attr.incompletely_text_color));
        }
        if (mLogin.sign != null && !mLogin.sign.equals("")) {
            signature_content.setText(mLogin.sign);
        } else {
            signature_content.setText(mContext.getResources().getString(R.string.incompletely));
            signature_content.setTextColor(mResourceHelper.getColorByAttr(R.attr.incompletely_text_color));
        }

        // The label follows the loaded user, as sendMsg does.
        btn_sendMsg.setText(mContext.getResources().getString(mLogin.isfriend == 1 ? R.string.send_message : R.string.add_friend));
        if (canShowBtn) {
            btn_sendMsg.setVisibility(View.VISIBLE);
        }
    }


    private void getUserData() {
        // When offline, the screen keeps the data from the intent.
        if (!ResearchCommon.getNetWorkState()) {
            return;
        }
        // The network call runs off the main thread, and its result returns through mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoginResult loginResult;
                try {
                    loginResult = ResearchCommon.getResearchInfo().getUserInfo(mToUserID);
                    if (loginResult == null) {
                        return;
                    }
                    // Only state code 0 replaces mLogin; any other state, a null result or a
                    // ResearchException leaves the current data in place.
                    if (loginResult.mState != null && loginResult.mState.code == 0) {
                        mLogin = loginResult.mLogin;
                        // No refresh is posted once the activity is finishing.
                        if (!TempChatAct.this.isFinishing()) {
                            mHandler.sendEmptyMessage(REFRESH_USER);
                        }
                    }
                } catch (ResearchException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the database writes on a new thread so the main thread is not blocked.
     */
    private void upDataUser(final Login login) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserTable mUserDao = new UserTable(AbsTable.DBType.Writable);
                mUserDao.update(login);
                SessionTable mSessionDao = new SessionTable(AbsTable.DBType.Writable);
                // A session is updated only if one already exists for this uid; its name prefers
                // the remark over the nickname, the same rule setData uses.
                Session s = mSessionDao.queryFromUid(login.uid);
                if (s != null) {
                    s.name = login.nickname;
                    if (login.remark != null && !login.remark.equals("")) {
                        s.name = login.remark;
                    }
                    s.heading = login.headsmall;
                    mSessionDao.update(s, 100);
                    Intent newsession_intent = new Intent("raldelin_research_action_refresh_session");
                    newsession_intent.putExtra("newsession", s);
                    // The broadcast carries the updated session so listeners can refresh that
                    // entry.
                    mContext.sendBroadcast(newsession_intent);
                }

            }
        }).start();
    }

    private void sendMsg() {
        // Read on each click, so turning the lock on or off takes effect without reopening the
        // screen.
        isLock = sharedPreferences.getBoolean("isLock", false);

        // The branches are checked in order: friend and unlocked opens the chat, friend and locked
        // goes to MainLockUtils, isNear 1 opens the greeting screen, verify 1 opens verification,
        // and anything else sends a request. A nearby non-friend therefore never reaches the
        // verify check.
        if (mLogin.isfriend == 1 && !isLock) {
            Intent intent = new Intent();
            // Sets mIsRoom to 100 on mLogin and passes that value as "chattype".
            mLogin.mIsRoom = 100;
            intent.setClass(this, ChatActivity.class);
            intent.putExtra("chattype", mLogin.mIsRoom);
            intent.putExtra("userid", mLogin.uid);
            intent.putExtra("nickname", mLogin.nickname);

            intent.putExtra("remark", mLogin.remark);
            intent.putExtra("headsmall", mLogin.headsmall);
            // With CLEAR_TOP, an existing ChatActivity on the stack is reused; finish then removes
            // this screen, so Back skips it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            this.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);

        } else if (mLogin.isfriend == 1 && isLock) {
            MainLockUtils.isMainLock(mContext, mLogin);

        } else if (isNear == 1) {
            Intent intent = new Intent(this, NearPersonSendHello.class);
            intent.putExtra("user", mLogin);
            intent.putExtra("hello_echo", "hello_echo");
            startActivity(intent);
        } else if (mLogin.verify == 1) {
            Intent mintent = new Intent(this, VerifyFriendActivity.class);
            mintent.putExtra("user", mLogin);
            startActivity(mintent);
        } else {
            addFriend();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_userIcon:
                // Opens the viewer only when a large avatar URL is present.
                if (mLogin.headlarge != null) {
                    Intent intent = new Intent(mContext, ShowHeadImage.class);
                    intent.putExtra("headlarge", mLogin.headlarge);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.btn_sendMsg:
                sendMsg();
                break;
        }
    }


    FriendsModel model;

    /**
     * Creates one FriendsModel lazily and reuses it for later requests.
     */
    private FriendsModel getModel() {
        if (model == null) {
            model = new FriendsModel();
        }
        return model;
    }

    private void addFriend() {
        if (ResearchCommon.verifyNetwork(mContext)) {
            mHandler.sendEmptyMessage(11112);

            // The verification text is built from the current user's nickname.
            String verify = getString(R.string.verify_friend_my_info, ResearchCommon.getLoginResult(mContext).nickname);
            // Disabled while the request is in flight so repeated taps do not send duplicates; it
            // is re-enabled after a response that carries a state.
            btn_sendMsg.setClickable(false);
            getModel().addFriends(
                    ResearchCommon.getUserId(mContext),
                    mLogin.uid,
                    verify, "",
                    new MyObserve<HttpResultBean>() {
                        @Override
                        public void onResult(@NonNull HttpResultBean bean) {
                            super.onResult(bean);
                            if (bean == null || bean.getState() == null) {
                                return;
                            }
                            // An empty message has arg1 0, so this only hides the progress dialog
                            // and never takes the code 2 branch.
                            mHandler.sendEmptyMessage(11113);
                            // On success, other screens are told to refresh, the local friend item
                            // is marked agreed, listeners on the bus are notified and this screen
                            // closes; otherwise the server's message is shown.
                            if (bean.getState().getCode() == 0) {
                                sendLoaclBroad(new Intent("research_refresh_action"));
                                changeNewFriend(mLogin.uid, true);
                                ToastUtils.showShort(mContext,
                                        BMapApiApp.getInstance().getResources().getString(R.string.add_block_success));
                                RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "addFirend");
                                finish();
                            } else {
                                ToastUtils.showShort(mContext, bean.getState().getMsg());
                            }
                            btn_sendMsg.setClickable(true);
                        }
                    }, bindToLifecycle());
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    private void changeNewFriend(String userId, boolean isAgree) {
        // Maps isAgree to the stored state: true gives 1 and false gives 2.
        int state = 2;
        if (isAgree) {
            state = 1;
        }
        DbManager.getInstance().updateFriendItem(userId, state);
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so the bus releases this activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Switches the button text to "send message" once the user is a friend.
     */
    @Subscribe(code = Config.Rx_NOTIFY_NEWFRIENDS_CHANGE, threadMode = ThreadMode.MAIN)
    public void changeButtonText() {
        // The event itself does not change mLogin, so the label switches only if mLogin already
        // reports isfriend 1, for example after a getUserData refresh.
        if (mLogin.isfriend == 1) {
            btn_sendMsg.setText(mContext.getResources().getString(R.string.send_message));
        }
    }
}
