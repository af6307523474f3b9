/*
 * Shows the signed-in user's wallet page: the profile header, the total value in yuan or dollars,
 * a one-row coin list and a four-column grid of outside links opened in a web view. A balance for
 * the user's address is fetched in the background by trying chain explorer endpoints one after
 * another, and each new value is posted to the app server, which answers with a money amount
 * cached through UserCountMsg. A second background thread fetches exchange rates into the rate and
 * cnyTate fields. Both paths rebuild bsvEntity from the cached money string and post message 1111
 * to the handler, the single place where the list and the totals are redrawn. getDataLock allows
 * only one balance fetch at a time, and RxBus events can start a refresh, swap the profile or
 * re-apply theme text sizes.
 */
package app.raldelin.io.ui.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.raldelin.io.R;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.retrofit.HttpConfig;
import app.raldelin.io.base.retrofit.HttpDecodUtils;
import app.raldelin.io.base.retrofit.OkHttpUtils;
import app.raldelin.io.entity.BsvEntity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.find.ExplorBsvActivity;
import app.raldelin.io.ui.main.TextAdapter;
import app.raldelin.io.ui.main.fragment.adapter.ExploreAdapter;
import app.raldelin.io.ui.setting.MineActivity;
import app.raldelin.io.utils.BsvMoneyUtil;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.BigDecimalUtils;
import com.app.base.utils.SystemUtils;
import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMineFragment extends BaseFragment {
    private View mView;
    private TitleBarView titleBarView;
    private TextView total_mine_money;
    private TextView total_mine_bsv;
    private TextView mine_name;
    private TextView mine_id;
    private TextView mine_grade;
    private RatingBar mine_start;
    private RecyclerView recyleview;
    private TextAdapter adapters;
    /**
     * Row list shared with TextAdapter; the handler clears it and refills it with one coin row
     * each time it redraws, so item clicks read the row currently shown.
     */
    List<ItemOption> list;
    /**
     * Grid items behind the footer; initView creates it, but initData then replaces it, and
     * initFooterView hands that second list to ExploreAdapter.
     */
    private List<ItemOption> footerList;
    private ImageView mine_eay;
    private ImageView mine_head_image;


    private View headView;
    private View footerView;
    /**
     * Wallet address copied from the login result in initData; while it is empty, getBsvFormeNet
     * returns without going to the network.
     */
    private String adress;
    /**
     * Current money snapshot (cny, usd, balance strings plus the star count and grade name) that
     * the handler and the total click listener read; it is replaced, not edited, on each refresh.
     */
    private BsvEntity bsvEntity;
    private ImageView qcodeImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated again each time, so any earlier root is first removed from its
        // parent to keep it from staying attached to a stale container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
        // Registering only when not yet registered means the @Subscribe methods are hooked up once
        // per view, even though onDestroyView unregisters and a later onCreateView runs again.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        mView = inflater.inflate(R.layout.new_fragment_mine, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground rebuilds the totals from the cache and asks for a new
        // balance fetch.
        initLocation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called when the page is shown or hidden; only becoming visible triggers a refresh, and
        // this happens before the superclass records the flag.
        if (isVisibleToUser) {
            initLocation();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters a second time in addition to onDestroyView, so the bus is left even on a
        // destroy that follows a view that was already torn down.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initView();
        // initData must run before initFooterView, because it fills the footerList instance that
        // the footer adapter is given, and it reads views that initView has just bound.
        initData();
        initFooterView();
        // The head and footer views must exist before initAdapter, which attaches both to the list
        // adapter.
        initHeadView();
        // The 1111 message posted from initLocation inside initData is only queued, so it is
        // handled after this method has set adapters.
        initAdapter();
        Log.d("dcgyudsgcydscsdv", "first: " + Double.valueOf(UserCountMsg.getIns().getAllBsv()));
    }

    private void initTitle() {
        titleBarView = mView.findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(getContext().getResources().getColor(R.color.new_text_color));
        titleBarView.setLeftText(getContext().getResources().getString(R.string.total_assets_of_wallet));
        titleBarView.setLeftTextSize(16);
        titleBarView.setLeftTextColor(getContext().getResources().getColor(R.color.white));
        titleBarView.setRightTextDrawable(getContext().getResources().getDrawable(R.mipmap.mine_setting));
        titleBarView.setRightTextDrawableWidth(SystemUtils.dip2px(getContext(), 20));
        titleBarView.setRightTextDrawableHeight(SystemUtils.dip2px(getContext(), 20));
        titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MineActivity.class));
            }
        });
    }

    private void initView() {
        total_mine_money = mView.findViewById(R.id.total_mine_money);
        total_mine_bsv = mView.findViewById(R.id.total_mine_bsv);
        mine_name = mView.findViewById(R.id.mine_name);
        mine_id = mView.findViewById(R.id.mine_id);
        mine_grade = mView.findViewById(R.id.mine_grade);
        total_mine_money = mView.findViewById(R.id.total_mine_money);
        mine_start = mView.findViewById(R.id.mine_start);
        mine_eay = mView.findViewById(R.id.mine_eay);
        mine_head_image = mView.findViewById(R.id.mine_head_image);
        qcodeImg = mView.findViewById(R.id.mycode_img);
        qcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is disabled while the dialog is built and shown, then enabled again
                // once showMyQrCodeDialog returns.
                view.setEnabled(false);
                showMyQrCodeDialog();
                view.setEnabled(true);
            }
        });
        recyleview = mView.findViewById(R.id.recyclerView);
        list = new ArrayList<>();
        footerList = new ArrayList<>();
        total_mine_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the selected state, switching the total between dollars
                // (selected) and yuan (not selected); when the hide flag is set, the masked text
                // is shown in either case.
                if (bsvEntity != null) {
                    view.setSelected(!view.isSelected());
                    boolean isHind = UserCountMsg.getIns().getIsHindBsv();
                    if (view.isSelected()) {
                        total_mine_money.setText(isHind ? "******" : "$ " + bsvEntity.getUsd());
                    } else {
                        total_mine_money.setText(isHind ? "******" : "¥ " + bsvEntity.getCny());
                    }
                }
            }
        });
        mine_eay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is only queued, so putIsHindBsv below has already stored the new
                // hide flag by the time the handler reads it and redraws with or without masking.
                view.setSelected(!view.isSelected());
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1111;
                    msg.obj = bsvNum;
                    handler.sendMessage(msg);
                }
                UserCountMsg.getIns().putIsHindBsv(view.isSelected());
            }
        });
    }


    private void initAdapter() {
        adapters = new TextAdapter(list);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        recyleview.setAdapter(adapters);
        recyleview.setLayoutManager(layout);
        adapters.addHeaderView(headView);
        adapters.addFooterView(footerView);
        adapters.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // cmd 1 marks the coin row that the handler builds; its balance, both currency
                // strings and the address are passed to the detail screen as string extras.
                if (list.get(position).getCmd() == 1) {
                    Intent mineBsv = new Intent(getContext(), ExplorBsvActivity.class);
                    mineBsv.putExtra("balance", String.valueOf(list.get(position).getSbvB()));
                    mineBsv.putExtra("usd", adapters.getItem(position).getUsdB());
                    mineBsv.putExtra("cny", adapters.getItem(position).getCnyB());
                    mineBsv.putExtra("adress", list.get(position).getAdress());
                    startActivity(mineBsv);
                }
            }
        });
    }


    private void initHeadView() {
        headView = getLayoutInflater().inflate(R.layout.mine_list_head, null, false);
    }

    private void initFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.mine_list_footer, null, false);
        RecyclerView recyclerView = footerView.findViewById(R.id.footer_recylerView);
        // Four columns stacked vertically; the grid lives inside the footer of the outer list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        ExploreAdapter adapter = new ExploreAdapter(getContext(), footerList);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                ItemOption itemOption = adapter.getItem(position);
                String url = null;
                String title = null;

                // The item's cmd chooses the target, not its position in the grid, so reordering
                // footerList in initData changes only the layout; cmd 0 builds a link carrying the
                // wallet address, and cmd 14 takes its title from the item's own name.
                switch (footerList.get(position).getCmd()) {
                    case 0:
                        url = "https://sv.cafe/buy?address=" + adress;
                        title = "";
                        break;
                    case 11:
                        url = "https://bitcoinblocks.live/";
                        title = "BitcoinBlocks";
                        break;
                    case 12:
                        url = "https://whatsonchain.com/";
                        title = "WhatsOnChain";
                        break;
                    case 13:
                        url = "https://metanet.press/";
                        title = "Metanet.press";
                        break;
                    case 14:
                        url = "https://time0x.com/satoshi.html";
                        title = itemOption.getName();
                }
                // For a cmd that matches no case, url and title are still null when they are put
                // into the intent.
                sendNetWorl(url, title);


            }
        });
    }

    private void sendNetWorl(String url, String title) {
        Intent netIntent = new Intent(getContext(), WebViewActivity.class);
        netIntent.putExtra("url", url);
        netIntent.putExtra("title", title);
        startActivity(netIntent);
    }

    private void initData() {
        footerList = new ArrayList<>();
        // The order here decides the grid order; the third value is the cmd that the footer click
        // switch reads.
        footerList.add(new ItemOption(getString(R.string.sv_cafe), R.drawable.mine_footer_bav, 0));
        footerList.add(new ItemOption(getString(R.string.whatsOnChain), R.drawable.mine_footer_whatonchain, 12));
        footerList.add(new ItemOption(getString(R.string.bitcoinBlocks), R.drawable.mine_footer_bitooinblocks, 11));
        footerList.add(new ItemOption(getString(R.string.metanet_press), R.drawable.mine_footer_metanet, 13));
        footerList.add(new ItemOption(getString(R.string.btcoin_s), R.drawable.icon_item_bsv, 14));
        // The login result supplies the address used for every balance request and the avatar,
        // nickname and ID shown in the header.
        login = ResearchCommon.getLoginResult(getContext());
        adress = login.getAdress();
        ImgLoadUtils.loadDefaleId(getContext(), mine_head_image, login.headsmall, R.mipmap.default_user);
        mine_name.setText(login.nickname);
        mine_id.setText("ID: " + login.uid);
        // The first refresh: it draws cached values and then starts a network balance fetch.
        initLocation();
    }

    Login login;

    /**
     * 从区块链获取数据
     */
    @Subscribe(code = Config.RxCode.REFRESH_BSV, threadMode = ThreadMode.MAIN)
    public void getBsvFormeNet() {
        // Without an address there is nothing to query, and the lock is not taken.
        if (TextUtils.isEmpty(adress)) {
            return;
        }
        // getDataLock is set here and cleared only in the observer's onNext or onError, so a
        // second REFRESH_BSV event or resume that arrives during a fetch is dropped.
        if (getDataLock) {
            return;
        }
        getDataLock = true;
        getBsvByNetwork();
    }

    /**
     * 更新用户信息后的回调
     *
     * @param result
     */
    @Subscribe(code = Config.RxCode.UPDATE_USER_INFO, threadMode = ThreadMode.MAIN)
    public void updateUserInfo(Login result) {
        // The profile is replaced only after initData has loaded a login, so an event that arrives
        // earlier does not touch the views.
        if (login != null) {
            login = result;
            ImgLoadUtils.loadDefaleId(getContext(), mine_head_image, login.headsmall, R.mipmap.default_user);
            mine_name.setText(login.nickname);
            mine_id.setText("ID: " + login.uid);
        }
    }

    /**
     * Set for the length of one initLocation call, so a nested call made during it returns at
     * once.
     */
    boolean initDataLock = false;

    private void initLocation() {
        if (initDataLock) {
            return;
        }
        initDataLock = true;
        // The cached money string, written by asynBsv, is the only input; for example, with "100"
        // cached the entity gets cny "100" plus a satoshi balance and a dollar value converted by
        // BsvMoneyUtil.
        String rmb = UserCountMsg.getIns().getRMBMoney();
        bsvEntity = new BsvEntity();
        try {
            // An empty cache gives empty strings, which the handler later treats as a balance and
            // star count of 0.
            if (TextUtils.isEmpty(rmb)) {
                bsvEntity.setCny("");
                bsvEntity.setUsd("");
                bsvEntity.setBalance("");
            } else {
                bsvEntity.setCny("" + rmb);
                // A cache value that does not parse as a number throws, and the catch leaves
                // whichever fields were already set.
                bsvEntity.setBalance("" + BsvMoneyUtil.rmb2Satoshi(Double.valueOf(rmb)));
                bsvEntity.setUsd("" + BsvMoneyUtil.rmb2Usd(Double.valueOf(rmb)));
            }
        } catch (Exception e) {
        }
        // The handler is null after onDetach, so no redraw is queued for a detached fragment.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1111;
            handler.sendMessage(msg);
        }


        // The redraw is queued before the fetch starts, so cached values appear while the network
        // request is pending.
        getBsvFormeNet();
        // The lock is released right after the call, since getBsvFormeNet only starts the fetch
        // and does not wait for it.
        initDataLock = false;
    }

    /**
     * 获取汇率，更新本地缓存
     *
     * @param balance
     */
    private void initBavByShardPre(final Double balance) {
        // The new, empty entity is set on the calling thread before the worker starts; the worker
        // fills it in later.
        bsvEntity = new BsvEntity();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call made on the worker thread; the reply is read as
                    // market_data.current_price, taking the cny and usd prices when they are
                    // present.
                    Response response = OkHttpUtils.getInstance().getDataSynFromNet(
                            "https://api.coingecko.com/api/v3/coins/bitcoin-cash-sv"
                    );
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        JSONObject object = new JSONObject(body);
                        if (object.has("market_data")) {
                            JSONObject market_data = object.getJSONObject("market_data");
                            if (market_data.has("current_price")) {
                                JSONObject current_price = market_data.getJSONObject("current_price");
                                if (current_price.has("cny")) {
                                    cnyTate = current_price.getDouble("cny");
                                }
                                if (current_price.has("usd")) {
                                    rate = current_price.getDouble("usd");
                                }
                            }

                        }
                    } else {
                        // A reply that is not successful falls back to the rates cached by an
                        // earlier run; parsing an empty or non-numeric cached string throws into
                        // the catch below.
                        BigDecimal bigDecimal = new BigDecimal(UserCountMsg.getIns().getHUCny());
                        cnyTate = bigDecimal.doubleValue();

                        BigDecimal bigDecimalu = new BigDecimal(UserCountMsg.getIns().getHUilv());
                        rate = bigDecimalu.doubleValue();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only rates that were actually set are written back, so the cache keeps its last
                // good values when this run got none.
                if (cnyTate != null) {
                    UserCountMsg.getIns().putHUCny("" + cnyTate);
                }
                if (rate != null) {
                    UserCountMsg.getIns().putHUilv("" + rate);
                }


                try {
                    // Rebuilt the same way as in initLocation, from the money string that asynBsv
                    // may have just updated.
                    String rmb = UserCountMsg.getIns().getRMBMoney();
                    if (TextUtils.isEmpty(rmb)) {
                        bsvEntity.setCny("");
                        bsvEntity.setUsd("");
                        bsvEntity.setBalance("");
                    } else {
                        bsvEntity.setCny("" + rmb);
                        bsvEntity.setBalance("" + BsvMoneyUtil.rmb2Satoshi(Double.valueOf(rmb)));
                        bsvEntity.setUsd("" + BsvMoneyUtil.rmb2Usd(Double.valueOf(rmb)));
                    }
                } catch (Exception e) {
                }

                // The redraw is posted from this worker thread to the handler, so the view changes
                // happen on the handler's looper.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1111;
                    handler.sendMessage(msg);
                }
            }
        });


        thread.start();
    }

    /**
     * These fields hold the same numbers as the literal cases in the footer click switch and the
     * cmd values in initData.
     */
    private final int cmd_sv_cafe = 0;
    private final int bitcoinBlocks = 11;
    private final int whatsOnChain = 12;
    private final int metanet_press = 13;
    private final int btcion_b = 14;

    @Override
    public void onDetach() {
        super.onDetach();

        // Pending redraws are dropped, and the null handler makes later senders skip posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * True while a balance fetch is in flight; see getBsvFormeNet and the observer in
     * getBsvByNetwork.
     */
    boolean getDataLock = false;

    private void getBsvByNetwork() {
        RxUtils.netWork(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                Response response = null;
                try {
                    // Endpoints are tried in order, each one only when the one before it gave no
                    // response or a failed one; only this first call is wrapped in a try, so an
                    // exception from a later call goes to the observer's onError.
                    response = OkHttpUtils.getInstance().getDataSynFromNet("https://api.whatsonchain.com/v1/bsv/main/address/" + adress + "/balance");
                } catch (Exception e) {
                }

                if (response == null || !response.isSuccessful()) {
                    response = OkHttpUtils.getInstance().getDataSynFromNet("https://api.bitindex.network/api/v3/main/addr/" + adress);
                }
                // bv2 records that the third endpoint was used, whose reply wraps the balance
                // object in a "data" array.
                int bv2 = 0;
                if (response == null || !response.isSuccessful()) {
                    bv2 = 1;
                    response = OkHttpUtils.getInstance().getDataSynFromNet("https://api.bitindex.network/api/v2/addrs/balance?address=" + adress);
                }

                // bv3 records that the fourth endpoint was used, whose body is read as a bare
                // number rather than as an object.
                int bv3 = 0;
                if (response == null || !response.isSuccessful()) {
                    bv3 = 1;
                    response = OkHttpUtils.getInstance().getDataSynFromNet("https://bchsvexplorer.com/api/addr/" + adress + "/balance");
                }
                if (response != null && response.isSuccessful()) {
                    // The flag is read and then cleared on the first reply that succeeds.
                    boolean first = isFrist;
                    isFrist = false;
                    String body = response.body().string();
                    Log.e("OKHttp", "balance:" + body);
                    JSONObject object = new JSONObject(body);
                    double confirm = 0;
                    // bv3 is tested first, because reaching the fourth endpoint also sets bv2; for
                    // a body such as "12345", confirm becomes 12345.0.
                    if (bv3 != 0){
                        BigDecimal bigDecimal = new BigDecimal(body);
                        confirm += bigDecimal.doubleValue();
                        BigDecimal we = new BigDecimal(UserCountMsg.getIns().getBSV());
                        // Only a balance that differs from the cached one is encrypted with a key
                        // derived from the user id and posted to the server.
                        if (we.doubleValue() != confirm) {
                            asynBsv(ChatSecure.encrypt(""+confirm,ChatSecure.getDecryptPassword(ResearchCommon.getUserId(getContext()))));
                        }
                    }else {
                        if (bv2 != 0) {
                            // The first element of "data" replaces the object, and an empty array
                            // leaves the outer object in place.
                            if (object.has("data")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    object = jsonArray.getJSONObject(0);
                                }
                            }
                        }
                        // confirmed and balanceSat are summed, so a reply with only one of the
                        // keys gives that key's value; for example
                        // {"confirmed":5000,"unconfirmed":0} gives 5000.
                        if (object.has("confirmed")) {
                            confirm = object.getDouble("confirmed");
                        }
                        if (object.has("balanceSat")) {
                            confirm += object.getDouble("balanceSat");
                        }
                        BigDecimal we = new BigDecimal(UserCountMsg.getIns().getBSV());
                        if (we.doubleValue() != confirm) {
                            asynBsv(ChatSecure.encrypt(""+confirm,ChatSecure.getDecryptPassword(ResearchCommon.getUserId(getContext()))));
                        }else {
                            asynBsv(ChatSecure.encrypt("10.0",ChatSecure.getDecryptPassword(ResearchCommon.getUserId(getContext()))));
                        }
                    }

                    // Starts the rate refresh and redraw on its own thread; that thread reads the
                    // money string cached by the asynBsv call above.
                    initBavByShardPre(confirm);


                    // onNext is what clears getDataLock.
                    if (confirm > 0) {
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                } else {
                    // Every endpoint failed, so the cached total balance string is used for the
                    // rate refresh, and false is emitted so the lock is still released.
                    Log.d("dcgyudsgcydscsdv", "se: " + Double.valueOf(UserCountMsg.getIns().getAllBsv()));
                    BigDecimal bigDecimalu = new BigDecimal(UserCountMsg.getIns().getAllBsv());
                    initBavByShardPre(bigDecimalu.doubleValue());
                    emitter.onNext(false);
                }

                emitter.onComplete();

            }
        }, new SimpleObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean hasData) {
                super.onNext(hasData);
                // The only place a completed fetch releases the lock, whether or not a positive
                // balance was found.
                getDataLock = false;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Same fallback as when every endpoint fails: the cached total starts the rate
                // refresh and the lock is cleared.
                Log.d("dcgyudsgcydscsdv", "fout: " + Double.valueOf(UserCountMsg.getIns().getAllBsv()));
                BigDecimal bigDecimalu = new BigDecimal(UserCountMsg.getIns().getAllBsv());
                initBavByShardPre(bigDecimalu.doubleValue());
                getDataLock = false;
            }
        });
    }

    private void asynBsv(String balance) {
        try {
            HashMap<String, String> postMaps = new HashMap<>();
            // The encrypted balance string is sent as the single form field "str".
            postMaps.put("str", balance);
            Response response = OkHttpUtils.getInstance().postDataSynToNet(
                    HttpConfig.baseUrl + "Coin/Api/sync_coin",
                    postMaps);
            if (response != null && response.isSuccessful()) {
                String body = response.body().string();
                // The reply body is decoded by HttpDecodUtils before it is parsed as JSON with a
                // data.money field.
                String result = HttpDecodUtils.decodeRespones(body);
                JSONObject object = new JSONObject(result);
                if (object.has("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (dataObject != null && dataObject.has("money")) {
                        double money = dataObject.getDouble("money");
                        // The money value is rounded to two decimals by
                        // BigDecimalUtils.formatRoundUp and stored as the money string that
                        // initLocation and the rate thread turn into yuan, dollars and satoshis.
                        double format = BigDecimalUtils.formatRoundUp(money, 2);
                        UserCountMsg.getIns().putRMBMoney("" + format);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isFrist = true;
    /**
     * Attached as msg.obj to the hide-toggle message; handleMessage does not read obj.
     */
    private Double bsvNum = 0.0;

    /**
     * The dollar rate and the yuan rate are written by the rate thread and read by the handler,
     * which passes rate into the coin row; null means no rate has been fetched or cached yet.
     */
    private Double rate = null;
    private Double cnyTate = null;
    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; message 1111 is the only one it handles, and redraws from both
     * background paths funnel through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                // Messages can arrive after the fragment has left its activity; getString and
                // getContext need it attached.
                if (!isAdded()) {
                    return;
                }
                boolean isHind = UserCountMsg.getIns().getIsHindBsv();
                // The same list instance the adapter was built with is refilled in place, then
                // handed to setNewData.
                if (list == null){
                    list = new ArrayList<>();
                }else {
                 list.clear();
                }
                ItemOption itemOption = new ItemOption(getString(R.string.mine_bsv), R.drawable.mine_coins_bvs, 1,
                        rate, Double.valueOf(TextUtils.isEmpty(bsvEntity.getBalance()) ? 0 : Double.valueOf(bsvEntity.getBalance())), adress);
                itemOption.setUsdB(bsvEntity.getUsd());
                itemOption.setCnyB(bsvEntity.getCny());
                list.add(itemOption);
                // The star count and grade come from BsvMoneyUtil.getRate on the yuan value, which
                // can also set the entity's name used for the grade text below; with no yuan value
                // the count is 0.
                bsvEntity.setStarnum(TextUtils.isEmpty(bsvEntity.getCny()) ? 0 : BsvMoneyUtil.getRate(Double.valueOf(bsvEntity.getCny()), bsvEntity));
                adapters.setNewData(list);

                // Redraws always start in yuan, whatever dollar or yuan state the total's click
                // listener left behind.
                total_mine_money.setText(isHind ? "******" : "¥ " + bsvEntity.getCny());
                total_mine_bsv.setText(isHind ? "******" : "≈ " + itemOption.getSbvB());
                mine_grade.setText(getContext().getResources().getString(R.string.grade, bsvEntity.getName()));
                mine_start.setNumStars(bsvEntity.getStarnum());
            }
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Queued redraws would touch views that no longer exist, so they are removed along with
        // the bus registration.
        handler.removeCallbacksAndMessages(null);
        RxBus.getDefault().unregister(this);
    }

    /**
     * Prints a double without grouping separators and with up to 20 fraction digits in the default
     * locale, so 1.5E-7 comes out as 0.00000015 rather than in scientific notation.
     */
    private static String formatDouble(double number) {
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(20);//设置小数位。
        formater.setGroupingUsed(false);// 不使用分组分隔符
        String text = formater.format(number);//利用formater对number进行格式化
        return text;
    }

    @Subscribe(code = Config.Rx_NOTIFY_CHANGE_UI, threadMode = ThreadMode.MAIN)
    public void notifyUi() {
        ThemeResourceHelper themeResourceHelper = ThemeResourceHelper.getInstance(getContext());
        // Theme sizes come back in pixels and are converted to sp, because setTextSize with one
        // argument takes sp.
        total_mine_money.setTextSize(FeatureFunction.px2sp(getContext(), themeResourceHelper.getTextSizeByAttr(R.attr.TwentyEgihtSize)));
        total_mine_bsv.setTextSize(FeatureFunction.px2sp(getContext(), themeResourceHelper.getTextSizeByAttr(R.attr.normalSize)));
        mine_name.setTextSize(FeatureFunction.px2sp(getContext(), themeResourceHelper.getTextSizeByAttr(R.attr.largeBigBigSize)));
        mine_id.setTextSize(FeatureFunction.px2sp(getContext(), themeResourceHelper.getTextSizeByAttr(R.attr.smallLittleSize)));
        mine_grade.setTextSize(FeatureFunction.px2sp(getContext(), themeResourceHelper.getTextSizeByAttr(R.attr.smallLittleSize)));
        // The head and footer are inflated again so that their layouts pick up the new theme; the
        // footer also gets a new grid adapter over footerList.
        adapters.removeAllHeaderView();
        initHeadView();
        adapters.addHeaderView(headView);
        adapters.removeAllFooterView();
        initFooterView();
        adapters.addFooterView(footerView);
        // The adapter is set again on the list so that the rebuilt head and footer views are laid
        // out anew.
        recyleview.setAdapter(adapters);
        adapters.notifyDataSetChanged();


        // Font levels 0 to 3 map to title sizes of 14, 16, 18 and 20; any other level leaves the
        // current size unchanged.
        switch (getFontSize()) {
            case 0:
                titleBarView.setLeftTextSize(14);

                break;
            case 1:

                titleBarView.setLeftTextSize(16);
                break;
            case 2:

                titleBarView.setLeftTextSize(18);
                break;
            case 3:

                titleBarView.setLeftTextSize(20);
                break;
            default:

                break;
        }
    }
    private int getFontSize() {
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }

    /**
     * 显示我的二维码
     */
    private void showMyQrCodeDialog() {
        // The login result is loaded here if it is still missing, and no dialog is shown when none
        // can be loaded.
        if (login == null) {
            login = ResearchCommon.getLoginResult(getContext());
        }
        if (login == null) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.my_qrcode_view_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Theme_Transparent).create();
        // The custom view is added with zero spacing on all four sides; its fields are filled
        // after show, which works because the dialog holds this same view.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        ((TextView) view.findViewById(R.id.my_name)).setText(login.nickname);

        ((TextView) view.findViewById(R.id.my_address)).setText(getResources().getString(R.string.address_unknow));

        ImageView imageHeader = view.findViewById(R.id.my_header_image);
        final ImageView imageQRCode = view.findViewById(R.id.my_qrcode);
        // The code encodes the user id at 350 by 350 pixels, and FeatureFunction.addLogo overlays
        // the app logo on it before it is shown.
        final Bitmap qrCode = FeatureFunction.create2DCode(getContext(), false, login.uid, 350, 350);
        if (qrCode != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_icon);
            Bitmap mLogoBitmap = FeatureFunction.addLogo(qrCode, bitmap);
            imageQRCode.setImageBitmap(mLogoBitmap);
        }
        ImgLoadUtils.load(getContext(), imageHeader, login.headsmall, R.mipmap.default_user);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The QR bitmap is recycled on dismiss, unless it was never created or is already
                // recycled.
                if (qrCode != null && !qrCode.isRecycled()) {
                    qrCode.recycle();
                    System.gc();
                }
            }
        });
        // A tap anywhere on the dialog's view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
