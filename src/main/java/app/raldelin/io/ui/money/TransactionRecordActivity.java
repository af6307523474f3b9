/*
 * Loads a paged payment history from the app API and shows it in a list that loads more as the
 * user scrolls. A popup filter picks the payment type. getHistory maps the selected type to
 * request parameters. Its result goes to initAdapter, which builds the adapter on first success
 * and otherwise replaces or appends rows. Each page's info sets the next page number, or ends
 * paging. Changing the filter resets the page to 1, so the next result replaces the list instead
 * of appending.
 */
package app.raldelin.io.ui.money;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.PopItem;
import app.raldelin.io.widget.PopWindows;
import app.raldelin.io.widget.pop.PopWindowIphone;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.bean.HttpPageBean;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class TransactionRecordActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    /**
     * Holds the key of the selected filter item, one of 0, 1, 2 or 7 from the popup list; 0 is the
     * initial value.
     */
    int type = 0;
    /**
     * Holds the page to request next. It starts at 1 and is advanced only from the server's page
     * info after a successful load.
     */
    int page = 1;

    private TransactionRecordAdapter adapter;

    private ProgressBar loading;
    private View llType;
    TextView tvType;
    private List<PopItem> mPopList;
    PopWindowIphone mPopWindows;

    ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        initView();
        initTitle();
        // getHistory also shows the progress bar, and the network callback hides it.
        loading.setVisibility(View.VISIBLE);
        initData();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.transactions);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loading = (ProgressBar) findViewById(R.id.loading);
        llType = findViewById(R.id.llType);
        llType.setOnClickListener(this);
        tvType = (TextView) findViewById(R.id.tvType);
    }

    private void initData() {
        getHistory();
    }

    /**
     * The first successful result creates the adapter and wires up load-more. Later results use
     * page, before it is advanced below, to choose between replacing rows (page 1) and appending
     * them.
     */
    private void initAdapter(final List<BsvHistory> datas, HttpPageBean bean) {
        if (adapter == null) {
            adapter = new TransactionRecordAdapter(datas);
            adapter.bindToRecyclerView(mRecyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // The next page is requested one second after load-more fires, using the page
                    // value already advanced by the previous result.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getHistory();

                        }
                    }, 1000);
                }
            }, mRecyclerView);
            adapter.setEnableLoadMore(true);
        } else {
            // A filter change sets page back to 1, so the new type's data replaces the old type's
            // rows.
            if (page == 1) {
                adapter.setNewData(datas);
            } else {
                adapter.addData(datas);
            }
        }
        // For example, page info of page 1 with pageCount 3 sets page to 2 and keeps load-more on.
        // Page 3 with pageCount 3 fails the check and ends loading more. With no page info, paging
        // state is left as it was.
        if (bean != null) {
            if (bean.getPageCount() > bean.getPage()) {
                page = bean.getPage() + 1;
                adapter.setEnableLoadMore(true);
                adapter.loadMoreComplete();
            } else {
                adapter.setEnableLoadMore(false);
                adapter.loadMoreEnd(true);
            }
        }
    }


    /**
     * Opens the cache named "bsvHistory" on the first call and returns the same instance after
     * that.
     */
    private ACache getCache() {
        if (mCache == null) {
            mCache = ACache.get(this, "bsvHistory");
        }
        return mCache;
    }

    private void getHistory() {
        loading.setVisibility(View.VISIBLE);
        // type 7 is requested as pay type 1 with report type 7
        int pay_type;
         pay_type=type;
        if(pay_type==7){
            pay_type=1;
        }

        // Every type other than 7 sends report type 0, so type 0 sends (0, 0) and type 2 sends (2,
        // 0).
        int rpt_type=0;
        if(type==7){
            rpt_type=7;
        }
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getPayHistory(page,pay_type,rpt_type), new MyObserve<HttpResultBean<List<BsvHistory>>>() {
            @Override
            public void onResult(HttpResultBean<List<BsvHistory>> bean) {
                super.onResult(bean);
                // Only state code 0 updates the list. A null bean or any other code marks
                // load-more as failed. The progress bar is hidden either way.
                if(bean!=null&&bean.getState()!=null&&bean.getState().getCode()==0){
                    List<BsvHistory> data=bean.getData();
                    initAdapter(data,bean.getPageInfo());
                } else if (adapter != null) {
                    adapter.loadMoreFail();
                }
                loading.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llType) {
            showRightPop(v);
        }
    }

    private void showRightPop(View view) {
        // The list is built once, and its keys 0, 1, 2 and 7 are the values that the click
        // callback stores in type.
        if (mPopList == null || mPopList.size() < 1) {
            mPopList = new ArrayList<>();
            mPopList.add(new PopItem(0, getResources().getString(R.string.pay_type_all)));
            mPopList.add(new PopItem(1, getResources().getString(R.string.pay_type_1)));
            mPopList.add(new PopItem(2, getResources().getString(R.string.pay_type_2)));
            mPopList.add(new PopItem(7, getResources().getString(R.string.pay_type_3)));
        }
        // The popup is created once and reused. Its callback reads type and page at tap time, so
        // it always sees current values.
        if (mPopWindows == null) {
            mPopWindows = new PopWindowIphone(this, mPopList, llType,
                    new PopWindows.PopWindowsInterface() {
                        @Override
                        public void onItemClick(int key, PopItem item, View view) {
                            // Tapping the filter already selected only closes the popup, with no
                            // new request.
                            if (type != key) {
                                type = key;
                                page = 1;
                                tvType.setText(item.option);
                                getHistory();
                            }
                        mPopWindows.hideGroupPopView();
                        }
                    });
        }
        mPopWindows.showGroupPopView(mPopList, Gravity.BOTTOM, R.drawable.pop_bg,
                R.color.black, 1, false);
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
