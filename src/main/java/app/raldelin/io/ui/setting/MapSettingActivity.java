/*
 * Lets the user choose among three map modes, auto, Google and Baidu, and saves the choice through
 * ResearchCommon. Each mode is an index into the item array of check images; chooseMap records the
 * index in currentType and shows only that image. The stored mode picks the starting index, and
 * row taps change it. The title bar's Save action turns the index back into its string and closes
 * the screen.
 */
package app.raldelin.io.ui.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;

import com.aries.ui.view.title.TitleBarView;

/**
 * 地图设置
 */

public class MapSettingActivity extends BaseActivity {
    private TitleBarView mTitleBar;
    private FrameLayout fl_auto, fl_google, fl_baidu;
    private ImageView img_auto, img_google, img_baidu;
    /**
     * Check images in index order 0 auto, 1 google, 2 baidu; chooseMap, onClick and the Save
     * handler all depend on this order.
     */
    private ImageView[] item;
    private int currentType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_map);
        initTitle();
        initRightView();
        // initView must run before initData, because chooseMap reads the item array that initView
        // builds.
        initView();
        initData();
    }

    private void initData() {
        String mapType = ResearchCommon.getTheCurrentMapType(this);
        if (mapType.equals("auto")) {
            chooseMap(0);
        } else if (mapType.equals("google")) {
            chooseMap(1);
        } else {
            chooseMap(2);
        }
    }

    private void initView() {
        fl_auto = (FrameLayout) findViewById(R.id.fl_auto);
        fl_google = (FrameLayout) findViewById(R.id.fl_google);
        fl_baidu = (FrameLayout) findViewById(R.id.fl_baidu);

        img_auto = (ImageView) findViewById(R.id.img_auto);
        img_google = (ImageView) findViewById(R.id.img_google);
        img_baidu = (ImageView) findViewById(R.id.img_baidu);

        item = new ImageView[3];
        item[0] = img_auto;
        item[1] = img_google;
        item[2] = img_baidu;

        // The activity itself is passed as the listener, so taps on the three rows arrive in
        // onClick below.
        fl_auto.setOnClickListener(this);
        fl_google.setOnClickListener(this);
        fl_baidu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_auto:
                chooseMap(0);
                break;
            case R.id.fl_baidu:
                chooseMap(2);
                break;
            case R.id.fl_google:
                chooseMap(1);
                break;
        }
    }

    private void chooseMap(int flag) {
        this.currentType = flag;
        // For example, flag 1 leaves img_google visible and hides the other two images.
        for (int i = 0; i < item.length; i++) {
            item[i].setVisibility(i == flag ? View.VISIBLE : View.GONE);
        }
    }

    private void initRightView() {
        mTitleBar.setRightVisible(true);
        mTitleBar.setRightText(R.string.save);
        mTitleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("地图选择", "onClick: "+currentType );
                // Index 1 saves as google and 2 as baidu; index 0, or any other value, keeps the
                // default auto.
                String type = "auto";
                if (currentType == 1) {
                    type = "google";
                } else if (currentType == 2) {
                    type = "baidu";
                }
                ResearchCommon.setTheCurrentMapType(MapSettingActivity.this, type);
                Toast.makeText(MapSettingActivity.this, getString(R.string.set_map_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initTitle() {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        showBack(true);
        setTitleText(R.string.map_setting);
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
