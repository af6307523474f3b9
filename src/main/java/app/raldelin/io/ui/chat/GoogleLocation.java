/*
 * Shows a Google map in one of two modes: picking a location to send, or, when the "show" extra is
 * true, viewing one marked spot. In picking mode, permissions lead to initView, then the async map
 * load leads to onMapReady, then the device's last fix moves the camera. When the camera settles,
 * onCameraIdle starts a worker thread that reverse-geocodes the centre into currentEntity and then
 * runs a nearby-places web search. The search rebuilds googleEntytyList and posts to mHandler,
 * which swaps the list, progress bar and refresh row. A list click or a search-screen result
 * changes the chosen place, and the send button returns it to the caller as a MapInfo.
 */
package app.raldelin.io.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.googlemap.GoogleDataEntity;
import app.raldelin.io.googlemap.GoogleSearchLocationActivity;
import app.raldelin.io.googlemap.OkhttpInterface;
import app.raldelin.io.googlemap.OkhttpUtils;
import app.raldelin.io.googlemap.ResultEntity;
import app.raldelin.io.googlemap.adapter.GoogleLocationAdapter;
import app.raldelin.io.googlemap.entity.TargetEntity;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.utils.toast.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own callback for map readiness, camera idle and move, list clicks and
 * touches. BaseActivity's onClick routes the title-bar buttons.
 */
