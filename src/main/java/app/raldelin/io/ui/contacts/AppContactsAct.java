/*
 * Shows the user's contacts in a RecyclerView under a header of option rows: nearby users, nearby
 * groups, verification notices, swipe matching, add friend and timeline. onCreate first fills the
 * shared data list from the local UserTable, then asks the server through getUserList. The network
 * callback only posts messages to mHandler, which replaces the list contents, refreshes the
 * adapter and updates the refresh header's last-update text. Starred contacts (userType 2) appear
 * twice: once as a pinned clone tagged "☆" placed before the whole list, and again in their normal
 * position. Local broadcasts and RxBus events trigger reloads, row removals or badge updates, and
 * both registrations are undone in onDestroy.
 */
package app.raldelin.io.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.mine.LoginListEntity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.MainLockUtils;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.main.CaptureActivity;
import app.raldelin.io.ui.main.fragment.adapter.ContactsAdapter;
import app.raldelin.io.ui.near.NearGroupAct;
import app.raldelin.io.ui.near.NearPersonTanTanAct;
import app.raldelin.io.ui.search.SearchAct;
import app.raldelin.io.utils.Logger;
import app.raldelin.io.widget.CustomProgressDialog;
import app.raldelin.io.widget.OptionView;

import com.app.base.permissions.Permission;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.SystemUtils;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppContactsAct extends BaseActivity {
    private TitleBarView mTitleBarView;
    private RecyclerView mRecyclerView;
    private CustomProgressDialog mProgressDialog;
    private EditText searchBar;
    private ContactsAdapter mAdapter;
    /**
     * The single list instance handed to ContactsAdapter in initView. Every reload, removal or
     * merge changes this object in place with clear, addAll or remove, and never reassigns it, so
     * the adapter always keeps reading the same list.
     */
    private List<Login> data = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Pull-refresh header whose last-update text is written both in onResume and on
     * MSG_UPDATE_TIME.
     */
    private ClassicsHeader smart_top_header;

    /**
     * Inflated in initHeaderView and attached to the adapter as a header view before setAdapter is
     * called.
     */
    private View headView ;
    /**
     * Kept as fields so the RxBus handlers further down can update their badge tips later. They
     * stay null until initHeaderView runs, which is why those handlers check them for null.
     */
    OptionView nearUser;
    OptionView nearGroup;
    OptionView verifyNotify;
    OptionView tantanView;
    OptionView addFriend ;
    OptionView explorLiner ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_contact);
        // Receivers are registered before any data is loaded, so a remark change or refresh
        // broadcast arriving during startup still triggers a reload.
        registerBoardCast();
        // Pattern "M-d HH:mm" renders the 7th of March at 9:05 as "3-7 09:05", with no year and no
        // leading zero on month or day.
        mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
        initTitle();
        initView();
        lastUpdateDate = new Date(System.currentTimeMillis());
        // Must come after initView, because getData ends in updateListView, which calls
        // mAdapter.notifyDataSetChanged and would fail on a null adapter.
        getData();
        initEvent();
        RxBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastUpdateDate != null) {
            // If the locale string from BMapApiApp contains "us", the English label is chosen; any
            // other locale gets the Chinese literal. This branch uses hard-coded text, while
            // MSG_UPDATE_TIME uses the smart_top_srlTextUpdate resource instead.
            String lastUpdate = BMapApiApp.getInstance().getLocalLanguage().contains("us")?"Last updated": "上次刷新";
            if (mLastUpdateFormat ==null) mLastUpdateFormat =new SimpleDateFormat("M-d HH:mm");
            if (lastUpdateDate ==null) lastUpdateDate = new Date(System.currentTimeMillis());
            smart_top_header.setLastUpdateText( lastUpdate +
                    " " + mLastUpdateFormat.format(lastUpdateDate));
        }
    }

    /**
     * Loads the cached contacts synchronously from the readable UserTable and shows them at once.
     * It then always starts a network fetch with type 501, the value of
     * User_List_FlushType_Show_Progress, so completion arrives as MSG_LOAD_USER_LIST_FINISH.
     */
    private void getData() {
        UserTable userTable = new UserTable(AbsTable.DBType.Readable);
        // This local list shadows the field of the same name; only this.data below touches the
        // adapter's list.
        List<Login> data = userTable.queryList();
        List<Login> dataStar = new ArrayList<>();//星标好友集合
        if(data!=null && data.size()!=0) {
            List<Login> popupData = new ArrayList<>();  //临时数据
            List<Login> tagLoginList = new ArrayList<>();
            for (Login singleuser:data) {
                if (singleuser.userType == 2) {
                    Login starLogin = null;
                    try {
                        // The top flag and ☆ tag are set on the clone and not on singleuser, and
                        // singleuser itself is added unchanged by the addAll of data below.
                        starLogin = (Login) singleuser.clone();
                        starLogin.setTop(true);  // 置顶
                        starLogin.setBaseIndexTag("☆");
                        dataStar.add(starLogin);
                        tagLoginList.add(singleuser);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pinned clones go first, then every cached row. For example, cached rows A (star), B
            // and C give [A☆, A, B, C]. The result is appended to this.data, which is still the
            // empty initial list when onCreate runs this.
            popupData.addAll(dataStar);
            popupData.addAll(data);
            this.data.addAll(popupData);
            updateListView();
        }
        //从网络获取
        getUserList(501);
    }

    private void initView() {
        searchBar = (EditText) findViewById(R.id.layout_search_bar);
        // The search bar works as a button: a tap opens SearchAct with the extra "mIsHide" set to
        // 0 instead of taking typed input here.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppContactsAct.this, SearchAct.class);
                intent.putExtra("mIsHide", 0);
                startActivity(intent);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        smart_top_header = (ClassicsHeader) findViewById(R.id.smart_top_header);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ContactsAdapter(data);
        initHeaderView();
        // The header is added before setAdapter, so the very first layout already includes the
        // option rows above the contacts.
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.container);
        // Both load-more and pull-to-refresh are switched off here. Whenever onRefresh does fire,
        // it posts MSG_LOAD_USER_LIST_FORCE, which reloads with the No_Progress type, so
        // completion goes through MSG_RESEARCH_REFRESH_FINISH.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mHandler.sendEmptyMessage(MSG_LOAD_USER_LIST_FORCE);
            }
        });
    }

    private void initHeaderView() {
        headView = getLayoutInflater().inflate(R.layout.fragment_contact_rv_head, null);
        nearUser = (OptionView) headView.findViewById(R.id.head_ll1);
        nearUser.initData(R.mipmap.contact_near_user, R.string.contact_near_user);
        // Badge counts are read from UserCountMsg, keyed by the current user id from
        // ResearchCommon.
        nearUser.showTip(UserCountMsg.getIns().getNearCount(ResearchCommon.getUserId(this)));
        nearGroup = (OptionView) headView.findViewById(R.id.head_ll2);
        nearGroup.initData(R.mipmap.contact_near_group, R.string.contact_near_room);
        verifyNotify = (OptionView) headView.findViewById(R.id.head_ll3);
        verifyNotify.initData(R.mipmap.contact_verify, R.string.contact_verfiy_notify);
        tantanView = (OptionView) headView.findViewById(R.id.head_ll4);
        tantanView.initData(R.drawable.slippery, R.string.tantan_swipe);
        addFriend = (OptionView) headView.findViewById(R.id.head_ll5);
        addFriend.initData(R.drawable.add_user, R.string.add_friend);
        explorLiner= (OptionView) headView.findViewById(R.id.head_ex);
        explorLiner.initData(R.drawable.find_user_info, R.string.timeline);

        int newcount = UserCountMsg.getIns().getNewFriendCount(ResearchCommon.getUserId(this));
        verifyNotify.showTip(newcount);

       nearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The row is disabled for 1000 ms after a tap, so repeated taps within a second
                // cannot start several permission requests or open several screens.
                v.setEnabled(false);
                checkLoactionPermission(1);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                },1000);
            }
        });

        // Same one-second tap guard as nearUser, but it passes type 2, which leads to
        // NearPersonTanTanAct.
        tantanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                checkLoactionPermission(2);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                },1000);
            }
        });

        // Clears the on-screen badge and then opens NewFriendsActivity through
        // goToNewFriendActivity.
        verifyNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNewFriendActivity();
            }
        });

        // Same one-second tap guard, with type 3, which leads to NearGroupAct.
        nearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                checkLoactionPermission(3);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                },1000);
            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(AppContactsAct.this, AddActivity.class);
                startActivity(it);
            }
        });

        explorLiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });//发现页
    }

    /**
     * Opened from the scan icon in the title bar. It requests CAMERA; once granted, it starts
     * CaptureActivity with FLAG_ACTIVITY_CLEAR_TOP, and if denied it only shows a toast.
     */
    private void checkVideoPermission() {
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean){
                            ToastUtils.showShort(AppContactsAct.this,getString(R.string.camera_permissions));
                        }else {
                            Intent intent = new Intent(AppContactsAct.this, CaptureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }
                });
    }
