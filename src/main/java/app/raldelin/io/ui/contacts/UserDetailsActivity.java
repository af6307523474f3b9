/*
 * Shows a user's profile, for a stranger or a friend, from the serialized "user" extra, then
 * refetches it from the server on each resume while the network is up and redraws it through the
 * handler. The shown user is held in one mutable Login, mLogin: network callbacks replace or edit
 * it, setData paints it, and the menu, QR dialog, bottom button and click handlers all read it.
 * The bottom button opens chat, a greeting screen or a verification screen, or sends a friend
 * request directly, depending on friendship, the lock setting and the entry flags. The overflow
 * menu edits the remark, forwards a contact card, files a complaint or deletes the friend.
 * Deleting clears local tables, caches and sessions and then returns to the main screen.
 */
package app.raldelin.io.ui.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.ComplaintActivity;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatSessionTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.RecentlyImgAdapter;
import app.raldelin.io.append.ShowHeadImage;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.FriendsLoopItem;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.PopItem;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.mine.UserInfoEntity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.SysContacts;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.lock.MainLockUtils;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.module.contacts.FriendsModel;
import app.raldelin.io.nearperson.act.NearPersonSendHello;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.find.SetFriendsLoopAuthActivity;
import app.raldelin.io.ui.find.TimeLineActivity;
import app.raldelin.io.ui.infochange.utils.MsgTypeDbutil;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.GsonUtil;
import app.raldelin.io.widget.PopWindows;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

/**
 * 陌生人，好友详细信息
 */
public class UserDetailsActivity extends BaseActivity {
    /**
     * Value of the handler's "what" for a profile refresh; the handler's switch tests the same
     * literal 5144, so both must change together.
     */
    private static final int REFRESH_USER = 5144;
    /**
     * Request code for RemarkActivity; onActivityResult reacts only to this code.
     */
    private static final int REMARK_REQUEST = 5143;
    private TitleBarView mTitleBarView;
    private LinearLayout userifo_window;
    private ImageView imgMenu;
    private TextView tv_remark;
    private TextView tvInterestValue;
    private TextView nickname_content;
    private TextView sex_content;
    private TextView addr_content;
    private TextView number_content;
    private TextView signature_content;
    private ImageView cv_userIcon;
    private ImageView iv_qrCode;
    private Button btn_sendMsg;
    private FrameLayout fl_friendLoop;
    private LinearLayout rightMenu;
    private RelativeLayout friend_loop_rl;
    private View vLine;
    /**
     * Name passed to the remark editor: the remark if set, else the nickname; onActivityResult
     * replaces it after an edit.
     */
    private String mRemarkName;
    private PopWindows mUserInfoPopWindows;

    /**
     * Items of the overflow menu; their order must match the positions switched on in
     * userInfoPopwindow's click callback (0 remark, 1 card, 2 complaint, 3 delete).
     */
    private List<PopItem> mPopList = new ArrayList<PopItem>();
    private List<PopItem> popItems;
    private Context mContext;
    private String mToUserID;
    /**
     * Profile being shown. It is set from the intent in onCreate, replaced wholesale by
     * getUserData and edited in place by the delete, star and send actions, so every reader sees
     * the latest copy.
     */
    private Login mLogin;
    String[] arr;

    private Boolean mStar_friend1 = false;
    private boolean isBlackTheme;
    private ThemeResourceHelper mResourceHelper;

    // 近期好友图片
    private RecyclerView rv_friend_loop_img;
    private List<Picture> imgs;
    private AppApi appApi;
    private ACache mCache;
    /**
     * 1 when opened from the nearby-people flow (extra "isNear", default 0); the button then
     * becomes a greeting instead of a friend request.
     */
    private int isNear;
    private SharedPreferences sharedPreferences;
    /**
     * Read fresh from the preference key "isLock" on every sendMsg call.
     */
    boolean isLock;

    FriendsModel model;
    /**
     * Taken from the "messageId" extra and compared with an incoming message's voiceUrl in recMsg.
     */
    private String cardId;
    /**
     * Entry-source flag, overwritten by the "isIntentForm" extra when present; recMsg acts only
     * when it equals "cardClick".
     */
    private String cardClick="is";
    /**
     * Created on the first delete request and reused afterwards.
     */
    Confirm_Dia confirm_dia;
    private final int MORENAME = 0;
    private final int SENDCARD = 1;
    private final int COMPLINT = 2;
    private final int DELETE = 3;
    private final String TAG = "UserDetailsActivity";

