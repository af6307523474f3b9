/*
 * Fetches chat backgrounds from the server in pages of ten and shows them in a grid with
 * pull-to-refresh. At start, the list cached for the current user is read into mData, which the
 * adapter wraps. getDatas posts a request; its callback appends the page, saves the whole list to
 * the cache and sends MSG_RESFRESH_END to mHandler, which asks for the next page while
 * enableLoadMore holds. mIsRefreshing stays set for that whole chain, so a pull cannot start a
 * second chain.
 */
package app.raldelin.io.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.raldelin.io.R;
import app.raldelin.io.adapter.BackGroudGridViewInternetAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.ChatBackgnd;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.GsonUtil;

import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectBackgroundMapActivityInternet extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private GridView gview;
    private BackGroudGridViewInternetAdapter mAdapter;
    private TitleBarView mTitleBarView;
    private ThemeResourceHelper mResourceHelper;
    private String strCurrentBkgndUrl;
    private List<ChatBackgnd> mData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set from the start of a load until a page shorter than ten ends the chain, because
     * MSG_RESFRESH_END copies enableLoadMore into it.
     */
    private boolean mIsRefreshing = false;
    public static final String APPKEY = "YOUR_APP_KEY";
    /**
     * Offset for the next request. It grows by 10 for each full page and is sent as "start" only
     * once it is above zero.
     */
    private int nLoadTimes = 0;
    private ACache mCache;
    List<String> arrImages = new ArrayList<String>();
    int page = 0;
    private boolean isLoadData = false;
    /**
     * Read from a preferences file named per user. It stays true until the first successful load
     * writes false.
     */
    private Boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_select_background_map_internet);
        String strUid = getIntent().getStringExtra("uid");
        int nTypeChat = getIntent().getIntExtra("typechat", 100);
        strCurrentBkgndUrl = getIntent().getStringExtra("bkgnd");
        // The cache is opened under the user id, so each account keeps its own saved list.
        mCache = ACache.get(this, ResearchCommon.getUserId(mContext));

        gview = (GridView) findViewById(R.id.gview);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.gray, R.color.half_transparent,
                R.color.white);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        gview.setClickable(false);
        mData = new ArrayList<ChatBackgnd>();

        // Must run before the adapter is built. getDataCache replaces mData with a new list
        // object, and the adapter keeps the list it is given, which later pages append to.
        getDataCache();

        SharedPreferences preferences = mContext.getSharedPreferences("SelectBackgroundMapActivityInternet" + ResearchCommon.getUserId(mContext), MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        if (isFirstIn) {
            if (ResearchCommon.verifyNetwork(mContext)) {
                // The layout is measured first so that setRefreshing(true) can show the spinner
                // before the first layout pass.
                mSwipeRefreshLayout.measure(0, 0);
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_conn_error));
                finish();
                mSwipeRefreshLayout.measure(0, 0);
                mSwipeRefreshLayout.setRefreshing(true);
                // One second later, MSG_RESFRESH_END is posted to stop the spinner.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            mHandler.sendEmptyMessage(MSG_RESFRESH_END);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } else {
            // Later visits refresh without showing the spinner, and the cached list is shown in
            // the meantime.
            onRefresh();
        }

        mAdapter = new BackGroudGridViewInternetAdapter(mContext, mData, strUid, strCurrentBkgndUrl, nTypeChat);
        gview.setAdapter(mAdapter);
        gview.setOnScrollListener(scrollListener);

        initComponent();

        registerReceiver();
    }

    private void getDataCache() {
        if (mData != null) {
            mData.clear();
        }
        // readDatas always returns a list, so mData is not null after this line even when nothing
        // is cached.
        mData = readDatas();
    }

    /**
     * Serialises the whole list, not just the newest page, and overwrites the single cache entry
     * "key".
     */
    private void saveDatas(List<ChatBackgnd> list) {
        Gson gson = GsonUtil.getGson();
        String strJson = gson.toJson(list);
        mCache.put("key", strJson);
    }

    private List<ChatBackgnd> readDatas() {
        JSONArray arr = mCache.getAsJSONArray("key");
        Type listType = new TypeToken<List<ChatBackgnd>>() {
        }.getType();
        List<ChatBackgnd> gsonList = new ArrayList<ChatBackgnd>();
        try {
            // When nothing is cached, arr is null and arr.toString() throws. That error and any
            // Gson parse failure land in the catch, which returns an empty list.
            gsonList = GsonUtil.getGson().fromJson(arr.toString(), listType);
        } catch (Exception e) {
            gsonList = new ArrayList<ChatBackgnd>();
            Log.e("空指针AAA", "空指针");
        }
        return gsonList;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter("raldelin.setbackground");
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, intentFilter);
    }

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            if (intent.getAction().equals("raldelin.setbackground")) {
                finish();
            }
        }
    };

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (chatReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        }
        super.onDestroy();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns to the foreground.
        mAdapter.notifyDataSetChanged();

    }

    final private static int MSG_RESFRESH_BEGIN = 11117;
    final private static int MSG_RESFRESH_END = 11118;

    boolean enableLoadMore = true;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESFRESH_BEGIN:
                    // Starts a first-page load unless a load is already running.
                    if (!mIsRefreshing) {
                        mIsRefreshing = true;
                        nLoadTimes = 0;
                        getDatas();
                    } else {
                        Log.e("liaotian", "!!!!!!!!!!!!!!!!!!!!");
                    }
                    break;
                case MSG_RESFRESH_END:
                    // Keeps mIsRefreshing true while more pages remain, so onRefresh keeps
                    // refusing until the chain stops. The spinner and the grid are released after
                    // every page.
                    mIsRefreshing = enableLoadMore;
                    mSwipeRefreshLayout.setRefreshing(false);
                    gview.setEnabled(true);
                    // keep fetching pages while the server returns full ones
                    if (enableLoadMore) {
                        getDatas();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // A pull during a running load hides the spinner and lets the running load finish.
        if (mIsRefreshing) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Marks the load as busy and disables the grid. MSG_RESFRESH_END enables it again.
        mIsRefreshing = true;
        nLoadTimes = 0;
        gview.setEnabled(false);
        getDatas();
    }

    /**
     * Posts one page request over the SSL context from BMapApiApp, with the app key and the local
     * language. The reply is handled by the callback below.
     */
    public void getDatas() {


        String strUrl = ResearchInfo.SERVER_PREFIX + "/bkgnd/api/getlist";
        RequestParams params = new RequestParams(strUrl);
        params.addBodyParameter("appkey", APPKEY);
        params.addBodyParameter("l", BMapApiApp.getInstance().getLocalLanguage());
        // The first request has no "start"; with nLoadTimes at 20, it sends start=20.
        if(nLoadTimes>0){
            params.addBodyParameter("start", ""+nLoadTimes);
        }
        Log.e("enableLoadMore","nLoadTimes:"+nLoadTimes);
        SSLContext sslContext = null;
        sslContext = BMapApiApp.getSSLContext(mContext);
        params.setSslSocketFactory(sslContext.getSocketFactory());

        Callback.CacheCallback callback = new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    Log.e("liaotian", "strRetval="+result);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The list is cleared only for the first page, so a refresh replaces the
                    // cached list and later pages append to it.
                    if (mData != null && mData.size() > 0 && nLoadTimes == 0) {
                        mData.clear();
                    }
                    // Exactly ten items means more may follow. With pages of 10, 10 and 3, the
                    // requests go out with no start, then start=10, then start=20; the third page
                    // ends the chain with 23 items. When the total is a multiple of ten, one extra
                    // request returns nothing and stops it.
                    if (jsonArray.length() == 10) {
                        nLoadTimes += 10;
                        enableLoadMore = true;
                    } else {
                        enableLoadMore = false;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = (JSONObject) jsonArray.get(i);
                        ChatBackgnd chatbg = new ChatBackgnd(object);
                        mData.add(chatbg);
                        Log.e("liaotian", "mData.size()2="+mData.size());
                    }
                    if (mData != null) {
                        // Saved after every page, so the cache always holds the pages loaded so
                        // far.
                        saveDatas(mData);
                    }
                    isLoadData = false;

                    // The first success clears isFirstIn, so later visits skip the spinner path.
                    if (isFirstIn) {
                        mContext.getSharedPreferences("SelectBackgroundMapActivityInternet" + ResearchCommon.getUserId(mContext), MODE_PRIVATE).edit()
                                .putBoolean("isFirstIn", false).commit();
                    }

                    mHandler.sendEmptyMessage(MSG_RESFRESH_END);

                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    enableLoadMore = false;
                    mHandler.sendEmptyMessage(MSG_RESFRESH_END);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also ends the chain; mData keeps whatever pages already
                // arrived.
                enableLoadMore = false;
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_conn_error));
                mHandler.sendEmptyMessage(MSG_RESFRESH_END);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {

                return false;
            }
        };
        x.http().post(params, callback);


    }


    private void initComponent() {

        mResourceHelper = ThemeResourceHelper.getInstance(this);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitleMainText(R.string.select_background_map);

        mTitleBarView.setLeftTextDrawable(mResourceHelper.getDrawableByAttr(R.attr.title_back_icon,
                getResources().getDrawable(R.drawable.ic_return_default)));
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
