/*
 * Shows nearby people as a stack of swipeable cards. After the location permission check, it asks
 * for a single location fix. The first accepted fix is sent with the user's gender to joinNear,
 * and the returned list feeds an overlay card layout driven by RenRenCallback through
 * ItemTouchHelper. A swipe in either direction moves the card to index 0 of the list. A right
 * swipe also sends a praise for that person. The left and right buttons trigger the same swipes,
 * and a Handler throttles them to one per 350 ms.
 */
package app.raldelin.io.ui.near;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.near.NearPersonTantanAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.call.permission.PermissionUtils;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.tantan.OverLayCardLayoutManager;
import app.raldelin.io.widget.tantan.RenRenCallback;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Registers with RxBus in onCreate and unregisters in onDestroy, so the two calls stay paired.
 */
public class NearPersonTanTanAct extends BaseActivity implements View.OnClickListener {

    public MyLocationListenner mMyListener = new MyLocationListenner();
    private boolean mlocation = false;
    private boolean isFirstLoc = true; // 是否首次定位
    private LocationClient mLocClient;
    private double mLat, mLng;

    private RecyclerView recyclerView;
    /**
     * Filled lazily by getAppApi on first use.
     */
    AppApi appApi;

    /**
     * Null until joinNear answers with code 0. After that, swipes reorder the list through
     * adapter.getData().
     */
    private List<NearPerson> datas;
    private NearPersonTantanAdapter adapter;

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_near_tantan);

        initTitle();
        // Registration happens before the permission check, so a finish() from a denied permission
        // still reaches the matching unregister in onDestroy.
        RxBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, a failed check shows a toast and finishes, and no location request
            // is made. Earlier versions go straight to initView.
            mlocation = PermissionUtils.checkPermission2(this, PermissionUtils.LOCATION, 13);
            if (mlocation) {
                initView();
            } else {
                ToastUtils.showShort(this, getString(R.string.please_open_permission));
                finish();
            }
        } else {
            initView();
        }

        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);
    }

    private void initTitle() {
        showBack(true);
        setTitleText(getTitle().toString());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view is disabled while the switch runs and re-enabled afterwards, whether or
        // not its id matches a case.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.right_btn:
                // The right button opens the list of matched users.
                startActivity(new Intent(this, TanTanHuzanAct.class));
                break;
        }
        view.setEnabled(true);
    }

    /**
     * Looks up the RecyclerView before the location request starts, because onDataResult attaches
     * the layout manager and adapter to it later.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The back key dismisses the showing dialog and finishes the activity. Any other key is
        // not consumed.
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

        getLocation();
    }

    /**
     * Runs once, after the first successful joinNear response. It builds the adapter over datas
     * and an overlay layout manager with a 20 dp top offset converted to pixels. It then attaches
     * the shared callback through ItemTouchHelper, so swipes only work once data has arrived.
     */
    private void onDataResult() {
        adapter = new NearPersonTantanAdapter(datas);
        OverLayCardLayoutManager layoutManager = new OverLayCardLayoutManager(this);
        layoutManager.setTopOffset((int) ScreenUtils.dpToPx(this, 20));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        callback.setSwipeListener(new RenRenCallback.OnSwipeListener() {
            @Override
            public void onSwiped(int p, int d) {
                Log.d("cdsnucvdbhuyvfdv", "dir: " + d);
                // The branch for d == 8 is the one marked right. Only this branch calls putPraise
                // with the card that was moved.
                if (d == 8) {//右
                    // The card is removed at p and reinserted at index 0, so the list keeps its
                    // size and cycles. For example, [A, B, C] swiped at p = 2 becomes [C, A, B].
                    // notifyDataSetChanged then rebinds every card.
                    NearPerson removeOne = adapter.getData().remove(p);
                    adapter.getData().add(0, removeOne);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    putPraise(removeOne);
                } else {//左
                    NearPerson removeOne = adapter.getData().remove(p);
                    adapter.getData().add(0, removeOne);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onSwipeTo(RecyclerView.ViewHolder itemView, float dx) {
                // Shows an indicator by drag distance: dx = -80 shows not_like, dx = 70 shows
                // like, and any dx from -50 to 50 hides both.
                if (dx < -50) {
                    itemView.itemView.findViewById(R.id.like).setVisibility(View.INVISIBLE);
                    itemView.itemView.findViewById(R.id.not_like).setVisibility(View.VISIBLE);
                } else if (dx > 50) {
                    itemView.itemView.findViewById(R.id.like).setVisibility(View.VISIBLE);
                    itemView.itemView.findViewById(R.id.not_like).setVisibility(View.INVISIBLE);
                } else {
                    itemView.itemView.findViewById(R.id.like).setVisibility(View.INVISIBLE);
                    itemView.itemView.findViewById(R.id.not_like).setVisibility(View.INVISIBLE);
                }

            }
        });
        //將RecycleView與ItemTouchHelper連接
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    /**
     * Created with the activity and shared by ItemTouchHelper and both button handlers.
     */
    final RenRenCallback callback = new RenRenCallback();
    /**
     * False for 350 ms after a button swipe, and reset by message 999.
     */
    boolean enAble = true;

    /**
     * Message id 999 is the same id that onLeftClick and onRightClick post with a delay; handling
     * it re-enables button swipes.
     */
    Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 999) {
                enAble = true;
            }
        }
    };

    /**
     * A tap when enAble is true clears the flag, schedules 999 for 350 ms later, and asks the
     * callback to swipe left. Taps within that 350 ms do nothing.
     */
    public void onLeftClick(View view) {
        if (callback != null) {
            if (enAble == true) {
                enAble = false;
                myHander.sendEmptyMessageDelayed(999, 350);
                callback.toLeft(recyclerView);
            }
        }
    }

    /**
     * Same throttle as onLeftClick, but it swipes right, which reaches the praise branch of
     * onSwiped.
     */
    public void onRightClick(View view) {
        if (callback != null) {
            if (enAble == true) {
                enAble = false;
                myHander.sendEmptyMessageDelayed(999, 350);
                callback.toRight(recyclerView);
            }
        }
    }

    /**
     * Scan span 0 asks for a single fix, and the coordinates come back as bd09ll.
     */
    private void getLocation() {
        mLocClient = new LocationClient(getApplicationContext());     //声明LocationClient类

        mLocClient.registerLocationListener(mMyListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        //获取GPS坐标
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        //发起单次定位请求
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        //开启请求
        mLocClient.start();
    }

    /**
     * An accepted result uses the same five location types as success. The first one triggers
     * sendLocation, and later ones only refresh mLat and mLng. A null or failed result shows a
     * toast and leaves isFirstLoc true, so a later success still sends.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Logs the location type, or null when no location was delivered.
            Log.e("获取的经纬度", "onReceiveLocation: " + (location == null ? null : location.getLocType()));
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    Log.e("获取的经纬度", "LAT:" + mLat + "    LNG:" + mLng);
                    // The doubles become strings by concatenation. For example, 31.25 is sent as
                    // "31.25".
                    sendLocation(mLat + "", mLng + "");
                }
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.location_error));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }

        }
    }

    /**
     * Creates the API on first call and reuses it after that.
     */
    private AppApi getAppApi() {
        if (appApi == null) {
            appApi = RetrofitHelp.getIns().getAppApi();
        }
        return appApi;
    }

    /**
     * Does nothing without a logged-in Login. It sends joinNear with the coordinates, the fixed
     * value 1 and the user's gender. Code 0 stores the list, builds the cards and hides the
     * dialog. A null bean, a null state or any other code hides the dialog and shows the
     * server-busy toast. With no network, it hides the dialog and shows the network-error toast.
     */
    private void sendLocation(String latitude, String lontitude) {
        if (ResearchCommon.verifyNetwork(this)) {
            Login login = ResearchCommon.getLoginResult(this);
            if (login == null) return;

            RxUtils.netWork(getAppApi().joinNear(latitude, lontitude, 1, login.gender), new MyObserve<HttpResultBean<List<NearPerson>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearPerson>> bean) {
                    super.onResult(bean);
                    if (bean == null || bean.getState() == null) {
                        hideProgressDialog();
                        ToastUtils.showLong(NearPersonTanTanAct.this, NearPersonTanTanAct.this.getString(R.string.server_is_busy));
                    } else if (bean.getState().getCode() == 0) {
                        datas = bean.getData();
                        onDataResult();
                        hideProgressDialog();
                    } else {
                        hideProgressDialog();
                        ToastUtils.showLong(NearPersonTanTanAct.this, NearPersonTanTanAct.this.getString(R.string.server_is_busy));
                    }
                }
            });
        } else {
            hideProgressDialog();
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));
        }
    }

    private void clearLocation() {
        // Without a network it posts BASE_MSG_NETWORK_ERROR to the base handler and returns before
        // any dialog is shown.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialog(getString(R.string.clear_near_ing));

        // clearLocation runs inside the subscribe body, so it executes wherever RxUtils.netWork
        // subscribes. It emits one result and then completes.
        RxUtils.netWork(new ObservableOnSubscribe<HttpStateBean>() {
            @Override
            public void subscribe(ObservableEmitter<HttpStateBean> emitter) throws Exception {
                emitter.onNext(ResearchCommon.getResearchInfo().clearLocation());
                emitter.onComplete();
            }
        }, new SimpleObserver<HttpStateBean>() {
            @Override
            public void onError(@NonNull Throwable e) {
                // Errors only hide the progress dialog; no message is shown.
                super.onError(e);
                hideProgressDialog();
            }

            @Override
            public void onNext(@NonNull HttpStateBean httpStateBean) {
                super.onNext(httpStateBean);
                hideProgressDialog();
                if (httpStateBean != null) {
                    ToastUtils.showShort(NearPersonTanTanAct.this, "" + httpStateBean.getMsg());
                    // The server message is shown for any non-null result, and only code 0 also
                    // finishes the activity.
                    if (httpStateBean.getCode() == 0) {
                        finish();
                    }
                }
            }
        });


    }

    /**
     * Sends a praise with the value 1 for the person's uid, and returns early when the uid is
     * empty. On code 0 the UI work is posted through runOnUiThread.
     */
    private void putPraise(final NearPerson nearTanTanModel) {
        // Kept final so the Runnable below can read the user's own nickname.
        final Login loginResult = ResearchCommon.getLoginResult(this);
        Log.d("vhdfuvhfduyvfd", "uid: " + nearTanTanModel.getUid() +" name: "+nearTanTanModel.getNickname());
        if (nearTanTanModel == null || TextUtils.isEmpty(nearTanTanModel.getUid())){
            return;
        }
        RxUtils.netWork2IO(RetrofitHelp.getIns().getAppApi().putPraise(nearTanTanModel.getUid(), 1), new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                Log.d("vhdfuvhfduyvfd", "httpResultBean: " + httpResultBean);
                if (httpResultBean != null && httpResultBean.getState() != null && httpResultBean.getState().getCode() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Formats swipe_add_friend with the user's nickname first and the
                            // swiped person's nickname second. It then sends the local broadcast
                            // "research_refresh_action" and shows the toast.
                            String typeValueX = getResources().getString(R.string.swipe_add_friend, loginResult.nickname, nearTanTanModel.getNickname());
                            sendLoaclBroad(new Intent("research_refresh_action"));
                            ToastUtils.showTime(mContext, typeValueX);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message also drops a queued 999, so the handler does not touch a
        // destroyed activity.
        RxBus.getDefault().unregister(this);
        myHander.removeCallbacksAndMessages(null);
    }
}
