/*
 * Shows a greeting conversation from a nearby user and lets the current user reply to it or accept
 * that user as a friend. onCreate reads a GreetEntity from the launching intent, builds the views
 * and starts a location request; the first usable fix calls initData, which asks the server for
 * the person's details with those coordinates, then fills in the profile and enables replying. A
 * reply goes through greetFriend to the server, is stored through NearDBUtils and is appended to
 * the list through mHandler. Accepting goes through addToFriend, which moves the greeting records,
 * notifies other screens and finishes. Callbacks share state through isAddBeFriend, isTranComplete
 * and isRelyEnd, and a local broadcast receiver and an RxBus subscription are registered in
 * onCreate and released in onDestroy.
 */
package app.raldelin.io.nearperson.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.nearperson.adapter.GreetChatAdapter;
import app.raldelin.io.nearperson.entity.ContentEntitiy;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.entity.NearPerInfoEntity;
import app.raldelin.io.nearperson.entity.ResultEntity;
import app.raldelin.io.nearperson.enumtype.GreetType;
import app.raldelin.io.nearperson.model.AskPersonModel;
import app.raldelin.io.nearperson.utils.NearDBUtils;
import app.raldelin.io.nearperson.utils.TransferGreetData;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.utils.CommonUtil;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.radius.RadiusTextView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the send button and the reply text, and also handles the back
 * arrow id in onClick.
 */
