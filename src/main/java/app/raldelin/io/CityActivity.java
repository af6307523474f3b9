/*
 * Shows the cities of one province, passed in by the caller, and reports the picked city over
 * RxBus rather than through an activity result. A tap on a row sends a close request aimed at
 * ProvinceActivity, then the chosen-city Intent, and then finishes this screen.
 */
package app.raldelin.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.raldelin.io.adapter.CityAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.mine.CountryBean;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

import java.util.ArrayList;

public class CityActivity extends BaseActivity{

    private ListView mListView;
    private CityAdapter mCityAdapter;
    private String mProvince = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        // Both extras come from the starting Intent; cityList is final so the click listener can
        // read it, and its positions line up with the adapter rows.
        final ArrayList<CountryBean.ChinaBean> cityList= (ArrayList<CountryBean.ChinaBean>) getIntent().getSerializableExtra("cityList");
        mProvince=getIntent().getStringExtra("province");
        mListView = (ListView) findViewById(R.id.lv_province);

        initTitle();

        if (mCityAdapter == null){
            mCityAdapter = new CityAdapter(cityList, this);
        }
        mListView.setAdapter(mCityAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent();
                // The Intent is only a data carrier on the bus and is never started. addr joins
                // province and city with one space, so province "A" and city "B" give "A B"; the
                // province key is spelled provice.
                intent.putExtra("addr",mProvince+" "+ cityList.get(position).getName());

                intent.putExtra("city",cityList.get(position).getName());

                intent.putExtra("provice",mProvince);
                intent.putExtra("isLocation",false);
                // The first event names ProvinceActivity as the screen to close; the second
                // carries the selection.
                RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH,"ProvinceActivity");
                RxBus.getDefault().send(Config.Rx_NOTIFY_CITY_SELECT,intent);

                finish();
            }
        });

    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.area);
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
