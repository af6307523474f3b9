/*
 * Shows a searchable list of countries with their dialing codes, indexed by letter, loaded from
 * the bundled countryCode.txt asset, and returns the chosen code. iniData parses the JSON array
 * into City items with localized names and "+"-prefixed codes. initView attaches the list to a
 * RecyclerView with sticky section headers and a side index bar that follows scrolling. Typing
 * filters the adapter and removes the headers. Tapping an item stores the code under "araenum" in
 * the "remenber_shared" preferences, returns it as "areaCode" with RESULT_OK, and finishes.
 */
package app.raldelin.io.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.login.adpters.CityAreaCodeListAdapter;
import app.raldelin.io.ui.login.beans.City;
import app.raldelin.io.widget.indexbar.MyIndexBar;
import app.raldelin.io.widget.indexbar.MyNewSuspensionDecoration;
import app.raldelin.io.widget.indexbar.MyPopText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaActivity extends BaseActivity {
    /**
     * The same list backs the adapter, the header decoration and the index bar; tagData keeps a
     * copy of the full parse.
     */
    private List<City> data = new ArrayList<>();
    private List<City> tagData = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private MyIndexBar indexBar;

    private LinearLayoutManager linearLayoutManager;
    private MyNewSuspensionDecoration suspensionDecoration;
    private MyPopText textViewHint;
    /**
     * Set while a scroll state change is in progress and cleared on idle, so the index bar follows
     * only real scrolling, not every onScrolled callback.
     */
    private boolean isScroll = false;

    private EditText searchBar;

    private Drawable drawableLeft;
    private Drawable drawableRight;
    private CityAreaCodeListAdapter adapter;
    SharedPreferences mPreferences;
    private ImageView img_del;
    private TextView tv_no_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        initTitle();
        iniData();
        initView();
        initListener();
    }

    private void iniData() {
        // Any app language starting with "zh" picks each entry's "zh" name; all others use "en".
        boolean isChinese = BMapApiApp.getInstance().getLocalLanguage().startsWith("zh");
        InputStream is;
        try {
            is = getAssets().open("countryCode.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // Lines are joined without separators, so the asset must still form valid JSON once
            // concatenated.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            br.close();
            String json = buffer.toString();

            JSONArray jsArray = new JSONArray(json);
            int len = jsArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsArray.getJSONObject(i);
                City city = new City();
                if (isChinese)
                    city.setCityName(obj.getString("zh"));
                else
                    city.setCityName(obj.getString("en"));
                // For example, an entry with code "44" is stored as "+44".
                city.setCityCode("+" + obj.getString("code"));
                data.add(city);
            }

            tagData.addAll(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        mPreferences = getSharedPreferences("remenber_shared",
                MODE_PRIVATE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CityAreaCodeListAdapter(R.layout.list_item_city_area_num, data);
        mRecyclerView.setAdapter(adapter);
        // With nothing loaded, the no-result message replaces the list.
        setSearchLayout(data.size() == 0 ? true : false);
        suspensionDecoration = new MyNewSuspensionDecoration(this, data);
        suspensionDecoration.setColorTitleBg(0xffffffff)
                .setmTitleHeight(FeatureFunction.dp2px(this, 15))
                .setTitleFontSize(FeatureFunction.sp2Px(this, 12));
        //如果add两个，那么按照先后顺序，依次渲染。
        mRecyclerView.addItemDecoration(suspensionDecoration);

        //indexBar初始化
        IndexBarDataHelperImpl indexBarDataHelper = new IndexBarDataHelperImpl();
        // Prepares the items' index data before the index bar and header decoration read it.
        indexBarDataHelper.convert(data);
        textViewHint = (MyPopText) findViewById(R.id.text_hint);
        indexBar = (MyIndexBar) findViewById(R.id.index_bar);//IndexBar
        indexBar.setmLayoutManager(linearLayoutManager)//设置RecyclerView的LayoutManager
                .setmPressedShowTextView(textViewHint)//设置HintTextView
                .setNeedRealIndex(true)
                .setmSourceDatas(data)//设置数据
                .invalidate();
        indexBar.setTextColor(
                ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_letter_right_color),
                ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_letter_right_color_pressed));
        indexBar.bindRecycler(mRecyclerView);
        indexBar.setHasTop(false);
        indexBar.setMySuspensionDecoration(suspensionDecoration);

        drawableLeft = ContextCompat.getDrawable(mContext, R.drawable.icon_search_bar_icon);
        // Both icons are drawn in a 50 by 50 pixel box.
        drawableLeft.setBounds(0, 0, 50, 50);

        drawableRight = ContextCompat.getDrawable(mContext, R.mipmap.clear_button);
        drawableRight.setBounds(0, 0, 50, 50);

        searchBar = (EditText) findViewById(R.id.searchcontent);
        img_del = (ImageView) findViewById(R.id.img_del);
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setText("");
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScroll = true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScroll = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll re-points the decoration at the adapter's current, possibly
                // filtered, data so the headers match the visible rows.
                suspensionDecoration.setmDatas(adapter.getData());
                mRecyclerView.invalidateItemDecorations();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (isScroll && indexBar != null) {
                    // Below the top, the section tag of the first visible item is looked up in the
                    // bar's index data, and the bar is given that position plus one. At the very
                    // top, index 0 is selected and the header color is released.
                    if (firstVisibleItemPosition > 0) {
                        City city = adapter.getItem(firstVisibleItemPosition - 1);
                        String suspensionTag = adapter.getItem(firstVisibleItemPosition - adapter.getHeaderLayoutCount()).getSuspensionTag();
                        int index = indexBar.getIndexData().indexOf(suspensionTag);
                        indexBar.setSelectedIndex(index + 1);
                    } else {
                        indexBar.setSelectedIndex(0);
                        suspensionDecoration.releaseColor();
                    }
                }
            }
        });
    }

    private void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is taken from the adapter's current list, so the tap works on
                // filtered results too.
                City city = (City) adapter.getItem(position);
                String countryCode = city.getCityCode();
                Intent intent = new Intent(ChooseAreaActivity.this, LoginActivity.class);
                intent.putExtra("areaCode", countryCode);
                SharedPreferences.Editor editor = mPreferences.edit();
                // The code is also saved to preferences, so the login screen can read it later and
                // not only from the result intent.
                editor.putString("araenum", countryCode);
                editor.commit();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke refilters the list. Headers are removed while a query is typed
                // and added back when it is cleared to blank.
                adapter.getFilter().filter(charSequence);
                if (charSequence.toString().trim().length() > 0) {
                    img_del.setVisibility(View.VISIBLE);
                    mRecyclerView.removeItemDecoration(suspensionDecoration);
                } else {
                    img_del.setVisibility(View.GONE);
                    mRecyclerView.addItemDecoration(suspensionDecoration);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.choose_country_code);
    }

    @Override
    public int getFontSizeAndTheme(String fontsize, int fontStyle) {
        // A true "defalut" extra forces the default normal-size theme and ignores the font
        // settings.
        if (getIntent().getBooleanExtra("defalut", false)) {
            return R.style.MyTheme_Default_NormalSize;
        } else {
            return super.getFontSizeAndTheme(fontsize, fontStyle);
        }
    }

    /**
     * A true value means there are no results: the list is hidden and the message shown.
     */
    public void setSearchLayout(boolean has) {


        if (has) {
            mRecyclerView.setVisibility(View.GONE);

            tv_no_result.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_no_result.setVisibility(View.GONE);

        }

    }


}
