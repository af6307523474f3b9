/*
 * Shows a shared location on a map and lets the user start navigation to it in an installed map
 * app. onCreate builds the app-choice dialog first. On API 23 and above it calls initView only
 * when the location, storage and phone-state permissions are already granted; otherwise initView
 * waits for onRequestPermissionsResult. initView reads the target from the intent, centres the map
 * on it with a marker, and starts a location client whose listener draws the device's own
 * position. onDestroy stops that client and destroys the map view.
 */
package app.raldelin.io.ui.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;

public class LocationNavAct extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    TextView addr;
    private View choice_map_view;
    private TextView dia_amap_tv;
    private TextView dia_google_tv;
    private TextView dia_baidu_tv;
    private TextView dia_tencent_tv;
    /**
     * Built once in initDialog and reused on every navigation tap.
     */
    private AlertDialog showMapDialog;
    private AlertDialog.Builder mapDiaBuilder;
    private ThemeResourceHelper mResourceHelper;
    private MapView mMapView;
    private LocationClient mLocationClient = null;
    /**
     * Registered with the location client in initView and unregistered in releasBaiduMap.
     */
    private MyBDLocationListner mListner = null;
    private String mSendAddr;
    /**
     * Target point taken from the intent; mCurentInfo is set to this same object.
     */
    private PoiInfo mTargetLatLng;
    private PoiInfo mCurentInfo;
    private BaiduMap mBaiduMap;
    /**
     * The target coordinates that every navigation choice hands on to the chosen map app.
     */
    private double aimsLat;
    private double aimsLng;
    private ArrayList<String> allMapList;
    private TitleBarView mTitleBarView;
    private MapInfo mMapInfo;
    private String ttsId = "YOUR_TTS_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_msg);
        mContext = this;
        // Looked up before the permission check, so releasBaiduMap can destroy the map view even
        // when initView never ran.
        mMapView = (MapView) findViewById(R.id.bmapView);
        initDialog();
        if (Build.VERSION.SDK_INT >= 23) {
            // When this returns false, the map is not set up here; setup waits for a granted
            // result in onRequestPermissionsResult.
            if (PermissionUtils.checkPermission(this, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"})) {
                initView();
            }
        } else {
            initView();
        }

    }

    private void initDialog() {
        choice_map_view = LayoutInflater.from(this).inflate(R.layout.dialog_show_map, null);
        dia_google_tv = (TextView) choice_map_view.findViewById(R.id.dia_google_map_tv);
        dia_baidu_tv = (TextView) choice_map_view.findViewById(R.id.dia_baidu_map_tv);
        dia_amap_tv = (TextView) choice_map_view.findViewById(R.id.dia_gaode_map_tv);
        dia_tencent_tv = (TextView) choice_map_view.findViewById(R.id.dia_tencent_map_tv);
        dia_google_tv.setOnClickListener(this);
        dia_baidu_tv.setOnClickListener(this);
        dia_amap_tv.setOnClickListener(this);
        dia_tencent_tv.setOnClickListener(this);
        mapDiaBuilder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(choice_map_view);

        showMapDialog = mapDiaBuilder.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9999 is handled. A denial shows a toast and leaves the screen without
        // map setup, so mLocationClient stays null.
        if (requestCode == 9999) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initView();
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_open_permission));
            }
        }
    }

    /**
     * 初始化方法
     */
    private void initView() {
        addr = (TextView) findViewById(R.id.tv_location);
        findViewById(R.id.tv_navi).setOnClickListener(this);
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitleMainText(R.string.location);
        mTitleBarView.setLeftTextDrawable(mResourceHelper.getDrawableByAttr(R.attr.title_back_icon, getResources().getDrawable(R.drawable.ic_return_default)));
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra falls back to the position ResearchCommon.getCurrentLng/getCurrentLat
        // return for this context.
        double log = getIntent().getDoubleExtra("lng", ResearchCommon.getCurrentLng(mContext));
        double lat = getIntent().getDoubleExtra("lat", ResearchCommon.getCurrentLat(mContext));
        aimsLat = lat;
        aimsLng = log;
        mSendAddr = getIntent().getStringExtra("addr");
        mTargetLatLng = new PoiInfo();
        mTargetLatLng.location = new LatLng(lat, log);
        mTargetLatLng.address = mSendAddr;
        // The address extra may be absent, so the label is set only for a non-empty address.
        if (!TextUtils.isEmpty(mTargetLatLng.address)) {
            addr.setText(mSendAddr);
        }
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.setMapStatus(msu);
        // Needed for setMyLocationData in the listener to draw the device's position.
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(this);
        mListner = new MyBDLocationListner();
        mLocationClient.registerLocationListener(mListner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // A non-zero scan span keeps the listener receiving repeated fixes instead of a single
        // one.
        option.setScanSpan(50000);
        mLocationClient.setLocOption(option);
        // Started only after the options are set; from here on onReceiveLocation may run.
        mLocationClient.start();
        LatLng cenpt = mTargetLatLng.location;//定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(cenpt);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        mCurentInfo = mTargetLatLng;
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_target_icon);
        //在地图上添加Marker，并显示
        MarkerOptions option2 = new MarkerOptions()
                .position(cenpt)
                .icon(bitmap)
                .anchor(0.5f, 0.5f);
        mBaiduMap.addOverlay(option2);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the cases below cover this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_navi:
                // The installed-app list is rebuilt on every tap, so apps installed while the
                // screen is open are still picked up.
                getAllMap();
                if (allMapList == null || allMapList.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_map_found), Toast.LENGTH_SHORT).show();
                } else {
                    // Rows are only ever made visible here, never hidden again, so a row shown on
                    // an earlier tap stays visible.
                    if (allMapList.contains("google")) {
                        dia_google_tv.setVisibility(View.VISIBLE);
                    }
                    if (allMapList.contains("baidu")) {
                        dia_baidu_tv.setVisibility(View.VISIBLE);
                    }
                    if (allMapList.contains("gaode")) {
                        dia_amap_tv.setVisibility(View.VISIBLE);
                    }
                    if (allMapList.contains("tencent")) {
                        dia_tencent_tv.setVisibility(View.VISIBLE);
                    }
                    showMapDialog.show();
                }
                break;
            case R.id.dia_google_map_tv:
                // Latitude comes before longitude; a target at 39.9, 116.4 gives
                // "google.navigation:q=39.9,116.4". This choice leaves the dialog open, unlike the
                // three below.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + aimsLat + "," + aimsLng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            case R.id.dia_baidu_map_tv:
                showMapDialog.dismiss();
                // All three navigation helpers get the same 0, 0, null leading arguments, followed
                // by the target coordinates and address.
                ResearchCommon.openBaiDuNavi(LocationNavAct.this, 0, 0, null, aimsLat, aimsLng, mSendAddr);
                break;
            case R.id.dia_gaode_map_tv:
                showMapDialog.dismiss();
                ResearchCommon.openGaoDeNavi(LocationNavAct.this, 0, 0, null, aimsLat, aimsLng, mSendAddr);
                break;
            case R.id.dia_tencent_map_tv:
                showMapDialog.dismiss();
                ResearchCommon.openTencentMap(LocationNavAct.this, 0, 0, null, aimsLat, aimsLng, mSendAddr);
                break;
            default:
                break;
        }

    }

    /**
     * 销毁前停止定位
     */
    @Override
    protected void onDestroy() {
        // The map and location client are released before the base class finishes destroying the
        // activity.
        releasBaiduMap();
        super.onDestroy();
    }

    private void releasBaiduMap() {
        if (mLocationClient != null) {
            // Any exception from stop is swallowed so the listener is still unregistered and the
            // map view still destroyed.
            try {
                mLocationClient.stop();
            } catch (Exception e) {
            }
            mLocationClient.unRegisterLocationListener(mListner);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulled so that a fix arriving late hits the null check in onReceiveLocation and is
            // ignored.
            mMapView = null;
        }

    }

    private void getAllMap() {
        allMapList = ResearchCommon.judgeMapApp();
    }

    /**
     * Latest valid fix, written only by the location listener.
     */
    private double mLantitude;
    private double mLongtitude;


    /**
     * Cleared on the first valid fix.
     */
    private boolean isFirstLoc = true;

    /**
     * 定位监听
     */
    private class MyBDLocationListner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores empty fixes and any fix that arrives after the map view was released.
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The fix is applied to the map before the error check below, so a failed fix still
            // moves the location dot.
            mBaiduMap.setMyLocationData(locData);
            // Normal mode, no direction, and a null custom icon, which leaves the default location
            // marker.
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null);
            mBaiduMap.setMyLocationConfigeration(configuration);
            int errorCode = location.getLocType();
            // Only these five location types count as a fix; any other type shows a failure toast
            // and keeps the previous mLantitude and mLongtitude.
            if (errorCode != BDLocation.TypeGpsLocation
                    && errorCode != BDLocation.TypeNetWorkLocation
                    && errorCode != BDLocation.TypeOffLineLocation
                    && errorCode != BDLocation.TypeCacheLocation
                    && errorCode != BDLocation.TypeOffLineLocationNetworkFail) {//当前位置无法进行定位
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.location_failed));
            } else {
                // Only fixes that carry a position are kept as the latest position.
                mLantitude = location.getLatitude();
                mLongtitude = location.getLongitude();
                LatLng ll = new LatLng(mLantitude, mLongtitude);
                Log.e("mapTe", location.getCity() + "");
                if (isFirstLoc) {
                    isFirstLoc = false;
                }
            }
        }
    }

}
