/*
 * Shows a shared location as a marker on a Google map and lets the user open navigation to it in
 * an installed map app. onCreate reads the target from the intent and builds the app-chooser
 * dialog, then runs initView once location permission is held, either right away or from
 * onRequestPermissionsResult. initView starts the MapView and requests the map, and onMapReady
 * drops the marker and starts a last-known-location lookup whose reverse-geocoded result lands in
 * currentEntity on a background thread. Tapping navigate reveals the detected map apps, and
 * picking one starts navigation from currentEntity (or 0,0 if it is not set yet) to the target.
 */
package app.raldelin.io.ui.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.googlemap.GoogleDataEntity;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.aries.ui.view.title.TitleBarView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * google地图位置展示
 */
public class GoogleLocationNavAct extends BaseActivity implements OnMapReadyCallback {
    private MapView googleMapView;
    private ThemeResourceHelper mResourceHelper;
    private TitleBarView mTitleBarView;
    /**
     * Target address text from the "addr" extra; it fills the address label, titles the marker and
     * is passed to each navigation app as the destination name.
     */
    private String mSendAddr = "";
    private Context mContext;
    TextView addr;
    /**
     * 安卓已安装地图列表
     */
    private ArrayList<String> allMapList;
    /**
     * 用户当前位置经度纬度
     */
    private double selfLng;
    private double selfLat;
    /**
     * 当前标记点经度纬度
     */
    private double aimsLng;
    private double aimsLat;

    private View choice_map_view;
    private TextView dia_google_tv;
    private TextView dia_baidu_tv;
    private TextView dia_amap_tv;
    private TextView dia_tencent_tv;
    private AlertDialog showMapDialog;
    private AlertDialog.Builder mapDiaBuilder;