public class GreetHandleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for mHandler: hides the progress dialog, relabels the send button and toasts
     * the String in obj.
     */
    private final int ADD_FRIEND = 5;

    /**
     * Message code for mHandler: opens ChatActivity for the greeting's user and closes this
     * screen. It is always posted with a delay.
     */
    private final int JUMP_TO_CHAT = 6;

    private GreetEntity greetEntity;
    private FrameLayout framelayout;
    private LinearLayout userifo_window;
    private CircleImageView headCircle;
    private TextView nickName;
    private TextView signature_content, addr_content;
    private TextView tv_distance;
    private ListView chat_lv;
    private Button btn_sendMsg;
    private TextView tv_replay;
    private GreetChatAdapter adapter;
    /**
     * Holds the same list object as greetEntity.contentList, and the adapter shares it, so an item
     * added in the 11113 handler shows up in the list after notifyDataSetChanged.
     */
    private ArrayList<ContentEntitiy> contentEntitiys;
    private AlertDialog replyDia;
    private AlertDialog.Builder replyBuilder;
    private View replyView;
    private RadiusTextView diaConfirm, diaCal;
    private EditText diaET;
    private Login currentLogin;
    /**
     * Stays empty until the detail request returns a head image URL. It is passed to ChatActivity
     * as "headsmall".
     */
    private String mHeadSmall = "";
    private ImageView indicator_back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_greethandle);
        // The launching intent must carry a bundle extra "data" with a Serializable GreetEntity
        // under "entity". If the bundle is missing, getBundleExtra returns null and this line
        // throws.
        greetEntity = (GreetEntity) getIntent().getBundleExtra("data").getSerializable("entity");
        contentEntitiys = greetEntity.contentList;
        // Supplies the nickname stored on each reply this user sends from greetFriend.
        currentLogin = ResearchCommon.getLoginResult(GreetHandleActivity.this);
        initTitle();
        initView();
        // Loading does not start here. getLocation only starts a location request, and the detail
        // request waits for the listener's first usable fix.
        getLocation();
        RxBus.getDefault().register(this);
        // Receives the local broadcast sent when a friendship with some user is confirmed. The
        // receiver reacts only when the broadcast's userid matches this greeting.
        IntentFilter filter = new IntentFilter("raldelin_refresh_new_friends");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    //获取地图定位信息
    private void getLocation() {
        // A new client is created on the application context, with mMyListener as the only
        // listener that handles fixes.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(mMyListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the location SDK for a single fix rather than periodic updates.
        // isFirstLoc still guards against repeated callbacks.
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The non-touch progress dialog stays up until the detail request succeeds or fails and
        // calls hideProgressDialog.
        ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG_NOT_TOUCH,
                mContext.getResources().getString(R.string.add_more_loading));
    }

    private void initView() {
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        userifo_window = (LinearLayout) findViewById(R.id.userifo_window);
        headCircle = (CircleImageView) findViewById(R.id.cv_userIcon);
        nickName = (TextView) findViewById(R.id.nickname_content);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        signature_content = (TextView) findViewById(R.id.signature_content);
        addr_content = (TextView) findViewById(R.id.addr_content);
        chat_lv = (ListView) findViewById(R.id.chat_lv);
        btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
        btn_sendMsg.setOnClickListener(this);
        // The accept button stays hidden until the detail response and the header check in
        // askForDetailInfo decide to show it. Its label changes to send_message once the
        // friendship is confirmed.
        btn_sendMsg.setVisibility(View.GONE);
        btn_sendMsg.setText(getString(R.string.passed_validation));
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        tv_replay.setOnClickListener(this);
        // Replying is disabled until the person's details load successfully, so greetFriend is
        // never reached before the profile is shown.
        tv_replay.setClickable(false);
        //回复弹出框
        replyView = LayoutInflater.from(GreetHandleActivity.this).inflate(R.layout.greet_reply_dia, null);
        diaET = (EditText) replyView.findViewById(R.id.et_content);
        diaCal = (RadiusTextView) replyView.findViewById(R.id.btn_cancle);
        diaConfirm = (RadiusTextView) replyView.findViewById(R.id.btn_confirm);
        diaCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyDia != null && replyDia.isShowing()) {
                    replyDia.dismiss();
                }
            }
        });
        diaConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyDia != null && replyDia.isShowing()) {
                    // The trimmed text decides the outcome: "   " trims to "" and only gives a
                    // toast, while " hi " sends "hi". The dialog is dismissed in both cases.
                    String dice = diaET.getText().toString().trim();
                    if (dice.length() == 0) {
                        Toast.makeText(GreetHandleActivity.this, getString(R.string.greet_reply_null), Toast.LENGTH_SHORT).show();
                        replyDia.dismiss();
                    } else {
                        replyDia.dismiss();
                        greetFriend(dice);
                    }
                }
            }
        });
        replyBuilder = new AlertDialog.Builder(GreetHandleActivity.this);
        replyBuilder.setView(replyView);
        // Created once from the builder; onClick and onDestroy both check replyDia before showing
        // or dismissing it.
        replyDia = replyBuilder.create();
    }

    /**
     * 请求网络获取其他数据
     */
    private void initData(double mLat, double mLng) {
        // The detail request is asynchronous. The adapter is bound right away to the shared list,
        // which stays hidden until the request succeeds.
        askForDetailInfo(mLat, mLng);
        adapter = new GreetChatAdapter(mContext, contentEntitiys);
        chat_lv.setAdapter(adapter);
        chat_lv.setVisibility(View.GONE);
    }

    /**
     *  详细信息接口的调用
     */
    private void askForDetailInfo(final double mLat, final double mLng) {
        // The app's language goes with the coordinates and the greeting uid, so the server can
        // compute distance and localize the reply.
        String lang = BMapApiApp.getInstance().getLocalLanguage();
        AskPersonModel askPersonModel = new AskPersonModel();
        askPersonModel.askPerInfo(mLat, mLng, greetEntity.uid, lang,
                new SimpleObserver<NearPerInfoEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);

                    }

                    @Override
                    public void onNext(@NonNull NearPerInfoEntity mEntity) {
                        super.onNext(mEntity);
                        if (mEntity != null) {
                            Log.e("数据结果", "onNext: " + mEntity.toString());
                            // Only a state code of 0 with non-null data counts as success. Any
                            // other code toasts ask_data_error and leaves the profile hidden.
                            if (mEntity.getState().getCode() == 0 && mEntity.getData() != null) {
                                List<NearPerInfoEntity.DataBean> dataBeanList = mEntity.getData();
                                // Only the first entry is used. With an empty list, the progress
                                // dialog is hidden and the profile window is shown, but its fields
                                // stay blank and replying stays disabled.
                                if (dataBeanList != null && dataBeanList.size() > 0) {
                                    NearPerInfoEntity.DataBean item = dataBeanList.get(0);
                                    nickName.setText(item.getNickname());
                                    tv_distance.setText(CommonUtil.conversionDis(item.getDistance()));
                                    // A null or empty signature leaves the text empty and shows
                                    // the no_setting hint instead.
                                    if (item.getSign() == null || item.getSign().equals("")) {
                                        signature_content.setHint(getString(R.string.no_setting));
                                    } else {
                                        signature_content.setText(item.getSign());
                                    }
                                    // 优先显示城市，没有城市时显示省份
                                    String city = "";
                                    // A non-empty city overrides the province. Province "A" with
                                    // city "" shows "A"; province "A" with city "B" shows "B"; if
                                    // both are empty, no_setting is shown.
                                    if (item.getProvince() != null && !item.getProvince().equals("")) {
                                        city = item.getProvince();
                                    }
                                    if (item.getCity() != null && !item.getCity().equals("")) {
                                        city = item.getCity();
                                    }
                                    String mAddr = city + "";
                                    if (TextUtils.isEmpty(mAddr)) {
                                        addr_content.setText(getString(R.string.no_setting));
                                    } else {
                                        addr_content.setText(city + "");
                                    }
                                    ImgLoadUtils.load(GreetHandleActivity.this, headCircle, item.getHeadsmall(), R.drawable.contact_default_header);
                                    mHeadSmall = item.getHeadsmall();
                                    if (greetEntity.header != null) {
                                        Log.e("存储TAG", "onNext: " + greetEntity.header
                                                + "当前账户uid:" + ResearchCommon.getUserId(GreetHandleActivity.this));
                                        // The send button's visibility depends on how many
                                        // comma-separated parts the header has and on a substring
                                        // test for the current user id. With one part, the button
                                        // shows when the id does not occur; with two or more
                                        // parts, it shows when it does. For example, "7" with user
                                        // "5" shows it, and "7,5" with user "5" shows it.
                                        String[] strArray = greetEntity.header.split(",");
                                        if (strArray.length == 1 && !greetEntity.header.contains(ResearchCommon.getUserId(GreetHandleActivity.this))) {
                                            //如果仅仅是文本，且未包含当前用户。则显示
                                            btn_sendMsg.setVisibility(View.VISIBLE);
                                        }
                                        if (strArray.length == 2 && greetEntity.header.contains(ResearchCommon.getUserId(GreetHandleActivity.this))) {
                                            //如果这个乱马格式是2，则查看是不是包含当前用户
                                            btn_sendMsg.setVisibility(View.VISIBLE);
                                        }
                                        if (strArray.length > 2 && greetEntity.header.contains(ResearchCommon.getUserId(GreetHandleActivity.this))) {
                                            //如果这个乱马格式大于2，则查看是不是包含当前用户
                                            btn_sendMsg.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The list is shown and scrolled to its last entry, so the
                                    // newest greeting is visible.
                                    chat_lv.setVisibility(View.VISIBLE);
                                    if (contentEntitiys != null && contentEntitiys.size() > 0) {
                                        chat_lv.setSelection(contentEntitiys.size() - 1);
                                    }
                                    //进行交互
                                    tv_replay.setClickable(true);
                                }
                                // This runs for any successful response, including an empty data
                                // list. It swaps the placeholder frame for the profile window.
                                hideProgressDialog();
                                //如果是有结果，显示内容
                                userifo_window.setVisibility(View.VISIBLE);
                                framelayout.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(GreetHandleActivity.this, getString(R.string.ask_data_error), Toast.LENGTH_SHORT).show();
                                hideProgressDialog();
                            }
                        } else {
                            Toast.makeText(GreetHandleActivity.this, getString(R.string.ask_data_error), Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request toasts the error and hides the dialog. The profile
                        // stays hidden and replying stays disabled.
                        super.onError(e);
                        Toast.makeText(GreetHandleActivity.this, getString(R.string.ask_data_error), Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                    }
                }, bindToLifecycle());
    }

    private void initTitle() {
        showBackWithText(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sendMsg:
                // isAddBeFriend switches this button from accepting the friend request to opening
                // the chat. The receiver and the code-9 branch of greetFriend set it.
                if (isAddBeFriend) {
                    jumpToChatActivity();
                } else {
                    addToFriend();
                }
                break;
            // The back arrow closes the screen without changing any greeting or friend state.
            case R.id.indicator_back_iv:
                finish();
                break;
            case R.id.tv_replay:
                // The dialog opens only when it is not already open, and it is cleared first so
                // the previous reply text is gone.
                if (replyDia != null && !replyDia.isShowing()) {
                    diaET.setText("");
                    replyDia.show();
                }
                break;
        }
    }

    private void jumpToChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        // The chat is opened with the greeting's uid, the nickname as currently displayed, the
        // loaded head image and an unread count of zero. If the details never loaded, the nickname
        // and head image are empty.
        intent.putExtra("chattype", 100);
        intent.putExtra("userid", greetEntity.uid);
        intent.putExtra("nickname", nickName.getText());
        intent.putExtra("headsmall", mHeadSmall);
        intent.putExtra("mUnreadCount", 0);
        startActivity(intent);
    }

    private void addToFriend() {
        //同意添加好友
        if (!ResearchCommon.verifyNetwork(mContext)) {
            mHandler.sendEmptyMessage(11306);
            return;
        }
        // Accepts the request for the greeting's uid. A non-touch progress dialog is shown as soon
        // as the call is subscribed.
        LoginModel.getLoginModel().agreeFriends(greetEntity.getUid(), new MyObserve<HttpResultBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG_NOT_TOUCH,
                        mContext.getResources().getString(R.string.request_send));
            }

            @Override
            public void onResult(HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                // On code 0, the greeting records are moved first. Any exception from transferSave
                // is logged and swallowed, so onComplete still fires and the notifications below
                // always run.
                if (httpResultBean != null && httpResultBean.getState() != null &&
                        httpResultBean.getState().getCode() == 0) {
                    RxUtils.netWork(Observable.create(new ObservableOnSubscribe() {
                        @Override
                        public void subscribe(ObservableEmitter e) throws Exception {
                            // 同意后，转移打招呼聊天记录
                            try {
                                TransferGreetData.getInstance().transferSave(greetEntity.uid);
                            } catch (Exception es) {
                                Log.e("转移聊天记录Exception", "subscribe: " + es.getMessage());
                            }
                            e.onComplete();
                        }
                    }), new SimpleObserver() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // After the move, other screens are told in order: a local refresh
                            // broadcast, a global broadcast carrying a Login marked isfriend=1
                            // with flag "me", and an RxBus update event. The activity then toasts
                            // and finishes.
                            sendLoaclBroad(new Intent("research_refresh_action"));
                            Login addResult = new Login();
                            addResult.nickname = greetEntity.name;
                            addResult.uid = greetEntity.uid;
                            addResult.headsmall = greetEntity.headsmall;
                            addResult.isfriend = 1;
                            Intent intent = new Intent();
                            intent.setAction("raldelin_action_check_new_friends");
                            intent.putExtra("user", addResult);
                            intent.putExtra("flag", "me");
                            mContext.sendBroadcast(intent);
                            RxBus.getDefault().send(Config.RX_UPDATE_LV_BY_ADD_SUCCESS);
                            //数据库操作完成后，刷新列表并且返回
                            Toast.makeText(GreetHandleActivity.this,
                                    getString(R.string.add_friend_success_greet), Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            //销毁当前页面
                            finish();
                        }
                    });
                } else if (httpResultBean != null && httpResultBean.getState() != null) {
                    // A non-zero code shows the server's message through 11818 only when that
                    // message is non-empty.
                    if (httpResultBean.getState() != null &&
                            httpResultBean.getState().getMsg() != null &&
                            !httpResultBean.getState().getMsg().equals("")) {
                        ResearchCommon.sendMsg(mHandler, 11818, httpResultBean.getState().getMsg(), 1);
                    }
                } else {
                    // A null result or a null state shows the generic unknow_error text.
                    ResearchCommon.sendMsg(mHandler, 11818,
                            mContext.getResources().getString(R.string.unknow_error), 1);
                }
            }
        }, bindToLifecycle());
    }

    /**
     * Public so the receiver and the code-9 path can set it. Once true, it stays true for this
     * screen.
     */
    public boolean isAddBeFriend = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("raldelin_refresh_new_friends")) {
                    String uid = intent.getStringExtra("userid");
                    if (greetEntity != null && greetEntity.uid != null && !greetEntity.uid.equals("")) {
                        // The broadcast must name this greeting's uid. Only then does the receiver
                        // post RxBus event 80009, mark the friendship and relabel the button to
                        // send_message.
                        if (uid != null && uid.equals(greetEntity.uid)) {
                            RxBus.getDefault().send(80009);
                            isAddBeFriend = true;
                            btn_sendMsg.setText(getString(R.string.send_message));
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends the reply text to the greeting's uid together with the greeting's header. A touchable
     * progress dialog is shown on subscribe.
     */
    private void greetFriend(String dice) {
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi()
                .regularMsg(greetEntity.uid, dice, greetEntity.getHeader(), "107")
                , new SimpleObserver<ResultEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG,
                                mContext.getResources().getString(R.string.request_send));
                    }

                    @Override
                    public void onNext(@NonNull ResultEntity mEntity) {
                        super.onNext(mEntity);
                        // On code 0, a single SEND entry is built with the reply text, the user's
                        // nickname and the current time in milliseconds as a string. It is wrapped
                        // in a copy of the greeting's fields with a fresh msgTime, written through
                        // updateEntity, and then appended on screen through the 11113 message.
                        if (mEntity != null && mEntity.getState() != null && mEntity.getState().getCode() == 0) {
                            //这里处理一下数据库中的数据（进入）
                            String tipINfo = mContext.getResources().getString(R.string.send_success);
                            //开始处理
                            ArrayList<ContentEntitiy> contentList = new ArrayList<>();
                            ContentEntitiy item = new ContentEntitiy();
                            item.type = GreetType.getStringByEnum(GreetType.SEND);
                            item.content = dice;
                            item.name = currentLogin.nickname;
                            item.time = System.currentTimeMillis() + "";
                            contentList.add(item);
                            GreetEntity mItem = new GreetEntity();
                            mItem.uid = greetEntity.getUid();
                            mItem.name = greetEntity.getName();
                            mItem.email = greetEntity.getEmail();
                            mItem.phone = greetEntity.getPhone();
                            mItem.headsmall = greetEntity.getHeadsmall();
                            mItem.header = greetEntity.getHeader();
                            mItem.msgTime = System.currentTimeMillis() + "";
                            mItem.contentList = contentList;
                            NearDBUtils.getInstence().init(GreetHandleActivity.this).updateEntity(mItem);
                            Message mSuccess = Message.obtain();
                            mSuccess.what = 11113;
                            mSuccess.obj = item;
                            mHandler.sendMessage(mSuccess);
                        } else {
                            // Code 9 takes a separate path that moves any existing records through
                            // transferSaveInAct. An exception during the move is emitted as true.
                            if (mEntity != null && mEntity.getState() != null && mEntity.getState().getCode() == 9) {
                                //如果是关系变更了，则查询是否具有好友和自己的聊天记录，有的话需要重新转移
                                RxUtils.netWork(new ObservableOnSubscribe<Boolean>() {
                                                    @Override
                                                    public void subscribe(ObservableEmitter<Boolean> emitter)
                                                            throws Exception {
                                                        try {
                                                            boolean istrue = TransferGreetData.getInstance()
                                                                    .transferSaveInAct(greetEntity.uid);
                                                            emitter.onNext(istrue);
                                                            Log.e("收到数据库操作完成消息", "RxUtils:subscribe: " + istrue);
                                                        } catch (Exception e) {
                                                            emitter.onNext(true);
                                                        }
                                                    }
                                                }
                                        , new SimpleObserver<Boolean>() {
                                            @Override
                                            public void onNext(@NonNull Boolean b) {
                                                super.onNext(b);
                                                // Either result posts RxBus event 80010, marks the
                                                // friendship and shows already_be_friend. It also
                                                // schedules JUMP_TO_CHAT after 1500 ms.
                                                RxBus.getDefault().send(80010);
                                                isAddBeFriend = true;
                                                Message success = Message.obtain();
                                                success.what = ADD_FRIEND;
                                                success.obj = getString(R.string.already_be_friend);
                                                mHandler.sendMessage(success);
                                                if (b) {
                                                    mHandler.sendEmptyMessageDelayed(JUMP_TO_CHAT, 1500);
                                                } else {
                                                    // On false, isRelyEnd is also set, so a later 80011
                                                    // event for this uid also schedules a jump through
                                                    // isJump.
                                                    isRelyEnd = true;
                                                    mHandler.sendEmptyMessageDelayed(JUMP_TO_CHAT, 1500);
                                                }
                                            }
                                        });
                            } else {
                                // Other failures go to 11818 with arg1 set to 4, which the handler
                                // does not read. obj stays null when the server sent no message.
                                Message mFailed = Message.obtain();
                                mFailed.what = 11818;
                                mFailed.arg1 = 4;
                                if (mEntity.getState() != null && mEntity.getState().getMsg() != null
                                        && !mEntity.getState().getMsg().equals("")) {
                                    mFailed.obj = mEntity.getState().getMsg();
                                }
                                mHandler.sendMessage(mFailed);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        // The error path sends 11307 with no obj, so the handler falls back to the
                        // timeout text.
                        mHandler.sendEmptyMessage(11307);
                    }
                });
    }

    /**
     * Created during field initialization with the no-argument constructor, so it uses the looper
     * of the thread that builds the activity and runs these cases there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_FRIEND:
                    hideProgressDialog();
                    String tips = (String) msg.obj;
                    btn_sendMsg.setText(getString(R.string.send_message));
                    Toast.makeText(GreetHandleActivity.this, tips, Toast.LENGTH_SHORT).show();
                    break;
                case JUMP_TO_CHAT:
                    jumpToChatActivity();
                    finish();
                    break;
                // Appends the sent entry to the shared list and refreshes the adapter. The scroll
                // is posted 50 ms later, after the list has picked up the new row. Event 80009 is
                // then posted.
                case 11113:
                    hideProgressDialog();
                    ContentEntitiy item = (ContentEntitiy) msg.obj;
                    contentEntitiys.add(item);
                    adapter.notifyDataSetChanged();
                    chat_lv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chat_lv.setSelection(contentEntitiys.size() - 1);
                        }
                    }, 50);
                    Toast.makeText(GreetHandleActivity.this,
                            getString(R.string.reply_success), Toast.LENGTH_SHORT).show();
                    RxBus.getDefault().send(80009);
                    break;
                // Posts the add-success RxBus event, toasts add_friend_success_greet, hides the
                // dialog and closes the screen.
                case 11121:
                    //刷新当前页面，提示添加好友成功
                    RxBus.getDefault().send(Config.RX_UPDATE_LV_BY_ADD_SUCCESS);
                    Toast.makeText(GreetHandleActivity.this, getString(R.string.add_friend_success_greet), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    //销毁当前页面
                    finish();
                    break;
                case 11306:
                    //网络错误
                    hideProgressDialog();
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.network_error));
                    break;
                case 11307:
                    //网络超时，没有错误信息时提示超时
                    hideProgressDialog();
                    String errorTip = (String) msg.obj;
                    // A null or empty obj falls back to the timeout string. The onError path in
                    // greetFriend always takes this fallback.
                    String showTip = errorTip == null || errorTip.equals("")
                            ? BMapApiApp.getInstance().getResources().getString(R.string.timeout) : errorTip;
                    ToastUtils.showLong(mContext, showTip);
                    break;
                case 11818:
                    hideProgressDialog();
                    // obj is shown as is; the callers put either the server message or
                    // unknow_error here.
                    String message = (String) msg.obj;
                    Toast.makeText(GreetHandleActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: an open reply dialog is dismissed, then the RxBus
        // subscription and the local receiver are released before the base class is destroyed.
        if (replyDia != null && replyDia.isShowing()) {
            replyDia.dismiss();
        }
        RxBus.getDefault().unregister(GreetHandleActivity.this);
        if (receiver != null)
            LocalBroadcastManager.getInstance(GreetHandleActivity.this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for RxBus code 80011. Only an event whose uid matches this greeting
     * counts, and uid must not be null.
     */
    @Subscribe(code = 80011, threadMode = ThreadMode.MAIN)
    public void getNotify(String uid) {
        if (uid.equals(greetEntity.uid)) {
            isTranComplete = true;
            isJump();
        }
    }

    private boolean isTranComplete = false;
    private boolean isRelyEnd = false;

    /**
     * Both flags must be set, whichever arrives last. isTranComplete comes from 80011 and
     * isRelyEnd from the code-9 false branch. The jump then runs 1000 ms later.
     */
    public void isJump() {
        if (isTranComplete && isRelyEnd) {
            mHandler.sendEmptyMessageDelayed(JUMP_TO_CHAT,1000);
        }
    }

    /**
     * Lets only the first accepted fix call initData, so the detail request runs once even if more
     * fixes arrive.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private LocationClient mLocClient;
    public MyLocationListenner mMyListener = new MyLocationListenner();
    /**
     * Keeps the latest accepted coordinates; later fixes overwrite them without reloading.
     */
    private double mLat, mLng;

    public void refreshChatMessage(ContentEntitiy content) {

    }

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("获取的经纬度", "onReceiveLocation: " + (location != null ? location.getLocType() : null));
            // A null or failed location only shows a toast. Nothing is loaded and the list and reply
            // stay disabled.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                //Receive Location
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                // Later accepted fixes only update mLat and mLng; only the first one calls
                // initData.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    Log.e("获取的经纬度", "LAT:" + mLat + "    LNG:" + mLng);
                    //去加载数据
                    initData(mLat, mLng);
                }
            } else {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.location_error));
            }
        }

        /**
         * Not part of the listener callbacks used here. It returns early on null and otherwise
         * does nothing.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }

        }
    }
}