//   附近群聊 3  附近用户名 1   坦坦 2
    private void checkLoactionPermission(final int type){
        // requestEach emits one Permission for each requested permission. Only fine location is
        // asked for, so accept runs once per request. A grant alone is not enough:
        // isLocationEnabled must also be true, otherwise the GPS toast is shown. Type values other
        // than 1, 2 or 3 do nothing.
        new RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted){

                            if (isLocationEnabled() ){
                                if (type==3){
                                    Intent intent = new Intent(AppContactsAct.this, NearGroupAct.class);
                                    startActivity(intent);
                                    return;
                                }else if (type ==2){

                                    Intent intent = new Intent(AppContactsAct.this, NearPersonTanTanAct.class);
                                    startActivity(intent);
                                    return;

                                }else if (type ==1){
                                    Intent intent = new Intent(AppContactsAct.this, NearPeopleActivity.class);
                                    startActivity(intent);
                                }

                            }else{
                                ToastUtils.showShort(AppContactsAct.this,getString(R.string.permisstion_tip_gps));

                            }
                        }else{
                            ToastUtils.showShort(AppContactsAct.this,getString(R.string.please_open_permission));
                        }
                    }
                });
    }

    /**
     * From KitKat on, it reads LOCATION_MODE and treats any mode other than OFF as enabled; a
     * missing setting counts as disabled. On older releases, location is enabled whenever the
     * LOCATION_PROVIDERS_ALLOWED string is non-empty.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    private void initTitle() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitleMainText(R.string.relationship);
        // The scan icon is sized to 20 dp, converted to pixels for this device's density, and
        // tapping it runs checkVideoPermission.
        mTitleBarView.setRightTextDrawable(R.drawable.scan);
        mTitleBarView.setRightTextDrawableWidth(SystemUtils.dip2px(this,20));
        mTitleBarView.setRightTextDrawableHeight(SystemUtils.dip2px(this,20));
        mTitleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVideoPermission();
            }
        });
        mTitleBarView.setLeftTextDrawable(R.drawable.ic_return_default);
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finish, so it does not stay open over the screen
                // that comes back into view.
                hintKeyBoard();
                finish();
            }
        });
    }

    /**
     * Only notifies the adapter; callers must have changed the data list before calling it.
     */
    private void updateListView() {
        mAdapter.notifyDataSetChanged();
    }


    private void initEvent() {

        mAdapter.setClickListener(new ContactsAdapter.ClickListener() {
            @Override
            public void onClick(Login user) {
                // Routes by userType: 11 opens NewFriendsActivity, 12 opens NewGroupChatActivity,
                // and any other value opens a chat with that contact.
                if (user.userType == 11) {
                    startActivity(new Intent(AppContactsAct.this, NewFriendsActivity.class));
                } else if (user.userType == 12) {
                    Intent it = new Intent(AppContactsAct.this, NewGroupChatActivity.class);
                    startActivity(it);
                } else {
                    // mIsRoom is set on the Login object taken from the list itself, so the list
                    // entry also keeps the value 100 after this.
                    user.mIsRoom = 100;
                    SharedPreferences sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(AppContactsAct.this);
                    // Reads "isLock" from the default SharedPreferences, which is false when the
                    // key is missing. When it is true, MainLockUtils gets the user and handles
                    // navigation, and no chat is opened here.
                    boolean isLock = sharedPreferences.getBoolean("isLock", false);
                    if (isLock) {
                        MainLockUtils.isMainLock(AppContactsAct.this,user);
                    } else {
                        boolean isStar = false;
                        // StarFriend is true only for userType 2, so a starred contact opens a
                        // chat flagged as starred from either of its two rows.
                        if (user.userType ==2){
                            isStar = true;
                        }

                        Intent it = new Intent();
                        it.setClass(AppContactsAct.this, ChatActivity.class);
                        it.putExtra("chattype", user.mIsRoom);
                        it.putExtra("userid",user.uid);
                        it.putExtra("nickname", user.nickname);
                        it.putExtra("remark", user.remark);
                        it.putExtra("headsmall", user.headsmall);
                        it.putExtra("data", user);
                        it.putExtra("StarFriend",isStar);
                        startActivity(it);
                    }
                }
            }
        });
    }


    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the RxBus and LocalBroadcastManager registrations made in onCreate, so neither
        // keeps a reference to this finished activity.
        RxBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(AppContactsAct.this).unregisterReceiver(localReceiver);
    }


    /**
     * Last count delivered by EVENT_NEAR_USER_TIPS, written in showNearUserTips.
     */
    int nearCount = 0;

    private void registerBoardCast() {
        // A remark change triggers a reload without progress (502); the refresh action reloads
        // with the Show_Progress type (501).
        IntentFilter intentFilter = new IntentFilter("raldelin.single.remark");
        intentFilter.addAction("research_refresh_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * 本地广播接收器(备注名修改，刷新)
     */
    BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_action = intent.getAction();
            // Only the two registered actions are handled; any other action falls through the
            // switch and does nothing.
            switch (msg_action){
                case "raldelin.single.remark": //备注名修改
                    getUserList(User_List_FlushType_No_Progress);
                    break;
                case "research_refresh_action":  //刷新
                    getUserList(User_List_FlushType_Show_Progress);
                    break;
            }
        }
    };


    String TAG = "首页联系人界面";
    /**
     * The load type only decides which completion message getUserList posts: 501 sends
     * MSG_LOAD_USER_LIST_FINISH and 502 sends MSG_RESEARCH_REFRESH_FINISH. 503 sends
     * MSG_RESEARCH_LOAD_ALL_FINISH and then, because that case has no break,
     * MSG_RESEARCH_REFRESH_FINISH as well.
     */
    private static final int User_List_FlushType_No_Progress = 502;
    private static final int User_List_FlushType_Show_Progress = 501;
    private static final int User_List_FlushType_Before_Show_Progress = 503;

    /**
     * Fetches the contact list from the server through the Retrofit API. On success, each row is
     * written to the writable UserTable and a list with pinned star clones first is posted to
     * mHandler. All UI work happens in the handler, never in the observer itself.
     */
    private void getUserList(final int loadType) {
        if (ResearchCommon.verifyNetwork(this)) {
            try {
                RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getUserList(), new SimpleObserver<LoginListEntity>() {
                    @Override
                    public void onNext(@NonNull LoginListEntity loginHttpResultEntry) {
                        super.onNext(loginHttpResultEntry);
                        Log.e(TAG, "onNext: loginHttpResultEntry"+loginHttpResultEntry.toString() );
                        try{
                            if (loginHttpResultEntry !=null){
                                // Only a state code of 0 counts as success; any other code, or a
                                // missing state, goes to the error branch below.
                                if (loginHttpResultEntry.getState() != null && loginHttpResultEntry.getState().getCode() == 0) {
                                    List<Login> returnStarLogin = new ArrayList<>();
                                    List<Login> dataStar = new ArrayList<>();
                                    List<Login> starLoginList = new ArrayList<>();
                                    if (loginHttpResultEntry.getData() != null) {
                                        UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                                        for (Login singleuser:loginHttpResultEntry.getData() ) {
                                            if (singleuser.userType==2){
                                                Login starLogin = (Login) singleuser.clone();
                                                starLogin.setTop(true);
                                                starLogin.setBaseIndexTag("☆");
                                                dataStar.add(starLogin);
                                                starLoginList.add(singleuser);
                                            }
                                            // Every server row is written to the local table,
                                            // starred or not, so the next getData reads this list
                                            // from the cache.
                                            userTable.insert(singleuser, 0);
                                        }
                                        returnStarLogin.addAll(dataStar);
                                        // Built the same way as in getData. For example, server
                                        // rows [A (star), B] become [A☆, A, B].
                                        returnStarLogin.addAll(loginHttpResultEntry.getData());

                                    }
                                    // Also sent when getData() is null. The list is then empty,
                                    // and MSG_LOAD_SUCCESS clears whatever was shown before.
                                    ResearchCommon.sendMsg(mHandler, MSG_LOAD_SUCCESS,returnStarLogin);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_LOAD_ERROR;
                                    // The server's own message is shown when it is non-empty;
                                    // otherwise the load_error resource string is used.
                                    if(loginHttpResultEntry.getState() != null && loginHttpResultEntry.getState().getMsg()!=null &&
                                            !loginHttpResultEntry.getState().getMsg().equals("")){
                                        msg.obj = loginHttpResultEntry.getState().getMsg();
                                    }
                                    else{
                                        msg.obj = BMapApiApp.getInstance().getResources().getString(R.string.load_error);
                                    }
                                    mHandler.sendMessage(msg);
                                }
                                // The update time is refreshed after both a success and a server
                                // error state, but not when the entry is null and not after an
                                // exception.
                                mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                            }else{
                                mHandler.sendEmptyMessage(MSG_LOAD_ERROR);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = MSG_SERVICE_CONN_FAIL;
                            msg.obj = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                            mHandler.sendMessage(msg);
                        }

                        // Runs after every onNext, including the error branches, so the refresh
                        // indicator is always stopped for types 501, 502 and 503.
                        switch(loadType){
                            case User_List_FlushType_Show_Progress:
                                mHandler.sendEmptyMessage(MSG_LOAD_USER_LIST_FINISH);
                                break;
                            case User_List_FlushType_Before_Show_Progress:
                                mHandler.sendEmptyMessage(MSG_RESEARCH_LOAD_ALL_FINISH);
                            case User_List_FlushType_No_Progress:
                                mHandler.sendEmptyMessage(MSG_RESEARCH_REFRESH_FINISH);
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "onError: "+ e.getMessage() );
                        mHandler.sendEmptyMessage(MSG_LOAD_ERROR);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

            } catch (Exception e) {
                // A failure while building or subscribing to the request is only logged; no
                // message reaches mHandler.
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        } else {
            // With no network, the same completion message as the online path is posted first,
            // then MSG_NO_NETWORK.
            switch(loadType){
                case User_List_FlushType_Show_Progress:
                    mHandler.sendEmptyMessage(MSG_LOAD_USER_LIST_FINISH);
                    break;
                case User_List_FlushType_Before_Show_Progress:
                    mHandler.sendEmptyMessage(MSG_RESEARCH_LOAD_ALL_FINISH);
                case User_List_FlushType_No_Progress:
                    mHandler.sendEmptyMessage(MSG_RESEARCH_REFRESH_FINISH);
                    break;
            }
            mHandler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }



    /**
     * The what codes mHandler dispatches on; each value is distinct, so every switch case matches
     * exactly one code.
     */
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_LOAD_SUCCESS = 73;
    private static final int MSG_RESEARCH_LOAD_ALL_FINISH = 11106;
    private static final int MSG_LOAD_USER_LIST_BEFORE = 11112;
    private static final int MSG_LOAD_USER_LIST_FINISH = 11113;
    private static final int MSG_LOAD_USER_LIST_FORCE = 11117;
    private static final int MSG_RESEARCH_REFRESH_FINISH = 11118;
    private static final int MSG_NO_NETWORK = 11306;
    private static final int MSG_SERVICE_CONN_FAIL = 11307;
    private static final int MSG_LOAD_ERROR = 11818;

    private static final int EVENT_DELETE_SINGLE_FRIEND = 13038;
    private static final int EVENT_FRIENDS = 21000;
    private static final int EVENT_NEAR_USER_TIPS = 23000;

    /**
     * Shared by onResume and MSG_UPDATE_TIME; onResume recreates it if it is null.
     */
    protected DateFormat mLastUpdateFormat; //最后更新时间
    private Date lastUpdateDate;

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main looper, and every list and view change below runs on the UI thread even
     * when sent from the network callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS://加载的数据获取后缓存
                    // Clearing keeps the same list instance the adapter holds. For example, 5
                    // shown rows and a new list of 3 leave exactly those 3 rows.
                    if (data!=null && data.size()>0){
                        data.clear();
                        if (mAdapter!=null){
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    List<Login> newList = (List<Login>) msg.obj;
                    if (newList!=null && newList.size()>0){
                        data.addAll(newList);
                    }
                    // 刷新界面
                    if (smartRefreshLayout!=null){
                        smartRefreshLayout.finishRefresh();
                    }
                    updateListView();
                    break;

                case MSG_LOAD_ERROR: //加载错误
                    // obj is null when the message came from onError or from a null entry; that
                    // case logs instead of showing a toast.
                    String errorStr = (String) msg.obj;
                    if (errorStr != null && !errorStr.equals("")) {
                        ToastUtils.showShort(AppContactsAct.this, errorStr);
                    }else{
                        Logger.d("IpContactsFragment","GlobalParam.MSG_LOAD_ERROR,error_Detail:"+errorStr);
                    }

                    if (smartRefreshLayout!=null){
                        smartRefreshLayout.finishRefresh();
                    }
                    break;
                case MSG_UPDATE_TIME:
                    try {
                        // Any exception while formatting or setting the header text is caught and
                        // ignored, so the shown time simply stays as it was.
                        lastUpdateDate = new Date(System.currentTimeMillis());
                        Log.e("ContactsNewFragment", "时间设置: "+mLastUpdateFormat.format(lastUpdateDate) );
                        smart_top_header.setLastUpdateText(  getString(R.string.smart_top_srlTextUpdate) +
                                " "+mLastUpdateFormat.format(lastUpdateDate));
                    } catch (Exception e) {
                    }
                    break;

                case MSG_SERVICE_CONN_FAIL://连接服务超时
                    String error_mag = (String) msg.obj;
                    // A null or empty message falls back to the timeout resource string.
                    if (error_mag == null || error_mag.equals("")) error_mag = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                    ToastUtils.showLong(AppContactsAct.this, error_mag);
                    if (smartRefreshLayout!=null){ smartRefreshLayout.finishRefresh();}
                    break;


                case MSG_LOAD_USER_LIST_BEFORE:
                    // Reloads with the Show_Progress type, so completion arrives as
                    // MSG_LOAD_USER_LIST_FINISH.
                    getUserList(AppContactsAct.User_List_FlushType_Show_Progress);
                    break;
                //下拉刷新列表 增量更新
                case MSG_RESEARCH_REFRESH_FINISH:
                    updateListView();
                    if (smartRefreshLayout!=null){
                        smartRefreshLayout.finishRefresh();
                    }
                    break;

                //下拉刷新加载列表
                case MSG_LOAD_USER_LIST_FORCE:
                    getUserList(AppContactsAct.User_List_FlushType_No_Progress);
                    break;
                case MSG_LOAD_USER_LIST_FINISH:
                    updateListView();
                    if (smartRefreshLayout!=null){
                        smartRefreshLayout.finishRefresh();
                    }
                    break;
            }
        }
    };

    public int getFontSize(Activity act) {
        // The act argument is not used; the size always comes from the application's device
        // settings.
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }


    @Override
    public void showProgressDialog(String msg) {
        // Any dialog still showing is dismissed first, and only the newest dialog is kept in
        // mProgressDialog for hideProgressDialog.
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Subscribe(code = EVENT_DELETE_SINGLE_FRIEND, threadMode = ThreadMode.MAIN)
    public void notyDelte(String data1) {
        if (data1 != null) {
            if (data !=null){
                // Every entry whose uid matches is removed; entries with a null uid are
                // skipped. The adapter is notified even when nothing matched.
                for (int i = 0; i < data.size(); i++) {

                    Login u = data.get(i);
                    if (u.getUid() != null && u.getUid().equals(data1)) {
                        data.remove(i);
                        // Steps the index back after a removal, so the element that shifted into
                        // position i is checked too. For example, with [X, X, Y] and uid X: index
                        // 0 is removed, i goes back to 0, the second X is removed, and Y stays.
                        i--;
                    }

                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(code = EVENT_FRIENDS,threadMode = ThreadMode.MAIN)
    public void showNewTips(Integer unReadCount){
        if (unReadCount!=null){
            if (verifyNotify!=null){
                int newcount = UserCountMsg.getIns().getNewFriendCount(ResearchCommon.getUserId(this));
                verifyNotify.showTip(newcount);
            }
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }

        }
    }




    @Subscribe(code = EVENT_NEAR_USER_TIPS, threadMode = ThreadMode.MAIN)
    public void showNearUserTips(Integer unReadCount){
        if (unReadCount!=null){
            this.nearCount  =unReadCount;
            if (nearUser!=null){
                nearUser.showTip(unReadCount);
            }
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Resets only the badge on screen to 0; the count stored in UserCountMsg is not changed here,
     * so showNewTips or a new header would show it again.
     */
    public void goToNewFriendActivity(){
        if (verifyNotify!=null){
            verifyNotify.showTip(0);
        }
        startActivity(new Intent(AppContactsAct.this, NewFriendsActivity.class));
    }

}
