/*
 * Shows the signed-in user's saved favorites as a paged list and lets the user search, open,
 * forward or delete them. Pages come from MineModel.getFavoriteLists into mWeiboList, the one list
 * FavoriteAdapter is built on, and the first page is cached per user in ACache so later visits can
 * show it before the network answers. When fromType is 1 a tap forwards the item to the passed
 * Session through a local broadcast; otherwise it opens a detail screen. A long press deletes on
 * the server and then from the list and cache. RxBus events and a locale-change receiver reload
 * the list or refresh the pull-header text.
 */
package app.raldelin.io.ui.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Favorite;
import app.raldelin.io.entity.FavoriteItem;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingContent;
import app.raldelin.io.entity.MovingFile;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.MovingVideo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.MineModel;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.mine.adpters.FavoriteAdapter;
import app.raldelin.io.utils.AndroidBug5497Workaround;
import app.raldelin.io.utils.GsonUtil;
import app.raldelin.io.widget.MyDividerDecoration;

import com.app.base.image.CompositionAvatarView;
import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

public class MyFavoriteActivity extends BaseActivity {
    /**
     * Serves both as the SharedPreferences file name and as the boolean key inside it that marks
     * whether this screen has been opened before.
     */
    private static final String MY_FAVORITE="my_favorite";
    private SmartRefreshLayout smartRefreshLayout;
    private ClassicsHeader smart_top_header;
    private RecyclerView mRecyclerView;
    private Favorite mWeibo;
    /**
     * Backing list handed to FavoriteAdapter; later loads clear and refill this same instance, so
     * it must not be reassigned after the adapter exists or the adapter would keep showing the old
     * list.
     */
    private List<FavoriteItem> mWeiboList;
    protected DateFormat mLastUpdateFormat;
    private FrameLayout flEmptyRoot;
    /**
     * Read from the launching Intent; 1 puts the screen in forwarding mode, where taps forward to
     * session and long presses do nothing.
     */
    private int fromType = 0;
    private LinearLayout mSearchHeader;
    String strPath = null;
    private EditText etSearch;
    private ImageView imgDel;
    private Login login = null;
    private Session session;
    private String come;
    private FavoriteAdapter mAdapter;
    /**
     * Guards getPublishWeiboData against overlapping requests; set true when a request starts and
     * false only when its result arrives.
     */
    private Boolean mIsLoadingMore = false;
    private Date lastUpdateDate;
    /**
     * Chat bubble style copied into forwarded messages; replaced by the saved "mbubble" preference
     * in initthemeBubble.
     */
    private String mbubble = "lanse";
    MineModel mineModel = new MineModel();
    /**
     * Zero-based page to request next; reset to 0 on refresh and advanced only when the server
     * reports more data.
     */
    private int currentPage = 0;
    /**
     * Per-user cache opened in onCreate with a name built from the uid, so each account keeps its
     * own cached first page.
     */
    private ACache mCache;
    private String strUserId = "";

    /**
     * Serialises the given list to a JSON string and stores it under the single entry "key",
     * replacing whatever was cached before.
     */
    private void saveDatas(List<FavoriteItem> list) {
        Gson gson = GsonUtil.getGson();
        //toJson()是把任意实体类转换为json字符串
        String json = gson.toJson(list);
        mCache.put("key", json);
    }

    /**
     * Rebuilds the cached list from the JSON array stored by saveDatas, using a TypeToken so Gson
     * yields FavoriteItem elements rather than generic maps.
     */
    private List<FavoriteItem> readDatas() {
        JSONArray jsonObject = mCache.getAsJSONArray("key");
        //获取json类型
        Type type = new TypeToken<List<FavoriteItem>>() {
        }.getType();
        List<FavoriteItem> students = new ArrayList<>();
        // Any exception thrown while reading or parsing is caught and logged, so the caller then
        // gets the empty list created just above.
        try {
            students = GsonUtil.getGson().fromJson(jsonObject.toString(), type);
        } catch (Exception e) {
            Log.e("空指针AAA", "空指针");
        }
        return students;
    }

