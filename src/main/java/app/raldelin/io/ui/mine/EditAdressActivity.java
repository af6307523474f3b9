/*
 * Lets the user pick an area, either the place found by the location client or a country from a
 * list loaded over the network. Picking the located row, or a country with no China sub-list,
 * returns the choice through setResult and closes the screen. A country that has a China sub-list
 * opens ProvinceActivity instead. The location callback fills currentPro, currentCity and
 * currentCountry, and the network callback builds the country adapter. Either can finish first, so
 * the current country is passed to the adapter in both places. An RxBus event carrying this
 * activity's name also closes it.
 */
package app.raldelin.io.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.raldelin.io.ProvinceActivity;
import app.raldelin.io.R;
import app.raldelin.io.adapter.CountryAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.mine.CountryBean;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.widget.MyListView;
import app.raldelin.io.widget.NewScrollView;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditAdressActivity extends BaseActivity {
    public static final String APPKEY = ResearchInfo.APPKEY;
    private LinearLayout mFlLocation;
    private LinearLayout mRlKnowLocation;
    private LinearLayout mRlUnKnowLocation;
    private TextView mRlWrongLocation;
    private TextView mRlNowArea;
    private TextView mTvLocationName;
    LocationClient client;
    private String currentPro;
    private String currentCity;
    private String currentCountry;
    ProgressBar mRefreshProgress;
    private MyListView mLvArea;
    private List<CountryBean> mDataBeanList = new ArrayList<CountryBean>();
    private CountryAdapter mCountryAdapter;
    private NewScrollView mScrollView;

    /**
     * Stays true until setLocation checks the app language, and the language must be known before
     * the adapter is built.
     */
    boolean isEng = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddress);
        mRefreshProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mRlUnKnowLocation = (LinearLayout) findViewById(R.id.rl_unknowLocation);
        mRlKnowLocation = (LinearLayout) findViewById(R.id.rl_knowLocation);
        mRlWrongLocation = findViewById(R.id.rl_wrongLocation); //获取位置失败
        mRlNowArea = findViewById(R.id.rl_nowarea);
        mTvLocationName = (TextView) findViewById(R.id.tv_location_name);
        mFlLocation = (LinearLayout) findViewById(R.id.fl_location);
        mLvArea = (MyListView) findViewById(R.id.lv_all_country);
        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);
        mScrollView = (NewScrollView) findViewById(R.id.scrollView);

        initTitle();
        // Returns the located province and city with isLocation true; both stay null if no
        // location has arrived yet.
        mRlKnowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultSelect(currentPro, currentCity, true);
            }
        });
        setLocation();
        mLvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null China list marks a country you can pick directly. It is returned in
                // English or in its own name depending on isEng, with an empty city.
                if (mDataBeanList.get(i).getChina() == null) {
                    if (isEng) {
                        resultSelect(mDataBeanList.get(i).getEnglishName(), "", false);
                    } else {
                        resultSelect(mDataBeanList.get(i).getCountry(), "", false);
                    }

                } else {
                    startChinaAddr(mDataBeanList.get(i).getChina(), mDataBeanList.get(i).getParentid());
                }
            }
        });
        // Registration lets actClose receive finish events, and onDestroy undoes it.
        RxBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        // The client is stopped only if it was created and is still running, so location callbacks
        // stop touching this screen's views.
        if (client != null) {
            if (client.isStarted()) {
                client.stop();
            }
        }
        super.onDestroy();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.area);
    }

    /**
     * The same value goes under both "addr" and "provice". For example, a located Guangdong,
     * Shenzhen gives addr and provice of Guangdong, city Shenzhen and isLocation true. A country
     * pick gives an empty city.
     */
    private void resultSelect(String pro_cty, String cty, boolean isLocation) {
        Intent intent = new Intent();
        intent.putExtra("addr", pro_cty);
        intent.putExtra("provice", pro_cty);
        intent.putExtra("city", cty);
        intent.putExtra("isLocation", isLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The sub-list is sent as a Serializable extra, so the list object must be serializable.
     */
    private void startChinaAddr(List<CountryBean.ChinaBean> chinaBeanList, String countryId) {
        Intent intent = new Intent(EditAdressActivity.this, ProvinceActivity.class);
        intent.putExtra("chinaBeanList", (Serializable) chinaBeanList);
        intent.putExtra("countryid", countryId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setLocation() {
        // Any locale starting with "en", such as "en" or "en-US", selects English country names.
        if (BMapApiApp.getInstance().getLocalLanguage().startsWith("en")) {  //先判断是不是英文语言  如果是英文语言就显示英文 否则显示中文
            isEng = true;
        } else {
            isEng = false;
        }
        client = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Address details are requested so the callback gets country, province and city, not only
        // coordinates.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    Log.e("LocationClient", "onReceiveLocation:" + bdLocation.getCountry() + "," + bdLocation.getProvince() + "," + bdLocation.getCity());

                    currentPro = bdLocation.getProvince();
                    currentCity = bdLocation.getCity();
                    currentCountry = bdLocation.getCountry();
                    // The adapter may not exist yet if the country list is still loading; in that
                    // case the list callback passes currentCountry when it builds the adapter.
                    if (mCountryAdapter != null) {
                        mCountryAdapter.setCurrent(currentCountry);
                    }

                    // The error row appears only when both province and city are empty. If only
                    // the city is missing, the name still shows, for example "Guangdong " with a
                    // trailing space.
                    if (TextUtils.isEmpty(currentPro) && TextUtils.isEmpty(currentCity)) {
                        mRlNowArea.setVisibility(View.GONE);
                        mRlWrongLocation.setVisibility(View.VISIBLE);
                    } else {
                        mRlKnowLocation.setVisibility(View.VISIBLE);
                        mRlNowArea.setVisibility(View.VISIBLE);
                        mTvLocationName.setText(bdLocation.getProvince() + " " + bdLocation.getCity());
                    }

                } else {
                    Log.e("LocationClient", "onReceiveLocation:null");
                    mRlKnowLocation.setVisibility(View.GONE);
                    mRlNowArea.setVisibility(View.GONE);
                    mRlWrongLocation.setVisibility(View.VISIBLE);

                }
                // The placeholder row is hidden in every outcome once any callback arrives.
                mRlUnKnowLocation.setVisibility(View.GONE);

            }
        });
        client.start();

        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().nationList(), new MyObserve<HttpResultBean<List<CountryBean>>>() {
            @Override
            public void onResult(HttpResultBean<List<CountryBean>> bean) {
                super.onResult(bean);
                // Any of these cases stops the load: a null response, a missing state, a nonzero
                // code, or no data or an empty list. A message is toasted only when a state came
                // back.
                if (bean == null || bean.getState() == null || bean.getState().getCode() != 0
                        || bean.getData() == null || bean.getData().size() < 1) {
                    if (bean != null && bean.getState() != null) {
                        ToastUtils.showShort(mContext, bean.getState().getMsg());
                    }
                    return;
                }

                mDataBeanList = bean.getData();
                // The adapter is built only once, with the language and the current country known
                // at that moment.
                if (mCountryAdapter == null) {
                    mCountryAdapter = new CountryAdapter(mDataBeanList, EditAdressActivity.this, isEng);
                    mCountryAdapter.setCurrent(currentCountry);
                }
                mLvArea.setAdapter(mCountryAdapter);

                // Posting waits until the list has been laid out, then scrolls to the top so the
                // screen opens at its head.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        });
    }

    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String act) {
        // A null or empty name is ignored, and only events naming this activity close it.
        if (TextUtils.isEmpty(act)!=false) {
            return;
        }
        if (!"EditAdressActivity".equals(act)) {
            return;
        }
        finish();
    }

    @Override
    public int getFontSizeAndTheme(String fontName, int fontSizeLevel) {
        // When the caller passes "defalut" as true, the fixed default normal-size style is used
        // instead of the user's font and theme choice.
        boolean isDefault = getIntent().getBooleanExtra("defalut", false);
        if (isDefault) {
            return R.style.MyTheme_Default_NormalSize;
        }
        return super.getFontSizeAndTheme(fontName, fontSizeLevel);
    }

    @Override
    public void notifyByThemeChanged() {

    }


}