    /**
     * Camera zoom used by moveToAimsPosition when centering on the target.
     */
    private final float DEFAULT_ZOOM = 15f;
    private String TAG = "位置分享";
    private GoogleMap mGoogleMap;
    private Geocoder mGeocoder;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private PlacesClient placesClient;
    /**
     * Reverse-geocoded device position, written from the background thread in getTheLocationByLng;
     * it stays null until that lookup succeeds, and onClick then passes 0,0 as the navigation
     * origin.
     */
    private GoogleDataEntity currentEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_location_nav);
        googleMapView = findViewById(R.id.googlemap);
        mContext = this;
        initTitle();
        initData();
        // The dialog is built whether or not permission is granted, so it exists before any
        // navigate tap can reach onClick.
        initDialog();
        // initView runs here only when checkPermission returns true; otherwise it runs later from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.checkPermission(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
            })) {
                initView(savedInstanceState);
            }
        } else {
            initView(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9999 is handled. If any permission is denied, a toast is shown and the
        // map, address text, title bar and navigation button are not set up.
        if (requestCode == 9999) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initView(null);
            } else {
                Toast.makeText(mContext, getString(R.string.please_open_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initDialog() {
        // The dialog view is inflated once and reused for every showing; each entry routes its tap
        // to onClick.
        choice_map_view = LayoutInflater.from(this).inflate(R.layout.dialog_show_map, null);
        dia_google_tv = choice_map_view.findViewById(R.id.dia_google_map_tv);
        dia_baidu_tv = choice_map_view.findViewById(R.id.dia_baidu_map_tv);
        dia_amap_tv = choice_map_view.findViewById(R.id.dia_gaode_map_tv);
        dia_tencent_tv = choice_map_view.findViewById(R.id.dia_tencent_map_tv);
        dia_google_tv.setOnClickListener(this);
        dia_baidu_tv.setOnClickListener(this);
        dia_amap_tv.setOnClickListener(this);
        dia_tencent_tv.setOnClickListener(this);
        mapDiaBuilder = new AlertDialog.Builder(this).setCancelable(true)
                .setView(choice_map_view);
        showMapDialog = mapDiaBuilder.create();
    }

    /**
     * 获取所有已安装地图
     */
    private void getAllMap() {
        // Called on every navigate tap, so apps installed or removed while the screen is open are
        // picked up.
        allMapList = ResearchCommon.judgeMapApp();
    }

    private void initView(Bundle savedInstanceState) {
        addr = findViewById(R.id.tv_location);
        findViewById(R.id.tv_navi).setOnClickListener(this);
        addr.setText(mSendAddr);
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        mTitleBarView = findViewById(R.id.title_bar);
        mTitleBarView.setTitleMainText(R.string.location);
        mTitleBarView.setLeftTextDrawable(mResourceHelper.getDrawableByAttr(
                R.attr.title_back_icon, getResources().getDrawable(R.drawable.ic_return_default)));
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLocationNavAct.this.finish();
            }
        });

        // MapView needs its onCreate before getMapAsync; on the permission-callback path null is
        // passed because no saved state is at hand there.
        googleMapView.onCreate(savedInstanceState);
        // Without Play services the map is never requested, so onMapReady, the marker and the
        // device lookup never run and currentEntity stays null.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            googleMapView.getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        if (googleMapView != null) {
            googleMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (googleMapView != null) {
            googleMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        super.onDestroy();
    }

    private void initData() {
        // The self and target pairs read the same "lat"/"lng" extras and differ only in their
        // defaults: with no extras, self gets ResearchCommon's stored position and the target gets
        // 0,0.
        selfLng = getIntent().getDoubleExtra("lng", ResearchCommon.getCurrentLng(mContext));
        selfLat = getIntent().getDoubleExtra("lat", ResearchCommon.getCurrentLat(mContext));
        aimsLat = getIntent().getDoubleExtra("lat", 0);
        aimsLng = getIntent().getDoubleExtra("lng", 0);
        // getStringExtra returns null when the extra is absent, and that null then reaches the
        // label, the marker title and the navigation calls.
        mSendAddr = getIntent().getStringExtra("addr");
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.location);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        //初始化Places和地理编码
        Places.initialize(mContext, getString(R.string.google_maps_key));
        placesClient = Places.createClient(mContext);
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
        //初始化定位参数
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The lookup is asynchronous, so the marker and camera move below happen without waiting
        // for it.
        getDeviceLocation();
        moveToAimsPosition();
    }

    private void moveToAimsPosition() {
        if (mGoogleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            // The marker and the camera both use the target coordinates, not the device position.
            markerOptions.position(new LatLng(aimsLat, aimsLng));
            markerOptions.title(mSendAddr);
            mGoogleMap.addMarker(markerOptions);
            mGoogleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(aimsLat, aimsLng), DEFAULT_ZOOM));
        }
    }


    /**
     * 获取当前位置
     */
    private void getDeviceLocation() {
        try {
            // A successful task can still carry a null Location when no fix is cached; then no
            // geocode runs and currentEntity keeps its previous value.
            Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
            // Registering with the activity makes this an activity-scoped listener, which the
            // Tasks API removes when the activity stops.
            locationResult.addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        final Location mLastKnownLocation = (Location) task.getResult();
                        Log.e(TAG, "getDeviceLocation:onComplete: " + mLastKnownLocation);
                        if (mLastKnownLocation != null) {
                            // The reverse geocode blocks, so it runs off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getTheLocationByLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                }
                            }).start();
                        }
                    } else {
                        Log.d(TAG, "Current location is null. Using defaults.");
                        Log.e(TAG, "Exception: %s", task.getException());
                        Toast.makeText(mContext, getString(R.string.get_the_location_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Exception: %s", e.getMessage());
            Toast.makeText(mContext, getString(R.string.get_the_location_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据当前位置获取数据
     *
     * @param lat
     * @param lng
     */
    private void getTheLocationByLng(double lat, double lng) {
        try {
            // At most one address is requested and only the first entry is used; a null or empty
            // result leaves currentEntity unchanged.
            List<Address> list = mGeocoder.getFromLocation(
                    lat, lng, 1
            );
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                if (address != null) {
                    currentEntity = new GoogleDataEntity();
                    currentEntity.setSelet(true);
                    currentEntity.setVicinity(address.getAddressLine(0));
                    // The stored coordinates come from the returned Address rather than from the
                    // raw device fix.
                    currentEntity.setLat(address.getLatitude());
                    currentEntity.setLng(address.getLongitude());
                    Log.e(TAG, "当前位置获取: " + list.get(0).toString());
                }

            }
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Log.e(TAG, "IOException: " + ioException.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_navi:
                getAllMap();
                // With no map app detected the user gets a toast and the dialog is not shown.
                if (allMapList == null || allMapList.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_map_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Entries are only ever switched to visible here, each one only when the list
                // holds its exact key.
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
                break;
            case R.id.dia_gaode_map_tv:
                //高德地图
                showMapDialog.dismiss();
                // The origin is the geocoded device position when available, otherwise 0,0; the
                // destination is always the target pair and address.
                if (currentEntity != null){
                    ResearchCommon.openGaoDeNavi(this,currentEntity.getLat(),
                            currentEntity.getLng(),null,aimsLat,aimsLng,mSendAddr);
                }else {
                    ResearchCommon.openGaoDeNavi(this,0,0,null,aimsLat,aimsLng,mSendAddr);
                }
                break;
            case R.id.dia_tencent_map_tv:
                //腾讯地图
                showMapDialog.dismiss();
                if (currentEntity != null){
                    ResearchCommon.openTencentMap(this,currentEntity.getLat(),
                            currentEntity.getLng(),null,aimsLat,aimsLng,mSendAddr);
                }else {
                    ResearchCommon.openTencentMap(this,0,0,null,aimsLat,aimsLng,mSendAddr);
                }
                break;
            case R.id.dia_baidu_map_tv:
                showMapDialog.dismiss();
                //百度地图
                if (currentEntity != null){
                    ResearchCommon.openBaiDuNavi(this,currentEntity.getLat(),
                            currentEntity.getLng(),null,aimsLat,aimsLng,mSendAddr);
                }else {
                    ResearchCommon.openBaiDuNavi(this,0,0,null,aimsLat,aimsLng,mSendAddr);
                }
                break;
            case R.id.dia_google_map_tv:
                //谷歌地图
                Uri uri = Uri.parse("google.navigation:q=" + aimsLat+","+aimsLng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
        }
    }
}