    private void initthemeBubble() {
        SharedPreferences preferences = mContext.getSharedPreferences("themebubble", Context.MODE_PRIVATE);
        mbubble = preferences.getString("mbubble", "lanse");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because initthemeBubble and the login check below read
        // mContext.
        mContext = this;
        initthemeBubble();
        if (strPath != null) {
            showMessageDialog(strPath);
        }
        mWeiboList = new ArrayList<FavoriteItem>();
        // The extra key is spelled "session_facorite"; callers and FavoriteSearchAct use this same
        // spelling, so it has to match exactly.
        session = (Session) getIntent().getSerializableExtra("session_facorite");
        come = getIntent().getStringExtra("come");

        fromType = getIntent().getIntExtra("fromType", 0);
        login = new Login();
        login = ResearchCommon.getLoginResult(mContext);
        // Without a stored login there is no uid to name the cache with, so the screen shows a
        // toast and closes at once.
        if (login == null) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_login));
            finish();
            return;
        }
        strUserId = login.uid;
        mCache = ACache.get(this, strUserId + "myfavorite");
        setContentView(R.layout.act_favorite);
        // Produces month-day hour:minute with no leading zero on month or day, shown after the
        // "last updated" label in the pull header.
        mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
        // 设置滑动关闭Activity
        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);
        initTitle();
        initCompent();
        //首次进入不读缓存，之后先展示缓存数据
        SharedPreferences preferences = getSharedPreferences(MY_FAVORITE,MODE_PRIVATE);
        // On the very first visit the key is absent and the default true applies: the flag is
        // cleared and the list stays empty. On every later visit the cached first page is loaded
        // so it shows while the network request runs.
        if (Boolean.valueOf(preferences.getBoolean(MY_FAVORITE,true))) {
            preferences.edit().putBoolean(MY_FAVORITE,false).commit();
        } else {
            mWeiboList= readDatas();
        }
        // Load-more stays off until a response reports hasMore == 1.
        smartRefreshLayout.setEnableLoadMore(false);
        // Called with true so the empty placeholder or the list is chosen by whether cached data
        // was found.
        initAdapter(true);
        getPublishWeiboData(true);
        // Registration lets the @Subscribe methods below receive events 80004 and 80005; onDestroy
        // unregisters.
        RxBus.getDefault().register(this);

        AndroidBug5497Workaround.assistActivity(this);
        //语言切换接受
        receiver = new SystemLangageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(receiver, filter);
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.my_favorite);
    }

    /**
     * 显示照片弹出确认显示
     */
    private void showMessageDialog(String strPath) {
        ResearchCommon.getLoginResult(BMapApiApp.getInstance());

        // Dialog that previews the image at strPath; OK starts a background upload of that path as
        // a favorite and closes the screen, Cancel just closes the screen.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.show_favorite_album_dialong, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
        final ImageView imgPict = (ImageView) layout.findViewById(R.id.img_pict);

        Button btnCancel = (Button) layout.findViewById(R.id.but_cancel);
        Button btnOk = (Button) layout.findViewById(R.id.but_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload runs on a plain thread because favoreiteLocalPicture may throw
                // ResearchException and is called synchronously; failures are only printed.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ResearchInfo mResult = new ResearchInfo();
                        try {
                            // Uses the field strPath, not the method parameter, so the two must
                            // hold the same value when OK is pressed.
                            mResult.favoreiteLocalPicture(MyFavoriteActivity.this.strPath);
                        } catch (ResearchException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                dialog.dismiss();
                finish();
            }
        });
        imgPict.setImageBitmap(getBitmap(strPath));

    }

    // 通过路径获取图片并将其转换为bitmap
    private Bitmap getBitmap(String strFileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 halves both width and height, so a 4000x3000 image decodes to
        // 2000x1500 and uses about a quarter of the memory.
        opts.inSampleSize = 2;
        return BitmapFactory.decodeFile(strFileName, opts);
    }

    /**
     * Finds the views, wires pull-to-refresh and load-more, and builds the search header with its
     * type shortcuts; the header is only inflated here and gets added to the list in initAdapter.
     */
    private void initCompent() {
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smart_top_header = findViewById(R.id.smart_top_header);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        smartRefreshLayout.setBackgroundColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_page_bg_color,
                this.getResources().getColor(R.color.theme_page_bg_color)));
        mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.headerview_favorite, null);
        flEmptyRoot = findViewById(R.id.flEmptyRoot);
        mRecyclerView.addItemDecoration(new MyDividerDecoration(this, 8f));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh asks for page 0 again, discarding loaded pages.
                if (mWeibo != null) {
                    mWeibo = null;
                }
                getPublishWeiboData(true);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (mWeibo != null) {
                    mWeibo = null;
                }
                // Load-more passes false so currentPage keeps the value advanced by the previous
                // response.
                getPublishWeiboData(false);
            }
        });
        smartRefreshLayout.finishRefresh();

        imgDel = (ImageView) mSearchHeader.findViewById(R.id.img_del);
        etSearch = (EditText) mSearchHeader.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon appears only while the search box holds text.
                if (s.length() < 1) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Search, send or the Enter key opens FavoriteSearchAct with searchType 0 and the trimmed
        // text; empty text shows a toast instead. Returning true consumes every editor action,
        // including ones that do nothing here.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String str = etSearch.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (str.length() > 0) {
                        Intent intent = new Intent(MyFavoriteActivity.this, FavoriteSearchAct.class);
                        // Forwarding mode and its session are passed on so the search screen can
                        // forward as well.
                        if (fromType == 1) {
                            intent.putExtra("fromType", 1);
                            intent.putExtra("session_facorite", session);
                        }
                        intent.putExtra("searchType", 0);
                        intent.putExtra("search", str);
                        MyFavoriteActivity.this.startActivity(intent);

                    } else {
                        Toast.makeText(MyFavoriteActivity.this, MyFavoriteActivity.this.getResources().getString(R.string.vlaue_is_null), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                imgDel.setVisibility(View.GONE);
            }
        });
        // Each shortcut opens the search screen filtered by one type with no search text: 1 text,
        // 2 pictures, 3 voice, 9 video, 18 other.
        mSearchHeader.findViewById(R.id.llText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeaderClick(1, "");
            }
        });

        mSearchHeader.findViewById(R.id.llPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeaderClick(2, "");
            }
        });
        mSearchHeader.findViewById(R.id.llVioce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeaderClick(3, "");
            }
        });
        mSearchHeader.findViewById(R.id.llVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeaderClick(9, "");
            }
        });
        mSearchHeader.findViewById(R.id.llOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeaderClick(18, "");
            }
        });

    }

    /**
     * Same Intent as the keyboard search, but with the chosen type code and an empty search
     * string.
     */
    private void doHeaderClick(int type, String search) {
        Intent intent = new Intent(MyFavoriteActivity.this, FavoriteSearchAct.class);
        if (fromType == 1) {
            intent.putExtra("fromType", 1);
            intent.putExtra("session_facorite", session);
        }
        intent.putExtra("searchType", type);
        intent.putExtra("search", search);
        MyFavoriteActivity.this.startActivity(intent);
    }

    /**
     * 转发收藏的消息
     *
     * @param favoriteItem item
     */
    private void showMessageDialog(final FavoriteItem favoriteItem, final Session session) {// 弹出消息转发框
        // Forwarding confirmation: the dialog shows a preview of the favorite and the target's
        // avatar, and OK turns the item into a MessageInfo and broadcasts it for sending.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.show_message_dialong, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
        LinearLayout headerView = layout.findViewById(R.id.header_view1);
        final LinearLayout layCard = layout.findViewById(R.id.lay_card);
        final ImageView imgPict = layout.findViewById(R.id.img_pict);

        TextView typeMessage = layout.findViewById(R.id.type_message);
        TextView textView = layout.findViewById(R.id.text_view);

        final FrameLayout imgPictLayout = layout.findViewById(R.id.img_pict_layout);
        final ImageView videoPict = layout.findViewById(R.id.video_pict);

        Button btnCancel = layout.findViewById(R.id.but_cancel);
        Button btnOk = layout.findViewById(R.id.but_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver reads parallel lists, so index 0 of each list describes the one
                // target session; order must stay in step across all four.
                ArrayList<String> uids = new ArrayList<String>();
                ArrayList<String> chattypes = new ArrayList<String>();
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<String> headurls = new ArrayList<String>();
                uids.add(session.getFromId());
                chattypes.add(session.type + "");
                names.add(session.name);
                headurls.add(session.heading);

                MessageInfo message = new MessageInfo();
                // Type codes: 1 text, 13 file, 9 video, 2 or 8 image. Any other type is sent with
                // only typefile and bubble set. A file, video or image whose content cannot be
                // parsed shows a toast and closes the dialog without sending.
                if (favoriteItem.typefile == 1) {//文本
                    MovingContent info = MovingContent.getInfo(favoriteItem.content);
                    message.content = info.content;
                } else if (favoriteItem.typefile == 13) {//文件
                    MovingFile info = MovingFile.getInfo(favoriteItem.content);
                    if (info == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.file_exception));
                        dialog.dismiss();
                        return;
                    }
                    // The parsed info is turned back into its string form for the message,
                    // alongside the separate fields copied below.
                    message.fileString = MovingFile.getInfo(info);

                    message.fileName = info.filename;
                    message.fileSize = info.filesize;
                    message.fileType = info.fileType;
                    message.fileUrl = info.filepath;

                } else if (favoriteItem.typefile == 9) {//视频
                    MovingVideo info = MovingVideo.getInfo(favoriteItem.content);
                    if (info == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.abnormal_video));
                        dialog.dismiss();
                        return;
                    }
                    message.videoString = MovingVideo.getInfo(info);

                    message.videoUrl = info.videoUrl;
                    message.videoThumbUrls = info.videoThumbUrl;
                    message.videoTime = info.videoTime;
                } else if (favoriteItem.typefile == 2 || favoriteItem.typefile == 8) {// 图片
                    MovingPic info = MovingPic.getInfo(favoriteItem.content);
                    if (info == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.abnormal_image));
                        dialog.dismiss();
                        return;
                    }
                    message.imageString = MovingPic.getInfo(info);

                    message.imgUrlL = info.urllarge;
                    message.imgUrlS = info.urlsmall;
                    message.imgHeight = info.height;
                    message.imgWidth = info.width;
                }
                message.typefile = favoriteItem.typefile;
                message.bubble = mbubble;
                Intent intent = new Intent();
                intent.putStringArrayListExtra("uids", uids);
                intent.putStringArrayListExtra("chattypes", chattypes);
                intent.putStringArrayListExtra("names", names);
                intent.putStringArrayListExtra("headurls", headurls);
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", message);
                intent.putExtras(bundle);
                // Sent only inside this app through LocalBroadcastManager; whatever registered for
                // this action does the actual sending, and this screen closes right after.
                intent.setAction("edgelsschat.sendmsg.background");
                LocalBroadcastManager.getInstance(MyFavoriteActivity.this).sendBroadcast(intent);
                dialog.dismiss();
                MyFavoriteActivity.this.finish();
            }
        });

        // Preview branches use the same type codes as the send logic; each shows only the view
        // that fits the type, and the contact card layout is hidden in all of them.
        if (favoriteItem.typefile == 1) {//文本
            imgPictLayout.setVisibility(View.GONE);
            imgPict.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            layCard.setVisibility(View.GONE);
            MovingContent info = MovingContent.getInfo(favoriteItem.content);
            // The pattern matches "emoji_" followed by up to three digits, e.g. emoji_12, which
            // EmojiUtil turns into inline images.
            textView.setText(EmojiUtil.getExpressionString(mContext, info.content, "emoji_[\\d]{0,3}"));
        }
        if (favoriteItem.typefile == 9) {//视频
            imgPictLayout.setVisibility(View.VISIBLE);
            imgPict.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            layCard.setVisibility(View.GONE);
            MovingVideo info = MovingVideo.getInfo(favoriteItem.content);
            if (info != null) {
                ImgLoadUtils.loadDefaleId(mContext, videoPict, info.videoThumbUrl, R.drawable.image_progresstext);
            }
        }
        if (favoriteItem.typefile == 13) {//文件
            imgPictLayout.setVisibility(View.GONE);
            imgPict.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            layCard.setVisibility(View.GONE);
            MovingFile info = MovingFile.getInfo(favoriteItem.content);
            if (info != null && !TextUtils.isEmpty(info.filename)) {
                textView.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "]" + info.filename);
            } else {
                textView.setText("[" + mContext.getResources().getString(R.string.file_transfer) + "]" + mContext.getResources().getString(R.string.file_exception));
            }
        }

        if (favoriteItem.typefile == 2 || favoriteItem.typefile == 8) {// 图片
            imgPictLayout.setVisibility(View.GONE);
            imgPict.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            layCard.setVisibility(View.GONE);
            MovingPic info = MovingPic.getInfo(favoriteItem.content);
            if (info != null) {
                String url = info.urlsmall;
                // Prefers the small image URL and falls back to the large one when the small one
                // is null or empty.
                if (url == null || url.equals("")) {
                    url = info.urllarge;
                }
                ImgLoadUtils.loadDefaleId(mContext, imgPict, url, R.drawable.image_progresstext);
            } else {
                imgPict.setImageResource(R.drawable.image_progresstext);
            }
        }

        typeMessage.setText(mContext.getResources().getString(R.string.send_to));

        // Type 100 gets a single avatar from session.heading; any other type is treated as a group
        // and gets a composite avatar.
        if (session.type == 100) {
            final CompositionAvatarView imageHead = new CompositionAvatarView(mContext);
            imageHead.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                    FeatureFunction.dip2px(mContext, 40)));
            if (imageHead.getNumberOfDrawables() != 1) {
                imageHead.clearDrawable();
                // Slot 1 starts with the default header picture, and the loaded image is added
                // again under the same id 1 when Glide delivers it.
                imageHead.addDrawable(1, mContext.getResources().getDrawable(R.drawable.contact_default_header));
                if (session.heading != null && !session.heading.equals("")) {
                    ImgLoadUtils.loadDefaleToTarget(mContext, session.heading, R.drawable.contact_default_header, new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageHead.addDrawable(1, resource);
                        }
                    });
                }
            }
            headerView.addView(imageHead);
        } else {
            //群头像  传递过来的数据可能为空 默认设置自己的头像
            LinearLayout layout1 = new LinearLayout(mContext);
            layout1.setOrientation(LinearLayout.VERTICAL);
            layout1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
            layoutParams.rightMargin = FeatureFunction.dip2px(mContext, 3);
            layoutParams.leftMargin = FeatureFunction.dip2px(mContext, 3);
            layout1.setLayoutParams(layoutParams);
            String[] headArr;
            // Group heading is a comma-separated list of URLs; when it is empty the current user's
            // own small avatar is used instead.
            if (session.heading != null && !session.heading.equals("")) {
                headArr = session.heading.split(",");
            } else {
                Login mLeon = ResearchCommon.getLoginResult(mContext);
                headArr = new String[]{mLeon.headsmall};
            }
            if (headArr != null && headArr.length != 0) {
                // Shows at most five faces: "a,b,c" gives 3 slots, while seven URLs give 5 and the
                // last two are ignored.
                int headS = 5;
                if (headArr.length < 5) {
                    headS = headArr.length;
                }
                final CompositionAvatarView imageHead = new CompositionAvatarView(mContext);
                imageHead.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),
                        FeatureFunction.dip2px(mContext, 40)));
                if (imageHead.getNumberOfDrawables() != headS) {
                    imageHead.clearDrawable();
                    for (int cc = 0; cc < headS; cc++) {
                        imageHead.addDrawable(cc + 1, mContext.getResources().getDrawable(R.drawable.contact_default_header));
                    }
                    for (int cc = 0; cc < headS; cc++) {
                        if (headArr[cc] != null && !headArr[cc].equals("")) {
                            // Copied into a final local so each async callback fills its own slot
                            // (cc + 1) rather than the loop's final value.
                            final int finalCc = cc;
                            ImgLoadUtils.loadDefaleToTarget(mContext, headArr[cc], R.drawable.contact_default_header, new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    imageHead.addDrawable(finalCc + 1, resource);
                                }
                            });
                        }
                    }
                }
                layout1.addView(imageHead);
            }
            headerView.addView(layout1);
        }
    }

    /**
     * Requests one page of favorites, or page 0 when mIsRefresh is true. With no network it only
     * ends the refresh and load-more animations; while another request is in flight it returns
     * with nothing done.
     */
    private void getPublishWeiboData(boolean mIsRefresh) {
        if (!ResearchCommon.getNetWorkState()) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
            return;
        }
        if (mIsLoadingMore) {
            return;
        }
        // Reset only after both guards pass, so a refused call leaves the page counter untouched.
        if (mIsRefresh) {
            currentPage = 0;
        }
        mIsLoadingMore = true;
        // bindToLifecycle ties the request to this activity so it stops when the screen goes away.
        mineModel.getFavoriteLists(currentPage, new MyObserve<HttpResultBean<List<FavoriteItem>>>() {
            @Override
            public void onResult(@NonNull HttpResultBean<List<FavoriteItem>> listHttpResultBean) {
                if (listHttpResultBean != null && listHttpResultBean.getState() != null) {
                    hideProgressDialog();
                    if (listHttpResultBean.getState().getCode() == 0) {
                        // A page-0 response replaces the list, whether it held cached data or
                        // earlier pages.
                        if (currentPage == 0 && mWeiboList != null && mWeiboList.size() > 0) {
                            mWeiboList.clear();
                        }
                        if (listHttpResultBean.getData() != null) {
                            //保存缓存
                            if (currentPage==0){
                                saveDatas(listHttpResultBean.getData());
                            }
                            mWeiboList.addAll(listHttpResultBean.getData());
                        }
                        // Example: refresh loads page 0 with hasMore 1, so currentPage becomes 1
                        // and the next load-more asks for page 1. Any other hasMore value, or no
                        // page info, marks the list as complete.
                        if (listHttpResultBean.getPageInfo() != null && listHttpResultBean.getPageInfo().getHasMore() == 1) {
                            currentPage++;
                            smartRefreshLayout.setEnableLoadMore(true);
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Passing false always shows the list container; an empty result is then
                        // shown through the adapter's own empty view.
                        initAdapter(false);


                    } else {
                        ToastUtils.showShort(MyFavoriteActivity.this, listHttpResultBean.getState().getErrorMsg());
                    }
                } else {
                    hideProgressDialog();
                }
                // Runs for every result, success or not, so the header time moves forward and both
                // animations stop.
                lastUpdateDate = new Date(System.currentTimeMillis());
                Log.e("ContactsNewFragment", "时间设置: " + mLastUpdateFormat.format(lastUpdateDate));
                smart_top_header.setLastUpdateText(MyFavoriteActivity.this.getString(R.string.smart_top_srlTextUpdate) + " " + mLastUpdateFormat.format(lastUpdateDate));
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // Cleared last so a new request can start only after this response has been fully
                // applied.
                mIsLoadingMore = false;
            }
        }, bindToLifecycle());
    }

    /**
     * Creates the adapter on first call and only refreshes it afterwards. isRefresh true picks
     * between the empty placeholder and the list by current data; false always shows the list.
     */
    private void initAdapter(boolean isRefresh) {
        if (isRefresh) {
            smartRefreshLayout.setEnableAutoLoadMore(false);
        }
        if (isRefresh) {
            if (mWeiboList == null || mWeiboList.size() == 0) {
                smartRefreshLayout.setVisibility(View.GONE);
                flEmptyRoot.setVisibility(View.VISIBLE);
            } else {
                flEmptyRoot.setVisibility(View.GONE);
                smartRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            flEmptyRoot.setVisibility(View.GONE);
            smartRefreshLayout.setVisibility(View.VISIBLE);
        }
        // The adapter is built once around mWeiboList with the search header, empty view and click
        // handlers; later calls only notify it of changes.
        if (mAdapter == null) {
            mAdapter = new FavoriteAdapter(mWeiboList);
            mAdapter.bindToRecyclerView(mRecyclerView);
            mAdapter.setEmptyView(R.layout.empty_view__favorite);
            mAdapter.addHeaderView(mSearchHeader);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    onItemClicked(position);
                }
            });
            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    // Always returns true, so a long press never also triggers the normal click.
                    onItemLongClickEd(position);
                    return true;
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In forwarding mode long presses are ignored; otherwise the delete dialog opens for that
     * position.
     */
    private boolean onItemLongClickEd(final int position) {

        if (fromType == 1) {
            return true;
        }
        showDelAlertDialog(position);
        return true;
    }

    private void showDelAlertDialog(final int position) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.del_alertdialong, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

        layout.findViewById(R.id.det_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when the button is tapped, using the position captured
                // when the dialog opened.
                FavoriteItem weibo = mWeiboList.get(position);
                canclefavoriteMoving(weibo.id, position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes favoriteId on the server; only on result code 0 is the item at pos removed locally
     * and the cache rewritten. Without network the base handler gets BASE_MSG_NETWORK_ERROR and no
     * request is sent.
     */
    private void canclefavoriteMoving(final int favoriteId, final int pos) {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialogNoTextNoCancel();
        mineModel.delFavorite(favoriteId + "", new MyObserve<HttpResultBean>() {
            @Override
            public void onNext(@NonNull HttpResultBean httpResultBean) {
                super.onNext(httpResultBean);
                hideProgressNoTextDialog();
                if (httpResultBean != null && httpResultBean.getState() != null) {
                    if (httpResultBean.getState().getCode() == 0) {
                        mWeiboList.remove(pos);
                        //删除缓存 重置缓存
                        saveDatas(mWeiboList);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.showShort(mContext, getString(R.string.del_fav_success));
                    } else {
                        ToastUtils.showShort(mContext, httpResultBean.getState().getMsg());
                    }

                }
            }
        }, bindToLifecycle());

    }

    private void onItemClicked(int position) {
        // Positions outside the list are ignored so a stale click cannot index past the end.
        if (position < 0 || position >= mWeiboList.size()) {
            return;
        }
        FavoriteItem weibo = mWeiboList.get(position);
        // Type 4 items do nothing on tap.
        if (weibo.typefile == 4) {
            return;
        }
        // Forwarding mode sends every type except 3 (voice), which only shows a toast; normal mode
        // opens FavoriteDetailActivity with the item and its position under "tag".
        if (fromType == 1) {
            if (weibo.typefile != 3) {
                showMessageDialog(weibo, session);
            } else {
                Toast.makeText(this, getString(R.string.voice_msg_can_not_forward),
                        Toast.LENGTH_SHORT).show();
            }
            //转发
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, FavoriteDetailActivity.class);
            intent.putExtra("entity", weibo);
            intent.putExtra("tag", position);
            startActivity(intent);

        }
    }

    @Override
    protected void onDestroy() {
        // The locale receiver registered in onCreate is removed before the base class tears down;
        // the null check covers onCreate returning early when not logged in.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Event 80004 carries a position; 0 and -1 skip the local removal, and any other value removes
     * index pos - 1, so 3 removes the item at index 2. A full refresh follows in every case.
     */
    @Subscribe(code = 80004, threadMode = ThreadMode.MAIN)
    public void notifyByDelete(Integer pos) {
        if (pos != 0 && pos != -1) {
            mWeiboList.remove((int) pos - 1);
            mAdapter.notifyDataSetChanged();
        }
        getPublishWeiboData(true);
    }

    /**
     * Event 80005 carries the item itself and removes it by equality; a full refresh follows
     * whether or not it was found.
     */
    @Subscribe(code = 80005, threadMode = ThreadMode.MAIN)
    public void notifyByTypeDelete(FavoriteItem pos) {
        if (pos != null) {
            mWeiboList.remove(pos);
            mAdapter.notifyDataSetChanged();
        }
        getPublishWeiboData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rewrites the header label only after at least one load has set lastUpdateDate; a
        // language containing "us" gets "Last updated", any other gets "上次刷新".
        if (lastUpdateDate != null) {
            Log.e("语言切换", "onResume: ");
            if (BMapApiApp.getInstance().getLocalLanguage().contains("us")) {
                String string = "Last updated";
                if (mLastUpdateFormat == null) {
                    mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
                }
                if (lastUpdateDate == null) {
                    lastUpdateDate = new Date(System.currentTimeMillis());
                }
                smart_top_header.setLastUpdateText(string + " " + mLastUpdateFormat.format(lastUpdateDate));
            } else {
                String string = "上次刷新";
                if (mLastUpdateFormat == null) {
                    mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
                }
                if (lastUpdateDate == null) {
                    lastUpdateDate = new Date(System.currentTimeMillis());
                }
                smart_top_header.setLastUpdateText(string + " " + mLastUpdateFormat.format(lastUpdateDate));
            }
        }
    }

    @Override
    public void notifyByThemeChanged() {
    }


    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private SystemLangageChangeReceiver receiver;

    //系统语言切换监听广播

    class SystemLangageChangeReceiver extends BroadcastReceiver {
        private String TAG = "SystemLangageChangeReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // On a locale change, rebuilds the header text in the new language; if no load has
            // finished yet the current time is shown as the last update.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                String updateLang = "";
                if (BMapApiApp.getInstance().getLocalLanguage().contains("us")) { //判断当前语言是否为英文
                    Log.e("LocaleChangeReceiver", "us: ");
                    updateLang = "Last updated";
                } else {
                    Log.e("LocaleChangeReceiver", "cn: ");
                    updateLang = "上次刷新";
                }
                if (mLastUpdateFormat == null) {
                    mLastUpdateFormat = new SimpleDateFormat("M-d HH:mm");
                }
                if (lastUpdateDate == null) {
                    lastUpdateDate = new Date(System.currentTimeMillis());
                }
                updateLang = updateLang + " " + mLastUpdateFormat.format(lastUpdateDate);
                Log.e("ContactsNewFragment", "Language setText" + updateLang);
                smart_top_header.setLastUpdateText(updateLang);
            }
        }
    }
}
