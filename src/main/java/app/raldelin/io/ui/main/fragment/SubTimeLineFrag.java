/*
 * Shows a scrolling list of timeline posts and handles likes, comments, deletes, pay-to-unlock and
 * a full-screen picture dialog for them. The "type" argument picks the mode: 2 is the friends feed
 * with a header tip and a nearby-people card, 1 and 0 are one user's timeline, 3 is a list handed
 * in from outside, and 4 is a single shared post whose comment box stays open. loadData reads the
 * arguments, creates the adapter through initAdapter, starts a background read of the cached first
 * page and then requests page 1 with getDatas; the netGet flag keeps the cached list from
 * replacing server data. The comment bar is opened by showCommentView or showKey and closed by
 * hideKey, while a global-layout listener sizes a spacer view to the keyboard gap. RxBus
 * subscriptions and a local broadcast let other screens refresh the list, insert a new post,
 * switch grid mode or mark a post as paid.
 */
package app.raldelin.io.ui.main.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.R;
import app.raldelin.io.adapter.TimeLineAdapter;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.animation.AnimationCallbalk;
import app.raldelin.io.append.RGBLuminanceSource;
import app.raldelin.io.base.DataListener;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.base.view.BaseFrag;
import app.raldelin.io.chatui.EmojiLayout;
import app.raldelin.io.chatui.PasteEditText;
import app.raldelin.io.dialog.PicDiaLogTest;
import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.entity.HttpResultEntry;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingContent;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.RxApi;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.qrcode.QrCodeHadleDecode;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatPaylActivity;
import app.raldelin.io.ui.find.MyMovingMessageListActivity;
import app.raldelin.io.ui.find.TimeLineDetailAct;
import app.raldelin.io.utils.CommonUtil;
import app.raldelin.io.utils.GsonUtil;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.MyDividerDecoration;
import app.raldelin.io.widget.TriangleView;

import butterknife.BindView;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.Permission;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yalantis.ucrop.util.FileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

/**
 * 时间轴数据展示
 */
public class SubTimeLineFrag extends BaseFrag implements DataListener<TimeLineBean> {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Shown only while the emoji panel is open; pressing it swaps the panel back for the soft
     * keyboard.
     */
    @BindView(R.id.chat_box_emoji_keyboard)
    Button chat_box_emoji_keyboard;
    @BindView(R.id.llPl)
    LinearLayout llPl;
    @BindView(R.id.comment_view)
    View mCommentView;
    /**
     * Spacer under the comment bar whose height the keyboard listener sets to the measured
     * keyboard gap, so the bar sits above the keyboard.
     */
    @BindView(R.id.comment_view_botton)
    View mCommentViewBotton;
    /**
     * Emoji button; it and chat_box_emoji_keyboard are swapped so that only one of the two is
     * visible at a time.
     */
    @BindView(R.id.chat_box_btn_emoji)
    Button mEmotionBtn;
    @BindView(R.id.emojilayout)
    EmojiLayout mEmotionLayout;
    @BindView(R.id.friendsloop_btn_comment)
    Button mBtnComment;
    @BindView(R.id.friendsloop_edit_comment)
    PasteEditText mEtComment;

