/*
 * Shows the stored conversations as a list the user can pick from, then either returns the chosen
 * names to the caller or forwards a message to all of them. onCreate reads the sessions on a
 * background thread and posts a handler message, and the handler then binds the list on the main
 * thread. Row taps, thumbnail taps and results from the search fragment (arriving over RxBus in
 * fragResult) all edit the same shared state: the isShow flag on each Session, the mSelectedUser
 * list and the thumbnail strip mUserLayout, whose children stay index-aligned with mSelectedUser.
 * The title's confirm button calls onRightClick, which ends in setResult or in showMessageDialog,
 * whose OK button sends a local broadcast describing the forward.
 */
package app.raldelin.io;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.adapter.ChooseSessionListAdapter;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.view.BaseAppFrag;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.contacts.fragments.SessionSearchFrag;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.TempCache;
import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSessionActivity extends BaseActivity implements
        OnItemClickListener, OnClickListener {
    /**
     * Tap target that opens the session search page instead of filtering inline.
     */
    private View layout_search;
    /**
     * Bottom bar that is shown only while two or more sessions are selected, and hidden otherwise.
     */
    private RelativeLayout mBottomLayout;
    /**
     * Confirm button in the title bar; its text carries the selection count, as in "ok(3)", and it
     * is greyed and disabled when nothing is selected.
     */
    private TextView mRightTextBtn;

    /**
     * Logged-in user read in onCreate; when it is null the activity finishes before any view is
     * built.
     */
    private Login login;
    /**
     * Sessions loaded from SessionTable off the main thread; the same list object backs the
     * adapter and is handed to the search fragment through TempCache, so changes to isShow made on
     * its entries show up in both places.
     */
    private List<Session> mSessionList;
    /**
     * Created on the first updateListView call and reused afterwards.
     */
    private ChooseSessionListAdapter mAdapter;

    private ListView mListView;
    /**
     * Row that opens ChooseUserActivity with the same forward message.
     */
    private RelativeLayout mSelectGroupLayout;
    /**
     * Taken from the "toLogin" extra; in card mode a tapped row does nothing while this is null.
     */
    private Login mToLogin;
    /**
     * Taken from the "isJump" extra, default 0; the value 1 makes row taps open the card detail
     * screen and makes confirm return names to the caller instead of forwarding.
     */
    private int mIsSendCard;
    /**
     * Message passed in as "forward_msg"; it is previewed in the confirm dialog and carried in the
     * outgoing broadcast.
     */
    private MessageInfo mForMsg;
    private HorizontalScrollView mScrollView;
    /**
     * Strip of selected-session thumbnails; child i belongs to mSelectedUser entry i, which is why
     * removals take the same index from both.
     */
    private LinearLayout mUserLayout;
    private EditText searchcontent;
    /**
     * Bubble and colour defaults, overwritten from preferences by initthemeBubble; the bubble
     * value is stamped onto the forwarded message.
     */
    private String mbubble = "lanse";
    private String mcolor = "0x000000";
    private List<Session> mSearchList = new ArrayList<Session>();
    /**
     * Chosen sessions in selection order, capped at nine by both onItemClick and fragResult.
     */
    private List<Session> mSelectedUser = new ArrayList<Session>();
    /**
     * Container that hosts the search fragment; while it is visible, back and the key handler
     * close the search rather than the activity.
     */
    private LinearLayout ll_contanier;

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads the private "themebubble" preferences; when a key is missing, the same defaults as the
     * field initialisers are used.
     */
    private void initthemeBubble() {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("themebubble", Context.MODE_PRIVATE);
        mbubble = sharedPrefs.getString("mbubble", "lanse");
        mcolor = sharedPrefs.getString("mcolor", "0x000000");
    }

    /**
     * Taken from the "jumpfrom" extra, default 0; after a forward, 0 opens a follow-up dialog and
     * any other value finishes with a success toast. It is also passed on to ChooseUserActivity.
     */
    private int mJumpFrom;
    /**
     * Search fragment, created on the first showSearchPop call and reused afterwards.
     */
    BaseAppFrag frag;
    /**
     * Any session whose fromId equals this value is dropped from the list right after the query.
     */
    private String mEdgelessTeamId = "200002";

    /**
     * Registers with RxBus before the login check so that onDestroy, which unregisters, is
     * balanced even on the early finish. The theme values must be read before the views are built,
     * and the intent extras are read before the background query posts its result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        RxBus.getDefault().register(this);
        login = new Login();
        login = ResearchCommon.getLoginResult(mContext);
        // Without a stored login, the activity shows a toast and finishes before setContentView,
        // so no views or list are created.
        if (login == null) {
            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.please_login));
            finish();
            return;
        }
        initthemeBubble();
        setContentView(R.layout.session_tab);

        mJumpFrom = getIntent().getIntExtra("jumpfrom", 0);
        initTitle();
        initComponent();
        mIsSendCard = getIntent().getIntExtra("isJump", 0);
        mToLogin = (Login) getIntent().getSerializableExtra("toLogin");
        mForMsg = (MessageInfo) getIntent().getSerializableExtra("forward_msg");
        Log.e("将要传输的文件", "ChooseSessionActivity:onCreate: " + mForMsg);
        // The database query runs on a worker thread. The result reaches the ListView only through
        // the handler message, so the adapter is created on the main thread; if the query returns
        // null, no message is posted and no adapter is set.
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                SessionTable st = new SessionTable(AbsTable.DBType.Readable);
                mSessionList = st.query();
                if (mSessionList == null) {
                    return;
                }
                // Filters out the session matching mEdgelessTeamId before the list is shown.
                for (int i = 0; i < mSessionList.size(); i++) {
                    if (mSessionList.get(i).getFromId().equals(mEdgelessTeamId)) {
                        mSessionList.remove(i);
                    }
                }
                // The handler branch for this code hides the progress dialog and calls
                // updateListView.
                Message message = new Message();
                message.what = 11113;
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Unregisters from RxBus so actClose and fragResult stop receiving events, and clears
     * TempCache, which holds the session list published by showSearchPop.
     */
    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        TempCache.getCache().clearCache();
        Log.e("activity", "ChooseSessionActivity destroy");
        super.onDestroy();
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        showBack(true);
        setTitleText(R.string.select_contact);

        mRightTextBtn = getTitleRightText();
        mRightTextBtn.setTextColor(Color.parseColor("#898989"));
        mRightTextBtn.setText(R.string.ok);
        mRightTextBtn.setEnabled(true);
        mRightTextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    /**
     * Looks up the views and wires the group row, the search entry points and the list's item
     * clicks; it must run after setContentView.
     */
    private void initComponent() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        mScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        mUserLayout = (LinearLayout) findViewById(R.id.userlayout);
        ll_contanier = (LinearLayout) findViewById(R.id.ll_contanier);

        mSelectGroupLayout = (RelativeLayout) findViewById(R.id.select_group_layout);
        mSelectGroupLayout.setVisibility(View.VISIBLE);
        // Opens ChooseUserActivity with the same forward message and jump source; this activity
        // stays open underneath.
        mSelectGroupLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ChooseUserActivity.class);
                MessageInfo msg = mForMsg;
                intent.putExtra("forward_msg", mForMsg);
                intent.putExtra("jumpfrom", mJumpFrom);
                startActivity(intent);
                fileList();
            }
        });

        layout_search = findViewById(R.id.layout_search);
        searchcontent = (EditText) findViewById(R.id.searchcontent);
        // The search box and its container both open the search page, so the EditText here acts
        // only as a button.
        layout_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchPop();
            }
        });
        searchcontent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchPop();
            }
        });
        // A cache colour hint of 0 makes the list's scrolling cache transparent.
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        mListView.setItemsCanFocus(true);
    }


    /**
     * 显示会话搜索页面
     */
    private void showSearchPop() {
        TempCache.getCache().setCache("ChooseSession", this.mSessionList);
        mRightTextBtn.setTextColor(Color.parseColor("#898989"));
        mRightTextBtn.setEnabled(false);
        if (frag == null) {
            frag = new SessionSearchFrag();
            showFragment();
        }
        ll_contanier.setVisibility(View.VISIBLE);
        RxBus.getDefault().send(Config.Rx_Frag_DO_UI, "showKey");

    }

    /**
     * Replaces the container's content with the search fragment; commitAllowingStateLoss avoids
     * the exception a plain commit throws after the activity state has been saved.
     */
    private void showFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ll_contanier, frag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a 50dp thumbnail for a session that has just been appended to mSelectedUser, so the new
     * child lands at the same index as its entry, then scrolls the strip toward the end. Tapping a
     * thumbnail deselects that session again.
     */
    private void addView(final Session session) {
        try {
            // Type 100 draws a single rounded image loaded from session.heading.
            if (session.type == 100) {
                NiceImageView iv = new NiceImageView(mContext);
                iv.setCornerRadius(6);
                LinearLayout.LayoutParams ivps = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 50), FeatureFunction.dip2px(mContext, 50));
                ivps.rightMargin = FeatureFunction.dip2px(mContext, 5);

                iv.setLayoutParams(ivps);
                // Finds the tapped session's index in mSelectedUser by fromId and removes both
                // that entry and the strip child at the same index. It then clears isShow on every
                // matching list row and updates the confirm button. Example: with [A, B, C]
                // selected, tapping B's thumbnail removes index 1 from both, leaving [A, C] and
                // "ok(2)".
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < mSelectedUser.size(); i++) {
                            if (mSelectedUser.get(i).getFromId().equals(session.getFromId())) {
                                mSelectedUser.remove(i);
                                mUserLayout.removeViewAt(i);

                                for (int j = 0; j < mSessionList.size(); j++) {
                                    if (mSessionList.get(j).getFromId().equals(session.getFromId())) {
                                        mSessionList.get(j).isShow = false;
                                        updateListView();
                                    }
                                }
                                // In this branch, an empty selection resets the text to a plain
                                // "ok" and disables the button; otherwise the count is shown.
                                if (mSelectedUser.size() == 0) {
                                    mRightTextBtn.setText(getResources().getString(R.string.ok));
                                    mRightTextBtn.setTextColor(Color.parseColor("#898989"));
                                    mRightTextBtn.setEnabled(false);
                                } else {
                                    mRightTextBtn.setText(BMapApiApp.getInstance().getResources().getString(R.string.ok) + "(" + mSelectedUser.size() + ")");
                                    mRightTextBtn.setTextColor(getThemeTitleTextColor());
                                    mRightTextBtn.setEnabled(true);
                                }
                                break;
                            }
                        }
                        Log.d("vcdfgbiugfbhfugi", "mSelectedUser: " + mSelectedUser);
                        // The bottom bar needs at least two selections; with 0 or 1 it is hidden.
                        if (mSelectedUser != null && mSelectedUser.size() < 2) {
                            mBottomLayout.setVisibility(View.GONE);
                        } else {
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                LinearLayout ll = new LinearLayout(mContext);
                ll.addView(iv);

                // Loads the single head image, falling back to the default user picture.
                ImgLoadUtils.loadDefaleId(mContext, iv, session.heading, R.mipmap.default_user);

                iv.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                mUserLayout.addView(ll);
                mUserLayout.invalidate();
                mUserLayout.setVisibility(View.VISIBLE);
                mScrollView.smoothScrollTo(mUserLayout.getMeasuredWidth(), 0);
            } else if (session.type == 300) {
                NiceImageView iv = new NiceImageView(mContext);
                iv.setCornerRadius(6);
                LinearLayout.LayoutParams ivps = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 50), FeatureFunction.dip2px(mContext, 50));
                ivps.rightMargin = FeatureFunction.dip2px(mContext, 5);

                iv.setLayoutParams(ivps);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < mSelectedUser.size(); i++) {
                            if (mSelectedUser.get(i).getFromId().equals(session.getFromId())) {
                                mSelectedUser.remove(i);
                                mUserLayout.removeViewAt(i);

                                for (int j = 0; j < mSessionList.size(); j++) {
                                    if (mSessionList.get(j).getFromId().equals(session.getFromId())) {
                                        mSessionList.get(j).isShow = false;
                                        updateListView();
                                    }
                                }

                                mRightTextBtn.setText(BMapApiApp.getInstance().getResources().getString(R.string.ok) + "(" + mSelectedUser.size() + ")");
                                if (mSelectedUser.size() == 0) {
                                    mRightTextBtn.setTextColor(Color.parseColor("#898989"));
                                    mRightTextBtn.setEnabled(false);
                                } else {
                                    mRightTextBtn.setTextColor(getThemeTitleTextColor());
                                    mRightTextBtn.setEnabled(true);
                                }
                            }
                        }

                        Log.d("vdfvfgbgfbgfb", "mSelectedUser: " + mSelectedUser);
                        Log.d("vdfvfgbgfbgfb", "size: " + mSelectedUser.size());
                        if (mSelectedUser != null && mSelectedUser.size() < 2) {
                            mBottomLayout.setVisibility(View.GONE);
                        } else {
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Member ids cached in UserImgCache take priority. When none are cached, the
                // comma-separated session.heading is split into image URLs, and when heading is
                // also empty, the current user's small head image is used as the only picture.
                String s = UserImgCache.getCache().getRoomUserIds(session.getFromId());

                if (TextUtils.isEmpty(s)) {
                    String imaeg[];

                    if (session.heading != null && !session.heading.equals("")) {
                        imaeg = session.heading.split(",");
                    } else {
                        imaeg = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};

                    }
                    List<String> urls = new ArrayList<>();

                    if (imaeg != null && imaeg.length != 0) {

                        // The grid takes at most nine images; for example, a heading with twelve
                        // URLs uses only the first nine.
                        String[] arr = new String[imaeg.length >= 9 ? 9 : imaeg.length];
                        for (int i = 0; i < arr.length; i++) {
                            urls.add(imaeg[i]);
                            arr[i] = imaeg[i];
                        }

                        // Composes the images into the thumbnail with the WeChat-style grid layout
                        // at 180 pixels, a gap of 10 in light grey, and the default user picture
                        // as placeholder.
                        CombineBitmap.init(mContext).
                                setLayoutManager(new WechatLayoutManager())
                                .setSize(180)//合成的图片直径
                                .setUrls(arr)
                                .setImageView(iv)
                                .setGap(10)
                                .setGapColor(Color.parseColor("#E8E8E8"))
                                .setPlaceholder(R.mipmap.default_user)
                                .build();
                    } else {
                        CombineBitmap.init(mContext).
                                setResourceIds(R.mipmap.default_group)
                                .setImageView(iv)
                                .build();
                    }
                } else {
                    // The cached value is a comma-separated list of member ids; each of the first
                    // nine is mapped to its image through getImg.
                    String img = UserImgCache.getCache().getRoomUserIds(session.getFromId());

                    String[] strings = img.split(",");
                    String[] arr = new String[strings.length >= 9 ? 9 : strings.length];


                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = UserImgCache.getCache().getImg(strings[i]);
                        Log.d("dfcewferferferfer", "image: " + arr[i]);
                    }

                    CombineBitmap.init(mContext).
                            setLayoutManager(new WechatLayoutManager())
                            .setSize(180)//合成的图片直径
                            .setUrls(arr)
                            .setImageView(iv)
                            .setGap(10)
                            .setGapColor(Color.parseColor("#E8E8E8"))
                            .setPlaceholder(R.mipmap.default_user)
                            .build();

                }

                LinearLayout ll = new LinearLayout(mContext);
                ll.addView(iv);

                iv.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                mUserLayout.addView(ll);
                mUserLayout.invalidate();
                mUserLayout.setVisibility(View.VISIBLE);
                mScrollView.smoothScrollTo(mUserLayout.getMeasuredWidth(), 0);
            }
        } catch (Exception e) {
            Log.d("xbuaygbxyuasgxba", "e: " + e.getMessage());
        }
    }


    /**
     * In card mode, a tap opens CardUserDetailActivity for that session and returns without
     * touching the selection. Otherwise the tap toggles the row: a selected row is removed from
     * mSelectedUser and the strip, and an unselected row is added while fewer than nine are
     * chosen. Afterwards the button text, its enabled state, the bottom bar and the list are
     * refreshed.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.e("onItemClick", "onItemClick: mIsSendCard=" + mIsSendCard);
        Log.d("bdvdfuyhvbfdvbdfv", "theard: " + Thread.currentThread().getId());
        try {
            // A position past the end of the list skips the toggle, but the button and bar are
            // still refreshed.
            if (position < mSessionList.size()) {
                if (mIsSendCard == 1) {
                    if (mToLogin == null) {
                        return;
                    }
                    Intent in = new Intent();
                    in.setClass(mContext, CardUserDetailActivity.class);
                    in.putExtra("user", mSessionList.get(position));
                    in.putExtra("toLogin", mToLogin);
                    startActivity(in);
                    return;
                } else {
                    // Deselection matches by fromId and stops at the first hit, removing the entry
                    // and its thumbnail at the same index.
                    if (mSessionList.get(position).isShow) {
                        mSessionList.get(position).isShow = false;
                        for (int i = 0; i < mSelectedUser.size(); i++) {
                            if (mSelectedUser.get(i).getFromId().equals(mSessionList.get(position).getFromId())) {
                                mSelectedUser.remove(i);
                                mUserLayout.removeViewAt(i);
                                break;
                            }
                        }
                    } else if (mSelectedUser.size() < 9) {
                        mSessionList.get(position).isShow = true;
                        mSelectedUser.add(mSessionList.get(position));
                        addView(mSessionList.get(position));
                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.nine_user_groups));
                    }
                }
            }
            // The label always shows the count, such as "ok(0)" or "ok(4)"; the button is enabled
            // only when the count is above zero.
            mRightTextBtn.setText(BMapApiApp.getInstance().getResources().getString(R.string.ok) + "(" + mSelectedUser.size() + ")");
            if (mSelectedUser.size() == 0) {
                mRightTextBtn.setTextColor(Color.parseColor("#898989"));
                mRightTextBtn.setEnabled(false);
            } else {
                mRightTextBtn.setTextColor(getThemeTitleTextColor());
                mRightTextBtn.setEnabled(true);
            }
            if (mSelectedUser != null && mSelectedUser.size() < 2) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            updateListView();
        } catch (Exception e) {
            Log.d("cdsbcudcygugdsc", "e: " + e.getMessage());
        }
    }

    /**
     * Handler bound to the main looper, because the field is initialised when the activity is
     * constructed. It receives the background query's result and shows toasts or the progress
     * dialog for the other codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tips = "";
            switch (msg.what) {
                case 11306:
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.network_error));
                    break;
                case 11307:
                    // When msg.obj is null or empty, the timeout string is shown instead.
                    tips = (String) msg.obj;
                    if (tips == null || tips.equals("")) {
                        tips = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                    }
                    ToastUtils.showLong(mContext, tips);
                    break;
                case 11112:
                    // Shows the progress dialog with the text carried in msg.obj.
                    tips = (String) msg.obj;
                    showProgressDialog(tips);
                    break;
                case 11113:
                    hideProgressDialog();
                    updateListView();
                    break;

                case 11818:
                    // When msg.obj is null or empty, the load_error string is shown instead.
                    tips = (String) msg.obj;
                    if (tips == null || tips.equals("")) {
                        tips = mContext.getResources().getString(R.string.load_error);
                    }
                    ToastUtils.showLong(mContext, tips);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void notifyByThemeChanged() {
    }

    /**
     * Creates the adapter over mSessionList on the first call and only notifies it afterwards.
     * Because the adapter keeps this list, isShow changes made in place appear after the notify.
     */
    private void updateListView() {
        if (mAdapter == null) {
            mAdapter = new ChooseSessionListAdapter(mContext, this.mSessionList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing while the selection is empty. In card mode, it returns the selected names as
     * the "userlist" extra with result code 2 and finishes; otherwise it opens the forward
     * confirmation dialog.
     */
    public void onRightClick() {
        //批量转发到几个会话
        if (mSelectedUser != null && mSelectedUser.size() > 0) {
            if (mIsSendCard == 1) {
                Intent in = new Intent();
                // Names are collected in selection order.
                ArrayList<String> userNames = new ArrayList<String>();
                for (int i = 0; i < mSelectedUser.size(); i++) {
                    userNames.add(mSelectedUser.get(i).name);
                }
                in.putStringArrayListExtra("userlist", userNames);
                setResult(2, in);
                finish();
            } else {
                //发送到
                if (mSelectedUser.size() > 0) {
                    showMessageDialog(mForMsg, mSelectedUser);
                }
            }
        }
    }

    /**
     * Title parsed from a share-link message's JSON; when parsing fails, the value left from
     * earlier stays in place.
     */
    private String strTitle = "";

    /**
     * Builds a confirmation dialog that previews mForMsg according to its typefile and lists the
     * recipients' heads in two rows. OK broadcasts the forward request, and cancel just dismisses.
     * The parameters shadow the fields of the same names.
     */
    private void showMessageDialog(MessageInfo mForMsg, List<Session> mSelectedUser) {
        View view = getLayoutInflater().inflate(R.layout.show_message_dialong, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        // The dialog is shown first and its views are filled in afterwards, so the preview content
        // appears once the code below has run.
        dialog.show();
        LinearLayout img_userimg1 = (LinearLayout) view.findViewById(R.id.header_view1);
        LinearLayout img_userimg2 = (LinearLayout) view.findViewById(R.id.header_view2);
        LinearLayout lay_card = (LinearLayout) view.findViewById(R.id.lay_card);
        ImageView img_pict = (ImageView) view.findViewById(R.id.img_pict);
        FrameLayout img_pict_layout = (FrameLayout) view.findViewById(R.id.img_pict_layout);
        ImageView video_pict = (ImageView) view.findViewById(R.id.video_pict);
        ImageView img_cardhead = (ImageView) view.findViewById(R.id.img_cardhead);
        TextView type_message = (TextView) view.findViewById(R.id.type_message);
        TextView text_view = (TextView) view.findViewById(R.id.text_view);
        TextView text_nike = (TextView) view.findViewById(R.id.text_nike);
        TextView text_id = (TextView) view.findViewById(R.id.text_id);
        Button b1 = (Button) view.findViewById(R.id.but_cancel);
        Button b2 = (Button) view.findViewById(R.id.but_ok);
        b1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For typefile 2 with no stored size, the size is taken from the preview image as
                // it is currently laid out.
                if (mForMsg.typefile == 2
                        && mForMsg.imgHeight == 0 && mForMsg.imgWidth == 0) {
                    mForMsg.imgHeight = img_pict.getHeight();
                    mForMsg.imgWidth = img_pict.getWidth();
                }
                MessageInfo msginfo = new MessageInfo();
                mForMsg.imgHeight = img_pict.getHeight();
                mForMsg.imgWidth = img_pict.getWidth();
                List<String> uids = new ArrayList<String>();
                List<String> chattypes = new ArrayList<String>();
                List<String> mNames = new ArrayList<String>();
                List<String> mheadsmall = new ArrayList<String>();
                // Builds four parallel lists in which index i always describes the same session;
                // the chat type is the session type as text, so type 300 becomes "300".
                for (int i = 0; i < mSelectedUser.size(); i++) {
                    Session u = mSelectedUser.get(i);
                    uids.add(u.getFromId());
                    chattypes.add(u.type + "");
                    mNames.add(u.name);
                    mheadsmall.add(u.heading);
                }
                // Stamps the bubble style read from the preferences onto the message.
                mForMsg.bubble = mbubble;
                // The request travels as an intent with the "edgelsschat.sendmsg.background"
                // action, the four lists and the serialised message under "message"; whichever
                // local receiver listens for that action does the sending.
                final Intent intent = new Intent();
                intent.setAction("edgelsschat.sendmsg.background");
                intent.putStringArrayListExtra("uids", (ArrayList<String>) uids);
                intent.putStringArrayListExtra("chattypes", (ArrayList<String>) chattypes);
                intent.putStringArrayListExtra("names", (ArrayList<String>) mNames);
                intent.putStringArrayListExtra("headurls", (ArrayList<String>) mheadsmall);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("message", mForMsg);
                intent.putExtras(bundle);
                // LocalBroadcastManager delivers the intent only to receivers registered inside
                // this app process.
                LocalBroadcastManager.getInstance(ChooseSessionActivity.this).sendBroadcast(intent);
                dialog.dismiss();

                // When the jump source is 0, a second dialog offers two ways out: cancel finishes
                // and moves MainActivity's task to the background, and OK just finishes. Any other
                // jump source finishes at once with a forward_success toast.
                if (mJumpFrom == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChooseSessionActivity.this, R.style.Theme_Transparent);
                    View view = getLayoutInflater().inflate(R.layout.show_stop_dialog, null, false);
                    final AlertDialog dialog = builder.create();
                    dialog.setView(view, 0, 0, 0, 0);
                    TextView b1 = (TextView) view.findViewById(R.id.but_cancel);
                    getPackageManager();
                    TextView b2 = (TextView) view.findViewById(R.id.but_ok);
                    b1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                            // 跳转到桌面，模拟按键back
                            MainActivity.mActivity.moveTaskToBack(true);

                        }
                    });
                    b2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                    ToastUtils.showShort(mContext, getString(R.string.forward_success));
                }
            }
        });
        // The preview and the head rows are built only when there is a message; each typefile
        // branch below shows one of text_view, img_pict, img_pict_layout or lay_card and hides the
        // others.
        if (mForMsg != null) {
//            检测文件类型发相应的提示
            if (mForMsg.typefile == 16) {
//                内容为分享链接内容
                img_pict.setVisibility(View.GONE);

                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.VISIBLE);
                lay_card.setVisibility(View.GONE);
                String fLink = getResources().getString(R.string.share_link);
                try {
                    JSONObject jObject = new JSONObject(mForMsg.content);
                    strTitle = jObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                text_view.setText("[" + fLink + "]" + strTitle);

            }
            // Text content goes through EmojiUtil so that expression codes render as images.
            if (mForMsg.typefile == 1) {
                img_pict.setVisibility(View.GONE);
                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.VISIBLE);
                lay_card.setVisibility(View.GONE);
                text_view.setText(EmojiUtil.getExpressionString(getBaseContext(), mForMsg.content, ""));
            }
            // Card.getInfo parses the content; the card's nickname, a person-card label and its
            // head image are shown.
            if (mForMsg.typefile == 5) {
                img_pict.setVisibility(View.GONE);
                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.GONE);
                lay_card.setVisibility(View.VISIBLE);
                Card card = Card.getInfo(mForMsg.getContent());
                text_nike.setText(card.nickname);
                text_id.setText(mContext.getResources().getString(R.string.person_card));
                ImgLoadUtils.loadDefaleId(mContext, img_cardhead, card.headsmall, R.mipmap.default_user);
            }
            // Shows the file name after the file-transfer label, or the file_exception text when
            // there is no name.
            if (mForMsg.typefile == 13) {
                img_pict.setVisibility(View.GONE);
                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.VISIBLE);
                lay_card.setVisibility(View.GONE);

                if (mForMsg.fileName != null) {
                    text_view.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "]" + " " + mForMsg.fileName);
                } else {
                    text_view.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "]" + mContext.getResources().getString(R.string.file_exception));
                }
            }

            //如果消息类型是自定义表情则直接显示
            if (mForMsg.typefile == 8) {
                img_pict.setVisibility(View.VISIBLE);

                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.GONE);
                lay_card.setVisibility(View.GONE);
                ImgLoadUtils.loadGifId(mContext, img_pict, mForMsg.imgUrlS, R.drawable.image_progresstext);
            }
            // Shows the image preview; when either stored dimension is non-zero, both are applied
            // as pixel sizes to the view's layout params before loading.
            if (mForMsg.typefile == 2) {
                img_pict.setVisibility(View.VISIBLE);
                img_pict_layout.setVisibility(View.GONE);
                text_view.setVisibility(View.GONE);
                lay_card.setVisibility(View.GONE);
                //如果显示图片重新计算图片大小
                LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) img_pict.getLayoutParams();

                if (mForMsg.imgHeight != 0 || mForMsg.imgWidth != 0) {
                    imgLp.height = mForMsg.imgHeight;
                    imgLp.width = mForMsg.imgWidth;
                    img_pict.setLayoutParams(imgLp);
                }
                ImgLoadUtils.loadDefaleId(mContext, img_pict, mForMsg.imgUrlS, R.drawable.image_progresstext, R.drawable.image_progresstext_error);

            }
            // Shows the video thumbnail from videoThumbUrls inside the video frame.
            if (mForMsg.typefile == 9) {
                //获取视频文件缩略图
                img_pict.setVisibility(View.GONE);
                img_pict_layout.setVisibility(View.VISIBLE);
                text_view.setVisibility(View.GONE);
                lay_card.setVisibility(View.GONE);
                ImgLoadUtils.loadDefaleId(mContext, video_pict, mForMsg.videoThumbUrls, R.drawable.image_progresstext);

            }

            // With exactly one recipient, the header label switches to send_to; otherwise it keeps
            // the layout's text.
            if (mSelectedUser.size() == 1) {
                type_message.setText(mContext.getResources().getString(R.string.send_to));
            }

            // Recipients 0 to 4 go into the first row, and from index 5 on they go into the second
            // row, which then becomes visible. Example: seven recipients give five heads in row
            // one and two in row two; the nine-item cap limits row two to four.
            for (int i = 0; i < mSelectedUser.size(); i++) {
                LinearLayout imageviewlayout;
                NiceImageView mHeadIconView1;
                if (i < 5) {
                    imageviewlayout = new LinearLayout(mContext);
                    imageviewlayout.setOrientation(LinearLayout.VERTICAL);
                    imageviewlayout.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams headlp = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                            FeatureFunction.dip2px(mContext, 40));
                    headlp.setMargins(FeatureFunction.dip2px(mContext, 3), 0, FeatureFunction.dip2px(mContext, 3), 0);
                    imageviewlayout.setLayoutParams(headlp);

                    // Type 100 shows a single 40dp rounded head image; every other type gets a
                    // composite grid built the same way as in addView.
                    if (mSelectedUser.get(i).type == 100) {
                        mHeadIconView1 = new NiceImageView(this);
                        LinearLayout.LayoutParams ivps = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));

                        mHeadIconView1.setLayoutParams(ivps);
                        mHeadIconView1.setCornerRadius(6);

                        ImgLoadUtils.loadDefaleId(this, mHeadIconView1, mSelectedUser.get(i).heading, R.mipmap.default_user);

                        imageviewlayout.addView(mHeadIconView1);

                    } else {
                        String imaeg[];
                        Log.d("dbfuyfgvbuysfdverv", "image: " + mSelectedUser.get(i).heading);
                        if (mSelectedUser.get(i).heading != null && !mSelectedUser.get(i).heading.equals("")) {
                            imaeg = mSelectedUser.get(i).heading.split(",");
                        } else {
                            imaeg = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};

                        }
                        List<String> urls = new ArrayList<>();

                        NiceImageView iv1 = new NiceImageView(this);
                        LinearLayout.LayoutParams ii = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
                        iv1.setLayoutParams(ii);
                        iv1.setCornerRadius(6);

                        // Cached member ids take priority over the heading URLs, with at most nine
                        // images in either case.
                        String s = UserImgCache.getCache().getRoomUserIds(mSelectedUser.get(i).getFromId());

                        if (TextUtils.isEmpty(s)) {
                            if (imaeg != null && imaeg.length != 0) {
                                String[] arr = new String[imaeg.length >= 9 ? 9 : imaeg.length];
                                for (int j = 0; j < arr.length; j++) {
                                    urls.add(imaeg[j]);
                                    arr[j] = urls.get(j);
                                    Log.d("dscvewferfghyyhythtyh", "image: " + urls.get(j));
                                }

                                CombineBitmap.init(mContext).setLayoutManager(new WechatLayoutManager())
                                        .setSize(180)//合成的图片直径
                                        .setUrls(arr)//urls也可以通过这个方法传过来
                                        .setImageView(iv1)
                                        .setGap(10)
                                        .setGapColor(Color.parseColor("#E8E8E8"))
                                        .setPlaceholder(R.mipmap.default_user)
                                        .build();
                            } else {
                                CombineBitmap.init(mContext).
                                        setResourceIds(R.mipmap.default_group)//合成ImageView
                                        .setImageView(iv1)//合成ImageView
                                        .build();
                            }
                        } else {
                            String img = UserImgCache.getCache().getRoomUserIds(mSelectedUser.get(i).getFromId());
                            String[] strings = img.split(",");
                            Log.d("vbdufyvburervdw", "headUrl: " + strings);
                            String[] arr = new String[strings.length >= 9 ? 9 : strings.length];
                            Log.d("vbdufyvburervdw", "length: " + strings.length);
                            for (int j = 0; j < arr.length; j++) {
                                Log.d("vbdufyvburervdw", "head: " + UserImgCache.getCache().getImg(strings[j]));
                                arr[j] = UserImgCache.getCache().getImg(strings[j]);
                                Log.d("dfcewferferferfer", "image: " + arr[j]);
                            }

                            CombineBitmap.init(mContext).setLayoutManager(new WechatLayoutManager())
                                    .setSize(180)//合成的图片直径
                                    .setUrls(arr)//urls也可以通过这个方法传过来
                                    .setImageView(iv1)
                                    .setGap(10)
                                    .setGapColor(Color.parseColor("#E8E8E8"))
                                    .setPlaceholder(R.mipmap.default_user)
                                    .build();
                        }


                        imageviewlayout.addView(iv1);
                    }
                    img_userimg1.addView(imageviewlayout);
                }
                if (i > 4) {
                    img_userimg2.setVisibility(View.VISIBLE);
                    imageviewlayout = new LinearLayout(mContext);
                    imageviewlayout.setOrientation(LinearLayout.VERTICAL);
                    imageviewlayout.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams headlp = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                            FeatureFunction.dip2px(mContext, 40));
                    headlp.setMargins(FeatureFunction.dip2px(mContext, 3), 0, FeatureFunction.dip2px(mContext, 3), 0);
                    imageviewlayout.setLayoutParams(headlp);

                    // The second row builds its heads with the same rules as the first.
                    if (mSelectedUser.get(i).type == 100) {
                        mHeadIconView1 = new NiceImageView(this);
                        LinearLayout.LayoutParams ivps = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));

                        mHeadIconView1.setLayoutParams(ivps);
                        mHeadIconView1.setCornerRadius(6);
                        ImgLoadUtils.loadDefaleId(this, mHeadIconView1, mSelectedUser.get(i).heading, R.mipmap.default_user);

                        imageviewlayout.addView(mHeadIconView1);

                    } else {

                        String imaeg[];
                        if (mSelectedUser.get(i).heading != null && !mSelectedUser.get(i).heading.equals("")) {
                            imaeg = mSelectedUser.get(i).heading.split(",");
                        } else {
                            imaeg = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};

                        }
                        List<String> urls = new ArrayList<>();

                        NiceImageView iv1 = new NiceImageView(this);
                        LinearLayout.LayoutParams ii = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
                        iv1.setLayoutParams(ii);
                        iv1.setCornerRadius(6);

                        // Same priority as the first row: cached member ids first, then heading
                        // URLs, then the current user's head image.
                        String s = UserImgCache.getCache().getRoomUserIds(mSelectedUser.get(i).getFromId());

                        if (TextUtils.isEmpty(s)) {
                            if (imaeg != null && imaeg.length != 0) {

                                String[] arr = new String[imaeg.length >= 9 ? 9 : imaeg.length];
                                for (int j = 0; j < arr.length; j++) {
                                    urls.add(imaeg[j]);
                                    arr[j] = urls.get(j);
                                    Log.d("dscvewferfghyyhythtyh", "image: " + urls.get(j));
                                }

                                CombineBitmap.init(mContext).setLayoutManager(new WechatLayoutManager())
                                        .setSize(180)//合成的图片直径
                                        .setUrls(arr)//urls也可以通过这个方法传过来
                                        .setImageView(iv1)
                                        .setGap(10)
                                        .setGapColor(Color.parseColor("#E8E8E8"))
                                        .setPlaceholder(R.mipmap.default_user)
                                        .build();
                            } else {
                                CombineBitmap.init(mContext)
                                        .setSize(180)
                                        .setResourceIds(R.mipmap.default_group)//合成ImageView
                                        .setImageView(iv1)//合成ImageView
                                        .build();
                            }
                        } else {
                            String img = UserImgCache.getCache().getRoomUserIds(mSelectedUser.get(i).getFromId());
                            String[] strings = img.split(",");

                            String[] arr = new String[strings.length >= 9 ? 9 : strings.length];
                            for (int j = 0; j < arr.length; j++) {
                                arr[j] = UserImgCache.getCache().getImg(strings[j]);
                                Log.d("dfcewferferferfer", "image: " + arr[j]);
                            }

                            CombineBitmap.init(mContext).setLayoutManager(new WechatLayoutManager())
                                    .setSize(180)//合成的图片直径
                                    .setUrls(arr)//urls也可以通过这个方法传过来
                                    .setImageView(iv1)
                                    .setGap(10)
                                    .setGapColor(Color.parseColor("#E8E8E8"))
                                    .setPlaceholder(R.mipmap.default_user)
                                    .build();
                        }

                        imageviewlayout.addView(iv1);
                    }
                    img_userimg2.addView(imageviewlayout);
                }
            }

        }
    }

    /**
     * Reads left_title_text_color from the current theme, falling back to black; the TypedArray is
     * recycled after use.
     */
    public int getThemeTitleTextColor() {

        TypedArray a = obtainStyledAttributes(new int[]{R.attr.left_title_text_color});
        int leftTitleColor = a.getColor(0, Color.BLACK);
        a.recycle();
        return leftTitleColor;
    }

    /**
     * Finishes when the RxBus payload names this activity, either alone or in a comma-separated
     * list. Example: "A,ChooseSessionActivity" finishes it, while "ChooseSessionActivityX" does
     * not, because each name must match exactly.
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String strWhichAct) {
        if (!TextUtils.isEmpty(strWhichAct)) {
            if (strWhichAct.contains(",")) {
                String[] arrAct = strWhichAct.split(",");
                for (String item : arrAct) {
                    if ("ChooseSessionActivity".equals(item)) {
                        finish();
                        break;
                    }

                }
            } else {
                if ("ChooseSessionActivity".equals(strWhichAct)) {
                    finish();
                }
            }
        }
    }

    /**
     * Receives the search page's pick and is also called with null to close the search. It always
     * hides the keyboard and the search container and re-enables the confirm button, then returns
     * when there is no session or fromId. A session that is already selected changes nothing. At
     * nine selections the pick is rejected with a toast; otherwise matching rows are marked, and
     * the session is appended to mSelectedUser and the strip in that order.
     */
    @Subscribe(code = Config.Rx_Frag_Act_SessionSearch, threadMode = ThreadMode.MAIN)
    public void fragResult(Session session) {
        try {
            KeyboardUtils.hideSoftInput(this);
            ll_contanier.setVisibility(View.GONE);
            mRightTextBtn.setTextColor(getThemeTitleTextColor());
            mRightTextBtn.setEnabled(true);
            if (session == null) {
                return;
            }
            if (session.getFromId() == null) {
                return;
            }
            // Refreshes first, so rows changed by the search page are redrawn even when the pick
            // is then ignored.
            updateListView();
            boolean isShow = false;
            for (int i = 0; i < mSelectedUser.size(); i++) {
                if (mSelectedUser.get(i).getFromId().equals(session.getFromId())) {
                    isShow = true;
                    break;
                }
            }
            if (!isShow) {
                if (mSelectedUser.size() >= 9) {
                    // The search page has already ticked this row; a tenth one is not selected.
                    session.isShow = false;
                    updateListView();
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.nine_user_groups));
                    return;
                }
                // Every list entry with the same fromId is marked, because the selected object
                // comes from the search page and is matched only by id.
                for (int i = 0; i < mSessionList.size(); i++) {
                    if (mSessionList.get(i).getFromId().equals(session.getFromId())) {
                        mSessionList.get(i).isShow = true;
                    }
                }
                mSelectedUser.add(session);
                addView(session);
                updateListView();
            }
        } catch (Exception e) {
            Log.d("vfvdvbuedcfufhrv", "e: " + e.getMessage());
        }
    }

    /**
     * While the search container is visible, back closes the search instead of leaving the
     * activity.
     */
    public void onBackPressed() {
        if (ll_contanier != null && ll_contanier.getVisibility() == View.VISIBLE) {
            fragResult(null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the back key the same handling as onBackPressed; returning true consumes the key
        // so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ll_contanier != null && ll_contanier.getVisibility() == View.VISIBLE) {
                fragResult(null);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
