/*
 * Runs a Baidu map activity in one of two modes chosen by the boolean "show" extra. In picking
 * mode (extra false or absent), the device location centers the map, lifting a finger
 * reverse-geocodes the map center, and the result fills a POI list; tapping a row recenters the
 * map, and the send button returns a MapInfo result. In view mode, the map centers on the
 * "lat"/"lng" extras and places a marker there. mCurentInfo is the shared selection: list taps,
 * reverse-geocode results and view-mode setup write it, and send reads it. initView must run
 * before initMAp, and network changes can rebuild the map through refreshLoaction.
 */
package app.raldelin.io.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.bidumap.PoiAdapter;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.utils.toast.ToastUtils;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;

public class BaiduLocation extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Context mContext;
    private LocationClient mLocationClient = null;
    private MyBDLocationListner mListner = null;
    /**
     * Last successful fix, written by the location listener only when the location type counts as
     * a success.
     */
    private double mLantitude;
    private double mLongtitude;
    private BitmapDescriptor mCurrentMarker = null;

    /**
     * refreshLoaction sets this back to true, so the first fix after a refresh recenters the map
     * and reverse-geocodes it again.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private ImageView imgSearch;
    private TextView tvSendMap;
    /**
     * The true default is overwritten in initView, where a missing "show" extra yields false
     * (picking mode).
     */
    private boolean isShowVie = true;
    private PoiAdapter mAdapter;
    private ListView mListView;
    /**
     * Set only in picking mode. The touch listener returns early while it is null, so view mode
     * never triggers reverse geocoding.
     */
    private Point mCenterPoint = null;
    private ArrayList<PoiInfo> mInfoList;
    private GeoCoder mGeoCoder = null;
    /**
     * The point that send returns. A list tap, a successful reverse geocode or the view-mode
     * target replaces it, and the last write wins.
     */
    private PoiInfo mCurentInfo;
    private MapInfo mMapInfo;
    private String mCityName = "";
    /**
     * Built in initView only in view mode; initMAp reads it only on that branch, so it is non-null
     * there.
     */
    private PoiInfo mTargetLatLng;
    /**
     * Tells onNetStateChange whether the views and map exist yet. Before that, it defers to a
     * delayed checkNetState, and only afterwards may it call refreshLoaction.
     */
    boolean hasInitVie = false;

    private static final int REQUEST_CODE = 1;
    private FrameLayout layout_near_poi;
    private LinearLayout layout_center_incon, ll_refresh;
    private static final int REQUEST_CONTACTS = 1;
    private static final int REQUEST_LOCATION = 12;
    private ProgressBar progress;
    private LinearLayout rightMenu;
    private ThemeResourceHelper mResourceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_location);
        mContext = this;
        /**
         * 百度地图的初始化，这里必须放到setContentView这个方法后面
         */
        mMapView = (MapView) findViewById(R.id.bmapView);

        // From API 23 on, map setup runs here only when the permission check returns true;
        // otherwise it waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkPermission(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            })) {
                initView();
            }
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9999 is handled; if any permission is denied, the map is never set up
        // and only a toast is shown.
        if (requestCode == 9999) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initView();
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_open_permission));
            }
        }
    }

    private void initView() {
        // A missing extra reads as false, so callers that pass nothing get picking mode.
        isShowVie = getIntent().getBooleanExtra("show", false);

        initTitle();
        progress = (ProgressBar) findViewById(R.id.progress);
        layout_center_incon = (LinearLayout) findViewById(R.id.layout_center_incon);
        layout_near_poi = (FrameLayout) findViewById(R.id.layout_near_poi);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        // Both stay hidden until onNetStateChange or a geocode result decides which of them to
        // show.
        progress.setVisibility(View.GONE);
        ll_refresh.setVisibility(View.GONE);
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMAp();
            }
        });

        // Picking mode adds a search icon and a send button to the title bar; view mode adds
        // neither, so imgSearch and tvSendMap stay null.
        if (!isShowVie) {
            rightMenu = getTitleRightLayout();
            LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, rightMenu, true);
            rightMenu.findViewById(R.id.right_btn).setOnClickListener(this);
            rightMenu.findViewById(R.id.tv_right_btn).setOnClickListener(this);
            imgSearch = (ImageView) rightMenu.findViewById(R.id.right_btn);
            tvSendMap = (TextView) rightMenu.findViewById(R.id.tv_right_btn);

            imgSearch.setPadding(FeatureFunction.dp2px(this, 7),FeatureFunction.dp2px(this, 7),
                    FeatureFunction.dp2px(this, 7),FeatureFunction.dp2px(this, 7));

            // The theme attribute is tried first, and the bundled ic_search drawable is the
            // fallback.
            imgSearch.setImageDrawable(mResourceHelper.getDrawableByAttr(R.attr.ic_search, getResources().getDrawable(R.drawable.ic_search)));

            tvSendMap.setText(getResources().getString(R.string.send));
            tvSendMap.setTextColor(mResourceHelper.getColorByAttr(R.attr.left_title_text_color));

            layout_center_incon.setVisibility(View.VISIBLE);
            layout_near_poi.setVisibility(View.VISIBLE);
        } else {
            layout_center_incon.setVisibility(View.GONE);
            layout_near_poi.setVisibility(View.GONE);
            // When the extras are missing, the coordinates fall back to the values ResearchCommon
            // stores for the current position.
            double lng = getIntent().getDoubleExtra("lng", ResearchCommon.getCurrentLng(mContext));
            double lat = getIntent().getDoubleExtra("lat", ResearchCommon.getCurrentLat(mContext));
            String address = getIntent().getStringExtra("addr");

            Log.d("dsbcuydgbvyuvrevv", "lng: " + lng + " lat: " + lat);

            mTargetLatLng = new PoiInfo();
            mTargetLatLng.location = new LatLng(lat, lng);
            mTargetLatLng.address = address;

        }


        // An optional "right" extra replaces the send label; in view mode tvSendMap is null, so
        // this is skipped.
        if (tvSendMap != null && getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("right"))) {
            tvSendMap.setText(getIntent().getStringExtra("right"));
        }
        // Set before initMAp so network callbacks arriving from now on treat the screen as ready.
        hasInitVie = true;
        initMAp();
    }

    /**
     * Can run more than once (the refresh row and refreshLoaction call it again), so each client
     * and geocoder it replaces is released first.
     */
    private void initMAp() {
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        //设置地图的缩放展示级别
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(u);
        mBaiduMap.setMyLocationEnabled(true);
        // Unregisters and stops the previous client so an old listener does not keep receiving
        // fixes alongside the new one.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListner);
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(this);//声明LocationClient类
        mListner = new MyBDLocationListner();
        mLocationClient.registerLocationListener(mListner);//注册监听函数

            /**
             * LocationClientOption局部定位的参数
             */
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // A scan span of 1000 * 50 = 50,000 ms asks for a fresh fix about every 50 seconds.
        option.setScanSpan(1000 * 50);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        if (!isShowVie) {
            mBaiduMap.setOnMapTouchListener(touchListener);
            mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
            if (mGeoCoder != null) {
                mGeoCoder.destroy();
            }
            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);

            mListView = (ListView) findViewById(R.id.poi_listview);
            // The list and adapter are recreated on every call, so a refresh starts from an empty
            // list.
            mInfoList = new ArrayList<>();
            mAdapter = new PoiAdapter(this, mInfoList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {

            PoiInfo center_info = mTargetLatLng;
            LatLng center = center_info.location;
            MapStatusUpdate u_center = MapStatusUpdateFactory.newLatLng(center);
            mBaiduMap.animateMapStatus(u_center);

            mCurentInfo = center_info;

            // Anchor (0.5, 0.5) centers the icon on the target point instead of placing its bottom
            // edge there.
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.location_target_icon);
            //在地图上添加Marker，并显示
            MarkerOptions options = new MarkerOptions().position(center).icon(bitmap).anchor(0.5f, 0.5f);
            mBaiduMap.addOverlay(options);

        }
    }

    private void initTitle() {
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        showBack(true);
        setTitleText(R.string.location);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter receives the tapped index before the redraw, and the data list is left
        // unchanged.
        mAdapter.notifyTip = position;
        mAdapter.notifyDataSetChanged();
        PoiInfo info = (PoiInfo) mAdapter.getItem(position);
        LatLng center = info.location;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.animateMapStatus(u);

        // The tapped entry becomes what send returns, even if a later reverse geocode replaces it.
        mCurentInfo = info;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Opens the search screen with the city from the last fix; request code 12 matches the
        // check in onActivityResult.
        if (id == R.id.right_btn) {
            Intent i_search = new Intent(this, SearchLocationActivity.class);
            i_search.putExtra("cityName", mCityName);
            startActivityForResult(i_search, 12);
        } else if (id == R.id.tv_right_btn) {//发送
            // Send requires a selection with a non-empty address and otherwise shows a toast and
            // keeps the activity open.
            if (mCurentInfo == null || mCurentInfo.address == null || mCurentInfo.address.equals("")) {
                ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.please_select_map));
            } else {
                Log.d("cndjcndsncsdcncidj", "msg: " + mCurentInfo.city);
                Log.d("cndjcndsncsdcncidj", "msg: " + mCurentInfo.area);
                Log.d("cndjcndsncsdcncidj", "msg: " + mCurentInfo.name);
                // Coordinates are passed as strings from String.valueOf, so a latitude of 39.9
                // becomes "39.9".
                mMapInfo = new MapInfo(mCurentInfo.name, mCurentInfo.address, String.valueOf(mCurentInfo.location.latitude), String.valueOf(mCurentInfo.location.longitude));
                Intent intent = new Intent();
                intent.putExtra("mapInfo", mMapInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private class MyBDLocationListner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // releasBaiduMap sets mMapView to null, so fixes that arrive during or after teardown
            // are dropped here.
            if (bdLocation == null || mMapView == null) {
                return;
            }
            // The my-location layer is updated on every fix, even one that fails the type check
            // below.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // NORMAL mode with direction off; the null icon leaves the marker to the SDK default.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, false, null);
            mBaiduMap.setMyLocationConfigeration(config);

            Log.d("efcerfvregvrtercfer", "lng: " + bdLocation.getLatitude() + " lat: " + bdLocation.getLongitude());

            //只有定位成功才执行后续的操作
            if (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                    && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation
                    && bdLocation.getLocType() != BDLocation.TypeOffLineLocation
                    && bdLocation.getLocType() != BDLocation.TypeCacheLocation
                    && bdLocation.getLocType() != BDLocation.TypeOffLineLocationNetworkFail) {//定位失败
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.location_failed));
            } else {
                mLantitude = bdLocation.getLatitude();
                mLongtitude = bdLocation.getLongitude();
                LatLng mPointCenter = new LatLng(mLantitude, mLongtitude);
                // Stored for the search screen, which receives it as the "cityName" extra.
                mCityName = bdLocation.getCity();


                // 首次定位
                if (isFirstLoc) {
                    isFirstLoc = false;

                    // In view mode the first fix only updates the blue dot, so the map stays on
                    // the target.
                    if (!isShowVie) {
                        //将地图的可视区域移动到目标点上
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mPointCenter);
                        mBaiduMap.animateMapStatus(u);
                        //执行反向地理编码查询，对中心位置的进行反向地理编码
                        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mPointCenter));
                    }
                }
            }
        }
    }

    /**
     * 手指离开地图时，对地图中心位置执行反向地理编码
     */
    BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Only lifting the finger triggers a lookup, which keeps a drag from sending one
            // request per move event.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mCenterPoint == null)
                    return;

                // Uses the geographic center of the map status; mCenterPoint here only shows that
                // picking mode was set up.
                LatLng centerPoint = mBaiduMap.getMapStatus().target;
                //反向获取周边的Poi点
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerPoint));
            }
        }
    };

    OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Forward geocoding is never requested here, so this result has no effect.
            if (result != null) {
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        }


        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            // Failed or null reverse-geocode results leave the list, the selection and the
            // progress bar unchanged.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                /**
                 *显示搜索到的poi点
                 */
                mCurentInfo = new PoiInfo();
                mCurentInfo.address = result.getAddress();
                mCurentInfo.location = result.getLocation();

                Log.d("vdfvdevfrvbervbrfv", "adress: " + result.getAddress());
                Log.d("vdfvdevfrvbervbrfv", "latitude: " + result.getLocation().latitude);
                Log.d("vdfvdevfrvbervbrfv", "longitude: " + result.getLocation().longitude);

                mInfoList.clear();
                mInfoList.add(mCurentInfo);

                // Nearby POIs follow the center entry; a null POI list leaves only that entry.
                if (result.getPoiList() != null) {
                    mInfoList.addAll(result.getPoiList());
                }

                // Row 0 is highlighted because it equals mCurentInfo, so the highlight matches
                // what send would return.
                mAdapter.notifyTip = 0;
                mBaiduMap.clear();
                mAdapter.notifyDataSetChanged();
                // A successful result ends the loading state that onNetStateChange started.
                progress.setVisibility(View.GONE);
                ll_refresh.setVisibility(View.GONE);
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Map resources are released before the superclass teardown.
        releasBaiduMap();
        super.onDestroy();
    }

    /**
     * The location client is stopped and the geocoder and map view are released here. Any
     * exception from stop() is swallowed so the activity can still finish destroying.
     */
    private void releasBaiduMap() {
        if (mLocationClient != null) {

        try{
            mLocationClient.unRegisterLocationListener(mListner);
            mLocationClient.stop();

        } catch(Exception e){

        }
        }
        // Nulling after destroy keeps a second release from destroying the same object twice.
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the search screen started from the title-bar icon.
        if (resultCode == RESULT_OK && requestCode == 12) {
            SuggestionResult.SuggestionInfo locaInfo = data
                    .getParcelableExtra("location");

            // Recenters on the chosen suggestion; the reverse geocode then rebuilds the list and
            // makes that point the selection.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locaInfo.pt);
            mBaiduMap.animateMapStatus(u);

            //执行反向地理编码查询，对中心位置的进行反向地理编码
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(locaInfo.pt));
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onNetStateChange(boolean isConnected) {
        super.onNetStateChange(isConnected);

        // Before initView has run, the inherited checkNetState is called after 500 ms.
        if (!hasInitVie) {
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNetState();
                }
            }, 500);
        }

        if (isConnected) {
            // Once the list holds results, connectivity changes leave the screen as it is.
            if (mInfoList != null && mInfoList.size() > 0) {
                return;
            }
            // Coming back online re-enables send and shows the progress bar while a new location
            // is requested.
            if (tvSendMap != null) {
                tvSendMap.setTextColor(mResourceHelper.getColorByAttr(R.attr.left_title_text_color));
                tvSendMap.setEnabled(true);
            }
            if (ll_refresh != null) {
                ll_refresh.setVisibility(View.GONE);
            }
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
            // Only picking mode reloads, since view mode shows a fixed target and has no list.
            if (hasInitVie && !isShowVie) {
                refreshLoaction();
            }
        } else {
            if (mInfoList != null && mInfoList.size() > 0) {
                return;
            }
            // Offline with no results, send is greyed out and disabled, and the refresh row
            // replaces the list.
            if (tvSendMap != null) {
                tvSendMap.setTextColor(Color.parseColor("#898989"));
                tvSendMap.setEnabled(false);
            }
            if (ll_refresh != null) {
                ll_refresh.setVisibility(View.VISIBLE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshLoaction() {
        // Resetting the flag makes the next fix recenter the map and reverse-geocode again, then
        // initMAp rebuilds the client, geocoder and list.
        isFirstLoc = true;
        ll_refresh.setVisibility(View.GONE);
        initMAp();
    }
}