    /**
     * Created lazily by the first initAdapter call; every later call only replaces or appends
     * data, so listeners, header and empty view are set up once.
     */
    TimeLineAdapter mAdapter;
    ACache mCache;
    /**
     * Latest gap in pixels between the bottom of the visible window frame and the root view
     * height, after the navigation-bar and small-gap adjustments in initKeyLinstenr.
     */
    int heightDifference = 0;
    /**
     * Height last applied to the spacer; a layout pass that computes the same value returns early
     * instead of setting layout params again.
     */
    int heightEmotion = 0;
    /**
     * True until the first onResume, so the load that onResume starts for types 0, 3 and 4 runs
     * only once per fragment instance.
     */
    boolean firstResmue = true;
    /**
     * Set to true when the emoji button is pressed and back to false when the keyboard is restored
     * or the comment bar is opened.
     */
    private volatile Boolean isEmotion = false;
    boolean isGrid = false;
    /**
     * Types 3 and 4 are also used: 3 is a list supplied from outside with pull-to-refresh off, 4
     * is a single shared post loaded by id.
     */
    int type = 2;//2 朋友圈 1：用户看自己 0:用户看别人
    /**
     * Taken from the "uid" argument; null for the friends feed, and passed unchanged to every page
     * request.
     */
    String dataUid = null;//用于请求别人数据或者自己数据
    /**
     * Set once any network response reaches onNext; readDatas checks it both on its worker thread
     * and again on the UI thread, so a late cache read never overwrites server data.
     */
    boolean netGet = false;
    Confirm_Dia deleteDia;
    /**
     * Guards against overlapping page requests from pull-to-refresh and load-more. getDatas sets
     * it before the request and clears it after emitting the result or on error; getDetaileDatas
     * sets it when its response arrives and does not clear it.
     */
    boolean loadLock = false;
    /**
     * Next page to request: reset to 1 on every refresh and incremented only when the server
     * reports more pages than the current one.
     */
    int page = 1;
    /**
     * Navigation bar height in pixels, reread each time the comment bar opens; the keyboard
     * listener subtracts it only while isShow is true.
     */
    int naviBarH = 0;
    /**
     * Draft text restored into the comment box when it is reopened; it is cleared only after the
     * server accepts a comment, so a failed send keeps the draft.
     */
    private String lastInput = "";
    /**
     * Whether the navigation bar is currently shown. initNavBar seeds it, and the settings
     * observer below keeps it current.
     */
    private boolean isShow = false;
    /**
     * Reads the "navigationbar_is_min" system setting whenever it changes: a value of 1 marks the
     * bar as hidden, and any other value (including the default 0 when the setting is absent)
     * marks it as shown. The setting is read from Settings.System below API 21 and from
     * Settings.Global from API 21 on, matching where registerNavigationBarObserver listens.
     */
    private ContentObserver mNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int hasMenu = 0;
            if (getContext() != null) {
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    hasMenu = Settings.System.getInt(getContext().getContentResolver(), "navigationbar_is_min", 0);
                } else {
                    hasMenu = Settings.Global.getInt(getContext().getContentResolver(), "navigationbar_is_min", 0);
                }
            }
            if (hasMenu == 1) {
                isShow = false;
            } else {
                isShow = true;
            }
        }
    };

    /**
     * True while the comment bar is open, so the first list scroll after opening closes it through
     * hideKey.
     */
    boolean keyShow = false;

    /**
     * Refreshes the new-reply header when the local "raldelin.recv.torefresh" broadcast arrives;
     * it is registered in initView and unregistered in onDestroyView.
     */
    private BroadcastReceiver reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("raldelin.recv.torefresh".equals(intent.getAction())) {
                refreshHeadByNewF();
            }
        }
    };

    /**
     * Post currently involved in a payment or shown in the picture dialog; afterPay unlocks it
     * only if its id matches the paid id.
     */
    TimeLineBean itemlock;
    /**
     * Post returned by getDetaileDatas in type 4; showKey posts every comment against it and sends
     * nothing while it is null.
     */
    private TimeLineBean detail;

    @Override
    protected int getContentViewId() {
        return R.layout.frag_sub_timeline;
    }


    @Override
    public void onDestroyView() {
        // This undoes the adapter setup, the local receiver registration and the navigation bar
        // observer registration made in initView.
        super.onDestroyView();
        if (getContext() != null) {
            getContext().getContentResolver().unregisterContentObserver(mNavigationBarObserver);
        }
        if (mAdapter != null) {
            mAdapter.releaseAdapter();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reciver);
    }

    @Override
    public void onResume() {
        // For types 3, 0 and 4 the first resume triggers loadData. For other types this method
        // starts no load, and later resumes do nothing here.
        super.onResume();
        if (firstResmue) {
            type = getArguments().getInt("type", 2);
            if (type == 3 || type == 0 || type == 4) {
                loadData();
            }
        }
        firstResmue = false;
    }

    @Override
    public void initView(View view) {
        // Registers for RxBus events here; loadData registers again only if this registration is
        // absent.
        RxBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reciver, new IntentFilter("raldelin.recv.torefresh"));
        // Pull-to-refresh restarts paging from page 1 for the same uid; getDatas ignores the call
        // while another request holds loadLock.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getDatas(true, dataUid);
            }
        });
        // The refresh spinner starts at 100dp and ends at 150dp, which keeps it below any content
        // that overlaps the top of the list.
        refreshLayout.setProgressViewOffset(false, (int) ScreenUtils.dpToPx(getContext(), 100), (int) ScreenUtils.dpToPx(getContext(), 150));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Types 3, 0 and 4 get 75dp of top padding; the friends feed and the own timeline start at
        // the top edge.
        type = getArguments().getInt("type", 2);
        if (type == 3 || type == 0 || type == 4) {
            mRecyclerView.setPadding(0, (int) ScreenUtils.dpToPx(getContext(), 75), 0, 0);
        }

        mEmotionLayout.showBottomMore(false);
        mEmotionLayout.setAnimationClickCallBalk(new AnimationCallbalk() {

            // The emoji panel's click callback. For the "[del]" key it deletes before the cursor.
            // substring(posion - 1) runs to the end of the text, so the bracket branch fires only
            // when the cursor sits right after a final "]"; it then removes everything from the
            // last "[" in the text up to the cursor. Example: "hi[smile]" with the cursor at 9
            // gives substring(8) = "]" and lastIndexOf("[") = 2, so delete(2, 9) leaves "hi". In
            // every other case exactly one character before the cursor is removed, and nothing
            // happens at position 0.
            @Override
            public void onCallBalk(String id, String name, String indexs) {
                if (id != null) {
                    if (id.equals("emoji")) {
                        if (indexs != null && indexs.equals("[del]")) {
                            int posion = mEtComment.getSelectionStart();
                            String text = mEtComment.getText().toString();

                            if (posion > 0) {
                                String ss = text.substring(posion - 1);
                                if ("]".equals(ss)) {
                                    int index = text.lastIndexOf("[");
                                    mEtComment.getText().delete(index, posion);
                                    return;
                                }

                                mEtComment.getText().delete(posion - 1, posion);
                            }

                        } else {

                            // For any other emoji the token text in indexs is inserted at the
                            // cursor and covered by an ImageSpan, so getText().toString() still
                            // returns the token while the box shows the picture. The drawable is
                            // looked up by resource name, and its size comes from
                            // R.dimen.pl_emoji, clamped so it is never negative.
                            SpannableString s = new SpannableString(indexs);

                            Drawable d = getContext().getDrawable(getResources().getIdentifier
                                    (name, "drawable",
                                            getContext ().getPackageName()));
                            int size = getContext ().getResources()
                                    .getDimensionPixelSize(R.dimen.pl_emoji);
                            if (size <= 0) {
                                size = 0;
                            }
                            d.setBounds(0, 0, size, size);
                            ImageSpan span = new ImageSpan(d);
                            s.setSpan(span, 0, s.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            mEtComment.getEditableText().insert(
                                    mEtComment.getSelectionStart(), s);
                        }

                    }

                }
            }
        });

        // Switches from the emoji panel back to typing: it hides the panel, restores the emoji
        // button and opens the soft keyboard on mEtComment.
        chat_box_emoji_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEmotion = false;
                moveRecyView(postion);
                chat_box_emoji_keyboard.setVisibility(View.GONE);
                mEmotionLayout.setVisibility(View.GONE);
                mEmotionBtn.setVisibility(View.VISIBLE);
                toggleSoftInput(mEtComment, true);
            }
        });

        // Toggles the emoji panel. If the panel is already visible it hides the panel and opens
        // the keyboard. Otherwise it hides the keyboard, swaps the two buttons and shows the panel
        // 100 ms later; reassigning the panel's own layout params requests a fresh layout before
        // it becomes visible.
        mEmotionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRecyView(postion);
                isEmotion = true;
                if (mEmotionLayout.getVisibility() == View.VISIBLE) {
                    mEmotionLayout.setVisibility(View.GONE);
                    toggleSoftInput(mEtComment, true);
                } else {
                    toggleSoftInput(mEtComment, false);
                    mEmotionBtn.setVisibility(View.GONE);
                    chat_box_emoji_keyboard.setVisibility(View.VISIBLE);
                    // 这里延迟下避免软键盘跳的闪动性
                    mEmotionBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEmotionLayout.getLayoutParams();

                            mEmotionLayout.setLayoutParams(layoutParams);

                            mEmotionLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                }
            }
        });

        // Enables the send button as soon as the box holds text; it is never disabled here, so
        // showCommentView and showKey disable it each time the bar opens.
        mEtComment.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    mBtnComment.setEnabled(true);
                }
            }
        });
        // initNavBar must run before initKeyLinstenr because the keyboard listener reads isShow.
        // Type 4 skips the listener here, and getDetaileDatas installs it once the post has
        // loaded.
        initNavBar();
        getEmojiData();
        if (type != 4) {
            initKeyLinstenr();
        }

    }

    /**
     * Triggered by REFRESH_TIME_LINE on the main thread: reloads page 1 for the current uid.
     */
    @Subscribe(code = Config.RxCode.REFRESH_TIME_LINE, threadMode = ThreadMode.MAIN)
    public void refreshList() {
        page = 1;
        getDatas(true, dataUid);
    }

    /**
     * Inserts a newly sent post at the top of the list. It is ignored if the adapter has not been
     * created yet.
     */
    @Subscribe(code = Config.RxCode.TIME_LINE_ADD_ITEM)
    public void afterSendData(TimeLineBean itemBean) {
        Log.e("afterSendData", "---------------type:" + type);
        if (mAdapter != null) {
            mAdapter.addData(0, itemBean);
        }
    }


    /**
     * Builds the single "emoji" animation group on a worker thread, with gif_count taken from its
     * emoji list size, then hands the list to the emoji panel on the UI thread. The null check
     * covers the panel view being gone by the time the work finishes.
     */
    private void getEmojiData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Animation> listgif = new ArrayList<>();
                Animation emoji = new Animation();
                emoji.id = "emoji";
                emoji.makeAnimationEmoji();
                if (emoji.emojiList != null) {
                    emoji.gif_count = emoji.emojiList.size();
                }
                listgif.add(0, emoji);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEmotionLayout != null) {
                            mEmotionLayout.setAnimationList(listgif);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stores the grid flag so later adapter creation and the header click use it, and pushes it to
     * an existing adapter right away.
     */
    @Subscribe(code = Config.RxCode.REFRESH_BY_MODE_CHAGE)
    public void changeMode(Boolean status) {
        isGrid = status;
        if (mAdapter != null) {
            mAdapter.setGrid(isGrid);
        }

    }

    /**
     * 键盘隐藏或者显示
     *
     * @param editText 目标view
     * @param isOpen   传入true为显示
     */
    private void toggleSoftInput(EditText editText, boolean isOpen) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isOpen) {
                mEtComment.requestFocus();
                imm.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                mAdapter.notifyDataSetChanged();

                Log.d("vdfvfdvbgfbgbr", "7");
                Log.d("sdcdscdcdscsd", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters here. The adapter is created empty first (with the type already read in
     * initView), so every later initAdapter call takes the replace-or-append branch. Only then are
     * uid, the cache and the request for the current mode set up.
     */
    @Override
    public void loadData() {

        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        Bundle arg = getArguments();
        isGrid = arg.getBoolean("grid", false);
        initAdapter(null, false);
        type = arg.getInt("type", 2);
        dataUid = arg.getString("uid", null);
        // Type 4 shows the post passed in the arguments immediately, then fetches its full details
        // by shareId, with pull-to-refresh off.
        if (type == 4) {
            refreshLayout.setEnabled(false);
            TimeLineBean shareItem = (TimeLineBean) arg.getSerializable("item");

            if (shareItem != null && shareItem.id != null) {
                if (mAdapter != null) {
                    mAdapter.addData(shareItem);
                }
            }


            getDetaileDatas(arg.getString("shareId"));
            return;
        }
        // Type 3 never fetches by itself: its rows arrive through onActDataResult or the
        // search-result subscriptions.
        if (type == 3) {
            refreshLayout.setEnabled(false);
            return;
        }
        // Each mode has its own cache. The own timeline uses uid + "myAlbum", the friends feed
        // uses "friendloop_" + the signed-in user id (for example "friendloop_42"), and another
        // user's timeline uses uid + "userInfo".
        if (type == 1) {//如果是自己的时间轴处理
            mCache = ACache.get(getContext(), dataUid + "myAlbum");
        } else if (type == 2) {
            mCache = ACache.get(getContext(), "friendloop_" + ResearchCommon.getUserId(getContext()));
        } else if (type == 0) {//如果是别人的时间轴需要进行处理
            mCache = ACache.get(getContext(), dataUid + "userInfo");
        }
        // The cache read and the network request run concurrently; netGet decides which result
        // stays on screen.
        page = 1;
        readDatas();
        getDatas(true, dataUid);

        // Only the friends feed asks for location, because the nearby-people card is inserted into
        // that feed alone.
        if (type == 2) {
            checkPermission();
        }

    }

    //==================缓存================

    private void saveDatas(List<TimeLineBean> items) {
        if (items == null) {
            mCache.put("key", "");
            return;
        }

        String jawb = GsonUtil.getGson().toJson(items);

        mCache.put("key", jawb);

    }

    /**
     * Parses the cached list on a worker thread. If the stored value cannot be turned into a list,
     * the exception is swallowed inside the try and items stays an empty list, so nothing is
     * shown.
     */
    private void readDatas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray base64 = mCache.getAsJSONArray("key");
                Type type = new TypeToken<List<TimeLineBean>>() {
                }.getType();
                List<TimeLineBean> items = new ArrayList<>();
                try {
                    items = GsonUtil.getGson().fromJson(base64.toString(), type);
                } catch (Exception e) {
                }
                if (items == null || items.size() < 1) {
                    return;
                }
                // netGet is tested here and again on the UI thread, because a network response can
                // arrive between the two checks.
                if (netGet) {
                    return;
                }
                final List<TimeLineBean> finalFlilist = items;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!netGet) {
                            initAdapter(finalFlilist, true);
                        }

                    }
                });


            }
        }).start();

    }

    /**
     * Loads one page of posts for uid (null for the friends feed). Refresh requests reset the list
     * and rewrite the cache, while load-more requests append. It returns at once while loadLock is
     * held, and without a network connection it only stops the spinner and shows a toast.
     */
    public void getDatas(boolean refresh, final String uid) {
        Log.e("teststtt", "getDatas:" + page + refresh + ":" + uid + ":loadLock:" + loadLock);
        if (loadLock) {
            return;
        }
        if (!ResearchCommon.getNetWorkState()) {
            loadLock = false;
            refreshLayout.setRefreshing(false);
            ToastUtils.showShort(getContext(), getString(R.string.network_error));
            return;
        }
        loadLock = true;
        RxUtils.netWork(new ObservableOnSubscribe<HttpResultEntry<TimeLineBean>>() {
            @Override
            public void subscribe(ObservableEmitter<HttpResultEntry<TimeLineBean>> e) throws Exception {
                // The blocking server call runs inside subscribe. When refresh is true, page 1
                // replaces the cache; an empty or missing page clears the cache.
                HttpResultEntry<TimeLineBean> data = ResearchCommon.getResearchInfo().shareList(uid, page);
                if (refresh) {
                    if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                        saveDatas(data.getDatas());
                    } else {
                        saveDatas(null);
                    }
                }
                e.onNext(data);
                loadLock = false;
                e.onComplete();
            }
        }, new SimpleObserver<HttpResultEntry<TimeLineBean>>() {
            // Only a response with state code 0 changes the list. If totalPage is greater than
            // currentPage, page advances and load-more is armed to fetch it. Example: totalPage 3
            // and currentPage 1 set page to 2, so the next scroll-to-end requests page 2.
            // Otherwise load-more is switched off and marked as ended.
            @Override
            public void onNext(@NonNull HttpResultEntry<TimeLineBean> httpResultBean) {
                super.onNext(httpResultBean);
                netGet = true;
                if (httpResultBean != null && httpResultBean.getmState() != null && httpResultBean.getmState().code == 0) {
                    if (httpResultBean.pageInfo != null) {
                        if (httpResultBean.pageInfo.totalPage > httpResultBean.pageInfo.currentPage) {
                            page++;
                            //这里需要防空指针
                            if (mAdapter != null) {
                                mAdapter.setEnableLoadMore(true);
                                mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                    @Override
                                    public void onLoadMoreRequested() {
                                        getDatas(false, dataUid);
                                    }
                                }, mRecyclerView);
                            }

                        } else {
                            //这里需要防空指针
                            if (mAdapter != null) {
                                mAdapter.setEnableLoadMore(false);
                                mAdapter.loadMoreEnd();
                            }
                        }
                    }
                    initAdapter(httpResultBean.getDatas(), refresh);
                    if (refresh && refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            // Releases the lock so the user can retry, then stops the refresh spinner and shows a
            // timeout toast; after detach it only releases the lock.
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                loadLock = false;
                if (SubTimeLineFrag.this.isDetached()) {
                    return;
                }
                if (refresh && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                try {
                    if (SubTimeLineFrag.this.getContext() != null) {
                        ToastUtils.showShort(SubTimeLineFrag.this.getContext(), getString(R.string.network_timeout));
                    }
                } catch (Exception r) {
                }

            }
        });
    }

    /**
     * Header row for the friends feed, inflated once by getHeaderView and reused; headImg and
     * tvMsg are its avatar and text.
     */
    View headerView;
    ImageView headImg;
    TextView tvMsg;

    /**
     * Inflates the header lazily. Tapping it opens the message list in the current grid mode,
     * hides the header and sends "0" to clear the discover badge.
     */
    private View getHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_timeline_tips, null);
            headImg = headerView.findViewById(R.id.img);
            tvMsg = headerView.findViewById(R.id.tvMsg);
            headerView.findViewById(R.id.rllTip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyMovingMessageListActivity.class);
                    intent.putExtra("imgModeGrid", isGrid);
                    startActivity(intent);
                    headerView.setVisibility(View.GONE);

                    RxBus.getDefault().send(Config.Rx_REFRESH_DISCOVER_POINT, "0");
                }
            });
        }
        return headerView;
    }

    @Subscribe(code = Config.RxCode.TILELINE_REFRESH_HEAD, threadMode = ThreadMode.MAIN)
    public void refreshHeadByNewF() {
        if (type != 2) {
            return;
        }

        initHeaderData();


    }

    /**
     * Reads the current user's count of new replies. If it is above 0, the header shows the latest
     * replier's avatar and the count followed by a tip string, and the count is sent as the badge
     * text; for example, a count of 3 gives "3" plus the tip and badge "3". Otherwise the header
     * is hidden and the badge gets "0".
     */
    private void initHeaderData() {
        getHeaderView();
        String uid = ResearchCommon.getUserId(BMapApiApp.getInstance());
        int cont = UserCountMsg.getIns().getFountReplayCount(uid);
        if (cont > 0) {
            headerView.setVisibility(View.VISIBLE);
            ImgLoadUtils.loadDefaleId(getContext()
                    , headImg, UserCountMsg.getIns().getFountReplyUserHead(uid), R.mipmap.default_user);
            tvMsg.setText(cont + getString(R.string.user_loop_new_tip));

            RxBus.getDefault().send(Config.Rx_REFRESH_DISCOVER_POINT, "" + cont);
        } else {
            headerView.setVisibility(View.GONE);

            RxBus.getDefault().send(Config.Rx_REFRESH_DISCOVER_POINT, "0");
        }
    }

    @Subscribe(code = Config.RxCode.TILELINE_SEARCH_RESULT, threadMode = ThreadMode.MAIN)
    public void onSearchDataResult(List<TimeLineBean> datas) {
        initAdapter(datas, true);
    }

    @Subscribe(code = Config.RxCode.TILELINE_SEARCH_RESULT, threadMode = ThreadMode.MAIN)
    public void onSearchDataResult() {
        initAdapter(null, true);
    }

    /**
     * Latest nearby-people list for the friends feed. It is kept so that every refresh can insert
     * the nearby card again.
     */
    private List<NearPerson> tantanDatas;

    /**
     * Inserts a synthetic row with mtype "tantan" that carries the nearby list. It goes at index 3
     * when the list already has more than three rows, otherwise at the end: ten posts make it the
     * fourth row, two posts make it the third. The row is not re-added on paging, but the refresh
     * branch of initAdapter re-inserts it.
     */
    private void onTanTanResult(List<NearPerson> datas) {
        if (type != 2) {
            return;
        }
        tantanDatas = datas;
        if (mAdapter == null) {
            return;
        }
        List<TimeLineBean> list = mAdapter.getData();
        if (list != null) {
            TimeLineBean item = new TimeLineBean();
            item.nearList = tantanDatas;
            item.mtype = "tantan";
            if (list.size() <= 3) {
                list.add(item);
            } else {
                list.add(3, item);
            }
        }


        mAdapter.notifyDataSetChanged();
    }


    /**
     * The first call builds the adapter, divider, empty view, header and all click listeners, then
     * shows datas. Later calls replace the rows when refresh is true and append them otherwise.
     */
    private void initAdapter(List<TimeLineBean> datas, boolean refresh) {
        if (mAdapter == null) {
            mAdapter = new TimeLineAdapter(datas, ResearchCommon.getUserId(getContext()), type, isGrid);

            mRecyclerView.addItemDecoration(new MyDividerDecoration(getContext(), 0.5f));

            mAdapter.bindToRecyclerView(mRecyclerView);
            // Types 3 and 4 get no empty view, another user's timeline gets its own empty layout,
            // and the remaining types share the default one.
            if (type == 4 || type == 3) {
            } else if (type == 0) {
                mAdapter.setEmptyView(R.layout.view_empty_timeline_other);
            } else {
                mAdapter.setEmptyView(R.layout.view_empty_timeline);
            }
            // The header must be added before initHeaderData, which fills it and may hide it.
            if (type == 2) {
                mAdapter.addHeaderView(getHeaderView());

                initHeaderData();

            }
            mRecyclerView.setAdapter(mAdapter);

            // Only type 3 rows open the detail screen on tap, carrying the post, its ids and the
            // grid flag.
            if(type==3){
                //增加点击进入时间轴详情页
                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter1, View view, int pos) {
                        Intent intent=new Intent(getContext(), TimeLineDetailAct.class);
                        TimeLineBean item=mAdapter.getItem(pos);
                        intent.putExtra("shareId",item.id);
                        intent.putExtra("shareUid",item.uid);
                        intent.putExtra("item",item);
                        intent.putExtra("isGrid",isGrid);
                        startActivity(intent);
                    }
                });
            }

            // The tapped child is disabled while its action is handled and re-enabled after. The
            // like, comment, delete and unlock buttons each act on the post at pos.
            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter1, View view, int pos) {
                    view.setEnabled(false);
                    switch (view.getId()) {
                        case R.id.give_praise:
                            putPraise(mAdapter.getItem(pos), (ImageView) view);
                            break;
                        case R.id.give_commentaries:
                            showCommentView(mAdapter.getItem(pos), "", "", pos, null);//评论
                            break;
                        case R.id.del_item:
                            showDeleteDia(mAdapter.getItem(pos));
                            break;
                        case R.id.imgUnlock:
                            startPayTimeLine(mAdapter.getItem(pos));
                            break;

                    }
                    view.setEnabled(true);
                }
            });

            mAdapter.setMyEventListener(new TimeLineAdapter.MyEventListener() {
                @Override
                public void onViewClick(TimeLineBean mCircleItem, CommentUser mComment, int pos) {
                    if (mComment != null) {
                        showCommentView(mCircleItem, mComment.uid, mComment.nickname, pos, mComment);
                    }
                }

                @Override
                public void onShowImgClick(TimeLineBean itemBean) {
                    showPicDialog(itemBean);
                }

                // With no reply item, the long-press is on the post text itself: the post owner is
                // the only uid and the comment id is "0". With a reply item, both the post owner
                // and the comment author are passed, so either of them may delete the comment.
                @Override
                public void onLongClickText(View anchor, TimeLineBean shareItem, CommentUser replyItem, String content, final int[] mappos) {
                    if (replyItem == null) {
                        showContentLongClick(shareItem, true, content, shareItem.uid, "", "0", "", anchor, mappos);
                    } else {
                        showContentLongClick(shareItem, false, content, shareItem.uid, replyItem.uid, replyItem.id, shareItem.id, anchor, mappos);
                    }
                }

            });

            // Any scroll while the comment bar is open closes it once. Type 4 has no such listener
            // because its comment box stays open.
            if (type != 4) {
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (keyShow) {
                            keyShow = false;
                            hideKey();
                        }
                    }
                });
            }

        } else {
            // On refresh the nearby card is inserted into the incoming list itself, using the same
            // rule as onTanTanResult: index 3 when more than three rows arrive, otherwise the end.
            if (refresh) {
                if (datas != null && tantanDatas != null && tantanDatas.size() > 0) {
                    TimeLineBean item = new TimeLineBean();
                    item.nearList = tantanDatas;
                    item.mtype = "tantan";
                    if (datas.size() <= 3) {
                        datas.add(item);
                    } else {
                        datas.add(3, item);
                    }
                }
                mAdapter.setNewData(datas);
            } else {
                mAdapter.addData(datas);
            }
        }
        // Runs for every call, so any load-more spinner stops after each page, even an empty one.
        mAdapter.loadMoreComplete();
        if (refresh && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Opens the payment screen for a locked post (prepaid 0); unlocked posts return at once. For
     * mtype "17" the payee comes from the embedded sharItem rather than the post's own author. The
     * result comes back through onActivityResult with request code 1099.
     */
    private void startPayTimeLine(TimeLineBean mData) {
        if (mData.prepaid != 0) {
            return;
        }
        itemlock = mData;
        Intent p = new Intent(getContext(), ChatPaylActivity.class);
        p.putExtra("type", 2);
        Login toLogin = new Login();
        if ("17".equals(mData.mtype)) {
            toLogin.uid = mData.sharItem.uid;
            toLogin.headsmall = mData.sharItem.headsmall;
            toLogin.nickname = mData.sharItem.nickname;
            toLogin.remark = mData.sharItem.remark;

            p.putExtra("toId", mData.sharItem.uid);
        } else {
            toLogin.uid = mData.uid;
            toLogin.headsmall = mData.headsmall;
            toLogin.nickname = mData.nickname;
            toLogin.remark = mData.remark;

            p.putExtra("toId", mData.uid);
        }
        p.putExtra("toLogin", toLogin);

        p.putExtra("money", mData.money);
        p.putExtra("goodsId", mData.id);
        startActivityForResult(p, 1099);
    }


    //点赞、评论时间轴的item的坐标
    private int postion;

    // 首先是获取导航栏高度，默认是没有隐藏导航栏的

    private void initNaviBarH() {
        naviBarH = ScreenUtils.getNavBarH(getActivity());
    }

    /**
     * The observer only reports later changes, so the current navigation-bar state is read
     * directly first.
     */
    private void initNavBar() {
        //请在注册方法之前进行赋值
        isShow = CommonUtil.isNavigationBarShow(getActivity());
        registerNavigationBarObserver();
    }

    /**
     * Listens on the same settings table the observer reads from: Settings.System below API 21 and
     * Settings.Global from API 21. Changes to child URIs are included.
     */
    private void registerNavigationBarObserver() {
        if (android.os.Build.VERSION.SDK_INT < 21) {
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("navigationbar_is_min"), true,
                    mNavigationBarObserver);
        } else {
            getContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("navigationbar_is_min"), true,
                    mNavigationBarObserver);
        }
    }


    /**
     * 监听键盘高度的变化
     */
    private void initKeyLinstenr() {
        mEtComment.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 获取当前界面可视部分
                        Rect r = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        if (isShow) {
                            if (type == 1 || type == 2) {
                                heightDifference = screenHeight - r.bottom - naviBarH;

                                if (heightDifference < 150) {
                                    int diff = (int) ScreenUtils.dpToPx(getContext(), 55);
                                    heightDifference = heightDifference + diff;
                                }
                            } else {
                                heightDifference = screenHeight - r.bottom - naviBarH;
                            }
                        } else {
                            //获取软键盘与底部的间距
                            heightDifference = screenHeight - r.bottom;
                            if (heightDifference < 120) {
                                if (type != 4) {
                                    int diff = (int) ScreenUtils.dpToPx(getContext(), 55);
                                    heightDifference = heightDifference + diff;
                                }
                            }
                        }
                        Log.e("heightDifference", "-----:" + heightDifference);
                        int height = heightDifference;
                        // Skips equal values because changing the spacer's params triggers another
                        // layout pass, which would call this listener again.
                        if (heightEmotion == heightDifference) {
                            return;
                        }
                        heightEmotion = heightDifference;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCommentViewBotton.getLayoutParams();
                        params.height = heightDifference;
                        mCommentViewBotton.setLayoutParams(params);
                        // On release "4.4.4" the spacer's height is updated but it is not made
                        // visible here.
                        if (!android.os.Build.VERSION.RELEASE.equals("4.4.4")) {
                            mCommentViewBotton.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * 表情评论，对评论进行回复
     */
    private void showCommentView(final TimeLineBean item, final String strOtherUid, final String nickname,
                                 final int postion, CommentUser commentUser) {
        initNaviBarH();
        isEmotion = false;
        this.postion = postion;
        llPl.setVisibility(View.VISIBLE);
        mCommentView.setVisibility(View.VISIBLE);
        mCommentView.setFocusable(true);
        mCommentView.setFocusableInTouchMode(true);
        mCommentView.requestFocus();
        mEtComment.requestFocus();
        mEtComment.setVisibility(View.VISIBLE);
        mBtnComment.setEnabled(false);
        mBtnComment.setTextColor(0xFF727272);

        chat_box_emoji_keyboard.setVisibility(View.GONE);
        mEmotionBtn.setVisibility(View.VISIBLE);
        toggleSoftInput(mEtComment, true);
        keyShow = true;
        if (!TextUtils.isEmpty(lastInput)) {
            mEtComment.setText(lastInput);
            mEtComment.setSelection(lastInput.length());
        }
        moveRecyView(postion);
        boolean bReplayOtherFinal = false;
        mEtComment.setHint(getString(R.string.talk));
        if (!strOtherUid.isEmpty()) {
            bReplayOtherFinal = true;
            mEtComment.setHint(getString(R.string.reply) + " " + nickname);
        }
        // Final copies that the click listener below can capture.
        final String strFNickname = bReplayOtherFinal ? nickname : "";
        final boolean bReplyOther = bReplayOtherFinal;
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mEtComment.setHint("");
                final String content = mEtComment.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() >= 500) {
                        Toast.makeText(getContext(), getString(R.string.reply_content_lenth), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempnickname = null;
                    final CommentUser finalCommentUser = commentUser;
                    if (finalCommentUser != null) {
                        tempnickname = finalCommentUser.id;
                    }

                    if (strOtherUid.isEmpty()) {
                        putContent(item, item.uid, content, bReplyOther, strFNickname, tempnickname);
                    } else {
                        putContent(item, strOtherUid, content, bReplyOther, strFNickname, tempnickname);
                    }
                    if (mEtComment.length() > 0) {
                        lastInput = mEtComment.getText().toString();
                    } else {
                        lastInput = "";
                    }
                    hideKey();
                }

            }
        });

    }

    /**
     * Comment bar for type 4. It does not open the keyboard itself, restores any draft, and sends
     * every comment against detail. After a send it resets the box through hideKey, which in type
     * 4 calls back here, then clears the text and hides the keyboard.
     */
    private void showKey() {
        initNaviBarH();
        isEmotion = false;
        llPl.setVisibility(View.VISIBLE);
        mCommentView.setVisibility(View.VISIBLE);
        mCommentView.setFocusable(true);
        mCommentView.setFocusableInTouchMode(true);
        mCommentView.requestFocus();
        mEtComment.setVisibility(View.VISIBLE);
        mBtnComment.setEnabled(false);
        mBtnComment.setTextColor(0xFF727272);
        chat_box_emoji_keyboard.setVisibility(View.GONE);
        mEmotionBtn.setVisibility(View.VISIBLE);
        keyShow = true;
        if (!TextUtils.isEmpty(lastInput)) {
            mEtComment.setText(lastInput);
            mEtComment.setSelection(lastInput.length());
        }
        mEtComment.setHint(getString(R.string.talk));
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mEtComment.setHint("");
                final String content = mEtComment.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() >= 500) {
                        Toast.makeText(getContext(), getString(R.string.reply_content_lenth), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (detail == null) {
                        return;
                    }
                    putContent(detail, detail.uid, content, false, "", null);
                    if (mEtComment.length() > 0) {
                        lastInput = mEtComment.getText().toString();
                    } else {
                        lastInput = "";
                    }
                    hideKey();
                    mEtComment.setText("");
                    toggleSoftInput(mEtComment, false);
                }

            }
        });
    }

    /**
     * In type 4 the comment bar never closes: it is cleared and rebuilt through showKey. In every
     * other type the text is cleared, the keyboard hidden and the bar and emoji panel removed.
     */
    private void hideKey() {
        if (type == 4) {
            mEtComment.setText("");
            showKey();
            return;
        }


        mEtComment.setText("");
        toggleSoftInput(mEtComment, false);
        mCommentView.setVisibility(View.GONE);
        mEmotionLayout.setVisibility(View.GONE);
        llPl.setVisibility(View.GONE);
        keyShow = false;
    }

    /**
     * Sends a comment, with frid defaulting to "0" and the reply flag as 1 or 0. On state code 0
     * it builds a local CommentUser from the signed-in login, with the time in seconds and the
     * reply id taken from the response object's "id" member when present. The comment is appended
     * to the end of the post's replylist, replys is set to 1 and the list is redrawn, so no reload
     * is needed. A non-zero code shows a failure toast and the draft in lastInput is kept.
     */
    public void putContent(final TimeLineBean item, final String toUid, final String content, final boolean bReplyOther,
                           final String strReplyNickname, final String frid) {
        RxUtils.netWork(RetrofitHelp.getIns().getFirendLoopApi().shareReply(item.id, frid == null ? "0" : frid, toUid, content, bReplyOther ? 1 : 0), new SimpleObserver<HttpResultBean<JsonElement>>() {
            @Override
            public void onNext(@NonNull HttpResultBean<JsonElement> httpResultBean) {
                super.onNext(httpResultBean);
                if (httpResultBean == null || httpResultBean.getState() == null || httpResultBean.getState().getCode() != 0) {
                    ToastUtils.showShort(getContext(), getString(R.string.fialure));
                    return;
                }
                lastInput = "";
                Login login = ResearchCommon.getLoginResult(getContext());
                CommentUser comment = new CommentUser();
                comment.createtime = System.currentTimeMillis() / 1000;
                comment.uid = login.uid;
                comment.nickname = login.nickname;
                comment.headsmall = login.headsmall;
                comment.content = content;
                comment.fid = toUid;
                comment.fnickname = strReplyNickname;
                comment.frid = frid;

                if (httpResultBean.getData() != null && !httpResultBean.getData().isJsonNull()) {
                    String replyId = null;
                    JsonObject object = httpResultBean.getData().getAsJsonObject();
                    if (object.has("id")) {
                        replyId = object.get("id").getAsString();
                    }
                    if (replyId != null && replyId != "") {
                        comment.id = replyId;
                    }

                    comment.rflag = bReplyOther ? 1 : 0;

                } else {
                    comment.rflag = bReplyOther ? 1 : 0;
                }
                if (item.replylist == null) {
                    item.replylist = new ArrayList<CommentUser>();
                }
                item.replylist.add(item.replylist.size(), comment);
                item.replys = 1;
                mAdapter.notifyDataSetChanged();
                ToastUtils.showShort(getContext(), getString(R.string.comment_on_success));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showShort(getContext(), e.getMessage());
            }
        });

    }

    /**
     * The dialog is created once and reused, but its listener is replaced on every call, so
     * confirming always deletes the most recently passed item.
     */
    public void showDeleteDia(final TimeLineBean item) {
        if (deleteDia == null) {
            deleteDia = new Confirm_Dia(getContext(), getString(R.string.sure_delete));
        }
        deleteDia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                delLoopItem(item);
            }

            @Override
            public void onCancle() {
            }
        });
        deleteDia.show();
    }

    /**
     * On state code 0 the post is removed from the adapter's list by equals and the list is
     * redrawn. Otherwise the list is left unchanged and a failure toast is shown.
     */
    private void delLoopItem(final TimeLineBean item) {
        RxUtils.netWork(RetrofitHelp.getIns().getFirendLoopApi().deleteShare(item.id), new SimpleObserver<HttpResultBean>() {
            @Override
            public void onNext(@NonNull HttpResultBean httpResultBean) {
                super.onNext(httpResultBean);
                if (httpResultBean != null && httpResultBean.getState() != null && httpResultBean.getState().getCode() == 0) {
                    mAdapter.getData().remove(item);
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(getContext(), getString(R.string.delete_friend_success));
                } else {
                    ToastUtils.showShort(getContext(), getString(R.string.delete_friend_failed));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showShort(getContext(), getString(R.string.fialure));
            }
        });
    }

    /**
     * Toggles the current user's like locally once the server returns code 0. Without a network
     * connection it shows a toast and hides any progress dialog without sending anything.
     */
    private void putPraise(final TimeLineBean item, final ImageView imageView) {
        if (!ResearchCommon.verifyNetwork(getContext())) {
            ToastUtils.showLong(getContext(), getString(R.string.network_error));
            hideProgressDialog();
            return;
        }
        RxUtils.netWork(RetrofitHelp.getIns().getFirendLoopApi().sharePraise(item.id), new SimpleObserver<HttpResultBean>() {
            @Override
            public void onNext(@NonNull HttpResultBean httpResultBean) {
                super.onNext(httpResultBean);
                if (httpResultBean != null && httpResultBean.getState() != null && httpResultBean.getState().getCode() == 0) {
                    if (item.praiselist == null) {
                        item.praiselist = new ArrayList<CommentUser>();
                    }
                    // The loop removes the user's entry as soon as it matches; a new entry is
                    // added only when the last index is reached with no match. Example: likes [A,
                    // B] by user C check index 0, then at index 1 (the last) add C and set
                    // ispraise to 1. An empty list skips the loop and adds directly.
                    if (item.praiselist.size() != 0) {
                        for (int i = 0; i < item.praiselist.size(); i++) {
                            if (item.praiselist.get(i).uid != null && item.praiselist.get(i).uid.equalsIgnoreCase(ResearchCommon.getUserId(getContext()))) {
                                item.praiselist.remove(i);
                                item.ispraise = 0;
                                startPropertyAnim(imageView, false);
                                break;
                            }
                            if (i == item.praiselist.size() - 1) {
                                Login login = ResearchCommon.getLoginResult(getContext());
                                CommentUser praise = new CommentUser();
                                praise.uid = ResearchCommon.getUserId(getContext());
                                praise.nickname = login.nickname;
                                praise.headsmall = login.headsmall;
                                praise.createtime = System.currentTimeMillis() / 1000;
                                item.praiselist.add(praise);
                                item.ispraise = 1;
                                startPropertyAnim(imageView, true);
                                break;
                            }
                        }
                    } else {
                        Login login = ResearchCommon.getLoginResult(getContext());
                        CommentUser praise = new CommentUser();
                        praise.uid = login.uid;
                        praise.nickname = login.nickname;
                        praise.headsmall = login.headsmall;
                        praise.createtime = System.currentTimeMillis() / 1000;
                        item.praiselist.add(praise);
                        item.ispraise = 1;
                        startPropertyAnim(imageView, true);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showShort(getContext(), e.getMessage());
            }
        });
    }


    /**
     * 属性动画
     *
     * @param target
     */
    private void startPropertyAnim(ImageView target, boolean isSet) {
        Drawable drawableLeft = isSet ? getContext().getResources().getDrawable(R.drawable.friends_praised)
                : ThemeResourceHelper.getInstance(getContext()).getDrawableByAttr(R.attr.friend_loop_iv_praise, getContext().getResources().getDrawable(R.drawable.friends_give_praised));
        target.setImageDrawable(drawableLeft);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Only a successful result for request code 1099 with a non-empty "dataId" unlocks a post.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1099 && data != null) {
                String id = data.getStringExtra("dataId");
                if (!TextUtils.isEmpty(id)) {
                    afterPay(id);
                }


            }

        }
    }

    /**
     * Reached both from the payment result and through RxBus. Only itemlock is changed, and only
     * when its id equals the paid id; it then refreshes the open picture dialog and the list.
     */
    @Subscribe(code = Config.RxCode.AFTER_PAY_TIMELINE)
    public void afterPay(String id) {
        if (itemlock != null && itemlock.id.equals(id)) {
            itemlock.prepaid = 1;
            if (picDiaLogTest != null && picDiaLogTest.isShowing()) {
                picDiaLogTest.refreshAfterPay();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The picture dialog currently shown, if any, and the last bitmap handed to QR recognition.
     */
    PicDiaLogTest picDiaLogTest;
    Bitmap mBitmap;

    /**
     * Closes the comment bar, dismisses and drops any earlier dialog, and records the post in
     * itemlock so a payment made from inside the dialog unlocks it. The callbacks forward, save,
     * favourite, read QR codes, and sync the picture index back to the list.
     */
    public void showPicDialog(final TimeLineBean weiinfo) {
        hideKey();


        if (picDiaLogTest != null) {
            if (picDiaLogTest.isShowing()) {
                picDiaLogTest.dismiss();
            }
            picDiaLogTest = null;
        }
        itemlock = weiinfo;
        picDiaLogTest = new PicDiaLogTest(getContext()
                , weiinfo, new PicDiaLogTest.PictureLongClickCallBack() {


            @Override
            public void onToPayLock() {
                startPayTimeLine(weiinfo);
            }

            @Override
            public void locationThisMsg() {

            }

            @Override
            public void sendToFriend(int position, Object obj) {
                // A null obj means the picture has not loaded. Otherwise the picture becomes a
                // forwarded chat message, with typefile 8 for GIF links and 2 for others, and the
                // session chooser opens with jumpfrom 1.
                if (obj == null) {
                    ToastUtils.showShort(getContext(), getString(R.string.the_picture_is_not_loaded));
                } else {
                    MovingPic imageStartItem;
                    boolean isGif = FeatureFunction.getIsGIFLink(weiinfo.listpic.get(position).originUrl, weiinfo.listpic.get(position).smallUrl);
                    imageStartItem = new MovingPic(weiinfo.listpic.get(position).originUrl,
                            weiinfo.listpic.get(position).smallUrl, isGif ? 8 : 2, weiinfo.listpic.get(position).width, weiinfo.listpic.get(position).height);

                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.content = "[图片]";
                    messageInfo.typefile = imageStartItem.typefile;
                    messageInfo.imageString = MovingPic.getInfo(imageStartItem);
                    messageInfo.imgUrlS = imageStartItem.urlsmall;
                    messageInfo.imgUrlL = imageStartItem.urllarge;
                    messageInfo.imgWidth = imageStartItem.width;
                    messageInfo.imgHeight = imageStartItem.height;
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ChooseSessionActivity.class);
                    intent.putExtra("jumpfrom", 1);
                    intent.putExtra("forward_msg", messageInfo);
                    getContext().startActivity(intent);
                }

            }

            @Override
            public void saveToPhone(Object obj) {
                // A Bitmap is saved as a JPEG; a String is treated as the picture URL and copied
                // from the image cache as a GIF.
                if (obj instanceof Bitmap) {
                    savePicture((Bitmap) obj);
                } else if (obj instanceof String) {
                    String url = (String) obj;
                    saveGifpicture(url);
                }

            }

            @Override
            public void pageSelected(int postion) {
                // Stores the selected picture index on the post so the list shows the same picture
                // after redrawing.
                weiinfo.picSelected = postion;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void favorite(int position) {
                MovingPic imageStartItem = new MovingPic(weiinfo.listpic.get(position).originUrl, weiinfo.listpic
                        .get(position).smallUrl, 2, weiinfo.listpic.get(position).width,
                        weiinfo.listpic.get(position).height);
                favoriteMoving(MovingPic.getInfo(imageStartItem), weiinfo.uid, "");
            }

            @Override
            public void distinguishQrCode(int position, Object obj) {
                // Decodes a QR code from the shown bitmap. Only a decoded text passes the result
                // on to the QR handler; otherwise a recognition-failed toast is shown.
                mBitmap = (Bitmap) obj;
                Result result = null;
                String qrResult = null;
                if (mBitmap != null) {
                    result = parseQRcodeBitmap(mBitmap, null);
                    if (result != null && !result.equals("")) {
                        qrResult = result.getText();
                        Log.e("zxing", qrResult);
                    }
                }
                if (qrResult != null) {
                    QrCodeHadleDecode.getInstance(getContext()).hadleDecode(result, mBitmap, false, false);
                } else {
                    ToastUtils.showLong(getContext(), getString(R.string.the_qr_code_in_the_recognition_diagram_failed));
                }
            }

        }, true);
        picDiaLogTest.show();


    }

    /**
     * Builds a luminance source either from the given bitmap or from the file at path, decodes it
     * as a UTF-8 QR code, and returns null when decoding fails.
     */
    private Result parseQRcodeBitmap(Bitmap bitmap, String path) {
        // 解析器
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        //设置可以解析的编码类型
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 如果解析 内存中的Bitmap ，把bitmap 转换一下即可
         */
        RGBLuminanceSource source = null;
        if (bitmap != null) {
            source = new RGBLuminanceSource(bitmap);
        } else {
            // From a file it reads the bounds first, then decodes with a sample size of height /
            // 400, but never below 1. Example: a 1800 px tall image gives 4, and a 300 px image
            // gives 0, which becomes 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // 图片大小
            int sampleSize = options.outHeight / 400;
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // 得到bitmap
            bitmap = BitmapFactory.decodeFile(path, options);
            source = new RGBLuminanceSource(bitmap);

        }
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            //解析
            result = reader.decode(bitmap1, hints);
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * Runs on a worker thread because getImagePath blocks until the download finishes. The file is
     * named by the current time as yyyyMMddHHmmss.gif under DCIM, or under DCIM/Camera for the two
     * brand values checked here. The copy is made only if the cached file exists, and only then is
     * the success toast shown; all errors are swallowed.
     */
    public void saveGifpicture(final String url) {

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = format.format(new Date(System.currentTimeMillis()));
                    String filename = date + ".gif";
                    String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + filename;
                    if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("LENOVO")) { // 小米、联想手机
                        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename;
                    }
                    try {
                        String cachePath = getImagePath(url);
                        File cacheFile = new File(cachePath);
                        if (cacheFile.exists()) {
                            FileUtils.copyFile(cachePath, path);
                            threadSHowToast(getString(R.string.save_picture_to_ablun));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                }

            }
        };
        t.start();
    }

    /**
     * Posts the toast to the UI thread, since the save methods call this from worker threads.
     */
    private void threadSHowToast(final String tip) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(getContext(), tip);
            }
        });
    }

    /**
     * Blocks on the download future and returns the cache file's absolute path, or null if the
     * wait is interrupted or the download fails.
     */
    private String getImagePath(String url) {
        FutureTarget<File> future = Glide.with(getContext()).load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String cachePath = null;
            try {
                File cacheFile = null;
                cacheFile = future.get();
                cachePath = cacheFile.getAbsolutePath();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        return cachePath;
    }

    /**
     * Saves on a worker thread under a name from FeatureFunction.getPhotoFileName(0); any
     * exception is swallowed.
     */
    private void savePicture(final Bitmap bitmap) {
        Thread t = new Thread() {
            @Override
            public void run() {
                String p = FeatureFunction.getPhotoFileName(0);
                try {
                    saveBitmap(bitmap, p);
                } catch (Exception e1) {
                }


            }
        };
        t.start();
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 under DCIM, or DCIM/Camera for the single brand
     * value checked here. An existing file with the same name is deleted first. A file or I/O
     * error shows the failure toast and returns; otherwise the success toast is shown.
     */
    public void saveBitmap(Bitmap bm, String picName) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + picName;
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picName;
        }
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            if (bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();

            }
        } catch (FileNotFoundException e) {
            threadSHowToast(getString(R.string.save_fail));
            e.printStackTrace();
            return;
        } catch (IOException e) {
            threadSHowToast(getString(R.string.save_fail));
            e.printStackTrace();
            return;
        }

        threadSHowToast(getString(R.string.save_picture_to_ablun));
    }

    /**
     * Loads one shared post for type 4. It returns at once while loadLock is set and shows a
     * network toast when offline. Once any response or error arrives loadLock becomes true and
     * stays so, and further calls to this method or to getDatas return immediately.
     */
    private void getDetaileDatas(String shareId) {
        if (loadLock) {
            return;
        }
        if (!ResearchCommon.getNetWorkState()) {
            loadLock = false;
            refreshLayout.setRefreshing(false);
            ToastUtils.showShort(getContext(), getString(R.string.network_error));
            return;
        }
        RxUtils.netWork(RxApi.getShareDetail(shareId), new MyObserve<TimeLineBean>() {
            @Override
            public void onNext(TimeLineBean httpResultBean) {
                super.onNext(httpResultBean);
                loadLock = true;
                if (httpResultBean != null) {
                    List<TimeLineBean> items = new ArrayList<>();
                    // When the detail has no id, the post from the arguments is displayed instead,
                    // but detail still holds the response. With an id, the response is shown, the
                    // comment box is reset through hideKey and the keyboard listener skipped in
                    // initView is installed.
                    if (httpResultBean.id == null) {
                        TimeLineBean item = (TimeLineBean) getArguments().getSerializable("item");
                        detail = httpResultBean;
                        items.add(item);
                    } else {
                        detail = httpResultBean;
                        items.add(httpResultBean);
                        hideKey();
                        initKeyLinstenr();
                    }
                    initAdapter(items, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                loadLock = true;
            }
        });
    }


    @Override
    public void onActDataResult(List<TimeLineBean> datas) {
        initAdapter(datas, true);

    }

    /**
     * Shows a popup over long-pressed text with copy, favourite and delete icons. Delete appears
     * only when the signed-in user owns the post (uid) or wrote the comment (mUid), and never for
     * the post text itself (isShare). Favourite is hidden in both branches. The anchor's highlight
     * is cleared when the popup closes.
     */
    public void showContentLongClick(final TimeLineBean parentItem, boolean isShare, final String content, String uid, String mUid, final String commentId,
                                     final String fsId, View anchor, final int[] mapos) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_popupwindow_simple_option, null);
        LinearLayout llParent = (LinearLayout) customView.findViewById(R.id.option_parent);
        llParent.bringToFront();

        ImageView imgCopy = (ImageView) customView.findViewById(R.id.coyp_item);
        ImageView imgFavor = (ImageView) customView.findViewById(R.id.like_item);
        ImageView imgDelet = (ImageView) customView.findViewById(R.id.det_item);
        String fid = ResearchCommon.getUserId(getContext());
        if (TextUtils.isEmpty(fid)) {
            imgDelet.setVisibility(View.GONE);
        } else {
            if (fid.equals(uid) || (mUid != null && mUid.equals(fid))) {
                imgDelet.setVisibility(View.VISIBLE);
            } else {
                imgDelet.setVisibility(View.GONE);
            }
        }

        if (imgDelet.getVisibility() == View.VISIBLE) {
            if (isShare) {
                imgDelet.setVisibility(View.GONE);
            } else {
                imgDelet.setVisibility(View.VISIBLE);
            }
        }

        if (isShare) {
            imgFavor.setVisibility(View.GONE);
        } else {
            imgFavor.setVisibility(View.GONE);
        }
        // Finds the first and last visible icons so the row gets rounded ends: with visible
        // children at positions 0 and 2, child 0 gets the left background and child 2 the right
        // one. A single visible icon, or none, gets the single background on lastindex.
        int count = 0;
        int firstIndex = 0;
        int lastindex = 0;
        for (int i = 0; i < llParent.getChildCount(); i++) {
            View v = llParent.getChildAt(i);
            v.measure(0, 0);

            if (v.getVisibility() == View.VISIBLE) {
                count++;
                if (count == 1) {
                    firstIndex = i;
                }
                lastindex = i;
            }
        }

        if (firstIndex != lastindex) {
            llParent.getChildAt(firstIndex).setBackgroundResource(R.drawable.pop_text_bg_left);
            llParent.getChildAt(lastindex).setBackgroundResource(R.drawable.pop_text_bg_right);

        } else {
            llParent.getChildAt(lastindex).setBackgroundResource(R.drawable.pop_text_bg_single);
        }
        // The popup is sized to its measured content.
        customView.measure(0, 0);
        int w = customView.getMeasuredWidth();
        int h = customView.getMeasuredHeight();
        final PopupWindow popupWindow = new PopupWindow(customView, w, h);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        calculate(getContext(), popupWindow, mapos, customView);
        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText(null, content);
                cm.setPrimaryClip(cd);
                ToastUtils.showLong(getContext(), getString(R.string.copyed));
                popupWindow.dismiss();
            }
        });
        imgFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovingContent imageStartItem = new MovingContent(content, "1");

                favoriteMoving(MovingContent.getInfo(imageStartItem), uid, "");
                popupWindow.dismiss();

            }
        });
        imgDelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putReplyDelete(parentItem, fsId, commentId + "");
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Deletes comment replyid on post fsid; an empty id returns without a request. On code 0 the
     * id is parsed to an int and back to text before comparing, so "007" matches a stored id of
     * "7". Without an item, the adapter is searched for the post by fsid. A non-zero code shows
     * the server's errorMsg.
     */
    public void putReplyDelete(final TimeLineBean itemBean, final String fsid, final String replyid) {
        if (replyid.equalsIgnoreCase("")) {
            return;
        }

        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().deleteReply(fsid, replyid), new SimpleObserver<HttpResultBean>() {
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showShort(getContext(), e.getMessage());
            }

            @Override
            public void onNext(@NonNull HttpResultBean httpResultBean) {
                super.onNext(httpResultBean);
                if (httpResultBean != null && httpResultBean.getState() != null && httpResultBean.getState().getCode() == 0) {
                    int reid = Integer.parseInt(replyid);
                    if (itemBean == null) {
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            if (mAdapter.getItem(i).id.equals(fsid)) {
                                TimeLineBean item = mAdapter.getItem(i);
                                for (int j = 0; j < item.replylist.size(); j++) {
                                    if (item.replylist.get(j).id.equals(reid + "")) {
                                        item.replylist.remove(j);
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        if (itemBean.replylist != null && itemBean.replylist.size() > 0) {
                            for (int i = 0; i < itemBean.replylist.size(); i++) {
                                if (itemBean.replylist.get(i).id.equals(reid + "")) {
                                    itemBean.replylist.remove(i);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    ToastUtils.showShort(getContext(), getString(R.string.delete_friend_success));
                } else if (httpResultBean != null && httpResultBean.getState() != null) {
                    ToastUtils.showShort(getContext(), httpResultBean.getState().errorMsg);
                } else {
                    ToastUtils.showShort(getContext(), getString(R.string.delete_friend_failed));
                }
            }
        });
    }


    /**
     * mapos[0] is the horizontal centre and mapos[1] the vertical position the popup points at. If
     * the popup would end less than 100dp from the top, it opens 20dp below that point with the
     * upper arrow; otherwise it opens its own height plus 20dp above with the lower arrow.
     * Example: a 150 px popup at density 3 (100dp = 300 px) pointing at y 400 gives 250, which is
     * under 300, so it opens below at y 460. Either arrow is offset to half the popup width minus
     * 10dp, and the popup is centred on mapos[0].
     */
    private void calculate(Context context, PopupWindow popupWindow, int[] mapos, View view) {

        view.measure(0, 0);
        TriangleView triangle = (TriangleView) view.findViewById(R.id.triangle_bottom);
        TriangleView triangle2 = (TriangleView) view.findViewById(R.id.triangle_top);


        int measuredHeight = view.getMeasuredHeight();
        if (mapos[1] - measuredHeight < FeatureFunction.dp2px(context, 100)) {
            triangle.setVisibility(View.INVISIBLE);
            triangle2.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) triangle2.getLayoutParams();
            lp.leftMargin = view.getMeasuredWidth() / 2 - FeatureFunction.dp2px(context, 10);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY
                    , mapos[0] - view.getMeasuredWidth() / 2, mapos[1] + FeatureFunction.dp2px(context, 20));
        } else {
            triangle.setVisibility(View.VISIBLE);
            triangle2.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
            lp.leftMargin = view.getMeasuredWidth() / 2 - FeatureFunction.dp2px(context, 10);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY
                    , mapos[0] - view.getMeasuredWidth() / 2, mapos[1] - view.getMeasuredHeight() - FeatureFunction.dp2px(context, 20));
        }
    }

    public void favoriteMoving(String s, String uid, String subject) {
    }

    /**
     * Asks for fine location on the friends feed. A granted permission starts a location request
     * only when location services are on; otherwise a toast asks to enable GPS or the permission.
     */
    private void checkPermission() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (isLocationEnabled()) {
                        getLocation();
                    } else {
                        ToastUtils.showShort(getContext(), getString(R.string.permisstion_tip_gps));
                    }

                } else {
                    ToastUtils.showShort(getContext(), getString(R.string.please_open_permission));
                }
            }
        });


    }

    /**
     * From KitKat it checks that LOCATION_MODE is not off; before that it checks that the
     * allowed-providers string is not empty. A missing setting counts as disabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * mLat and mLng hold the last accepted fix, and isFirstLoc makes sure only the first fix is
     * sent to the server.
     */
    private LocationClient mLocClient;
    public MyLocationListenner mMyListener = new MyLocationListenner();
    private boolean mlocation = false;
    private boolean isFirstLoc = true;
    private double mLat;
    private double mLng;

    /**
     * Starts the location client with GPS on, bd09ll coordinates and a scan span of 0, reporting
     * to mMyListener.
     */
    private void getLocation() {
        mLocClient = new LocationClient(BMapApiApp.getInstance());
        mLocClient.registerLocationListener(mMyListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Accepts GPS, network, offline, cache and offline-after-network-failure fixes; any
            // other result, or a null location, shows a location-error toast. Only the first
            // accepted fix is sent to the server.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)) {
                Log.e("获取的经纬度", "onReceiveLocation: " + location.getLocType());
                mLat = location.getLatitude();
                mLng = location.getLongitude();

                if (isFirstLoc)// 第一次才同步服务器
                {
                    isFirstLoc = false;
                    Log.e("获取的经纬度", "LAT:" + mLat + "    LNG:" + mLng);

                    sendLocation(mLat + "", mLng + "");
                }
            } else {
                ToastUtils.showShort(getContext(), getString(R.string.location_error));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }
        }
    }

    /**
     * Last nearby-people list returned by the server; it is handed on to onTanTanResult.
     */
    List<NearPerson> datas;

    /**
     * Sends the position as strings together with the signed-in user's gender, and nothing when
     * there is no login. A state code of 0 passes the returned people to onTanTanResult, which
     * adds the nearby card to the feed; any other outcome shows a server-busy toast.
     */
    private void sendLocation(String lat, String lng) {
        if (ResearchCommon.verifyNetwork(getContext())) {
            Login login = ResearchCommon.getLoginResult(getContext());
            if (login == null) {
                return;
            }
            final String sex = login.gender;
            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().joinNear(lat, lng, 1, sex), new MyObserve<HttpResultBean<List<NearPerson>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearPerson>> httpResultBean) {
                    super.onResult(httpResultBean);
                    if (httpResultBean != null && httpResultBean.getState() != null) {
                        if (httpResultBean.getState().getCode() == 0) {
                            datas = httpResultBean.getData();
                            onTanTanResult(datas);
                        } else {
                            ToastUtils.showLong(getContext(), getString(R.string.server_is_busy));
                        }
                    } else {
                        ToastUtils.showLong(getContext(), getString(R.string.server_is_busy));
                    }
                }

            });
        } else {
            ToastUtils.showShort(getContext(), getString(R.string.network_error));
        }

    }

    private void moveRecyView(int position) {
    }
}
