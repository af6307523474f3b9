/*
 * Shows bill history as a paged list with pull-to-refresh and load-more, swipe-to-delete and
 * per-row detail screens. The refresh and load-more listeners move currentPage and call
 * initDataFromNet, whose callbacks append to billBeanList, the same list object the adapter
 * displays, and then end the matching gesture. Deletes go through BillMoudle.deleteBill behind a
 * non-cancelable progress dialog and remove the row on success. The refresh header's last-update
 * text is rebuilt from the time of the last response on each response, on resume and on a
 * locale-change broadcast, which is registered in onCreate and unregistered in onDestroy.
 */
package app.raldelin.io.ui.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.activity.BillDetailDedActivity;
import app.raldelin.io.ui.ipphone.activity.BillDetailRechargeActivity;
import app.raldelin.io.ui.ipphone.entity.BillEntity;
import app.raldelin.io.ui.ipphone.moudle.BillMoudle;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.SimpleObserver;
import com.aries.ui.widget.progress.UIProgressDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionDetailsActivity extends BaseActivity {

    /**
     * Set true only when the theme name is MyTheme_Night; nothing in this class sets it back to
     * false.
     */
    private boolean isBlackTheme;

    private LinearLayout ll_nodata;

    SmartRefreshLayout smartrefreshlayout;

    private FrameLayout layoutLayer;

    List<String> list = new ArrayList<>();

    RecyclerView recyclerView;
    private UIProgressDialog uiProgressDialog;
    private TransactionDetilsAdapter transactionDetilsAdapter;
    /**
     * Page index sent to askBillList; 0 always means a refresh, and the callbacks use it to decide
     * which gesture to finish.
     */
    private int currentPage = 0;
    /**
     * The adapter is built on this exact ArrayList instance, so it must only be mutated and never
     * reassigned, and each change must be followed by notifyDataSetChanged.
     */
    List<BillEntity.BillBean> billBeanList = new ArrayList<>();
    private BillMoudle billMoudle;
    private ClassicsHeader smart_top_header;
    /**
     * 最后更新时间的格式化对象
     */
    protected DateFormat mLastUpdateFormat;
    /**
     * Time of the last bill response; it stays null until the first one arrives, which is how
     * onResume tells whether any header text exists to relocalize.
     */
    private Date lastUpdateDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        smart_top_header = findViewById(R.id.smart_top_header);
        // init finds the views that initData uses, and both must run before autoRefresh, because
        // the refresh listener calls notifyDataSetChanged on the adapter that initData creates.
        init();
        initData();
        initTitle();
        String theme = getThemeInfo();
        if (theme !=null && "MyTheme_Night".equals(theme)) {
            isBlackTheme = true;
        }

        //触发请求操作，主动触发刷新
        smartrefreshlayout.autoRefresh();
        // Registered here and paired with unregisterReceiver in onDestroy.
        registerBoardCast();
    }

    private void registerBoardCast(){
        IntentFilter intentFilter  = new IntentFilter();
        // Only locale changes are listened for, to relabel the refresh header text.
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver,intentFilter);
    }

    private void initDataFromNet(){
        if (billMoudle == null){
            billMoudle = new BillMoudle();
        }
        // currentPage is 0 for a refresh and grows by one for each load-more; a failed load-more
        // steps it back. The list is cleared only on refresh, so each later page is appended.
        billMoudle.askBillList(currentPage, new SimpleObserver<BillEntity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                Log.e("线程所在", "onSubscribe: " +Thread.currentThread().getName());
            }

            @Override
            public void onNext(@NonNull BillEntity billEntity) {
                super.onNext(billEntity);
                // Created lazily with the pattern M-d HH:mm, so 3 March at 14:05 prints as "3-3
                // 14:05".
                if (mLastUpdateFormat == null) {
                    mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
                }
                // The header time is updated for every response, including ones with a failure
                // code, and uses the resource text rather than the language check done in
                // onResume.
                lastUpdateDate = new Date(System.currentTimeMillis());
                smart_top_header.setLastUpdateText(getString(R.string.smart_top_srlTextUpdate)+" "+mLastUpdateFormat.format(lastUpdateDate));
                Log.e("账单请求", "onNext:= " +billEntity);
                Log.e("线程所在", "onNext: " +Thread.currentThread().getName());
                BillEntity.StateBean stateBean = billEntity.getState();
                List<BillEntity.BillBean> billBeans = billEntity.getData();
                BillEntity.PageInfoBean pageInfoBean = billEntity.getPageInfo();
                // Load-more stays possible only while pageInfo is present and hasMore equals 1; a
                // missing pageInfo or a hasMore of 0 turns it off.
                if (pageInfoBean == null){
                    smartrefreshlayout.setEnableLoadMore(false);
                }else {
                    smartrefreshlayout.setEnableLoadMore(pageInfoBean.getHasMore()==1);
                }
                // Rows are appended only for code 0 with non-null data; otherwise the list is
                // unchanged, but the adapter is still notified below.
                if (stateBean != null) {
                    if (stateBean.getCode() == 0) {
                        if (billBeans != null) {
                            billBeanList.addAll(billBeans);
                        }
                    }
                }
                transactionDetilsAdapter.notifyDataSetChanged();
                // Page 0 came from a refresh, so that gesture is finished. Later pages end the
                // load-more gesture instead, and a failed page is stepped back to be asked again.
                if (currentPage == 0){
                    smartrefreshlayout.finishRefresh();
                }else {
                    smartrefreshlayout.finishLoadMore();
                    if (stateBean == null || stateBean.getCode() != 0){
                        currentPage--;
                    }
                }
                // The no-data view appears whenever the list ends up empty, for example after a
                // refresh that returns no rows.
                ll_nodata.setVisibility(billBeanList.size() == 0 ?View.VISIBLE:View.GONE);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                Log.e("账单请求", "onError:= " + e.getMessage());
                Log.e("线程所在", "onError: " +Thread.currentThread().getName());
                // Every failure is reported as a timeout. The gesture matching the current page is
                // stopped so its spinner does not keep running, and a failed load-more steps its
                // page back so the next load-more asks for it again.
                Toast.makeText(TransactionDetailsActivity.this, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                if (currentPage == 0){
                    smartrefreshlayout.finishRefresh();
                }else {
                    smartrefreshlayout.finishLoadMore();
                    currentPage--;
                }
                ll_nodata.setVisibility(billBeanList.size() == 0 ?View.VISIBLE:View.GONE);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        },bindToLifecycle());
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.transaction_details);
    }

    private void init() {
        ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);
        smartrefreshlayout = (SmartRefreshLayout)findViewById(R.id.refresh);
        layoutLayer = (FrameLayout)findViewById(R.id.layout_layer);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        //刷新
        smartrefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 0 and clearing the list first makes the refresh result replace
                // the old rows instead of adding to them; notifying here keeps the RecyclerView in
                // step with the emptied list.
                currentPage = 0;
                billBeanList.clear();
                transactionDetilsAdapter.notifyDataSetChanged();
                initDataFromNet();
            }
        });
        //加载
        smartrefreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page moves forward before the request; the callbacks step it back if this
                // page fails.
                currentPage++;
                initDataFromNet();
            }
        });

        // Neither outside touches nor the back key close this dialog; only the delete callbacks
        // dismiss it.
        uiProgressDialog = new UIProgressDialog.WeBoBuilder(this)
                .setCanceledOnTouchOutside(false)               //点击外部不可取消
                .setMinWidth(FeatureFunction.dp2px(this, 200))  //最小宽度
                .setMinHeight(FeatureFunction.dp2px(this, 150)) //最小高度
                .setPadding(FeatureFunction.dp2px(this, 30))    //内部间距
                .setCancelable(false)                           //返回键不可取消
                .create();
    }

    private void initData() {
        list.add("1");
        list.add("2");
        // The cast succeeds because billBeanList is created as an ArrayList.
        transactionDetilsAdapter = new TransactionDetilsAdapter(R.layout.transaction_detils_item, (ArrayList<BillEntity.BillBean>) billBeanList);
        transactionDetilsAdapter.setOnItemClickListener(onItemClick);
        transactionDetilsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Log.e("item点击", "onItemChildClick: "+view.getId());
                // A money string starting with "+" opens the recharge detail and anything else
                // opens the deduction detail, so "+10.00" goes to BillDetailRechargeActivity and
                // "-5.00" goes to BillDetailDedActivity; the bill travels as the "data" extra.
                if (view.getId() == R.id.transaction_ll){
                    BillEntity.BillBean bill =(BillEntity.BillBean)adapter.getItem(position);
                    if (bill.getMoney().startsWith("+")){
                        Intent intent = new Intent(TransactionDetailsActivity.this, BillDetailRechargeActivity.class);
                        intent.putExtra("data",bill);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(TransactionDetailsActivity.this, BillDetailDedActivity.class);
                        intent.putExtra("data",bill);
                        startActivity(intent);
                    }
                }else if (view.getId() == R.id.item_btn_delete){
                    Log.e("item点击", "onItemChildClick: ");

                    if (billMoudle == null){
                        billMoudle = new BillMoudle();
                    }
                    // The bill is read from the same list the adapter shows, using the position
                    // captured at click time, which is also the index removed on success.
                    BillEntity.BillBean bill =billBeanList.get(position);
                    billMoudle.deleteBill(bill.getId(), new SimpleObserver<HttpResultBean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            super.onSubscribe(d);
                            // Shown when the request subscribes, and dismissed in both onNext and
                            // onError.
                            if (uiProgressDialog!=null&&!uiProgressDialog.isShowing()){
                                uiProgressDialog.show();
                            }
                        }

                        @Override
                        public void onNext(@NonNull HttpResultBean httpResultBean) {
                            super.onNext(httpResultBean);
                            if (uiProgressDialog!=null&&uiProgressDialog.isShowing()){
                                uiProgressDialog.dismiss();
                            }
                            if (httpResultBean != null && httpResultBean.getState() != null){
                                // Only code 0 counts as deleted: the open swipe menu is closed,
                                // the row is removed and the list is refreshed; a missing state or
                                // any other code shows the failure toast and keeps the row.
                                if (httpResultBean.getState().getCode() == 0){
                                    transactionDetilsAdapter.closeSwipe();
                                    billBeanList.remove(position);
                                    transactionDetilsAdapter.notifyDataSetChanged();
                                    Toast.makeText(TransactionDetailsActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(TransactionDetailsActivity.this, R.string.delete_friend_failed, Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(TransactionDetailsActivity.this, R.string.delete_friend_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);
                            if (uiProgressDialog!=null&&uiProgressDialog.isShowing()){
                                uiProgressDialog.dismiss();
                            }
                            Toast.makeText(TransactionDetailsActivity.this, R.string.delete_friend_failed, Toast.LENGTH_SHORT).show();
                        }
                    },bindToLifecycle());

                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(transactionDetilsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's built-in load-more is switched off when the rows do not fill a page;
        // paging here comes from the SmartRefreshLayout listeners.
        transactionDetilsAdapter.bindToRecyclerView(recyclerView);
        transactionDetilsAdapter.disableLoadMoreIfNotFullPage();
    }


    /**
     * Tapping a row body only closes any open swipe menu; opening details is handled by the child
     * click on transaction_ll.
     */
    private BaseQuickAdapter.OnItemClickListener onItemClick=new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            transactionDetilsAdapter.closeSwipe();
        }
    };

    private void notifData(){
        smartrefreshlayout.finishRefresh();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after at least one bill response; a language string containing "us" picks
        // English text, and any other string picks Chinese.
        if (lastUpdateDate != null){
            Log.e("语言切换", "onResume: " );
            String lan = BMapApiApp.getInstance().getLocalLanguage();
            Log.e("LocaleChangeReceiver", "Language change"+lan);
            String content = lan.contains("us")?"Last updated":"上次刷新";
            if (mLastUpdateFormat == null) {
                mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
            }
            if (lastUpdateDate == null){
                lastUpdateDate = new Date(System.currentTimeMillis());
            }
            smart_top_header.setLastUpdateText(content+" "+mLastUpdateFormat.format(lastUpdateDate));
        }
    }
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The literal compared here is the value of Intent.ACTION_LOCALE_CHANGED, the one
            // action in the filter.
            if (intent!=null && intent.getAction().equals("android.intent.action.LOCALE_CHANGED")){
                String lan = BMapApiApp.getInstance().getLocalLanguage();
                String content ="";
                if (lan.contains("us")){
                    Log.e("LocaleChangeReceiver", "us: ");
                    content = "Last updated";
                }else {
                    content = "上次刷新";
                    Log.e("LocaleChangeReceiver", "cn: ");
                }
                if (mLastUpdateFormat == null) {
                    mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
                }
                // Before any response, the current time is shown so the header still carries a
                // timestamp in the new language.
                if (lastUpdateDate == null){
                    lastUpdateDate = new Date(System.currentTimeMillis());
                }
                String lastupdate = content+" "+mLastUpdateFormat.format(lastUpdateDate);
                Log.e("ContactsNewFragment", "Language setText"+lastupdate);
                smart_top_header.setLastUpdateText(lastupdate);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerBoardCast in onCreate, so the receiver does not outlive the
        // activity.
        if (mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
    }
}
