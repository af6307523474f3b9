/*
 * Runs a keyword search over timeline posts and shows the results in an embedded SubTimeLineFrag.
 * A search field is inflated into the centre of the title bar. Pressing search, send or enter
 * reads the text and resets the page counter, and for non-blank input it calls getLoopData.
 * getLoopData requests the current page through the app API and turns each JSON array element into
 * a TimeLineBean appended to mDataList. It hands that list to the fragment through dataListener
 * and to RxBus subscribers under TILELINE_SEARCH_RESULT, while editing the text clears the
 * accumulated results and toggles the clear button.
 */
package app.raldelin.io.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.DataListener;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.ui.main.fragment.SubTimeLineFrag;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间线搜索
 */
public class SearchTimeLineAct extends BaseActivity {

    private Context mContext;
    /**
     * Last submitted query text, read when the search action fires; it keeps the untrimmed text
     * even though blankness is tested on the trimmed form.
     */
    public String searchString;
    /**
     * Page number sent with searchLoop; reset to 1 on every new search and advanced by one after a
     * response holding at least one item, so a 10-item first page leaves it at 2.
     */
    int nLoadTimes = 1;
    /**
     * Results accumulated across responses; created lazily on the first successful reply and
     * emptied on a new search or any text edit, so it is null until a reply with code 0 arrives.
     */
    private ArrayList<TimeLineBean> mDataList;

