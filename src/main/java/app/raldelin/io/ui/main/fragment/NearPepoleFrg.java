/*
 * Shows a nearby-people screen of three tabbed NearFarToNearFrg pages, built only after a first
 * valid location fix. onCreateView inflates the root and registers on RxBus, and onActivityCreated
 * sets up the title bar. Each time the fragment becomes visible, setUserVisibleHint checks
 * location permission on API 23+ and calls initView, which links the radio buttons and the pager
 * in both directions and starts a one-shot location request. The location listener stores the
 * coordinates, and on the first fix initData builds the pages with them. The title menu opens a
 * popup that can clear the location on the server. notifyUi re-sizes text on a bus event, and
 * onDestroy unregisters and stops the location client.
 */
package app.raldelin.io.ui.main.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.GroupViewPagerAdapter;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.PopItem;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.contacts.fragments.NearFarToNearFrg;
import app.raldelin.io.widget.NoscrollViewPage;
import app.raldelin.io.widget.PopWindows;
import app.raldelin.io.widget.pop.PopWindowIphone;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class NearPepoleFrg extends BaseFragment implements View.OnClickListener{

    private NoscrollViewPage mViewPager;
    private GroupViewPagerAdapter groupViewPagerAdapter;
    /**
     * Pager pages in tab order: index 0 is type 1, index 1 is type 2, index 2 is type 3. initData
     * appends to this list, and isFirstLoc limits that to once per fragment instance.
     */
    private List<Fragment> fragments=new ArrayList<>();
    private View parent_linear;
    private RadioButton near_far_near;
    private RadioButton near_star;
    private RadioButton near_fir;
    private RadioGroup radioGroup;
    private View mView;
    private LocationClient mLocClient;
    /**
     * Latitude and longitude stay 0.0 until a valid fix arrives. They are copied into page
     * arguments when initData runs, so later fixes update these fields but not pages that are
     * already built.
     */
    private double mLat;
    private double mLng;
    /**
     * Holds the result of the last permission check and is read only in setUserVisibleHint.
     */
    private boolean mlocation=false;
    /**
     * 标题栏相关
     */
    private TitleBarView mtTitleBarView;
    private LinearLayout rightMenu;
    private ImageView imgMenu;
    private RelativeLayout targetLayout;
    /**
     * The popup is created on the first menu click. Its item list comes from initData or from
     * showRightPop, whichever runs first.
     */
    private PopWindowIphone mPopWindows;
    private List<PopItem> mPopList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any previous root is detached from its parent, but a new root is inflated on every call
        // and replaces mView.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        // The guard prevents a second registration when onCreateView runs again. onDestroy removes
        // the registration, which is what lets notifyUi receive events.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        mView= inflater.inflate(R.layout.activity_near_people,container,false);
        return mView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initTitle looks up views in mView, so it must run after onCreateView.
        initTitle();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Setup runs again on every visible call. Below API 23 there are no runtime permissions,
        // so setup goes ahead directly. If the check returns false, only a toast is shown, and the
        // pages wait for a later visible call that passes.
        if(isVisibleToUser){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                //验证是否许可权限
                mlocation = PermissionUtils.checkPermission2(getActivity(), PermissionUtils.LOCATION,13);
                if(mlocation) {
                    initView();
                }else{
                    ToastUtils.showShort(getContext(),getString(R.string.please_open_permission));
                }
            }else{
                initView();
            }
        }
    }

    private void initTitle() {
        mtTitleBarView = mView.findViewById(R.id.title_bar);
        mtTitleBarView.setTitleMainText(R.string.main_tab2);
        // A custom layout is inflated into the right slot of the title bar. Its text button is
        // hidden, and its image button is used as the menu button, handled by onClick.
        rightMenu = mtTitleBarView.getLinearLayout(Gravity.RIGHT);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_right_img, rightMenu, true);
        rightMenu.findViewById(R.id.tv_right_btn).setVisibility(View.GONE);
        rightMenu.findViewById(R.id.right_btn).setOnClickListener(this::onClick);
        imgMenu = rightMenu.findViewById(R.id.right_btn);
        imgMenu.setImageResource(R.drawable.more_btn_icon_default);
        targetLayout=rightMenu.findViewById(R.id.layout_point);
        // Sets 5 dp of padding on all four sides, converted to pixels.
        targetLayout.setPadding(FeatureFunction.dp2px(getContext(),5),
                FeatureFunction.dp2px(getContext(),5),
                FeatureFunction.dp2px(getContext(),5),
                FeatureFunction.dp2px(getContext(),5));
    }

    /**
     * Every page is the same class. Pages differ only by "type" and by the coordinates held at
     * call time. For example, if the first fix gives lat 31.2 and lng 121.5, all three bundles
     * carry those values, with types 1, 2 and 3.
     */
    private Fragment getFrg(int type){
        Fragment fragment=new NearFarToNearFrg();
        Bundle bundle=new Bundle();
        bundle.putDouble("lat",mLat);
        bundle.putDouble("lng",mLng);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        fragments.add(getFrg(1));
        fragments.add(getFrg(2));
        fragments.add(getFrg(3));
        // The child fragment manager is used because the pages are nested inside this fragment.
        groupViewPagerAdapter =new GroupViewPagerAdapter(getContext(),getChildFragmentManager(),fragments);
        mViewPager.setAdapter(groupViewPagerAdapter);
        // 设置预加载页面数量，防止被回收
        mViewPager.setOffscreenPageLimit(3);
        // Checking near_star fires the radio listener, which moves the pager to index 1, so the
        // middle tab opens first.
        near_star.setChecked(true);
        hideProgressDialog();
        // Builds the popup entries with ids 1 and 2. showRightPop builds the same list if the
        // popup is opened before a fix arrives.
        mPopList = new ArrayList<>();
        mPopList.add(new PopItem(1, getResources().getString(R.string.custom_location)));
        mPopList.add(new PopItem(2, getResources().getString(R.string.cancel)));
    }

    /**
     * This can run many times. It looks the views up again and replaces their listeners, then
     * restarts location.
     */
    private void initView() {
        mViewPager=mView.findViewById(R.id.view_pager);
        mViewPager.setScanScroll(true);
        near_far_near= (RadioButton) mView.findViewById(R.id.near_far_near);
        near_star= (RadioButton) mView.findViewById(R.id.near_star);
        near_fir= (RadioButton) mView.findViewById(R.id.near_fir);
        radioGroup= (RadioGroup) mView.findViewById(R.id.near_group);
        parent_linear=mView.findViewById(R.id.parent_linear);
        // Maps each radio button to a pager index: near_far_near to 0, near_star to 1, near_fir to
        // 2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) mView.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.near_far_near:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.near_star:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.near_fir:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // Old listeners are cleared first so repeated initView calls don't stack them. This
        // listener mirrors the radio map. The two listeners call each other, but the loop stops
        // because checking an already-checked button or selecting the current page raises no new
        // change.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    near_far_near.setChecked(true);
                } else if (position == 1) {
                    near_star.setChecked(true);
                }else if(position==2){
                    near_fir.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Location starts last because the fix handler's initData uses mViewPager and near_star,
        // which are found above.
        getLocation();
    }
    /**
     * 清除位置
     */
    private void clearLocation() {
        // With no network the method returns quietly, before any progress dialog is shown.
        if (!ResearchCommon.getNetWorkState())
            return;
        showProgressDialog(getContext(), getString(R.string.clear_near_ing));
        // The blocking clearLocation request runs inside subscribe and its result goes to the
        // observer. Both onNext and onError hide the progress dialog, so it closes on either
        // outcome.
        RxUtils.netWork(new ObservableOnSubscribe<HttpStateBean>() {
            @Override
            public void subscribe(ObservableEmitter<HttpStateBean> emitter) throws Exception {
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
            public void onNext(@NonNull HttpStateBean bean) {
                super.onNext(bean);
                hideProgressDialog();
                if (bean != null){
                    // String concatenation turns a null message into the text "null" instead of
                    // throwing.
                    ToastUtils.showShort(getContext(),""+bean.getMsg());
                    bean.getCode();
                }
            }

        });
    }
    /**
     * Any earlier client is stopped before it is replaced, so only one client delivers fixes to
     * mMyListener. A scan span of 0 asks for a single fix rather than periodic updates, with
     * coordinates in bd09ll.
     */
    private void getLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getContext());
        mLocClient.registerLocationListener(mMyListener);//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 设置是否使用gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    /**
     * 显示是否是首次定位
     */
    private boolean isFirstLoc = true;
    /**
     * 定位监听器
     */
    BDLocationListener mMyListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null or failed fix leaves isFirstLoc true, so a later fix can still build the pages.
            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation
                    && location.getLocType() != BDLocation.TypeCacheLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocationNetworkFail)) {
                ToastUtils.showShort(getContext(),getContext().getResources().getString(R.string.location_error));
                return;
            }else{
                // Every valid fix updates the stored coordinates, but only the first one builds
                // the pages.
                mLat=location.getLatitude();
                mLng=location.getLongitude();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    Log.e("获取的经纬度","LAT:"+mLat+"    LNG:"+mLng);
                    initData();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The button is disabled while the click is handled. showRightPop returns right away, so
        // the button is re-enabled straight after.
        v.setEnabled(false);
        switch (v.getId()){
            case R.id.right_btn:
                showRightPop(v);
                break;
        }
        v.setEnabled(true);
    }

    private void showRightPop(View v) {
        // The popup is created lazily once and reused. It takes the list built in initData, or
        // built here if no location fix has arrived yet.
        if (parent_linear == null) {
            parent_linear = mView.findViewById(R.id.parent_linear);
        }
        if (mPopList == null) {
            mPopList = new ArrayList<>();
            mPopList.add(new PopItem(1, getResources().getString(R.string.custom_location)));
            mPopList.add(new PopItem(2, getResources().getString(R.string.cancel)));
        }
        if (mPopWindows == null) {
            // The popup is anchored to parent_linear.
            mPopWindows = new PopWindowIphone(getContext(), mPopList, parent_linear, new PopWindows.PopWindowsInterface() {
                @Override
                public void onItemClick(int position, PopItem popItem, View view) {
                    switch (position) {
                        case 1:
                            //清除位置
                            clearLocation();
                            break;
                        // Position 2 only closes the popup.
                        case 2:
                            mPopWindows.hideGroupPopView();
                            break;
                    }
                }
            });
        }
        // The popup is shown on every click with the same list, aligned to the bottom.
        mPopWindows.showGroupPopView(mPopList, Gravity.BOTTOM, R.drawable.pop_bg, R.color.black, 1, false);
    }
    /**
     * Runs on the main thread when the UI-change bus code arrives. The null check skips the tab
     * buttons if initView has not run yet, for example when permission was denied.
     */
    @Subscribe(code = Config.Rx_NOTIFY_CHANGE_UI, threadMode = ThreadMode.MAIN)
    public void notifyUi() {
        ThemeResourceHelper themeHelper = ThemeResourceHelper.getInstance(getContext());
        if (near_far_near != null) {
            // The theme's normalSize attribute comes back in pixels and is converted to sp for
            // setTextSize.
            near_far_near.setTextSize(FeatureFunction.px2sp(getContext(), themeHelper.getTextSizeByAttr(R.attr.normalSize)));
            near_star.setTextSize(FeatureFunction.px2sp(getContext(), themeHelper.getTextSizeByAttr(R.attr.normalSize)));
            near_fir.setTextSize(FeatureFunction.px2sp(getContext(), themeHelper.getTextSizeByAttr(R.attr.normalSize)));
        }
        // Font sizes 0 to 3 map to title sizes 14, 16, 18 and 20, so font size 2 gives 18. Any
        // other value leaves the title size unchanged.
        switch (getFontSize()){
            case 0:
                mtTitleBarView.setTitleMainTextSize(14);
                break;
            case 1:
                mtTitleBarView.setTitleMainTextSize(16);
                break;
            case 2:
                mtTitleBarView.setTitleMainTextSize(18);
                break;
            case 3:
                mtTitleBarView.setTitleMainTextSize(20);
                break;
        }
    }
    /**
     * Reads the saved font size from the application singleton's device preferences.
     */
    private int getFontSize(){
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView, and stops any running location client.
        RxBus.getDefault().unregister(this);
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }
}
