/*
 * Shows nearby people on three swipeable pages, built only after the device reports its first
 * usable position. Creating the activity checks the location permission on Android 6.0 and later
 * and closes at once if it is missing. Otherwise it wires the radio tabs and the pager to each
 * other, then starts one Baidu location request. The listener keeps the latitude and longitude in
 * fields that the page fragments receive as arguments. The title-bar menu offers clearing this
 * user's stored location through a background request, and success closes the screen.
 */
package app.raldelin.io.ui.contacts;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.GroupViewPagerAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.PopItem;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.ui.contacts.fragments.NearFarToNearFrg;
import app.raldelin.io.widget.PopWindows;
import app.raldelin.io.widget.pop.PopWindowIphone;

import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class NearPeopleActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout targetLayout;//右侧图片点击的布局
    private TitleBarView mtTitleBarView;
    private ImageView imgMenu;
    private LinearLayout rightMenu;
    private RadioButton near_far_near,near_star,near_fir;
    private RadioGroup radioGroup;
    private ViewPager mViewPager;
    private GroupViewPagerAdapter groupViewPagerAdapter;
    /**
     * Holds the three page fragments in pager order, filled once by initData.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Coordinates from the latest accepted location fix. They stay 0.0 until the listener stores
     * one, and getFrg copies them into each fragment's arguments.
     */
    private double mLat,mLng;
    private PopWindowIphone mPopWindows;
    private List<PopItem> mPopList;
    /**
     * Result of the runtime permission check. It is only set on Android 6.0 and later, and
     * onCreate only reads it there.
     */
    private boolean mlocation = false;
    private LinearLayout parent_linear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_people);
        initTitle();
        // Before Android 6.0 permissions are granted at install, so the view is built without a
        // check. On newer versions a missing permission shows a toast and closes the activity
        // before any view or location client is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mlocation = PermissionUtils.checkPermission2(this, PermissionUtils.LOCATION, 13);
            if (mlocation) {
                initView();
            } else {
                ToastUtils.showShort(this,getString(R.string.please_open_permission));
                finish();
            }
        }else {
            initView();
        }


    }

    private void initTitle() {
        showBack(true);
        mtTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mtTitleBarView.setTitleMainText(R.string.near_person);
        rightMenu = mtTitleBarView.getLinearLayout(Gravity.RIGHT);
        LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, rightMenu, true);
        rightMenu.findViewById(R.id.tv_right_btn).setVisibility(View.GONE);
        rightMenu.findViewById(R.id.right_btn).setOnClickListener(this);
        imgMenu = rightMenu.findViewById(R.id.right_btn);
        imgMenu.setImageResource(R.drawable.more_btn_icon_default);
        targetLayout = (RelativeLayout) rightMenu.findViewById(R.id.layout_point);
        // Adds 5 dp of padding on every side of the menu icon's layout, converted to pixels for
        // this screen's density.
        targetLayout.setPadding(FeatureFunction.dp2px(this,5),FeatureFunction.dp2px(this,5),FeatureFunction.dp2px(this,5),FeatureFunction.dp2px(this,5));

    }

    /**
     * Builds one page fragment from the current mLat and mLng plus a page type. Those values are
     * copied into the Bundle at this moment, so location fixes that arrive later do not reach a
     * fragment already created.
     */
    private Fragment getFrg(int type){
        NearFarToNearFrg nearFarToNearFrg = new NearFarToNearFrg();
        Bundle bundle=new Bundle();
        bundle.putDouble("lat",mLat);
        bundle.putDouble("lng",mLng);
        bundle.putInt("type",type);
        nearFarToNearFrg.setArguments(bundle);
        return nearFarToNearFrg;
    }

    /**
     * Runs once, from the first accepted location fix. By then the coordinates are known, so every
     * fragment is built with real values.
     */
    private void initData() {
        // Page order is types 2, 1 and 3, so page 0 holds type 2 and page 1 holds type 1.
        fragments.add(getFrg(2));
        fragments.add(getFrg(1));
        fragments.add(getFrg(3));
        groupViewPagerAdapter = new GroupViewPagerAdapter(this, getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(groupViewPagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive, so switching tabs never
        // recreates a fragment.
        mViewPager.setOffscreenPageLimit(3);
        // Checking this button fires the radio listener, which moves the pager to page 0.
        near_star.setChecked(true);
        hideProgressDialog();
        mPopList = new ArrayList<>();
        // The ids 1 and 2 here are the values that onItemClick switches on: 1 clears the location
        // and 2 closes the menu.
        mPopList.add(new PopItem(1, getResources().getString(R.string.custom_location)));
        mPopList.add(new PopItem(2, getResources().getString(R.string.cancel)));
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        near_far_near = (RadioButton) findViewById(R.id.near_far_near);
        near_star = (RadioButton)findViewById(R.id.near_star);
        near_fir = (RadioButton)findViewById(R.id.near_fir);
        radioGroup = (RadioGroup) findViewById(R.id.near_group);
        parent_linear = findViewById(R.id.parent_linear);
        // Maps each radio button to a pager page. For example, checking near_far_near shows page
        // 1, which holds the type 1 fragment. The pager listener below maps pages back to buttons,
        // so tapping a tab and swiping stay in step.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb=(RadioButton)findViewById(checkedId);

                switch (checkedId) {
                    case R.id.near_star:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.near_far_near:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.near_fir:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    near_star.setChecked(true);
                else if (position == 1)
                    near_far_near.setChecked(true);
                else if (position == 2)
                    near_fir.setChecked(true);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // While the loading dialog is showing, the back key dismisses it and closes the activity.
        // Returning true marks the key as handled, and any other key or state returns false.
        setBaseShowProgressDialogNotCancel(mContext.getResources().getString(R.string.add_more_loading), new DialogKeyBack() {
            @Override
            public boolean onKeyBack(int keyCode) {

                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
                        mProgressDialog.dismiss();

                        finish();
                        return true;
                    }
                }
                return false;
            }
        });
        // Starts the single location request. The pages only appear once its listener accepts a
        // fix.
        getLocation();
        mPopWindows = new PopWindowIphone(this, mPopList, parent_linear, new PopWindows.PopWindowsInterface() {
            @Override
            public void onItemClick(int one, PopItem equipItem, View v) {

                switch (one) {
                    case 1:
                        //清除位置
                        clearLocation();
                        break;
                    case 2:
                        mPopWindows.hideGroupPopView();
                        break;
                }
            }
        });



    }

    private void clearLocation() {
        // With no network, the base handler is sent its network-error message and no request is
        // made.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
        } else {
            showProgressDialog(getString(R.string.clear_near_ing));
            RxUtils.netWork(new ObservableOnSubscribe<HttpStateBean>() {
                @Override
                public void subscribe(ObservableEmitter emitter) throws Exception {
                    // The clear call runs inside the emitter passed to RxUtils.netWork, and its
                    // result goes to onNext.
                    emitter.onNext(ResearchCommon.getResearchInfo().clearLocation());
                    emitter.onComplete();
                }
            }, new SimpleObserver<HttpStateBean>() {

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    hideProgressDialog();
                }

                @Override
                public void onNext(@NonNull HttpStateBean httpStateBean) {
                    super.onNext(httpStateBean);
                    hideProgressDialog();
                    if (httpStateBean != null) {
                        ToastUtils.showShort(NearPeopleActivity.this, ""+httpStateBean.getMsg());
                        // The server's message is always shown. Only a code of 0 closes the
                        // activity, and any other code keeps the user on this screen.
                        if (httpStateBean.getCode() == 0){
                            finish();
                        }
                    }
                }
            });



        }

    }

    private LocationClient mLocClient;

    /**
     * The listener is registered before start so that the fix is delivered to it. GPS is enabled,
     * and the client is kept in a field so onDestroy can stop it.
     */
    private void getLocation() {
        mLocClient = new LocationClient(getApplicationContext());


        mLocClient.registerLocationListener(mMyListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);//表示单次定位
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    /**
     * Makes sure initData builds the pages only once, even if the client reports more fixes.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    BDLocationListener mMyListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Five result types count as a usable position: GPS, network, offline, cache and
            // offline-after-network-failure. A null result or any other type only shows the
            // location-error toast.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                mLat = location.getLatitude();
                mLng = location.getLongitude();

                // Later fixes still update mLat and mLng, but only the first one builds the pages.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    // 获取经纬度
                    Log.e("获取的经纬度","LAT:"+mLat+"    LNG:"+ mLng);
                    initData();
                }


            } else {
                ToastUtils.showShort(NearPeopleActivity.this.mContext, NearPeopleActivity.this.mContext.getResources().getString(R.string.location_error));//定位失败
            }

        }
    };

    @Override
    protected void onDestroy() {
        // mLocClient stays null when onCreate closed the activity for a missing permission, so
        // this check skips the cleanup in that case.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(mMyListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.right_btn:
                // The right title button opens the menu anchored at the bottom, listing the items
                // built in initData.
                mPopWindows.showGroupPopView(mPopList,Gravity.BOTTOM,R.drawable.pop_bg,R.color.black,1,false);
                break;

        }

    }
}
