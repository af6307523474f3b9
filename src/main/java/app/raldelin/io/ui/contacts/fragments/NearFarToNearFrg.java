/*
 * Shows a list of people fetched from the server, chosen by the integer "type" argument, inside a
 * pull-to-refresh layout whose header shows when the list was last refreshed. A pull gesture posts
 * a message to mHandler, which calls loadData. loadData shows the loading view and calls
 * sendLocation, whose network callback stores the result in datas, rebuilds the adapter through
 * initAdapter and then posts messages that stamp the refresh time and end the refresh. The header
 * label is also rewritten on resume and on a system locale change. An RxBus event rebuilds the
 * list from whatever datas currently holds.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.base.view.BaseFrag;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.contacts.fragadapter.NearFarAdapter;
import app.raldelin.io.utils.Logger;

import butterknife.BindView;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NearFarToNearFrg extends BaseFrag {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private NearFarAdapter nearFarAdapter;
    /**
     * Rows handed to the adapter. A successful response replaces the whole list; a failed response
     * leaves it as it was, so the rebuilt adapter shows the previous rows.
     */
    private List<NearPerson> datas;
    private ClassicsHeader smart_top_header;
    private View layoutLoading;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Selects the request in sendLocation: 2 asks for nearby users, 1 and 3 ask for ranking lists,
     * and any other value sends no request. It is read from the "type" argument and defaults to 1.
     */
    int type =  1;
    /**
     * Coordinates come from the arguments and are 0 when absent. They are sent as text, so a
     * missing value goes out as "0.0".
     */
    private double mLat;
    private double mLng;
    /**
     * The pattern gives the month and day without padding, then 24-hour time. The handler, the
     * locale receiver and onResume all use it.
     */
    protected DateFormat mLastUpdateFormat;
    /**
     * Time of the last finished refresh, shown after the label text in the header.
     */
    private Date lastUpdateDate;
    /**
     * Guards initView so the format and the start time are set once per fragment instance, not
     * each time the view is rebuilt.
     */
    boolean isFirst = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers notifyUi for RxBus events. It must be matched by the unregister call in
        // onDestroy.
        RxBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);

        // Undoes the locale receiver registration made in onActivityCreated.
        if (mReceiver != null)
            getContext().unregisterReceiver(mReceiver);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here until onDestroy, a locale change rewrites the header's last-update label.
        registerBoardCast();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.near_far_to_nearfrg;
    }

    @Override
    public void initView(View view) {
        if (isFirst) {
            lastUpdateDate = new Date(System.currentTimeMillis());
            mLastUpdateFormat = new SimpleDateFormat(
                    "M-d HH:mm");
            isFirst = false;
        }
        // The field is also assigned here from the inflated view, in addition to the ButterKnife
        // binding class.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 1);
            mLng = bundle.getDouble("lng", 0);
            mLat = bundle.getDouble("lat", 0);
        }
        // Starts empty. The adapter is only built when the first response or failure arrives.
        datas = new ArrayList<>();
        layoutLoading = view.findViewById(R.id.loading);
        smart_top_header = (ClassicsHeader) view
                .findViewById(R.id.smart_top_header);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.container);
        // Only pull-down refresh is used; the list has no paging.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The refresh goes through the handler, whose case 11117 calls loadData.
                mHandler.sendEmptyMessage(11117);
            }
        });
    }


    /**
     * Handler,更新UI
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Messages run on the looper of the thread that built the fragment. Each network path
        // posts 1 and then 11113, so the time label updates before the spinner stops. The method
        // returns true, so every message counts as handled.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // 下拉刷新，重新加载数据
                    case 11117:
                        loadData();
                        break;
                    case 11118:
                        if (smartRefreshLayout != null)
                            smartRefreshLayout.finishRefresh();
                        break;
                    // 刷新完成，更新上次刷新的时间文字
                    case 1:
                        // Any exception here is swallowed, and the header keeps its old text.
                        try {
                            lastUpdateDate = new Date(System.currentTimeMillis());
                            Log.e("ContactsNewFragment", "时间设置: " + mLastUpdateFormat.format(lastUpdateDate));
                            smart_top_header.setLastUpdateText(getString(R.string.smart_top_srlTextUpdate) + " " + mLastUpdateFormat.format(lastUpdateDate));
                        } catch (Exception ex) {

                        }
                        break;
                    // 刷新完成，停止刷新
                    case 11113:
                        if (smartRefreshLayout != null)
                            smartRefreshLayout.finishRefresh();
                        break;
                    // 显示错误信息
                    case 11818:
                        String error_Detail = (String) msg.obj;
                        // Null or empty text is only logged. In both cases the refresh spinner
                        // stops.
                        if (error_Detail != null && !error_Detail.equals("")) {
                            if (getContext() != null)
                                ToastUtils.showShort(getContext(), error_Detail);
                        } else {
                            Logger.d("IpContactsFragment", "GlobalParam.MSG_LOAD_ERROR,error_Detail:" + error_Detail);
                        }
                        if (smartRefreshLayout != null)
                            smartRefreshLayout.finishRefresh();
                        break;
                    // 加载超时
                    case 11307:
                        String timeout = (String) msg.obj;
                        // Falls back to the app's timeout string when the message carries no text.
                        if (timeout == null || timeout.equals("")) {
                            timeout = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                        }
                        ToastUtils.showLong(getContext(), timeout);
                        if (smartRefreshLayout != null)
                            smartRefreshLayout.finishRefresh();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    });

    /**
     * 注册语言切换广播接收者
     */
    private void registerBoardCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(mReceiver, filter);
    }
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Builds the label from the app's language setting. A language containing "zh"
                // gets the Chinese label; any other gets the English one.
                if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    String lastUpdate;
                    String language = BMapApiApp
                            .getInstance().getLocalLanguage();

                    if (language.contains("zh"))
                        lastUpdate = "上次刷新";
                    else
                        lastUpdate = "Last updated";

                    // Covers the case where initView has not yet set the format or the date.
                    if (mLastUpdateFormat == null)
                        mLastUpdateFormat = new SimpleDateFormat(
                                "M-d HH:mm");

                    if (lastUpdateDate == null)
                        lastUpdateDate = new Date(System.currentTimeMillis());

                    lastUpdate = lastUpdate + " "
                            + mLastUpdateFormat.format(lastUpdateDate);
                    Log.e("ContactsNewFragment", "Language setText" + lastUpdate);
                    smart_top_header.setLastUpdateText(lastUpdate);

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs only once initView has set the date. Here the test is for "us": a language
        // containing it gets the English label, and any other gets the Chinese one.
        if (lastUpdateDate != null) {
            String lastUpdate;
            String language = BMapApiApp
                    .getInstance().getLocalLanguage();

            if (language.contains("us"))
                lastUpdate = "Last updated";
            else
                lastUpdate = "上次刷新";
            if (mLastUpdateFormat == null)
                mLastUpdateFormat = new SimpleDateFormat(
                        "M-d HH:mm");
            if (lastUpdateDate == null)
                lastUpdateDate = new Date(System.currentTimeMillis());
            lastUpdate = lastUpdate + " "
                    + mLastUpdateFormat.format(lastUpdateDate);
            smart_top_header.setLastUpdateText(lastUpdate);
        }

    }


    @Override
    public void loadData() {
        // The loading view stays visible until initAdapter or a failure path hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        // Coordinates go out as decimal text; for example, 0 becomes "0.0".
        sendLocation(mLat + "", mLng + "");
    }

    private void initAdapter() {
        // Without the view there is nothing to bind. Returning here also leaves the loading view
        // visible.
        if (mRecyclerView == null) {
            return;
        }
        // Each call builds a new adapter over the current datas, so the rows always reflect the
        // latest list and the old adapter is dropped.
        nearFarAdapter = new NearFarAdapter(datas, type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        nearFarAdapter.bindToRecyclerView(mRecyclerView);
        // This layout is shown when datas is empty, for example after a failed first load.
        nearFarAdapter.setEmptyView(R.layout.empty_search);
        mRecyclerView.setAdapter(nearFarAdapter);
        nearFarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Prefers the locally stored record for this uid. Only when none exists is a Login
                // built from the row's own fields.
                UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                Login login = userTable.query(nearFarAdapter.getItem(position).getUid());
                if(login==null) {
                    login =new Login();
                    login.uid = nearFarAdapter.getItem(position).getUid();
                    login.nickname = nearFarAdapter.getItem(position).getNickname();
                    login.headsmall = nearFarAdapter.getItem(position).getHeadsmall();
                    login.sign = nearFarAdapter.getItem(position).getSign();
                    login.gender = nearFarAdapter.getItem(position).getGender();
                    // Status must be a decimal integer string for Integer.valueOf to parse it.
                    login.isfriend = Integer.valueOf(nearFarAdapter.getItem(position).getStatus());


                }
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("user", login);
                intent.putExtra("isNear", 1);
                startActivity(intent);
            }
        });
        layoutLoading.setVisibility(View.GONE);
    }



    /**
     * 发送定位信息
     */
    private void sendLocation(String mLat, String mLng) {
        // Offline path: hides the loading view, stamps the time, stops the refresh and shows the
        // network error, without touching the list.
        if (!ResearchCommon.verifyNetwork(getActivity())) {
            layoutLoading.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(11113);

            shortShow(getString(R.string.network_error));
        } else {
        // Type 2 requests nearby users around the given coordinates, passing the type as well.
        if (type == 2) {
            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getNearUser(mLat, mLng, type), new MyObserve<HttpResultBean<List<NearPerson>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearPerson>> bean) {
                    super.onResult(bean);
                    // On code 0 datas becomes the server list. On a non-zero code or a missing
                    // state, the adapter is rebuilt from the previous datas and a busy message is
                    // shown.
                    if (bean != null && bean.getState() != null) {
                        if (bean.getState().getCode() == 0) {
                            datas = bean.getData();
                            initAdapter();
                        }else {
                            initAdapter();
                            shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                        }
                    }else {
                        initAdapter();
                        shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                    }
                    // Both outcomes stamp the refresh time and then end the refresh, in that
                    // order.
                    mHandler.sendEmptyMessage(1);
                    mHandler.sendEmptyMessage(11113);
                }
            });
        } else if (type == 1 || type == 3) {

            // The ranking endpoint takes its own code: type 1 sends 2, and type 3 sends 1.
            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getCostTops(type == 1 ? 2 : 1), new MyObserve<HttpResultBean<List<NearPerson>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearPerson>> bean) {
                    super.onResult(bean);
                    if (bean != null && bean.getState() != null) {
                        if (bean.getState().getCode() == 0) {
                            datas = bean.getData();
                            initAdapter();
                        }else {
                            // Failure paths hide the loading view directly as well as through
                            // initAdapter, so it also hides when the view is gone.
                            layoutLoading.setVisibility(View.GONE);
                            initAdapter();
                            shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                        }
                    }else {
                        initAdapter();
                        layoutLoading.setVisibility(View.GONE);
                        shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                    }
                    mHandler.sendEmptyMessage(1);
                    mHandler.sendEmptyMessage(11113);
                }
            });
        } else {
            // Unknown type: no request is sent; the code only hides loading, stamps the time and
            // ends the refresh.
            layoutLoading.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(11113);
        }

    }
    }

    /***
     * 排序
     *
     * @param list
     */
    private void sort(List<NearPerson> list) {
        // Replaces the adapter's rows with the given list without reordering it. initAdapter must
        // already have run, because nearFarAdapter stays null until then.
        nearFarAdapter.setNewData(list);
    }


    /**
     * 接收刷新通知，在主线程重建列表
     *
     */
    @Subscribe(code = Config.Rx_NOTIFY_CHANGE_UI, threadMode = ThreadMode.MAIN)
    public void notifyUi() {

        Log.d("cdsbuycbdsucds", "nearFrg");
        // Rebuilds the adapter from the current datas. The notify that follows then redraws those
        // same rows.
        initAdapter();
        if (nearFarAdapter != null)
            nearFarAdapter.notifyDataSetChanged();
    }
}