    /**
     * The "user" extra must be present, since getRemark is called on it at once. With "isscan"
     * true the first paint is skipped and the screen waits for getUserData in onResume. init must
     * run before initTitle and userInfoPopwindow because both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_details);
        // Paired with unregister in onDestroy; without it the @Subscribe methods below never
        // receive events.
        RxBus.getDefault().register(this);
        appApi = RetrofitHelp.getIns().getAppApi();
        mContext = UserDetailsActivity.this;
        this.mLogin = (Login) getIntent().getSerializableExtra("user");
        boolean isScan = getIntent().getBooleanExtra("isscan",false);
        mRemarkName = mLogin.getRemark();
        if(TextUtils.isEmpty(mRemarkName)){
            mRemarkName = mLogin.getNickname();
        }
        this.isNear = getIntent().getIntExtra("isNear",0);
        mToUserID = mLogin.getUid();
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);

        init();
        initTitle();
        userInfoPopwindow();
        if(!isScan)setData();
        // Runs after setData so it overrides the VISIBLE that setRecentlyImg sets, hiding the
        // moments row for this one fixed uid.
        if (mLogin.getUid().equals("200000")) {
            friend_loop_rl.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches on every resume, so edits made in screens started from here show when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserData();
    }
    /**
     * Looks up all views, sends their clicks to this activity's onClick, builds the right-hand
     * title button and reads the optional entry extras. The night theme is detected only by the
     * exact theme name "MyTheme_Night".
     */
    private void init() {
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        String themeInfo = getThemeInfo();
        isBlackTheme = false;
        if(themeInfo != null && "MyTheme_Night".equals(themeInfo)){
            isBlackTheme = true;
        }

        userifo_window = (LinearLayout) findViewById(R.id.userifo_window);

        tv_remark = (TextView) findViewById(R.id.tv_remark);

        tvInterestValue = (TextView) findViewById(R.id.tvInterestValue);
        // 用户昵称
        nickname_content = (TextView) findViewById(R.id.nickname_content);
        // 性别
        sex_content = (TextView) findViewById(R.id.sex_content);
        // 地址
        addr_content = (TextView) findViewById(R.id.addr_content);
        // 用户号
        number_content = (TextView) findViewById(R.id.number_content);
        // 个性签名
        signature_content = (TextView) findViewById(R.id.signature_content);
        // 用户头像
        cv_userIcon = (ImageView) findViewById(R.id.cv_userIcon);
        // 每个用户都有二维码，显示对方二维码
        iv_qrCode = (ImageView) findViewById(R.id.iv_qrCode);
        // 发消息， 加好友，
        btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
        // Hidden until the REFRESH_USER handler decides whether to show it.
        btn_sendMsg.setVisibility(View.GONE);
        rv_friend_loop_img = (RecyclerView) findViewById(R.id.rv_friend_loop_img);
        fl_friendLoop = (FrameLayout) findViewById(R.id.fl_friendLoop);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        friend_loop_rl = (RelativeLayout) findViewById(R.id.friend_loop_rl);
        vLine = findViewById(R.id.vLine);
        rightMenu = mTitleBarView.getLinearLayout(Gravity.RIGHT);
        // Inflating with attachToRoot true puts the layout inside the title bar's right container,
        // so right_btn can be found through rightMenu.
        LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, rightMenu, true);
        rightMenu.findViewById(R.id.right_btn).setOnClickListener(this);
        rightMenu.findViewById(R.id.tv_right_btn).setVisibility(View.GONE);
        imgMenu = (ImageView) rightMenu.findViewById(R.id.right_btn);

        // The menu icon comes from the theme attribute and falls back to the default drawable when
        // the theme does not set one.
        imgMenu.setImageDrawable(mResourceHelper.getDrawableByAttr(R.attr.title_more_icon,getResources().getDrawable(R.drawable.more_btn_icon_default)));
        fl_friendLoop.setOnClickListener(this);
        cv_userIcon.setOnClickListener(this);
        iv_qrCode.setOnClickListener(this);
        btn_sendMsg.setOnClickListener(this);

