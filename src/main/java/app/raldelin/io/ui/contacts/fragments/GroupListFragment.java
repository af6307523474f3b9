/*
 * Shows the user's in-use group chats in a pull-to-refresh list, filled first from the local room
 * table (rows whose used flag is "0") and then from paged server requests. getGroupListFromServer
 * fetches one page, hands it through askRoomListNext to showList, which replaces the shared data
 * list on page 1 and appends to it otherwise, then redraws the adapter and writes the list back to
 * the table. Long-pressing a row offers to mark that group unused on the server; on success the
 * row is removed locally and an RxBus event is sent. RxBus events also reload the list from the
 * table or drop a group the user left, and the header's last-updated text is rebuilt on resume and
 * on system locale changes.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.GroupListAdapter;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.MainLockUtils;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.AddPersonActivity;
import app.raldelin.io.ui.main.AttachButton;
import app.raldelin.io.widget.CustomProgressDialog;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupListFragment extends Fragment {

    private View view;
    private RecyclerView mRecyclerView;
    private GroupListAdapter groupAdapter;
    /**
     * Backing list handed to the adapter at construction; it is only mutated in place (clear,
     * addAll, remove) and never reassigned, each change followed by notifyDataSetChanged.
     */
    private List<Room> data = new ArrayList<>();
    private AttachButton attachButton;
    private Activity mActivity;
    private String mbubble = "lanse";
    private String strTitle = "";
    private CustomProgressDialog mProgressDialog;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in onCreateView with pattern "M-d HH:mm": month and day unpadded, hours and minutes
     * two digits.
     */
    protected DateFormat mLastUpdateFormat;
    /**
     * Last server response that carried a room list; its pageInfo decides in onLoadMore whether
     * another page exists.
     */
    private RoomList mRoomListInfo;
    /**
     * Set when a pull-to-refresh starts and cleared when the request ends or is skipped for lack
     * of network, so a second pull cannot start a parallel page-1 request.
     */
    private boolean isRefreshing = false;
    private ClassicsHeader smart_top_header;
    /**
     * Stays null until the first server response or error, so onResume and the locale receiver
     * have no time to show before then.
     */
    private Date lastUpdateDate;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is assumed to be an Activity; setGroupToNoUsedGroup further casts it to
        // RxAppCompatActivity for lifecycle binding.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // events for the fragment's whole lifetime.
        RxBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header text with a fixed label: a language string containing "us" picks the
        // English label, any other value the Chinese one.
        if(lastUpdateDate!=null){
            Log.e("LocaleChangeReceiver", "onResume: ");
            String language = BMapApiApp.getInstance().getLocalLanguage();
            String update;
            if (language.contains("us")) {
                update="Last updated";
            } else {
                update="上次刷新";
            }
            smart_top_header.setLastUpdateText(update+" "+mLastUpdateFormat.format(lastUpdateDate));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoardCast, which runs in onCreateView.
        getContext().unregisterReceiver(mReceiver);
        RxBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers for system locale changes so the header label can follow the new language
        // while the fragment lives.
        registerBoardCast();
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_group_list, container, false);
        mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
        // initView must run first: it creates the refresh layout and adapter that initData's
        // showList and initListener use.
        initView();
        initData();
        initListener();
        return view;
    }

    private void registerBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(mReceiver,intentFilter);
    }
    /**
     * Rewrites the last-updated header when the system language changes, using the same "us" test
     * as onResume; nothing is written before the first load sets lastUpdateDate.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                String language = BMapApiApp.getInstance().getLocalLanguage();
                Log.e("LocaleChangeReceiver", "Language change" + language);
                String update;
                if (language.contains("us")) {
                    Log.e("LocaleChangeReceiver", "us: " );
                    update="Last updated";
                } else {
                    Log.e("LocaleChangeReceiver", "cn: ");
                    update="上次刷新";
                }
                if (lastUpdateDate != null) {
                    smart_top_header.setLastUpdateText(update+" "+mLastUpdateFormat.format(lastUpdateDate));
                }
            }
        }
    };
    private void initView() {
        // Reads the saved bubble theme key, defaulting to "lanse" when nothing is stored.
        SharedPreferences themebubble = getContext().getSharedPreferences("themebubble", Context.MODE_PRIVATE);
        mbubble = themebubble.getString("mbubble", "lanse");
        refreshLayout = view.findViewById(R.id.container);
        mRecyclerView = refreshLayout.findViewById(R.id.recycler_view);
        smart_top_header=view.findViewById(R.id.smart_top_header);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        groupAdapter = new GroupListAdapter(R.layout.list_item_group, data);
        groupAdapter.bindToRecyclerView(mRecyclerView);
        // With an empty data list the adapter shows this layout instead of rows.
        groupAdapter.setEmptyView(R.layout.empty_group_list);
        mRecyclerView.setAdapter(groupAdapter);
        attachButton = ((AttachButton) view.findViewById(R.id.acctivh));
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens AddPersonActivity with extras type 5 and is_sign_chat 1.
                intent.putExtra("type", 5);
                intent.putExtra("is_sign_chat", 1);
                intent.setClass(getContext(), AddPersonActivity.class);
                startActivity(intent);
            }
        });
        // Takes the button background from the current theme attribute, falling back to the
        // bundled drawable; the result is cast to BitmapDrawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ThemeResourceHelper.getInstance(getContext()).getDrawableByAttr(R.attr.touchview_group_n, getResources().getDrawable(R.drawable.touchview_group_n));
        attachButton.setBackground(bitmapDrawable);
    }

    private void initData() {
        // Cached rows flagged "0" appear at once, replacing the list; page 1 is then requested.
        // The log below runs before the response arrives, so it reports the cached count.
        List<Room> roomList = new RoomTable(AbsTable.DBType.Readable).queryIsUsed("0");
        showList(roomList, true);
        getGroupListFromServer(1);
        Log.e("数据库中", "initData: "+data.size() );
    }

    private void initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Ignores a pull while a refresh request is still in flight.
                if (isRefreshing) {
                    return;
                }
                isRefreshing = true;
                int index = 1;
                getGroupListFromServer(index);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Pages are 1-based: with currentPage 2 and totalPage 3 page 3 is requested; when
                // the two are equal the footer shows no more data. Before any response there is no
                // page info, so the spinner just stops.
                if (mRoomListInfo != null){
                    if (mRoomListInfo.pageInfo.currentPage == mRoomListInfo.pageInfo.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else{
                        getGroupListFromServer(mRoomListInfo.pageInfo.currentPage + 1);
                    }
                }else{
                    refreshLayout.finishLoadMore();
                }
            }
        });
        groupAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                Object obj = adapter.getItem(position);
                if (obj instanceof Room) {
                    Room room = (Room) obj;
                    String mGroupId = room.getGroupId();
                    // Remembered so setGroupToNoUsedGroup can remove this row once the server
                    // confirms.
                    GroupListFragment.this.pos = position;
                    showMenuDialog(mGroupId);
                }
                // Returning true consumes the press, so the row's click does not also open the
                // chat under the dialog.
                return true;
            }
        });
        groupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object obj = adapter.getItem(position);
                if (obj instanceof Room) {
                    Room room = (Room) obj;
                    Login login = new Login();
                    String mGid = room.getGroupId();
                    String mFriendGroupName = room.getGroupName();
                    login.setUid(mGid);
                    login.setNickname(mFriendGroupName);
                    // Member head URLs are joined with commas and no trailing comma: members a, b,
                    // c give "a,b,c"; no members give "".
                    String mheadsmall = "";
                    if (room.mUserList != null && room.mUserList.size() > 0) {
                        int groupMembersSize = room.mUserList.size();
                        for (int j = 0; j < groupMembersSize; j++) {
                            if ((groupMembersSize - 1) == j) {
                                mheadsmall += room.mUserList.get(j).headsmall;
                            } else {
                                mheadsmall += (room.mUserList.get(j).headsmall + ",");
                            }
                        }
                    }
                    login.setHeadsmall(mheadsmall);
                    // Passed on as the chattype extra below.
                    login.setmIsRoom(300);
                    // When the lock preference is on, the chat is not opened here; the login is
                    // handed to MainLockUtils instead.
                    boolean isLock = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isLock", false);
                    if (isLock) {
                        MainLockUtils.isMainLock(getContext(), login);
                    } else {
                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("chattype", login.mIsRoom);
                        intent.putExtra("userid", login.uid);
                        intent.putExtra("nickname", login.nickname);
                        intent.putExtra("remark",login.remark);
                        intent.putExtra("headsmall", login.headsmall);
                        intent.putExtra("data", login);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void getGroupListFromServer(int currentpage) {
        // Offline: stops both spinners as failed and clears the refresh guard without sending a
        // request.
        if (ResearchCommon.getNetWorkState() == false) {
            if (refreshLayout != null){
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
            isRefreshing = false;
            return;
        }
        // The page number is sent as a string, e.g. 2 becomes "2".
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getRoomList(currentpage+ ""), new SimpleObserver<RoomList>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                // A failed request still stamps the header with the current time.
                if (refreshLayout != null){
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    isRefreshing=false;
                    lastUpdateDate=new Date(System.currentTimeMillis());
                    Log.e("设置时间","时间设置: "+mLastUpdateFormat.format(lastUpdateDate));
                    smart_top_header.setLastUpdateText(mActivity.getString(R.string.smart_top_srlTextUpdate)+" "+mLastUpdateFormat.format(lastUpdateDate));
                }
            }

            @Override
            public void onNext(@NonNull RoomList roomList) {
                super.onNext(roomList);

                // A response without a room list disables load-more and passes null on; for page 1
                // showList then clears the list, so the empty view appears.
                if (roomList != null && roomList.mRoomList != null){
                    mRoomListInfo = roomList;
                    mRoomListInfo.mRoomList = roomList.mRoomList;
                    refreshLayout.setEnableLoadMore(true);
                    // Local copy that shadows the field; askRoomListNext merges it into the field
                    // list.
                    List<Room> data = new ArrayList<>(mRoomListInfo.mRoomList);
                    askRoomListNext(data, currentpage);
                    // 保存到数据库
                    RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
                    // insert replaces the whole table, so every page shown so far is stored, not
                    // only this one.
                    roomTable.insert(GroupListFragment.this.data);
                }else{
                    refreshLayout.setEnableLoadMore(false);
                    askRoomListNext(null, currentpage);
                }
            }
        });
    }

    /**
     * Page 1 replaces the list, any other page appends: 20 rows shown plus a page-2 response of 10
     * gives 30. Then head URLs are cached, the refresh guard cleared and the header stamped.
     */
    private void askRoomListNext(List<Room> data, int pageIndex) {
        showList(data, pageIndex == 1);
        saveRoomsHeadsmall(data);
        isRefreshing = false;
        lastUpdateDate=new Date(System.currentTimeMillis());
        Log.e("设置时间","时间设置: "+mLastUpdateFormat.format(lastUpdateDate));
        smart_top_header.setLastUpdateText(mActivity.getString(R.string.smart_top_srlTextUpdate)+" "+mLastUpdateFormat.format(lastUpdateDate));
    }

    private void saveRoomsHead(List<Room> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                List<String> ids = new ArrayList<>();
                Room ocRoom = data.get(i);
                List<Login> userList = ocRoom.getmUserList();
                int headSize = (userList.size() > 5) ? 5 : userList.size();
                if (userList != null) {
                    for (int j = 0; j < userList.size(); j++) {
                        ids.add(userList.get(j).getUid());
                    }
                }
                BMapApiApp.groupIdtoUserId.put(ocRoom.getGroupId(), ids);
            }
        }

    }

    /**
     * Caches up to five head URLs per room in groupIdtoHeadUrlMap keyed by group id: a room of 8
     * members stores the first 5, a null member list stores an empty list. Rooms already in
     * groupIdtoDrawableMap are left untouched.
     */
    private void saveRoomsHeadsmall(List<Room> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                List<String> ids = new ArrayList<>();
                Room ocRoom = data.get(i);
                String roomId = ocRoom.getGroupId();
                List<Login> userList = ocRoom.getmUserList();
                int headSize = (userList == null) ? 0 : (userList.size() > 5) ? 5 : userList.size();
                if (userList != null) {
                    for (int j = 0; j < headSize; j++) {
                        ids.add(userList.get(j).getHeadsmall());
                    }
                }
                if (!BMapApiApp.groupIdtoDrawableMap.containsKey(roomId)) {
                    BMapApiApp.groupIdtoHeadUrlMap.put(roomId, ids);
                }
            }
        }

    }

    /**
     * Finishes both spinners before updating. With shouldClear and a null or empty list the result
     * is an empty list; without shouldClear such a list only triggers a redraw.
     */
    private void showList(List<Room> mRoomList, boolean shouldClear) {
        if (mRoomList != null) {
            for (int i = 0; i < mRoomList.size(); i++) {
                Room room = mRoomList.get(i);
                // Logs each incoming room; it only reads the list.
                Log.d("bgfibnfgibnfgib", "roomList: " + room);
            }
        }
        if (refreshLayout != null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if (shouldClear) {
            if (data != null){
                data.clear();
            }
        }
        if (mRoomList != null && mRoomList.size() > 0) {
            data.addAll(mRoomList);
        }
        Log.e("数据库中", "showList: "+data.size() );
        groupAdapter.notifyDataSetChanged();

    }

    /**
     * Position of the row last long-pressed; used once the server confirms the change.
     */
    int pos;

    /**
     * Dialog with a transparent theme and no padding offering to move the group to the uncommon
     * list or cancel.
     */
    private void showMenuDialog(String mGroupId) {
        View inflate = getLayoutInflater().inflate(R.layout.my_group_list_fragment_alertdialog, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.Theme_Transparent).create();
        alertDialog.setView(inflate, 0, 0, 0, 0);
        alertDialog.show();
        TextView mSetting = (TextView) inflate.findViewById(R.id.my_group_list_fragment_dialog_set);
        mSetting.setText(getContext().getResources().getString(R.string.set_uncommon_group));
        TextView mCancel = (TextView) inflate.findViewById(R.id.my_group_list_fragment_dialog_cancel);
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Checks connectivity before sending; offline only shows a toast.
                if (!ResearchCommon.verifyNetwork(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.Network_is_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }
                setGroupToNoUsedGroup(mGroupId);
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends used flag "1" for the group; the progress dialog is shown on subscribe and hidden when
     * a result arrives.
     */
    private void setGroupToNoUsedGroup(String mGroupId) {
        LoginModel.getLoginModel().setRoomListIsUsed(mGroupId, "1", new MyObserve<HttpResultBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                showProgressDialog(getContext(), getString(R.string.in_load));
            }

            @Override
            public void onResult(HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                hideProgressDialog();
                String msg = "";
                if (httpResultBean != null && httpResultBean.getState() != null) {
                    int code = httpResultBean.getState().getCode();
                    String message = httpResultBean.getState().getMsg();
                    String errorMsg = httpResultBean.getState().getErrorMsg();
                    // Code 0 means success. The row at the stored pos is removed only if pos is
                    // still inside the list; the table row gets isUsed 1 so later queryIsUsed("0")
                    // calls skip it.
                    if (code == 0) {
                        msg = getString(R.string.set_successfully);
                        if (pos >= 0 && pos < data.size()) {
                            data.remove(pos);
                            RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
                            Room q = roomTable.query(mGroupId);
                            if (q != null) {
                                q.isUsed = 1;
                                roomTable.update(q);
                            }
                            groupAdapter.notifyDataSetChanged();
                        }
                        // Sent on every success, even when the local row was not removed, so the
                        // unused-group list reloads.
                        RxBus.getDefault().send(Config.Rx_NOTIFY_REFRESH_UNUSED_GROUP_LIST);
                    } else {
                        msg = getString(R.string.setting_failure);
                    }
                } else {
                    msg = getString(R.string.setting_failure);
                }
                // One toast reports success or failure for every result that reaches onResult.
                ToastUtils.showShort(getContext(), msg);
            }
        }, ((RxAppCompatActivity) mActivity).bindToLifecycle());
    }

    private void showProgressDialog(Context context, String msg) {
        // Dismisses any dialog already showing so at most one is referenced.
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Clears the reference only after dismissing a showing dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Reloads the list from the table, replacing what is shown, with the same "0" filter as
     * initData.
     */
    @Subscribe(code = Config.Rx_NOTIFY_REFRESH_COMMON_GROUP_LIST, threadMode = ThreadMode.MAIN)
    public void refresh() {
        List<Room> roomList = new RoomTable(AbsTable.DBType.Readable).queryIsUsed("0");
        showList(roomList, true);
    }

    /**
     * Removes only the first row whose groupId equals gid; the loop stops there because removing
     * shifts later indexes.
     */
    @Subscribe(code = Config.RX_EXIT_CHATGROUP, threadMode = ThreadMode.MAIN)
    public void refresh(String gid) {
        for (int i=0;i<data.size();i++){
            Room room = data.get(i);
            String groupId = room.groupId;
            if (groupId.equals(gid)){
                Log.e("groupID="+ gid, room.uid + "refresh: " + room.groupId);
                data.remove(i);
                break;
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

}