    private TextView mCancelBack;
    private DisplayMetrics mMetric;
    private EditText mSearchEdittext;
    private ImageView mIvClearEdit;
    private TitleBarView titleBarView;
    private LinearLayout searchLayout;
    /**
     * Read from the "imgModeGrid" intent extra (default false) and forwarded to the fragment as
     * its "grid" argument.
     */
    private boolean imgModeGrid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_timeline);
        TitleBarView title = findViewById(R.id.title_bar);
        imgModeGrid = getIntent().getBooleanExtra("imgModeGrid", false);

        title.setDividerVisible(true);
        mContext = this;
        mMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        // The title search layout must be inflated before initview, which looks up the field, the
        // clear icon and the cancel text inside searchLayout.
        initTitleSearch();
        initview();
    }
    private void initTitleSearch() {

        titleBarView = findViewById(R.id.title_bar);
        // The search widgets are inflated into the title bar's centre linear layout rather than
        // the activity layout, so later lookups go through searchLayout.
        searchLayout = titleBarView.getLinearLayout(Gravity.CENTER);
        LayoutInflater.from(this).inflate(R.layout.layout_search_with_text_cancel, searchLayout, true);
    }

    private void initview() {
        mSearchEdittext = (EditText) searchLayout.findViewById(R.id.searchcontent);
        mSearchEdittext.addTextChangedListener(mTextWatcher);
        mSearchEdittext.setSingleLine(true);
        mSearchEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mIvClearEdit = (ImageView) searchLayout.findViewById(R.id.img_del);
        mIvClearEdit.setImageResource(R.drawable.ic_verify_delete);
        mIvClearEdit.setOnClickListener(this);

        mCancelBack = (TextView) searchLayout.findViewById(R.id.ic_return);
        mCancelBack.setOnClickListener(this);

        // Returns true only when a non-blank query was sent; blank input shows a toast, forces the
        // keyboard back open and returns false so the event is not consumed.
        mSearchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /* 判断是否是搜索、发送或回车键 */

                if (actionId == EditorInfo.IME_ACTION_SEARCH||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    searchString = mSearchEdittext.getText().toString();
                    nLoadTimes=1;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    // Blankness is tested after trim, so a query of only spaces counts as empty.
                    if(TextUtils.isEmpty(searchString.trim())) {
                        ToastUtils.showShort(mContext, getString(R.string.vlaue_is_null));
                        imm.showSoftInput(mSearchEdittext, InputMethodManager.SHOW_FORCED);
                    }else {
                        imm.hideSoftInputFromWindow(mSearchEdittext.getWindowToken(), 0);
                        // Cleared before the request so the new results are not appended to those
                        // of an earlier query.
                        if (mDataList != null) {
                            mDataList.clear();
                        }

                        getLoopData(searchString, 501);
                        return true;
                    }
                }
                return false;
            }

        });

        SubTimeLineFrag fragment = new SubTimeLineFrag();
        Bundle bundle = new Bundle();

        // The fragment is kept as the listener before it is added, so results from getLoopData
        // reach it directly as well as through RxBus.
        dataListener = fragment;

        bundle.putInt("type", 3);
        bundle.putBoolean("grid", imgModeGrid);
        // Arguments are set before the transaction adds the fragment, as Android requires them to
        // be in place before it is attached.
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commitAllowingStateLoss();
    }

    DataListener dataListener;

    private void getLoopData(String keyword, int tag) {

        // An empty keyword sends no request and notifies neither the fragment nor RxBus.
        if(TextUtils.isEmpty(keyword)){
            return;
        }

        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().searchLoop(nLoadTimes,keyword),new SimpleObserver<HttpResultBean<JsonElement>>() {

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull HttpResultBean<JsonElement> jsonElementHttpResultBean) {
                super.onNext(jsonElementHttpResultBean);

                // Three outcomes follow: code 0 delivers the list, while any other code or a
                // missing body or state delivers null to the fragment and an RxBus event with no
                // payload.
                if (jsonElementHttpResultBean != null && jsonElementHttpResultBean.getState() != null) {

                    if (jsonElementHttpResultBean.getState().getCode() == 0) {

                        if (mDataList == null) {
                            mDataList = new ArrayList<TimeLineBean>();
                        }

                        // Data that is not an array still counts as success: the current list,
                        // possibly empty, is delivered unchanged.
                        JsonElement element = jsonElementHttpResultBean.getData();
                        //判断数据是否是一个Json数组
                        if (element.isJsonArray()) {
                            //转换成Json数组
                            JsonArray jsonArray = element.getAsJsonArray();
                            // Only a non-empty page advances nLoadTimes, so an empty reply keeps
                            // the same page number.
                            if (jsonArray.size() > 0) {
                                nLoadTimes++;

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    //取出数组中的每一个元素
                                    JsonElement e = jsonArray.get(i);
                                    JsonObject jsonObject = e.getAsJsonObject();
                                    // Each element is serialized and reparsed with org.json
                                    // because TimeLineBean is built from a JSONObject; an element
                                    // that fails to parse is logged and skipped while the others
                                    // are kept.
                                    String object = jsonObject.toString();

                                    try {
                                        TimeLineBean jsonObject1 = new TimeLineBean(new JSONObject(object));
                                        mDataList.add(jsonObject1);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                            }
                        }
                        if (dataListener != null) {
                            dataListener.onActDataResult(mDataList);
                        }
                        // The same list also goes out on RxBus so other subscribers receive the
                        // result besides the fragment.
                        RxBus.getDefault().send(Config.RxCode.TILELINE_SEARCH_RESULT, mDataList);


                    } else {
                        if (dataListener != null) {
                            dataListener.onActDataResult(null);
                        }
                        RxBus.getDefault().send(Config.RxCode.TILELINE_SEARCH_RESULT);

                    }
                } else {
                    if (dataListener != null) {
                        dataListener.onActDataResult(null);
                    }
                    RxBus.getDefault().send(Config.RxCode.TILELINE_SEARCH_RESULT);

                }
            }
        });
    }
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.ic_return:
                finish();
                break;
            case R.id.img_del:
                // Setting empty text also runs the watcher, which clears mDataList and hides the
                // icon.
                mSearchEdittext.setText("");
                mIvClearEdit.setVisibility(View.GONE);
                break;
        }
    }

    private TextWatcher mTextWatcher = new MyTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            String name = s.toString();
            // Any edit discards accumulated results, but the fragment is not told here; it learns
            // only from the next response.
            if (mDataList!=null){
                mDataList.clear();
            }
            // The clear icon is shown only while the field holds text.
            if (TextUtils.isEmpty(name)) {
                mIvClearEdit.setVisibility(View.GONE);
            } else {
                mIvClearEdit.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    public void notifyByThemeChanged() {

    }
}