        // Extras override the defaults only when present, so otherwise cardClick stays "is" and
        // cardId stays null.
        if (getIntent().getStringExtra("isIntentForm") != null) {
            cardClick = getIntent().getStringExtra("isIntentForm");
        }
        if (getIntent().getStringExtra("messageId") != null) {
            cardId = getIntent().getStringExtra("messageId");
        }
    }


    /**
     * Sets the back button, the menu and the button label from who is shown. For the current user
     * both the menu and the button are hidden and canShowBtn is cleared. For a friend (isfriend 1)
     * the label reads send message. For anyone else the menu is hidden and the label reads add
     * friend.
     */
    private void initTitle() {
        showBack(true);
        if (mLogin != null && mLogin.getUid() != null) {
            if (mLogin.getUid().equals(ResearchCommon.getUserId(mContext))) {
                rightMenu.setVisibility(View.GONE);
            }
        }


        if (mLogin != null && mLogin.getUid() != null
                && mLogin.getUid().equals(ResearchCommon.getUserId(mContext))) {
            btn_sendMsg.setVisibility(View.GONE);
            canShowBtn = false;
        } else if (mLogin.isfriend == 1) {
            btn_sendMsg.setText(mContext.getResources().getString(R.string.send_message));

        } else {
            rightMenu.setVisibility(View.GONE);
            btn_sendMsg.setText(mContext.getResources().getString(R.string.add_friend));
        }


    }

    /**
     * Loads the interest option texts once and caches them in arr.
     */
    private String[] getStringArr() {
        if (arr == null) {
            arr = mContext.getResources().getStringArray(R.array.interest_options);
        }
        return arr;
    }

    /**
     * Paints mLogin into the views and rebuilds the recent-pictures row. It runs on create and
     * again on each REFRESH_USER message, so it must be safe to repeat. Fields left empty show the
     * incompletely text in the theme's incompletely colour.
     */
    private void setData() {
        if(mLogin != null){
            if(mLogin.uid != null && mLogin.uid.equals("200000")){
                mLogin.nickname = getString(R.string.endless_assistant);
            }
            ImgLoadUtils.loadDefaleId(mContext, cv_userIcon, mLogin.headsmall,R.mipmap.default_user);
            // With a remark, the small label shows the nickname and the main line shows the
            // remark; otherwise both show the nickname.
            if(mLogin.remark != null && !mLogin.remark.equals("")){
                tv_remark.setText(mLogin.nickname);
                nickname_content.setText(mLogin.remark);
            }else{
                tv_remark.setText(mLogin.nickname);
                nickname_content.setText(mLogin.nickname);
            }

            // interest maps to an option index. Values 0 to 5 index directly; 6, and also an
            // unparseable or negative value, takes the last option; values above 6 shift down by
            // one. With 10 options, "3" gives arr[3], "x" gives arr[9] and "8" gives arr[7]. A
            // value at or beyond the array length leaves the text unchanged.
            int interestTemp = 6;
            try {
                interestTemp = Integer.valueOf(mLogin.interest);
            } catch (Exception e) {
            }
            if (interestTemp < 0) {
                interestTemp = 6;
            }
            if (interestTemp < getStringArr().length) {
                if (interestTemp < 6)
                    tvInterestValue.setText(getStringArr()[interestTemp]);
                else {
                    if (interestTemp == 6) {
                        tvInterestValue.setText(getStringArr()[getStringArr().length - 1]);
                    } else {
                        tvInterestValue.setText(getStringArr()[interestTemp - 1]);
                    }

                }
            }
            // Codes "0", "1" and "2" map to string resources; any other non-null code is shown as
            // it is, and null leaves the view untouched.
            if (mLogin.gender != null ) {
                if (mLogin.gender.equals("0")) {
                    sex_content.setText(mContext.getResources().getString(R.string.man));
                } else if (mLogin.gender.equals("1")) {
                    sex_content.setText(mContext.getResources().getString(R.string.femal));
                } else if (mLogin.gender.equals("2")) {
                    sex_content.setText(mContext.getResources().getString(R.string.incompletely));

                    sex_content.setTextColor(mResourceHelper.getColorByAttr(R.attr.incompletely_text_color));
                } else {
                    sex_content.setText(mLogin.gender);
                }
            }

            // 设置地址
            if (TextUtils.isEmpty(mLogin.provinceid) || "null".equals(mLogin.provinceid)) {
                addr_content.setText(mContext.getResources().getString(R.string.incompletely));

                addr_content.setTextColor(mResourceHelper.getColorByAttr(R.attr.incompletely_text_color));

            } else {
                if (TextUtils.isEmpty(mLogin.cityid) || "null".equals(mLogin.cityid)) {
                    addr_content.setText(mLogin.provinceid);
                } else {
                    addr_content.setText(mLogin.provinceid + mLogin.cityid);
                }
            }


            if (TextUtils.isEmpty(mLogin.uid)) {
                number_content.setText("ID:");
            } else {
                number_content.setText("ID:" + mLogin.uid);
            }


            if (mLogin != null && mLogin.sign != null && !mLogin.sign.equals("")) {
                signature_content.setText(mLogin.sign);

            } else {
                signature_content.setText(mContext.getResources().getString(R.string.incompletely));

                signature_content.setTextColor(mResourceHelper.getColorByAttr(R.attr.incompletely_text_color));

            }
            // Hides the button again when the shown uid is the current user; this check is skipped
            // for a nearby entry and once initTitle has cleared canShowBtn.
            if(canShowBtn && isNear != 1){
                if (ResearchCommon.getUserId(this).equals(mLogin.uid)) {
                    btn_sendMsg.setVisibility(View.GONE);
                }
            }
        }
        setRecentlyImg();
    }

    // dialog 显示二维码

    private void showMyQrCodeDialog() {

        // Builds a transparent dialog with the user's name, head image and a 350×350 QR code
        // encoded from the uid, with the app logo drawn over it. The address line always shows the
        // unknown-address text. Tapping anywhere on the dialog view dismisses it.
        View qrCodeDialogView = getLayoutInflater().inflate(R.layout.my_qrcode_view_dialog, null, false);

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent)
                .create();

        dialog.setView(qrCodeDialogView, 0, 0, 0, 0);
        dialog.show();

        TextView myName = qrCodeDialogView.findViewById(R.id.my_name);
        myName.setText(mLogin.nickname);
        TextView addressText = qrCodeDialogView.findViewById(R.id.my_address);
        addressText.setText(mContext.getResources().getString(R.string.address_unknow));

        NiceImageView headerImage = qrCodeDialogView.findViewById(R.id.my_header_image);
        ImageView qrCode = qrCodeDialogView.findViewById(R.id.my_qrcode);

        // May return null; the QR image then stays empty and nothing is recycled.
        final Bitmap bitmap = FeatureFunction.create2DCode(mContext, false, mLogin.uid, 350, 350);

        if (null != bitmap) {
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_icon);
            Bitmap showBitmap = FeatureFunction.addLogo(bitmap, logo);
            qrCode.setImageBitmap(showBitmap);
        }

        ImgLoadUtils.loadDefaleId(mContext, headerImage, mLogin.headsmall, R.mipmap.default_user);
        // Recycles the bitmap from create2DCode on dismiss, after which it must not be drawn
        // again; each show creates a fresh one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }

            }
        });

        qrCodeDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the profile for mToUserID; with no network it returns silently and the screen keeps
     * the data it has. The response replaces mLogin, and the repaint is posted as REFRESH_USER to
     * mHandler so the views are touched on the main thread. No message is sent once the activity
     * is finishing.
     */
    private void getUserData() {
        if (!ResearchCommon.getNetWorkState()) {
            return;
        }
        RxUtils.netWork(appApi.getUserInfo(mToUserID), new SimpleObserver<UserInfoEntity>(){

                    @Override
                    public void onNext(@NonNull UserInfoEntity entity) {
                        super.onNext(entity);
                        if (entity != null && entity.getData() != null) {
                            Login login = entity.getData();
                            if (login != null) {
                                mLogin = login;

                                if (!isFinishing()) {
                                    mHandler.sendEmptyMessage(REFRESH_USER);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows the moments row and fills a horizontal list from mLogin's picture list, building a new
     * adapter on each call; with no pictures the list is made invisible.
     */
    public void setRecentlyImg() {

        friend_loop_rl.setVisibility(View.VISIBLE);
        vLine.setVisibility(View.VISIBLE);

        imgs = mLogin.getPicList();

        if (imgs == null || imgs.size() < 1) {// 隐藏图标，并且隐藏后,占用控件大小
            rv_friend_loop_img.setVisibility(View.INVISIBLE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            RecentlyImgAdapter adapter = new RecentlyImgAdapter(R.layout.item_friend_loop_show_img, imgs, this);
            rv_friend_loop_img.setLayoutManager(linearLayoutManager);
            rv_friend_loop_img.setAdapter(adapter);
            rv_friend_loop_img.setVisibility(View.VISIBLE);
        }// end of else
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the main
     * looper, and network callbacks post here to touch views. The messages use bare "what" codes:
     * 11113 hides progress (with arg1 2 it also marks a finished delete), 11818 shows a failure
     * toast, 5144 refreshes, 11306 reports a network error and 51 toggles the star.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // deleteFriend sends this twice. The first message goes at once with arg1 0 and
                // only hides the progress dialog. The second comes a second later with arg1 2 and
                // broadcasts a refresh, opens MainActivity and toasts success.
                case 11113: {
                    int delType = msg.arg1;
                    // Stops here when the screen is closing, so no dialog work or navigation
                    // starts from a dead activity.
                    if (isFinishing()) {
                        return;
                    }
                    hideProgressDialog();

                    if (delType == 2) {
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        startActivity(new Intent(UserDetailsActivity.this, MainActivity.class));
                        ToastUtils.showShort(mContext,BMapApiApp.getInstance().getResources().getString(R.string.delete_friend_success));
                    }
                }
                break;
                // Shows the server's error text when one was given; with none and arg1 2, shows
                // the generic delete-failed text.
                case 11818: {
                    int delType = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null && !errorMsg.equals("")) {
                        ToastUtils.showShort(mContext,errorMsg);
                    } else {
                        if (delType == 2) {
                            ToastUtils.showShort(mContext,BMapApiApp.getInstance().getResources().getString(R.string.delete_friend_failed));
                        }
                    }
                }
                break;
                // Profile refresh from getUserData: repaints, saves the new data in the background
                // and shows the button for anyone but the current user. For a nearby entry to a
                // non-friend the label becomes the greeting.
                case 5144:
                    setData();
                    upDataUser(mLogin);
                    if (ResearchCommon.getUserId(UserDetailsActivity.this).equals(mLogin.getUid())) {
                        btn_sendMsg.setVisibility(View.GONE);
                    }
                    if (mLogin != null) {
                        if (ResearchCommon.getUserId(UserDetailsActivity.this).equals(mLogin.uid)) {
                            btn_sendMsg.setVisibility(View.GONE);
                        } else {
                            btn_sendMsg.setVisibility(View.VISIBLE);
                        }
                        if(isNear == 1 && mLogin.isfriend != 1) {
                            btn_sendMsg.setText(getString(R.string.near_people_say_hi));
                        }

                    }
                    break;

                case 11306:
                    hideProgressDialog();
                    ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.network_error));
                    break;

                case 67:

                    break;

                case 11117:

                    break;
                // If the LoginResult's state code is 0, flips userType between 2 (star) and 0; any
                // other value that is not 2 also becomes 2.
                case 51:
                    LoginResult loginResult = (LoginResult) msg.obj;
                    if (loginResult != null && loginResult.mState != null) {
                        if (loginResult.mState.code == 0) {
                            if (mLogin.userType != 2) {
                                mLogin.userType = 2;
                            } else {
                                mLogin.userType = 0;
                            }
                        }
                    }
            }

            }
    };

    /**
     * Runs on a new thread. It writes the login into the user table and caches the head URL. If a
     * session exists for this uid, it renames the session (remark preferred over nickname),
     * updates its head image, stores it and broadcasts the changed session so session lists
     * refresh.
     */
    private void upDataUser(final Login login) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                userTable.update(login);
                UserImgCache.getCache().putImg(login.uid, login.headsmall);
                SessionTable dbUtil = new SessionTable(AbsTable.DBType.Writable);
                Session mSession = dbUtil.queryFromUid(login.uid);
                if (mSession != null) {
                    mSession.name = login.nickname;
                    if (login.remark != null && !login.remark.equals("")) {
                        mSession.name = login.remark;
                    }
                    mSession.heading = login.headsmall;
                    dbUtil.update(mSession, 100);
                    Intent intent = new Intent("raldelin_research_action_refresh_session");
                    intent.putExtra("newsession", mSession);
                    mContext.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Cleared in initTitle when the shown user is the current user; setData's own-user check runs
     * only while it stays true.
     */
    private boolean canShowBtn = true;

    /**
     * Refreshes the menu items and shows them at the bottom on the pop background; the item colour
     * is 0 (transparent) for the night theme and white otherwise.
     */
    private void showUserControlPop(boolean isBlackTheme) {
        if (mLogin != null) {
            String sorted = mLogin.sort;
        }
        mUserInfoPopWindows.notifyChange();

        mUserInfoPopWindows.showGroupPopView(mPopList, Gravity.BOTTOM, R.drawable.pop_bg,
                isBlackTheme ? 0 : Color.WHITE, 1, isBlackTheme);
    }

    /**
     * 加载用户信息popwindow
     */
    private void userInfoPopwindow() {
        // mStar_friend1 is set from userType 2 only when sort is non-null; otherwise it keeps its
        // previous value.
        if (mLogin != null) {
            if (mLogin.sort != null) {
                //星标好友
                if (mLogin.userType == 2) {
                    mStar_friend1 = true;
                } else {
                    mStar_friend1 = false;
                }
            }
        }
        // initOptemData appends, so the menu holds four items only because this runs once, from
        // onCreate.
        initOptemData();
        mUserInfoPopWindows = new PopWindows(mContext, mPopList, userifo_window, new PopWindows.PopWindowsInterface() {
            @Override
            public void onItemClick(int position, PopItem popItem, View view) {
                // Positions follow mPopList order: 0 opens the remark editor and waits for a
                // result, 1 forwards a contact card, 2 opens the complaint screen and 3 asks to
                // confirm the delete.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, RemarkActivity.class);
                        intent.putExtra("fuid", mLogin.uid);
                        intent.putExtra("re_name", mRemarkName);
                        startActivityForResult(intent, REMARK_REQUEST);
                        break;
                    case 1:
                        //use to select session,then send message
                        getThemeInfo();
                        // The card is wrapped as a message with typefile and typechat 5 and a
                        // random tag, and ChooseSessionActivity picks the conversation it is
                        // forwarded to. The sender id is the current user, but the sender name and
                        // head image are the shown user's.
                        Card sendCard = new Card(mLogin.uid, mLogin.headsmall, mLogin.nickname, mLogin.sign);
                        MessageInfo forward_msg = new MessageInfo();
                        forward_msg.fromid = ResearchCommon.getUserId(mContext);
                        forward_msg.tag = UUID.randomUUID().toString();
                        forward_msg.fromname = mLogin.nickname;
                        forward_msg.fromurl = mLogin.headsmall;
                        forward_msg.typefile = 5;
                        forward_msg.typechat = 5;
                        forward_msg.content = Card.getInfo(sendCard);
                        Intent traceIntent = new Intent();
                        traceIntent.setClass(mContext, ChooseSessionActivity.class);
                        traceIntent.putExtra("jumpfrom", 1);
                        traceIntent.putExtra("cardType", 1);
                        traceIntent.putExtra("cardLogin", mLogin);
                        traceIntent.putExtra("forward_msg", forward_msg);
                        startActivity(traceIntent);
                        break;

                    case 19:

                        // 用户动态屏蔽挑选
                        getThemeInfo();
                        Intent traceIntent1 = new Intent();
                        traceIntent1.setClass(mContext, SetFriendsLoopAuthActivity.class);
                        traceIntent1.putExtra("entity", mLogin);
                        startActivityForResult(traceIntent1, 1);
                        break;
                    case 2:
                        getThemeInfo();
                        String toId = mLogin.uid;
                        Intent intent2 = new Intent(mContext, ComplaintActivity.class);
                        intent2.putExtra("toid", toId);
                        startActivity(intent2);
                        break;

                    case 3:
                        // The confirmation text names the remark, or the nickname when no remark
                        // is set.
                        String rName = mLogin.remark;
                        if (rName == null || rName.equals("")) {
                            rName = mLogin.nickname;
                        }
                        getThemeInfo();

                        showExitDialog(mContext.getResources().getString(R.string.del_friends_dialog_hint_start)
                                +rName+ mContext.getResources().getString(R.string.del_friends_dialog_hint_end),mContext.getResources().getString(R.string.del));
                        break;

                    default:
                        break;
                }
            }

        });

    }

    /**
     * The dialog is built only on the first call, so later calls reuse it with the message from
     * that first call. Confirming starts deleteFriend and then closes the dialog.
     */
    private void showExitDialog(String message, final String buttonText) {
        if (confirm_dia == null) {
            confirm_dia = new Confirm_Dia(this,message);
            // 添加选择框监听
            confirm_dia.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    //确定检测点击了下清除数据
                    deleteFriend();
                    confirm_dia.dismiss();
                }

                @Override
                public void onCancle() {
                }
            });
        }
        confirm_dia.show();
    }

    /**
     * Asks the server to drop the friendship; without network it posts 11306 instead. The progress
     * dialog shown on subscribe cannot be cancelled, so the 11113 message sent first in onResult
     * is what removes it.
     */
    private void deleteFriend() {
        if (ResearchCommon.verifyNetwork(mContext)) {
            LoginModel.getLoginModel().cancleFriends(mLogin.uid, new MyObserve<HttpResultBean>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    showProgressDialog(getString(R.string.doing));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }

                @Override
                public void onResult(HttpResultBean bean) {
                    super.onResult(bean);
                    mHandler.sendEmptyMessage(11113);
                    if (bean != null) {
                        HttpStateBean stateVo = bean.getState();
                        int stateCode = stateVo.getCode();
                        String errorMsg = stateVo.getErrorMsg();
                        String msg= stateVo.getMsg();
                        // On success the local state is removed in order: the in-memory Login, the
                        // user table, messages and sessions, the bus and broadcast notices, the
                        // phone-contact link and then the cached moments feed. The delayed 11113
                        // with arg1 2 at the end is what leaves the screen.
                        if (stateVo != null && stateCode == 0) {
                            if (stateCode == 0) {
                                if (msg != null) {
                                    Toast.makeText(UserDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                // Marks the in-memory copy as no longer a friend before other
                                // screens are told about the delete.
                                mLogin.isfriend = 0;
                                int type = -999;
                                mLogin.groupId = type;
                                UserTable dbUtil = new UserTable(AbsTable.DBType.Writable);
                                dbUtil.delete(mLogin);
                                MessageTable dbMsgUtil = new MessageTable(AbsTable.DBType.Writable);
                                dbMsgUtil.delete(mLogin.uid, 100);
                                SessionTable dbSUtil = new SessionTable(AbsTable.DBType.Writable);
                                dbSUtil.delete(mLogin.uid, 100);
                                RxBus.getDefault().send(Config.RX_NOTIFY_DELETE, mLogin.uid);
                                MsgTypeDbutil.getInstence(UserDetailsActivity.this).deleteDataById(mLogin.uid);
                                new ChatSessionTable(AbsTable.DBType.Writable).deleteSession(mLogin.uid);
                                BMapApiApp.getInstance().delSession(mLogin.uid);
                                Intent intent = new Intent("delete_red_point");
                                intent.putExtra("id", mLogin.uid);
                                sendBroadcast(intent);
                                // The matching phone contact, found by the current user's id and
                                // this user's phone, goes back to non-friend with verify set to 1.
                                SysContacts sysContacts = DbManager.getInstance().getSyscontacts(ResearchCommon.getUserId(mContext), mLogin.phone);
                                if (sysContacts != null) {
                                    sysContacts.setIsfriend(0);
                                    sysContacts.verify = 1;
                                    DbManager.getInstance().updateSyscontacts(sysContacts);
                                }
                                DbManager.getInstance().deleteByFriends(mLogin.uid);
                                mContext.sendBroadcast(new Intent("raldelin_refresh_session"));
                                // An exception anywhere in this block is only logged, and then the
                                // delayed 11113 that returns to the main screen is not sent.
                                try {
                                    mCache = ACache.get(UserDetailsActivity.this, ResearchCommon.getUserId(BMapApiApp.getInstance()) + "friendloop");
                                    JSONArray listJson = mCache.getAsJSONArray("key");
                                    Type listType = new TypeToken<List<FriendsLoopItem>>() {
                                    }.getType();
                                    if (listJson != null) {
                                        List<FriendsLoopItem> list = GsonUtil.getGson().fromJson(listJson.toString(), listType);
                                        if (list != null && list.size() > 0) {
                                            // Removes every item by this uid. The i-- after remove
                                            // re-checks the element that shifted into slot i, so
                                            // the uids A, B, B, C leave A, C.
                                            for (int i = 0; i < list.size(); i++) {
                                                if (mLogin.uid.equals(list.get(i).uid)) {
                                                    list.remove(i);
                                                    i--;
                                                }
                                            }
                                        }
                                        // Writes the list back as a JSON string under the same
                                        // key, replacing the old cache entry.
                                        String key = GsonUtil.getGson().toJson(list);
                                        mCache.put("key", key);
                                    }
                                    // Asks the chat screens named in the payload to finish.
                                    RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ChatActivity,ChatNewActivity");
                                    DbManager.getInstance().updateFriendItem(mLogin.uid, 0);
                                    int refresh_user = 2;
                                    Message m = new Message();
                                    m.what = 11113;
                                    m.arg1 = refresh_user;
                                    mHandler.sendMessageDelayed(m, 1000);
                                } catch (Exception e) {
                                    Log.e("删除好友异常", "run: " + e.toString());
                                }
                            }

                        } else {
                            // Failure path: arg1 2 lets the handler fall back to the delete-failed
                            // text when no error text came back.
                            Message m = new Message();
                            m.what = 11818;
                            m.arg1 = 2;
                            if (stateVo != null && errorMsg != null && !errorMsg.equals("")) {
                                m.obj = errorMsg;
                            }
                            mHandler.sendMessage(m);
                        }


                    }
                }
            }, this.<HttpResultBean>bindToLifecycle());
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }


    /**
     * 发送星标设置
     */
    private void setStar() {
        // With no network the base handler shows the network error and no request is sent.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        LoginModel.getLoginModel().setStar(mLogin.uid, new MyObserve<HttpResultBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                Log.e("UserDetailsActivity", "onSubscribe:Thread " + Thread.currentThread().getName());
                ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.commit_dataing));
            }

            @Override
            public void onResult(HttpResultBean bean) {
                super.onResult(bean);
                Log.e("UserDetailsActivity", "onResult:Thread " + Thread.currentThread().getName());
                Log.e("UserDetailsActivity", "onResult: " + bean);
                HttpStateBean stateVo = bean.getState();
                if (stateVo != null) {
                    int stateCode = stateVo.getCode();
                    String msg = stateVo.getMsg();
                    String errorMsg = stateVo.getErrorMsg();

                    // On success userType toggles between 2 and 0, the progress dialog closes and
                    // a local refresh broadcast goes out. On failure msg is preferred over
                    // errorMsg for the toast.
                    if (stateCode == 0) {
                        // 刷新标星图标
                        if (mLogin.userType == 2) {
                            mLogin.userType = 0;
                        } else {
                            mLogin.userType = 2;
                        }
                        mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                        Intent intent = new Intent("research_refresh_action");
                        sendLoaclBroad(intent);
                        if(msg!=null&&!msg.equals("")){
                            Toast.makeText(UserDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                        if (msg != null && !msg.equals("")) {
                            Toast.makeText(UserDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (errorMsg != null && !errorMsg.equals("")) {
                            Toast.makeText(UserDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, this.<HttpResultBean>bindToLifecycle());

    }
    /**
     * 发送hello，或者加好友
     */
    private void sendMsg() {
        // The lock setting is re-read on each tap. A friend opens chat and this screen closes,
        // unless the lock is on, in which case the lock helper takes over. A non-friend from the
        // nearby flow gets the greeting screen, one with verify 1 gets the verification screen,
        // and any other gets a direct friend request.
        isLock = sharedPreferences.getBoolean("isLock",false);
        if (mLogin.isfriend == 1&&!isLock) { //好友聊天
            Intent intent = new Intent();
            // The chat type is written onto the shared mLogin and also passed as the chattype
            // extra.
            mLogin.mIsRoom = 100;
            intent.setClass(UserDetailsActivity.this, ChatActivity.class);
            intent.putExtra("chattype", mLogin.mIsRoom);
            intent.putExtra("userid", mLogin.uid);
            intent.putExtra("nickname", mLogin.nickname);
            intent.putExtra("remark", mLogin.remark);
            intent.putExtra("headsmall", mLogin.headsmall);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (mLogin.isfriend == 1 && isLock){
            MainLockUtils.isMainLock(mContext,mLogin);
        } else if (isNear == 1) {
            Intent intent = new Intent(UserDetailsActivity.this, NearPersonSendHello.class);
            intent.putExtra("user", mLogin);
            intent.putExtra("hello_echo", "hello_echo");
            startActivity(intent);
        } else if (mLogin.verify == 1) {// 审核添加
            Intent intent = new Intent(UserDetailsActivity.this,
                    VerifyFriendActivity.class);
            intent.putExtra("user", mLogin);
            startActivity(intent);
        } else {// 默认需要审核
            addFriend();
        }
    }

    /**
     * The tapped view is disabled first and re-enabled 500 ms later, so a double tap cannot start
     * the same action twice.
     */
    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.btn_sendMsg:// 底部按钮，是加好友还是发消息，
                sendMsg();
                break;

            case R.id.cv_userIcon:
                // Without a large head URL the tap does nothing.
                if (mLogin.headlarge != null) {
                    Intent intent = new Intent(mContext, ShowHeadImage.class);
                    intent.putExtra("headlarge", mLogin.headlarge);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.fl_friendLoop: // 个人朋友圈
                Intent trIntent = new Intent(UserDetailsActivity.this, TimeLineActivity.class);
                trIntent.putExtra("user", mLogin);
                trIntent.putExtra("isLogin", 0);
                trIntent.putExtra("uid", mLogin.uid);
                startActivity(trIntent);
                break;

            case R.id.iv_qrCode:
                showMyQrCodeDialog();
                break;

            case R.id.right_btn:// 点击右侧按钮
                showUserControlPop(isBlackTheme);
                break;
            default:
                break;
        }// end of switch
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);

    }

    /**
     * Handles the remark editor whenever it returns data, whatever the resultCode. An empty remark
     * falls back to the nickname; the label updates at once, the profile is refetched, and a local
     * broadcast carries the uid and the new name to the sessions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REMARK_REQUEST == requestCode){
           if(data != null){
               String markName =data.getStringExtra("markName");
               if(TextUtils.isEmpty(markName)){
                   markName = mLogin.getNickname();
               }
               mRemarkName = markName;
               nickname_content.setText(markName);
               getUserData();
               Intent intent = new Intent("raldelin.single.remark");
               intent.putExtra("session_rmark_id", mLogin.uid);
               intent.putExtra("session_rmark", markName);
               sendLoaclBroad(intent);
           }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the model on first use and reuses it afterwards.
     */
    private FriendsModel getModel() {
        if (model == null) {
            model = new FriendsModel();
        }
        return model;
    }
    /**
     * Sends a friend request with a message built from the current user's nickname, and the button
     * stays unclickable until a response with a state arrives. On success it refreshes lists,
     * marks the new-friend entry with 1, tells the bus to finish screens tagged addFirend and
     * closes this screen. Otherwise the server message is toasted.
     */
    private void addFriend() {
        if (ResearchCommon.verifyNetwork(mContext)) {
            mHandler.sendEmptyMessage(11112);
            Login user = ResearchCommon.getLoginResult(mContext);
            String messageInfo = getString(R.string.verify_friend_my_info, user.nickname);
            btn_sendMsg.setClickable(false);
            getModel().addFriends(ResearchCommon.getUserId(mContext),
                    mLogin.uid, messageInfo, "", new MyObserve<HttpResultBean>() {

                        @Override
                        public void onResult(@NonNull HttpResultBean httpResultBean) {
                            super.onResult(httpResultBean);
                            if (httpResultBean != null && httpResultBean.getState() != null) {
                                mHandler.sendEmptyMessage(11113);
                                if (httpResultBean.getState().getCode() == 0) {
                                    sendLoaclBroad(new Intent("research_refresh_action"));
                                    changeNewFriend(mLogin.uid, true);
                                    ToastUtils.showShort(mContext,BMapApiApp.getInstance().getResources().getString(R.string.add_block_success));
                                    RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "addFirend");
                                    // The new-friends page gets the user by broadcast only when
                                    // the server message exactly equals one of the two success
                                    // texts.
                                    if (httpResultBean.getState().getMsg() != null && (httpResultBean.getState().getMsg().equals("加好友成功") ||
                                            httpResultBean.getState().getMsg().equals("Add buddysuccess"))) {
                                        // 发广播给通知页
                                        Intent mIntent = new Intent();
                                        mIntent.setAction("raldelin_action_check_new_friends");
                                        mIntent.putExtra("user", mLogin);
                                        mContext.sendBroadcast(mIntent);
                                    }
                                    finish();// 添加自动关闭
                                } else {
                                    ToastUtils.showShort(mContext,httpResultBean.getState().getMsg());
                                }
                                btn_sendMsg.setClickable(true);
                            }
                        }

                    }, this.<HttpResultBean>bindToLifecycle());

        } else {
            mHandler.sendEmptyMessage(11306);
        }

    }

    /**
     * isAdd true stores 1 and false stores 2; deleteFriend writes 0 for the same uid directly.
     */
    private void changeNewFriend(String toUid, boolean isAdd) {
        DbManager.getInstance().updateFriendItem(toUid, isAdd ? 1 : 2);
    }

    /**
     * Unregisters before super.onDestroy, pairing with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread when the new-friends list changes. If mLogin is already a friend,
     * the button switches to send message and the menu reappears; otherwise nothing changes.
     */
    @Subscribe(code = Config.Rx_NOTIFY_NEWFRIENDS_CHANGE, threadMode = ThreadMode.MAIN)
    public void changeButtonText() {
        if (mLogin.isfriend == 1) {
            btn_sendMsg.setText(mContext.getResources().getString(R.string.send_message));
            rightMenu.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Acts only when the screen was opened with isIntentForm "cardClick". A message from someone
     * else whose content ends with the withdrawn-message text and whose voiceUrl equals cardId
     * closes this screen.
     */
    @Subscribe(code = Config.RxCode.CHAT_MSG_RECV)
    public void recMsg(MessageInfo msg) {
        if(cardClick.equals("cardClick")){//判断 从单聊会话界面过来的
            if(isRecvMessage(msg)) {
                if(msg.content.endsWith(getString(R.string.withdrew_msg)) && msg.voiceUrl.equals(cardId)){
                    finish();
                }
            }
        }
    }
    /**
     * True when the sender is not the current user.
     */
    private boolean isRecvMessage(MessageInfo messageInfo){
        return !ResearchCommon.getUserId(this).equals(messageInfo.getFromId());
    }

    private void initData() {

    }

    @Override
    public void notifyByThemeChanged() {

    }
    /**
     * Each PopItem's first argument matches its list index, which is the position the click
     * callback switches on; only the remark item has an icon.
     */
    private void initOptemData() {
        mPopList.add(new PopItem(0,getString(R.string.memo_name_information), R.drawable.user_more_1));
        mPopList.add(new PopItem(1,getString(R.string.send_the_business_card), 0));
        mPopList.add(new PopItem(2,getString(R.string.complaint), 0));
        //删除
        mPopList.add(new PopItem(3,getString(R.string.delete), 0));

    }
}
