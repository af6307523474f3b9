/*
 * Shows a paged, pull-to-refresh list of group rooms. It first fills the list from local RoomTable
 * rows whose isUsed flag is "1", then fetches page 1 from the server and writes each received page
 * back into the table. A long press offers to move a group through setRoomListIsUsed with "0",
 * which removes it from the list and clears its local flag. A per-user group count is kept in the
 * "group_count" SharedPreferences file and shown in a footer. RxBus events and a locale broadcast
 * receiver keep the list, the count and the header's last-update text current.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.ui.chat.ChatActivity;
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

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GroupAssistantFragment：管理助理群组
 */
public class GroupAssistantFragment extends Fragment {
    private View view;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private Activity mActivity;
    /**
     * Backing list handed to GroupListAdapter; every change to it is followed by
     * notifyDataSetChanged so the RecyclerView stays in step.
     */
    private List<Room> data = new ArrayList<>();
    /**
     * Most recent non-null server response; its pageInfo decides whether load-more asks for
     * another page.
     */
    private RoomList mRoomListInfo;
    public static final int GET_DATA_SUCCESS = 1;
    public static final int NO_DATA = 2;
    private GroupListAdapter groupAdapter;
    private Context mcontext;
    /**
     * Group count written to SharedPreferences under the current user id and read back for the
     * footer text.
     */
    private int groupCount;
    private SharedPreferences sp;
    private int fontSize;
    private TextView group_count;
    private CustomProgressDialog mProgressDialog;
    protected DateFormat mLastUpdateFormat;
    private Date lastUpdateDate;
    private ClassicsHeader smart_top_header;
    /**
     * Adapter position of the last long-pressed item, or -1 before any long press; the "set as
     * common" result uses it to remove the row.
     */
    int pos = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; setGroupToCommGroup later narrows it
        // further to RxAppCompatActivity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets the @Subscribe methods below receive events; onDestroy
        // unregisters.
        RxBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header label in the current language on return to the fragment, using the
        // same "us" test as mReceiver; nothing is shown until a first load has stamped
        // lastUpdateDate.
        if (lastUpdateDate != null) {
            Log.e("LocaleChangeReceiver", "onResume: ");
            String language = BMapApiApp.getInstance().getLocalLanguage();
            String stringLast = language.contains("us") ? "Last updated" : "上次刷新";
            smart_top_header.setLastUpdateText(stringLast + " " + mLastUpdateFormat.format(lastUpdateDate));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreateView.
        getContext().unregisterReceiver(mReceiver);
        RxBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        registerBoardCast();
        view = inflater.inflate(R.layout.fragment_group_assistant, container, false);
        // Gives labels such as "3-7 09:05" for March 7 at 09:05.
        mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
        // initView must come first, because initData calls showList, which needs groupAdapter and
        // group_count.
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.container);
        mRecyclerView = refreshLayout.findViewById(R.id.recycler_view);
        smart_top_header = (ClassicsHeader) view.findViewById(R.id.smart_top_header);
        LinearLayoutManager realm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(realm);
        groupAdapter = new GroupListAdapter(R.layout.list_item_group, data);
        // The empty view and footer are attached to the adapter, so the footer count row stays
        // below the list items.
        groupAdapter.bindToRecyclerView(mRecyclerView);
        groupAdapter.setEmptyView(R.layout.empty_group_list);
        mRecyclerView.setAdapter(groupAdapter);
        View inflate = View.inflate(getContext(), R.layout.group_count, null);
        groupAdapter.addFooterView(inflate);
        group_count = inflate.findViewById(R.id.group_count);
    }

    /**
     * 获取本地数据
     */
    private void initData() {
        // sp and fontSize are assigned only after the first showList call. A footer drawn from the
        // local rows therefore reads 0 through getSP's null check and uses the fontSize default 0,
        // which is 13 sp text.
        mcontext = getContext();
        RoomTable roomTable = new RoomTable(AbsTable.DBType.Readable);
        List<Room> roomList = roomTable.queryIsUsed("1");
        // The locally cached rows show at once; the server page 1 result then replaces them, since
        // page 1 counts as a refresh.
        showList(roomList, true);
        getGroupListFromServer(1);
        fontSize = BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
        sp = mcontext.getSharedPreferences("group_count", Context.MODE_PRIVATE);
    }


    private void initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no server response yet there is no page info, so load-more simply stops.
                if (mRoomListInfo != null) {
                    // Example: currentPage 3 of totalPage 3 ends paging; currentPage 2 of 3
                    // requests page 3.
                    if (mRoomListInfo.pageInfo.currentPage == mRoomListInfo.pageInfo.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        int index = mRoomListInfo.pageInfo.currentPage + 1;
                        getGroupListFromServer(index);
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is cleared before the request, so it stays empty until page 1 arrives
                // or the request fails.
                data.clear();
                groupAdapter.notifyDataSetChanged();
                getGroupListFromServer(1);
            }
        });
        groupAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                Object object = adapter.getItem(position);
                if (object instanceof Room) {
                    final Room room = (Room) object;
                    // Remembered for setGroupToCommGroup, which removes this row on success.
                    pos = position;
                    showMenuDialog(room.getGroupId());
                }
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
                    login.setUid(room.getGroupId());
                    login.setNickname(room.getGroupName());
                    // Joins member avatars with commas and no trailing comma, e.g. members a, b, c
                    // give "a,b,c"; no members give an empty string.
                    String headSmalls = "";
                    if (room.mUserList != null && room.mUserList.size() > 0) {
                        int size = room.mUserList.size();
                        for (int i = 0; i < size; i++) {
                            if (size - 1 == i) {
                                headSmalls += room.mUserList.get(i).headsmall;
                            } else {
                                headSmalls += room.mUserList.get(i).headsmall + ",";
                            }
                        }
                    }
                    login.setHeadsmall(headSmalls);
                    // 300 is sent to ChatActivity as the "chattype" extra.
                    login.setmIsRoom(300);
                    Intent mIntent = new Intent(getContext(), ChatActivity.class);
                    mIntent.putExtra("chattype", login.mIsRoom);
                    mIntent.putExtra("userid", login.uid);
                    mIntent.putExtra("nickname", login.nickname);
                    mIntent.putExtra("remark", login.remark);
                    mIntent.putExtra("headsmall", login.headsmall);
                    mIntent.putExtra("data", login);
                    startActivity(mIntent);
                }

            }
        });
    }

    //使用SharedPreferences进行数据的保存
    private void setSP(String group, int count) {
        SharedPreferences.Editor edit = sp.edit();
        // commit writes synchronously, so a following getSP reads the new value.
        edit.putInt(group, count);
        edit.commit();
    }

    private int getSP(String group) {
        int count = 0;
        // Returns 0 while sp has not yet been assigned in initData.
        if (sp != null) {
            count = sp.getInt(group, 0);
        }
        return count;
    }

    private void getGroupListFromServer(final int page) {
        boolean netWorkState = ResearchCommon.getNetWorkState();
        // With no network, any running refresh or load-more animation is ended as failed and no
        // request is sent.
        if (!netWorkState) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);

            }
            return;
        }
        // The page number is sent as a string, e.g. 2 becomes "2".
        Observable<RoomList> mObservableoutRoomList = RetrofitHelp.getIns().getAppApi().getRoomListNoUsed((page + ""));
        RxUtils.netWork(mObservableoutRoomList, new SimpleObserver<RoomList>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
            }

            @Override
            public void onNext(@NonNull RoomList roomList) {
                super.onNext(roomList);
                Log.e("获取不常用群聊", "onNext: "
                        + (roomList != null && roomList.mRoomList != null ? roomList.mRoomList.size() : 0));
                if (roomList != null && roomList.mRoomList != null) {
                    // Stored before nextDo so nextDo counts rooms from this response and load-more
                    // reads its page info.
                    mRoomListInfo = roomList;
                    refreshLayout.setEnableLoadMore(true);
                    // A copy is passed on and also inserted into the local RoomTable, so a later
                    // local load starts from the latest server data.
                    List<Room> gRoomList = new ArrayList<>(roomList.mRoomList);
                    nextDo(gRoomList, page);

                    RoomTable mRoomTable = new RoomTable(AbsTable.DBType.Writable);
                    mRoomTable.insert(gRoomList);
                } else {
                    // A response without a room list turns off load-more and passes an empty list,
                    // which on page 1 empties the display.
                    refreshLayout.setEnableLoadMore(false);
                    List<Room> gRoomList = new ArrayList<>();
                    nextDo(gRoomList, page);

                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                if (refreshLayout != null) {
                    // A failed request still stamps the header time, then marks refresh and
                    // load-more as failed.
                    lastUpdateDate = new Date(System.currentTimeMillis());
                    Log.e("设置时间", "时间设置: " + mLastUpdateFormat.format(lastUpdateDate));
                    smart_top_header.setLastUpdateText(mActivity.getString(R.string.smart_top_srlTextUpdate) + " " + mLastUpdateFormat.format(lastUpdateDate));
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    private void nextDo(List<Room> gRoomList, int page) {
        // Each successful response stamps the header with the current time using the app's
        // localized update string.
        lastUpdateDate = new Date(System.currentTimeMillis());
        Log.e("设置时间", "时间设置: " + mLastUpdateFormat.format(lastUpdateDate));
        smart_top_header.setLastUpdateText(mActivity.getString(R.string.smart_top_srlTextUpdate) + " " + mLastUpdateFormat.format(lastUpdateDate));
        if (mRoomListInfo != null) {
            // The count is the size of the room list in the latest response, not the accumulated
            // size of data; e.g. a page of 5 rooms stores 5.
            groupCount = mRoomListInfo.mRoomList.size();
            setSP(ResearchCommon.getUserId(BMapApiApp.getInstance()), groupCount);
        }
        // Only page 1 replaces the list; later pages are appended.
        showList(gRoomList, page == 1);
    }

    private void showList(List<Room> dataList, boolean isRefresh) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // isRefresh true means the list is replaced rather than appended to.
        if (isRefresh && data != null) {
            data.clear();
        }
        // The footer count is redrawn only when rows were added; an empty input leaves the footer
        // text as it was.
        if (dataList != null && dataList.size() > 0) {
            data.addAll(dataList);
            groupCount();
        }

        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 群聊个数设置
     */
    private void groupCount() {
        group_count.setText(getSP(ResearchCommon.getUserId(BMapApiApp.getInstance())) + "个群聊");
        setShowTextViewSize(fontSize);
    }

    private void setShowTextViewSize(int fontSize) {
        // Font size setting 0 to 3 maps to 13, 15, 17 and 19 sp; any other value keeps the current
        // size.
        switch (fontSize) {
            case 0:
                group_count.setTextSize(13);
                break;
            case 1:
                group_count.setTextSize(15f);
                break;
            case 2:
                group_count.setTextSize(17);
                break;
            case 3:
                group_count.setTextSize(19);
                break;
            default:
                break;
        }
    }

    /**
     * 常用群聊设置Dialog
     *
     * @param mGroupId：群id
     */
    private void showMenuDialog(final String mGroupId) {
        final View view = getLayoutInflater().inflate(R.layout.my_group_list_fragment_alertdialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Theme_Transparent).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        TextView setBtn = view.findViewById(R.id.my_group_list_fragment_dialog_set);
        setBtn.setText(getContext().getResources().getString(R.string.set_common_group));
        TextView cancelBtn = view.findViewById(R.id.my_group_list_fragment_dialog_cancel);
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so an offline tap shows only the
                // toast and sends no request.
                dialog.dismiss();
                boolean isConnect = ResearchCommon.verifyNetwork(getContext());
                if (!isConnect) {
                    Toast.makeText(getContext(), getString(R.string.Network_is_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }
                setGroupToCommGroup(mGroupId);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            // 取消按钮
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 不常用群设置为常用群
     *
     * @param mGroupId 群id
     */
    private void setGroupToCommGroup(String mGroupId) {
        // "0" is the flag value this method also writes into the local row on success, taking the
        // group out of the "1" rows this list loads.
        LoginModel.getLoginModel().setRoomListIsUsed(mGroupId, "0", new MyObserve<HttpResultBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // The progress dialog appears when the request is subscribed and is hidden as soon
                // as a result arrives.
                showProgressDialog(getContext(), getString(R.string.in_load));
            }

            @Override
            public void onResult(HttpResultBean bean) {
                super.onResult(bean);
                hideProgressDialog();
                String msg = "";
                if (bean != null && bean.getState() != null) {
                    int code = bean.getState().getCode();
                    String srcMsg = bean.getState().getMsg();
                    String errorMsg = bean.getState().getErrorMsg();
                    if (code == 0) {
                        msg = getString(R.string.set_successfully);
                        // The bounds check skips row removal when pos is -1 or no longer inside
                        // data, while still sending the refresh event below.
                        if (pos >= 0 && pos < data.size()) {
                            data.remove(pos);
                            RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
                            Room room = roomTable.query(mGroupId);
                            if (room != null) {
                                // Clearing the local flag keeps this group out of queryIsUsed("1")
                                // on later local loads.
                                room.isUsed = 0;
                                roomTable.update(room);
                            }
                            // Decrements without going below zero, e.g. 4 becomes 3 and 0 stays 0.
                            if (groupCount <= 0) {
                                groupCount = 0;
                            } else {
                                groupCount -= 1;
                            }
                            setSP(ResearchCommon.getUserId(BMapApiApp.getInstance()), groupCount);
                            groupCount();
                            groupAdapter.notifyDataSetChanged();
                        }
                        // Notifies other subscribers to reload their common group list after any
                        // successful change.
                        RxBus.getDefault().send(Config.Rx_NOTIFY_REFRESH_COMMON_GROUP_LIST);
                    } else {
                        ToastUtils.showShort(getContext(),getString(R.string.setting_failure));
                    }
                } else {
                    // A null bean or null state is treated as failure.
                    msg = getString(R.string.setting_failure);
                }
                ToastUtils.showShort(getContext(), msg);
            }
        }, ((RxAppCompatActivity) mActivity).bindToLifecycle());
    }

    private void showProgressDialog(Context context, String msg) {
        // Any dialog already showing is dismissed first, so at most one progress dialog is held.
        hideProgressDialog();
        mProgressDialog = new CustomProgressDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // The reference is cleared only when the dialog was showing; a non-showing dialog stays
        // referenced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Reloads from the local table instead of the server, then sets the count from the reloaded
     * list size.
     */
    @Subscribe(code = Config.Rx_NOTIFY_REFRESH_UNUSED_GROUP_LIST, threadMode = ThreadMode.MAIN)
    public void refresh() {
        RoomTable roomTable = new RoomTable(AbsTable.DBType.Readable);
        List<Room> roomList = roomTable.queryIsUsed("1");
        showList(roomList, true);
        groupCount = data.size();

        setSP(ResearchCommon.getUserId(BMapApiApp.getInstance()), groupCount);
        groupCount();
    }

    @Subscribe(code = Config.RX_EXIT_CHATGROUP, threadMode = ThreadMode.MAIN)
    public void notifydata(String groupId) {
        // Removes only the first room whose groupId matches; an empty list returns without
        // touching the stored count.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).groupId.equals(groupId)) {
                    data.remove(i);
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // The count is recomputed from data even when no room matched.
            groupCount = data.size();
            setSP(ResearchCommon.getUserId(BMapApiApp.getInstance()), groupCount);
            groupCount();
        } else {
            return;

        }
    }

    //系统语言变化时，更新上次刷新时间的提示文字
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_LOCALE_CHANGED is handled; other actions are ignored.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                String language = BMapApiApp.getInstance().getLocalLanguage();
                Log.e("LocaleChangeReceiver", "Language change" + language);
                String stringLast;
                // A language string containing "us" selects the English label; any other value
                // selects the Chinese one.
                if (language.contains("us")) {
                    Log.e("LocaleChangeReceiver", "us: ");
                    stringLast = "Last updated";
                } else {
                    Log.e("LocaleChangeReceiver", "cn: ");
                    stringLast = "上次刷新";
                }
                // Before the first load there is no timestamp, so the header is left unchanged.
                if (lastUpdateDate != null) {
                    smart_top_header.setLastUpdateText(stringLast + " " + mLastUpdateFormat.format(lastUpdateDate));
                }
            }

        }
    };

    private void registerBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the fragment's context, which must be available when onCreateView runs.
        getContext().registerReceiver(mReceiver, intentFilter);
    }
}