public class GoogleLocation extends BaseActivity implements
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener, AdapterView.OnItemClickListener, GoogleMap.OnCameraMoveListener, View.OnTouchListener {
    private ImageView imgSearch;
    private ThemeResourceHelper mResourceHelper;
    private TextView tvSendMap;
    private LinearLayout rightMenu;
    private MapView googleMapView;
    private LinearLayout layout_center_incon;
    private FrameLayout layout_near_poi;
    private GoogleMap mGoogleMap;
    private PlacesClient placesClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Geocoder mGeocoder;
    private ListView mListView;
    private LinearLayout ll_refresh;
    private ProgressBar progress;
    private GoogleLocationAdapter adapter;
    private ArrayList<GoogleDataEntity> googleEntytyList;
    /**
     * True means view-only mode. It stays true until initView reads the "show" extra, which
     * defaults to false when the extra is missing.
     */
    private boolean isShowVie = true;
    boolean hasInitVie = false;
    /**
     * Every camera move in this class uses this zoom, both jumps and animations.
     */
    private float DEFAULT_ZOOM = 17.5f;
    /**
     * The place that the send button returns. The reverse geocode sets it (name left unset,
     * address in vicinity). A list click overwrites its fields, and the refresh row reads its
     * coordinates.
     */
    private GoogleDataEntity currentEntity;
    private MapInfo mapInfo;
    /**
     * This and INIT_FAILED are the mHandler message codes. NOTITY_DATA shows the list, and
     * INIT_FAILED shows the refresh row instead.
     */
    private final int NOTITY_DATA = 1;
    private final int INIT_FAILED = 2;
    /**
     * The place returned by the search screen. Once set, it heads every later list in place of the
     * geocoded currentEntity.
     */
    private GoogleDataEntity backEntity;
    private static final int REQUEST_LOCATION = 12;
    /**
     * Set by touching the centre layout and cleared by a list click. While it is true, every
     * camera idle reloads the list.
     */
    private boolean isTouch = false;
    /**
     * Lets exactly one camera idle trigger a load. onCameraIdle clears it, and relocating or
     * returning from search sets it again.
     */
    private boolean isFrist = true;
    /**
     * These three come from the last reverse geocode and are passed to the search screen. They
     * stay empty strings until a geocode succeeds.
     */
    private String mCityName = "";
    private String mCountryName = "";
    private String mCountryCode = "";
    /**
     * The shared spot shown in view-only mode, titled with its address.
     */
    private MarkerOptions mTargetMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_location);
        googleMapView = (MapView) findViewById(R.id.googleview);
        googleMapView.setOnTouchListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // initView runs here only when checkPermission returns true for all three permissions.
            // Otherwise it runs later from onRequestPermissionsResult.
            if (PermissionUtils.checkPermission(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                initView(savedInstanceState);
            }
        } else {
            initView(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9999 is handled. If any permission is denied, a toast is shown and the
        // views, list and map are not set up.
        if (requestCode == 9999) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initView(null);
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_open_permission));
            }
        }
    }

    @Override
    protected void onResume() {
        if (googleMapView != null)
            googleMapView.onResume();
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (googleMapView != null)
            googleMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (googleMapView != null)
            googleMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 初始化布局、标题栏、附近位置列表与地图
     */
    private void initView(Bundle savedInstanceState) {
        // A missing "show" extra gives false, so picking mode is the default.
        isShowVie = getIntent().getBooleanExtra("show", false);
        initTitle();
        progress = (ProgressBar) findViewById(R.id.progress);
        layout_center_incon = (LinearLayout) findViewById(R.id.layout_center_incon);
        layout_center_incon.setOnTouchListener(this);
        layout_near_poi = (FrameLayout) findViewById(R.id.layout_near_poi);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        progress.setVisibility(View.GONE);
        ll_refresh.setVisibility(View.GONE);
        // The refresh row shows whenever a location or nearby search fails. Tapping it hides the
        // list and shows the progress bar until mHandler gets the next result.
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                ll_refresh.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                //进入判断currentEntity 是否为空 为空再次定位
                if (currentEntity != null) {
                    callLocationInfoByUrl(currentEntity.getLat(), currentEntity.getLng());
                } else {
                    // Relocating alone would not reload the list, because onCameraIdle ignores
                    // idles while both flags are false. Setting the flag lets the next settle load
                    // it.
                    isFrist = true;
                    getDeviceLocation();
                }
            }
        });


        // Picking mode adds a search icon and a send label to the title bar. Both go through
        // onClick, and the centre pin and nearby list are shown.
        if (!isShowVie) {
            rightMenu = getTitleRightLayout();
            LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, rightMenu, true);
            rightMenu.findViewById(R.id.right_btn).setOnClickListener(this);
            rightMenu.findViewById(R.id.tv_right_btn).setOnClickListener(this);
            imgSearch = (ImageView) rightMenu.findViewById(R.id.right_btn);
            imgSearch.setOnClickListener(this);
            tvSendMap = (TextView) rightMenu.findViewById(R.id.tv_right_btn);
            imgSearch.setPadding(FeatureFunction.dp2px(this, 7), FeatureFunction.dp2px(this, 7),
                    FeatureFunction.dp2px(this, 7),
                    FeatureFunction.dp2px(this, 7));
            imgSearch.setImageDrawable(mResourceHelper.getDrawableByAttr(R.attr.ic_search,
                    getResources().getDrawable(R.drawable.ic_search)));
            tvSendMap.setText(getResources().getString(R.string.send));
            tvSendMap.setTextColor(mResourceHelper.getColorByAttr(R.attr.left_title_text_color));
            layout_center_incon.setVisibility(View.VISIBLE);
            layout_near_poi.setVisibility(View.VISIBLE);
        } else {
            layout_center_incon.setVisibility(View.GONE);
            layout_near_poi.setVisibility(View.GONE);
            // If the caller left out the coordinates, the stored current position from
            // ResearchCommon is used instead. The marker is titled with the "addr" extra.
            double lng = getIntent().getDoubleExtra("lng", ResearchCommon.getCurrentLng(mContext));
            double lat = getIntent().getDoubleExtra("lat", ResearchCommon.getCurrentLat(mContext));
            String addr = getIntent().getStringExtra("addr");
            mTargetMarker = new MarkerOptions().position(new LatLng(lat, lng)).title(addr);
        }
        // A non-empty "right" extra replaces the send label's text.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("right")))
                tvSendMap.setText(getIntent().getStringExtra("right"));
        }
        hasInitVie = true;
        initMAp();
        // The adapter holds this same list instance. callLocationInfoByUrl clears and refills it
        // in place, so it must not be replaced by a new list.
        mListView = (ListView) findViewById(R.id.poi_listview);
        googleEntytyList = new ArrayList<>();
        adapter = new GoogleLocationAdapter(GoogleLocation.this, googleEntytyList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setVisibility(isShowVie ? View.GONE : View.VISIBLE);


        // MapView.onCreate must run before getMapAsync. When initView comes from the permission
        // callback, it gets null, as for a fresh start.
        googleMapView.onCreate(savedInstanceState);
        // Without available Play services, the map is never requested. onMapReady then never runs
        // and no location or list is loaded.
        if (GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            googleMapView.getMapAsync(this);
        }

    }

    /**
     * 界面标题设置
     */
    private void initTitle() {
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        showBack(true);
        setTitleText(R.string.location);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The progress bar stays up until mHandler reports either list data or a failure.
        progress.setVisibility(View.VISIBLE);
        mGoogleMap = googleMap;
        // Places is set up from a key resource. placesClient is read only by
        // findCurrentSorrounding.
        Places.initialize(this, getString(R.string.google_maps_key));
        placesClient = Places.createClient(this);
        // The Geocoder uses the device locale, so address lines come back in that language.
        mGeocoder = new Geocoder(this, Locale.getDefault());
        // A tap animates the camera to the tapped point. The list reloads on the following idle
        // only if isFrist or isTouch is set.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mGoogleMap != null) {
                    moveGoogleMapCamera(latLng);
                }
            }
        });
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Turns on the my-location layer before any location request.
        updateLocationUI();
        // The idle listener is set after the location request, but the result arrives
        // asynchronously, so the listener is in place before that camera move ends.
        // In view-only mode the camera goes to the marked shared spot instead of the device.
        if (isShowVie) {
            mGoogleMap.addMarker(mTargetMarker);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTargetMarker.getPosition(), DEFAULT_ZOOM));
        } else {
            getDeviceLocation();
        }
        // The camera-idle listener is set here, after the mode-specific camera code above.
        mGoogleMap.setOnCameraIdleListener(this);
    }

    /**
     * Animates to the point at the fixed zoom, keeping its latitude and longitude unchanged.
     */
    private void moveGoogleMapCamera(LatLng latLng) {
        if (mGoogleMap != null)
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude,
                    latLng.longitude), DEFAULT_ZOOM));
    }

    /**
     * Draws a my-position style marker as two concentric circles, with radii in metres. One is a 5
     * m opaque blue dot with a white outline, and the other a 20 m translucent halo.
     */
    private void addCircleInMap(Location latLng) {
        if (mGoogleMap != null) {
            CircleOptions cOptions = new CircleOptions();
            cOptions.center(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            cOptions.strokeWidth(2);
            cOptions.fillColor(Color.argb(255, 28, 134, 238));
            cOptions.radius(5);
            cOptions.strokeColor(Color.WHITE);
            CircleOptions sOptions = new CircleOptions();
            sOptions.center(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            sOptions.strokeWidth(1);
            sOptions.fillColor(Color.argb(50, 121, 205, 205));
            sOptions.radius(20);
            sOptions.strokeColor(Color.argb(80, 100, 149, 220));
            mGoogleMap.addCircle(cOptions);
            mGoogleMap.addCircle(sOptions);

        }
    }

    private void getDeviceLocation() {

        try {

            // getLastLocation returns the provider's cached fix without asking for a new one.
            // Passing the activity ties the listener to it, so the callback is dropped once the
            // activity stops.
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                Location location = (Location) task.getResult();
                                Log.e(TAG, "getDeviceLocation:onComplete: " + location);
                                // getLastLocation can succeed with a null result when no fix is
                                // cached. The camera then stays put and the refresh row is shown,
                                // so the user can retry.
                                if (location != null) {
                                    // This instant camera move ends in a camera idle. With isFrist
                                    // set, that idle starts the geocode and nearby search.
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM));
                                } else {
                                    mHandler.sendEmptyMessage(INIT_FAILED);
                                }
                            } else {
                                Log.d(TAG, "Current location is null. Using defaults.");
                                Log.e(TAG, "Exception: %s", task.getException());
                                Toast.makeText(GoogleLocation.this, getString(R.string.get_the_location_failed), Toast.LENGTH_SHORT).show();
                                // A failed task also shows the refresh row, so the user can retry.
                                mHandler.sendEmptyMessage(INIT_FAILED);
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures thrown while starting the request only log and show a toast here.
            Log.e("Exception: %s", e.getMessage());
            Toast.makeText(this, getString(R.string.get_the_location_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateLocationUI() {
        // Does nothing before onMapReady has stored the map.
        if (mGoogleMap == null) {
            return;
        }
        try {
            // Without location permission these calls throw SecurityException. It is caught and
            // logged, so the map still works without the blue dot and button.
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }


    private void getTheLocationByLng(double latitude, double longitude) {
        try {
            // getFromLocation blocks the calling thread (a worker thread here), and it is asked for
            // at most one address.
            List<Address> addressList = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                if (address != null) {
                    // A new entity replaces currentEntity, marked selected, with the first address
                    // line as its vicinity and no name. When there is no address, the previous
                    // currentEntity stays.
                    currentEntity = new GoogleDataEntity();
                    currentEntity.setSelet(true);
                    currentEntity.setVicinity(address.getAddressLine(0));
                    currentEntity.setLat(address.getLatitude());
                    currentEntity.setLng(address.getLongitude());
                    Log.e(TAG, "当前位置获取: " + addressList.get(0).toString());
                    // Any of these can be null when the geocoder lacks that part of the address.
                    mCityName = address.getLocality();
                    mCountryName = address.getCountryName();
                    mCountryCode = address.getCountryCode();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            // An IOException (for example, when the geocoder service cannot be reached) leaves
            // currentEntity unchanged. The nearby search is also started from here.
            callLocationInfoByUrl(latitude, longitude);
        }

    }

    @Override
    public void onCameraIdle() {
        if (mGoogleMap != null) {
            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            // Idles caused by other moves, such as tap animations while isTouch is false, are
            // ignored. Clearing isFrist here means one relocation or search result gives one load.
            if (isFrist || isTouch) {
                isFrist = false;
                // The reverse geocode blocks, so it runs on a worker thread. It runs first there,
                // so currentEntity is already set when the nearby response builds its head row.
                final double latitude = cameraPosition.target.latitude;
                final double longitude = cameraPosition.target.longitude;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getTheLocationByLng(latitude, longitude);
                        callLocationInfoByUrl(latitude, longitude);
                    }
                }).start();
            }
        }
    }

    private void findCurrentSorrounding() {
        // Asks the Places SDK for likely places at the device's position, with address,
        // coordinates and name. The results are only logged, and nothing is stored or shown.
        if (placesClient != null) {

            List<Place.Field> placeFields = new ArrayList<>();
            placeFields.add(Place.Field.ADDRESS);
            placeFields.add(Place.Field.LAT_LNG);
            placeFields.add(Place.Field.NAME);
            FindCurrentPlaceRequest request = FindCurrentPlaceRequest.newInstance(placeFields);
            Task<FindCurrentPlaceResponse> placeResponse = placesClient.findCurrentPlace(request);


            placeResponse.addOnCompleteListener(new OnCompleteListener<FindCurrentPlaceResponse>() {
                @Override
                public void onComplete(@NonNull Task<FindCurrentPlaceResponse> task) {
                    if (task.isSuccessful()) {
                        FindCurrentPlaceResponse response = task.getResult();
                        for (PlaceLikelihood placeLikelihood : response.getPlaceLikelihoods()) {
                            Log.e("周边位置", placeLikelihood.getPlace().getAddress() + "====" +
                                    placeLikelihood.getPlace().getLatLng().toString() + "====" + placeLikelihood.getPlace().getName());
                        }
                    } else {
                        Exception exception = task.getException();
                        // Only ApiException failures are logged, with their status code; other
                        // failures pass silently.
                        if (exception instanceof ApiException) {
                            ApiException apiException = (ApiException) exception;
                            Log.e("周边位置", "Place not found: " + apiException.getStatusCode() + apiException.getMessage());
                        }
                    }
                }
            });
        }
    }

    private String TAG = "Google地图加载";
    private final int NOTIFY_NEAL_DATA_TIP = 0;

    private void callLocationInfoByUrl(double lat, double lng) {
        Map<String, String> params = new HashMap<>();
        // Coordinates are sent as "lat,lng" from plain double-to-string. For example, 22.5 and
        // 114.1 give "22.5,114.1".
        params.put("location", lat + "," + lng);
        params.put("language", BMapApiApp.getInstance().getLocalLanguage());
        // The search radius is in metres and the language follows the app's locale. Both are
        // passed as query parameters to the Places Nearby Search web endpoint.
        params.put("radius", "1500");
        params.put("key", getResources().getString(R.string.google_nearhool_key));
        OkhttpUtils.getInstance().get("https://maps.googleapis.com/maps/api/place/nearbysearch/json", params, new OkhttpInterface() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ResultEntity resultEntity = gson.fromJson(response, ResultEntity.class);
                // Any status other than "OK", such as a zero-results status, shows the refresh row
                // instead of the list.
                if (resultEntity.getStatus().equals("OK")) {
                    final List<ResultEntity.ResultsBean> results = resultEntity.getResults();
                    // The list is rebuilt from scratch. Its head row is backEntity when the user
                    // came back from search, otherwise a selected copy of currentEntity. If there
                    // is neither, the first result heads the list.
                    googleEntytyList.clear();
                    if (backEntity == null) {
                        if (currentEntity != null)
                            googleEntytyList.add(new GoogleDataEntity(currentEntity.getName(), currentEntity.getVicinity(), currentEntity.getLat(), currentEntity.getLng(), true));
                    } else {
                        googleEntytyList.add(backEntity);
                    }
                    for (int i = 0; i < results.size(); i++) {
                        Log.e(TAG, "results: " + i + "==NAME==" + results.get(i).getName() + "--getVicinity-" + results.get(i).getVicinity() + "-----LAT" + results.get(i).getGeometry().getLocation().toString());
                        // Results whose name equals their vicinity are skipped. For example, a
                        // result named "12 Main St" with vicinity "12 Main St" adds no row.
                        if (!results.get(i).getName().equals(results.get(i).getVicinity())) {
                            GoogleDataEntity google = new GoogleDataEntity();
                            google.setName(results.get(i).getName());
                            google.setVicinity(results.get(i).getVicinity());
                            google.setLat(results.get(i).getGeometry().getLocation().getLat());
                            google.setLng(results.get(i).getGeometry().getLocation().getLng());
                            google.setSelet(false);
                            googleEntytyList.add(google);
                        }
                    }
                    // notifyTip is the field onItemClick sets to the clicked position. Resetting
                    // it to 0 points it back at the head row after each rebuild.
                    adapter.notifyTip = NOTIFY_NEAL_DATA_TIP;
                    // The list changes off the UI thread, so the adapter refresh and view toggles
                    // are handed to mHandler.
                    mHandler.sendEmptyMessage(NOTITY_DATA);
                } else {
                    mHandler.sendEmptyMessage(INIT_FAILED);
                }

            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError: " + e.getMessage());
                mHandler.sendEmptyMessage(INIT_FAILED);
            }
        });
    }

    /**
     * Built during field initialisation on the main thread, so Handler() binds to its Looper.
     * Messages from the worker and network threads are therefore handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTITY_DATA:
                    progress.setVisibility(View.GONE);
                    ll_refresh.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case INIT_FAILED:
                    progress.setVisibility(View.GONE);
                    ll_refresh.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    break;
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing isTouch stops later camera idles from rebuilding the list, which would reset
        // the highlighted row to 0.
        isTouch = false;
        adapter.notifyTip = position;
        adapter.notifyDataSetChanged();
        // The row's fields are copied into currentEntity instead of keeping the row, so the next
        // list rebuild cannot change the chosen place.
        GoogleDataEntity googleDataEntity = googleEntytyList.get(position);
        if (googleDataEntity != null) {
            if (currentEntity == null)
                currentEntity = new GoogleDataEntity();
            currentEntity.setName(googleDataEntity.getName());
            currentEntity.setLat(googleDataEntity.getLat());
            currentEntity.setLng(googleDataEntity.getLng());
            currentEntity.setVicinity(googleDataEntity.getVicinity());
            currentEntity.setSelet(true);
        }
    }


    @Override
    public void notifyByThemeChanged() {

    }

    private void initMAp() {

    }

    @Override
    public void onCameraMove() {
        Log.e(TAG, "onCameraMove: " + mGoogleMap.getCameraPosition().target.toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The same listener is also set on the MapView, but only touches on the centre layout
        // count.
        if (v.getId() == R.id.layout_center_incon) {
            isTouch = true;
            Log.e("位置变化", "onTouch: " + event.getAction());
        }
        // Returning false leaves the event to the view's own handling, so the touch still reaches
        // normal processing.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn: {
                // The search screen receives the last geocoded city and country. Its pick comes
                // back through onActivityResult under REQUEST_LOCATION.
                Intent intent = new Intent(this, GoogleSearchLocationActivity.class);
                intent.putExtra("cityName", mCityName);
                intent.putExtra("mapType", "Google");
                intent.putExtra("countryName", mCountryName);
                intent.putExtra("countryCode", mCountryCode);
                startActivityForResult(intent, REQUEST_LOCATION);
            }
            break;
            case R.id.tv_right_btn: {
                // Sending needs a chosen place. Before the first geocode or list click, only a
                // toast is shown and the activity stays open.
                if (currentEntity == null) {
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.please_select_map));
                    return;
                }
                // Coordinates become strings with String.valueOf. For example, 22.5 gives "22.5".
                mapInfo = new MapInfo(currentEntity.getName(), currentEntity.getVicinity(), String.valueOf(currentEntity.getLat()), String.valueOf(currentEntity.getLng()));
                Log.e(TAG, "返回数据: " + mapInfo.toString());
                Intent intent = new Intent();
                intent.putExtra("mapInfo", mapInfo);
                intent.putExtra("mapt" +
                        "ype", "google");
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION) {
            // The search screen signals a pick with result code 100, not RESULT_OK.
            if (resultCode == 100) {
                if (data != null) {
                    TargetEntity entity = (TargetEntity) data.getSerializableExtra("add");
                    Log.e(TAG, "onActivityResult:接收到 " + entity);
                    if (entity != null) {
                        // The pick is ignored while the map is not ready, because nothing could
                        // move the camera to trigger the reload.
                        if (mGoogleMap != null) {
                            backEntity = new GoogleDataEntity();
                            backEntity.setLat(entity.getLat());
                            backEntity.setLng(entity.getLng());
                            backEntity.setName(entity.getPrimary());
                            backEntity.setVicinity(entity.getAddress());
                            // The pick becomes backEntity, the head row of every later list, but
                            // starts unselected. With isFrist set, the camera idle after this move
                            // reloads nearby places around it.
                            backEntity.setSelet(false);
                            isFrist = true;
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(entity.getLat(), entity.getLng()), DEFAULT_ZOOM));
                        }
                    }
                }
            }
        }
    }
}
