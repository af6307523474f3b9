/*
 * Test screen that fills a RecyclerView with nineteen numbered strings. A click handler inserts a
 * row at the top and, four seconds later, replaces the whole list. initAdapter is the single entry
 * point for data: on first use it creates and attaches TestAda, and afterwards it only swaps that
 * adapter's data, so the RecyclerView keeps one adapter instance. The crash reporter's user id is
 * set on creation.
 */
package app.raldelin.io.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class TestAct extends BaseActivity{

    RecyclerView recyclerView;
    TestAda ada;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_test);
        CrashReport.setUserId("testUid:186");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<String> list = new ArrayList<>();
        // i runs from 1 to 19, giving nineteen items.
        for (int i = 1; i < 20; i++) {
            list.add("test默认数据--:"+i);
        }

        initAdapter(list);

    }

    /**
     * The inserted row appears immediately. The posted Runnable later replaces everything with
     * twenty items (one header line plus nineteen numbered ones), which drops that row. It does
     * nothing visible if the adapter was never created.
     */
    public void notify1(View view) {
        if (ada!=null)
        ada.addData(0,"---------------1");

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> list1 = new ArrayList<>();
                list1.add("test据-----:");
                for (int i = 1; i < 20; i++) {
                    list1.add("test默认数据--:"+i);
                }

                initAdapter(list1);

            }
        },4000);
    }

    private void initAdapter(List<String> list){
        if (ada==null){
            ada = new TestAda(list);
            recyclerView.setAdapter(ada);
        }else {
            ada.setNewData(list);
        }
    }


    @Override
    public void notifyByThemeChanged() {

    }


    class TestAda extends BaseQuickAdapter<String, BaseViewHolder>{

        public TestAda(@Nullable List<String> data) {
            super(R.layout.item_test_string, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // A null item is shown as the text "null".
            helper.setText(R.id.tv,item==null?"null":item);
        }

    }
}
