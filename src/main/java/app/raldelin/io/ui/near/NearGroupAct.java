/*
 * Lets the user browse nearby groups once a location fix is available. On API 23 and up it first
 * checks location permission, and it finishes at once if that check fails. Otherwise it shows a
 * blocking progress dialog and asks the location client for one fix. The first accepted fix builds
 * two NearGroupFrg pages that carry the coordinates. Those pages go into a ViewPager, which stays
 * in step with a two-button radio group in both directions. The location listener is registered in
 * getLocation and released in onDestroy.
 */
package app.raldelin.io.ui.near;

import android.Manifest;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.GroupViewPagerAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.ui.contacts.fragments.NearGroupFrg;

import com.app.base.utils.toast.ToastUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class NearGroupAct extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private RadioGroup radioGroup;
    private RadioButton near_fir, near_far_near, near_star;
    private GroupViewPagerAdapter groupViewPagerAdapter;
    private LocationManager locationManager;
    /**
     * Holds the result of the runtime permission check; it is only assigned on API 23 and up.
     */
    private boolean mlocation = false;
    /**
     * Filled in onCreate with the fine and coarse location permission names.
     */
    private List<String> permisStrings = new ArrayList<>();
    private LinearLayout rightMenu;
    private ImageView imgMenu;
    private RelativeLayout targetLayout;

    /**
     * Page list in display order: index 0 gets type 1 and index 1 gets type 2. The list is never
     * cleared, so initData must run only once, and isFirstLoc in the listener ensures that.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_near_group);

        permisStrings.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permisStrings.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        initTitle();
        // Runtime permissions exist only from API 23. Below that, initView runs directly. When
        // checkPermission2 returns false, the toast and finish() skip initView, so no location
        // request and no location client are ever created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mlocation = PermissionUtils.checkPermission2(this,PermissionUtils.LOCATION, 13);
            if (mlocation){
                initView();
            }else{
                ToastUtils.showShort(this, getString(R.string.please_open_permission));
                finish();
            }
        }else {
            initView();
        }
    }

    private void initTitle() {
        showBack(true);
        setTitleText(getTitle().toString());
        // Inflates the right-side image layout into the title bar container that
        // getLinearLayout(5) returns. The text button is hidden, and the image button's clicks go
        // to onClick.
        rightMenu = getTitleBar().getLinearLayout(5);
        LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, rightMenu, true);
        rightMenu.findViewById(R.id.tv_right_btn).setVisibility(View.GONE);
        rightMenu.findViewById(R.id.right_btn).setOnClickListener(this);
        targetLayout = (RelativeLayout) rightMenu.findViewById(R.id.layout_point);
        // Gives the point layout an equal padding of 5 dp on each side, converted to pixels by
        // dp2px.
        targetLayout.setPadding(FeatureFunction.dp2px(this, 5), FeatureFunction.dp2px(this, 5), FeatureFunction.dp2px(this, 5), FeatureFunction.dp2px(this, 5));
    }

    /**
     * Both stay 0.0 until the listener accepts a fix. initData reads them only after that, so the
     * pages never receive the initial zeros.
     */
    private double mLat, mLng;

    /**
     * Called once from the location listener. The loop runs for i = 1 and i = 2, so it builds
     * exactly two fragments. Each fragment gets a Bundle with "lat", "lng" and "type". Fragment
     * order matches the radio buttons: page 0 is the first button and page 1 is the second. The
     * adapter is set only after both fragments exist, and then the progress dialog shown by
     * initView is hidden.
     */
    private void initData(){
        for (int i = 1; i < 3; i++) {
            NearGroupFrg fragment = new NearGroupFrg();
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", mLat);
            bundle.putDouble("lng", mLng);
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        groupViewPagerAdapter = new GroupViewPagerAdapter(NearGroupAct.this, getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(groupViewPagerAdapter);

        hideProgressDialog();
    }

    /**
     * Must finish before getLocation starts, because the listener's initData call needs mViewPager
     * already assigned.
     */
    private void initView() {
        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        near_far_near = (RadioButton) this.findViewById(R.id.near_far_near);
        near_star = (RadioButton) this.findViewById(R.id.near_star);
        radioGroup = (RadioGroup) this.findViewById(R.id.near_group);
        // Checks the first button so the radio group matches the pager's default page 0 before any
        // fix arrives.
        near_far_near.setChecked(true);
        // Checking a button moves the pager. The page listener below checks the matching button
        // when the user swipes, so the two controls stay in step.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                switch (checkedId) {
                    case R.id.near_far_near://附近成员
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.near_star://明星群组
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are handled, which matches the two pages that initData
                // creates.
                if (position == 0) {
                    near_far_near.setChecked(true);
                } else if (position == 1) {
                    near_star.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A tap cannot cancel this dialog. While it is showing, the back key dismisses it and
        // finishes the activity, returning true to consume the key. Every other key returns false.
        setBaseShowProgressDialogNotCancel(mContext.getResources().getString(R.string.add_more_loading), new DialogKeyBack() {
            @Override
            public boolean onKeyBack(int keyCode) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mProgressDialog.dismiss();
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });

        // Runs last, so the pager and both listeners are ready before any location callback can
        // arrive.
        getLocation();
    }

    /**
     * Makes a single request (scan span 0) for coordinates of type "bd09ll". The listener builds
     * the pages on the first successful result.
     */
    private void getLocation() {
        // The client is built on the application context. mMyListener is a field initializer, so
        // it is already non-null when registered here.
        mLocClient = new LocationClient(getApplicationContext());     //声明LocationClient类

        mLocClient.registerLocationListener(mMyListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        //获取GPS坐标
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        //发起单次定位请求
        option.setScanSpan(0);

        // The options take effect only because they are set before start() is called.
        mLocClient.setLocOption(option);
        //开启请求
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        // mLocClient is null when the permission check finished the activity before initView. The
        // listener is unregistered before the client is stopped.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(mMyListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first. The right_btn case wired in initTitle adds no action of its
        // own.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.right_btn:
                break;
        }
    }

    /**
     * Stays true until the first accepted fix, so initData runs exactly once even if the client
     * reports again.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private LocationClient mLocClient;
    /**
     * A result counts as success when it is non-null and its type is one of the five listed: GPS,
     * network, offline, cache, or offline with network failure. Any other type lands in the error
     * branch.
     */
    BDLocationListener mMyListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                // Coordinates are refreshed on every accepted result. The fragments keep the first
                // pair, because it was written into their argument Bundles when they were created.
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    Log.e("获取的经纬度", "LAT:" + mLat + "    LNG:" + mLng);
                    initData();
                }
            } else {
                // A null or failed result only shows a toast and leaves isFirstLoc true, so a later
                // successful result still builds the pages.
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.location_error));
            }
        }
    };
}
