/*
 * Lets the user type a place name, asks the map SDK's SuggestionSearch for matches inside the city
 * from the "cityName" extra, and lists them. A request can come from the text watcher, the
 * keyboard's search key or the title-bar button. Each reply reaches listener, which refills mList,
 * the same list the SugAdapter shows. Tapping a row sends that SuggestionInfo back to the caller
 * under "location" with RESULT_OK.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.bidumap.SugAdapter;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText mContentEdit;
    private ListView mSugListView;
    private SuggestionSearch mSuggestionSearch;
    private ArrayList<SuggestionResult.SuggestionInfo> mList;
    private SugAdapter mSugAdapter;
    private TextView mClearBtn;
    private ImageView img_del;
    /**
     * City that bounds every suggestion request. When it is empty, the button and keyboard
     * searches show a location error toast, and typing sends nothing.
     */
    private String mCityName;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        mCityName = getIntent().getStringExtra("cityName");
        mSuggestionSearch = SuggestionSearch.newInstance();
        // listener is a field initializer, so it already exists when it is registered here.
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // initTitleSearch inflates the search bar and assigns mClearBtn, img_del and mContentEdit,
        // which initComponent uses straight away, so this order is required; swapped,
        // initComponent would throw a NullPointerException.
        initTitleSearch();
        initComponent();
    }

    private void initComponent() {
        mSugListView = (ListView) findViewById(R.id.sug_listview);
        mSugListView.setOnItemClickListener(this);

        mList = new ArrayList<SuggestionResult.SuggestionInfo>();
        mSugAdapter = new SugAdapter(this, mList);
        mSugListView.setAdapter(mSugAdapter);
        // One button with two jobs. The text watcher below sets its label, and this click compares
        // that label to decide what to do: with text in the box it reads "search" and sends a
        // request, and with an empty box it reads "cancel" and closes the screen.
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(SearchLocationActivity.this);

                if (mClearBtn.getText().toString().equals(mContext.getResources().getString(R.string.search))) {
                    if (mContentEdit.getText().toString() == null || mContentEdit.getText().toString().equals("")) {
                        return;
                    }
                    // 这个可能会空？
                    if (TextUtils.isEmpty(mCityName)) {

                        ToastUtils.showShort(mContext,SearchLocationActivity.this.mContext.getResources().getString(R.string.location_error));
                        return;
                    }
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption()).keyword(mContentEdit.getText().toString()).city(mCityName));
                } else if (mClearBtn.getText().toString().equals(mContext.getResources().getString(R.string.cancel))) {
                    finish();
                }
            }
        });

        // Opens the keyboard as the screen appears so the user can start typing at once.
        toggleSoftInput(mContentEdit,true);

        //清空文本
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentEdit.setText("");
            }
        });
        // 搜索监听
        mContentEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit, including clearing the box, sends its own request when the network is
                // up and a city is known, so every keystroke costs one round trip.
                if (ResearchCommon.getNetWorkState() && !TextUtils.isEmpty(mCityName)) {

                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(mContentEdit.getText().toString()).city(mCityName));
                }

                // An empty box hides the delete icon and empties the list at once, so no old
                // suggestions stay on screen.
                if (editable.length() > 0) {
                    img_del.setVisibility(View.VISIBLE);
                } else {
                    img_del.setVisibility(View.GONE);
                    mList.clear();
                    mSugAdapter.notifyDataSetChanged();
                }
                if (editable != null && editable.toString() != null && !editable.toString().equals("")) {
                    mClearBtn.setText(mContext.getResources().getString(R.string.search));
                } else {
                    mClearBtn.setText(mContext.getResources().getString(R.string.cancel));
                }
            }
        });
    }


    /* 控制键盘输入法 */
    private void toggleSoftInput(EditText editText, boolean show) {
        // With show true, the IME is toggled with SHOW_FORCED; with show false, it is hidden
        // through the EditText's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }


    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitleSearch() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        ViewGroup linearLayout = titleBarView.getLinearLayout(Gravity.CENTER);
        LayoutInflater.from(SearchLocationActivity.this).inflate(R.layout.layout_search_with_text_cancel,
                linearLayout, true);
        if (getThemeInfo() != null && getThemeInfo().equals("MyTheme_Night")) {
            linearLayout.findViewById(R.id.layout_search_bar);

        }
        mClearBtn = (TextView) linearLayout.findViewById(R.id.ic_return);
        img_del = (ImageView) linearLayout.findViewById(R.id.img_del);
        mContentEdit = (EditText) linearLayout.findViewById(R.id.searchcontent);
        mContentEdit.setSingleLine(true);
        mContentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mContentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action and hides the keyboard after the
                // request. Returning false when no city is known leaves the key event to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(mCityName)) {
                        ToastUtils.showShort(mContext,SearchLocationActivity.this.mContext.getResources().getString(R.string.location_error));
                        return false;
                    }
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption()).keyword(mContentEdit.getText().toString())
                                    .city(mCityName));
                    toggleSoftInput(mContentEdit,false);
                    return true;
                }
                return false;
            }
        });
    }


    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // A null reply or a null suggestion list leaves the current list as it is.
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            mList.clear();
            List<SuggestionResult.SuggestionInfo> listTmp = res.getAllSuggestions();
            if (listTmp != null && listTmp.size() > 0) {
                // Only the first entry is checked. A reply of [A without pt, B, C] shows B and C,
                // while an entry without pt in any later position is kept.
                if (listTmp.get(0).pt == null) {
                    listTmp.remove(0);
                }
                mList.addAll(listTmp);
            }
            mSugAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideSoftInput(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideSoftInput(this);
        // position indexes mList directly, which holds because the adapter was built over this
        // same list.
        SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) mList.get(position);
        Intent intent = new Intent();
        intent.putExtra("location", info);
        setResult(RESULT_OK, intent);
        SearchLocationActivity.this.finish();
    }
}
