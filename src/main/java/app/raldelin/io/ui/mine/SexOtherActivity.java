/*
 * Shows a list of options read from a string-array resource and hands the tapped entry back to the
 * screen that opened it. The caller passes the current value under the "sex" extra, and the
 * adapter receives it together with the options. Tapping a row puts that row's string under
 * "other_sex", sets result code 201 and closes the screen. The title bar is styled fixed black on
 * white here, and the theme-change callback does nothing.
 */
package app.raldelin.io.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.SexOtherListViewAdapter;
import app.raldelin.io.base.BaseActivity;

import com.app.base.utils.SlidingLayout;
import com.aries.ui.view.title.TitleBarView;

public class SexOtherActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private String mSex = "";
    private SexOtherListViewAdapter mAdapter;
    private ListView msex_other_list;
    private String[] msexListContent;
    private TitleBarView title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_other);
        mContext = this;
        initTitle();
        initview();
    }

    private void initTitle() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        showBack(true);
        setTitleText(R.string.edit_other);
        title_bar.setDividerVisible(true);
        title_bar.setLeftTextColor(Color.BLACK);
        title_bar.setTitleMainTextColor(Color.BLACK);
        title_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        title_bar.setBackgroundColor(Color.WHITE);
    }

    private void initview() {
        // Null if the caller did not set the "sex" extra; the value goes to the adapter unchanged.
        mSex = getIntent().getStringExtra("sex");
        SlidingLayout slidingLayout = new SlidingLayout(this);
        slidingLayout.bindActivity(this);
        msex_other_list = (ListView) findViewById(R.id.sex_other_list);
        msexListContent = mContext.getResources().getStringArray(R.array.sex_other_list_content);
        mAdapter = new SexOtherListViewAdapter(mContext, msexListContent, mSex);
        msex_other_list.setAdapter(mAdapter);
        msex_other_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The click position is used directly as an index into the same array given to the
                // adapter, so tapping the third row returns msexListContent[2].
                intent.putExtra("other_sex", msexListContent[i]);
                // The caller must check for result code 201 before reading "other_sex"; finish()
                // right after delivers the result.
                setResult(201, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void notifyByThemeChanged() {

    }
}
