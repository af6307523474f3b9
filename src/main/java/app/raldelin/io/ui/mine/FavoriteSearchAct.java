/*
 * Shows the signed-in user's favourites for one search type and query as a paged, pull-to-refresh
 * list. Each page is fetched from the server through MineModel.searchFavorite. The first page is
 * cached per user and search type, and that cache seeds the list on later launches. Tapping an
 * item either opens its detail screen or, when the screen was opened from a chat, previews
 * forwarding it to the chat's session. Long-pressing an item, or an RxBus event with code 80006,
 * deletes it from the list and rewrites the cache.
 */
package app.raldelin.io.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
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
import app.raldelin.io.utils.GsonUtil;
import app.raldelin.io.widget.MyDividerDecoration;

import com.app.base.image.CompositionAvatarView;
import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

public class FavoriteSearchAct extends BaseActivity {
    /**
     * Used as both the SharedPreferences file name and the boolean key inside it; the flag stays
     * true only until the first launch has run.
     */
    private static final String MY_FAVORITE =  "my_favorite";
    /**
     * Per-user, per-search-type cache created in onCreate; saveDatas and readDatas both use the
     * single entry "key", so each cache holds one JSON list.
     */
    private ACache mCache;
    private FavoriteAdapter mAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    private FrameLayout flEmptyRoot;
    private LinearLayout no_linearlayout;
    private Session session;
    /**
     * 分页
     */
    private int currentPage = 0;
    private String strUserId = "";
    /**
     * Backing list for the adapter; it is cleared and appended in place on each fetch and shrunk
     * in place on deletes, so the adapter only needs a notify afterwards.
     */
    private List<FavoriteItem> mWeiboList = new ArrayList<>();
    private int fromType = 0;    // 1，聊天界面跳转到这个界面；0，其他界面，跳转到这个界面
    String strPath = null;
    private Login login = null;
    /**
     * Chat bubble style name read from the "themebubble" preferences; it is copied into every
     * MessageInfo forwarded from this screen.
     */
    private String mbubble = "lanse";
    /**
     * Passed to searchFavorite and appended to the cache name, so each search type keeps a
     * separate cached first page.
     */
    private int searchType = 0;
    /**
     * Search text from the "search" extra; it is null when the extra is absent and is passed to
     * the server unchanged.
     */
    private String contentSearch="";

    /**
     * Serialises the whole list with Gson and overwrites the single cache entry, so the cache
     * always mirrors the list it was last given.
     */
    private void saveDatas(List<FavoriteItem> weiboEntityList) {
        String jsonStr = GsonUtil.getGson().toJson(weiboEntityList);
        mCache.put("key", jsonStr);
    }

    private List<FavoriteItem> readDatas() {
        // getAsJSONArray gives nothing usable when the entry is missing, so obj.toString() then
        // throws; the catch below absorbs that and the method returns the empty list created
        // first.
        JSONArray obj = mCache.getAsJSONArray("key");
        Type type = new TypeToken<List<FavoriteItem>>() {
        }.getType();
        List<FavoriteItem> list = new ArrayList<>();
        try {
            list = GsonUtil.getGson().fromJson(obj.toString(), type);
        } catch (Exception e) {
          // Any parse or null failure leaves list as the empty ArrayList, so callers see an empty
          // list rather than an exception.
          Log.e("空指针AAA","空指针");
        }
        return list;
    }

    private void initthemeBubble (){
        SharedPreferences preferences = mContext.getSharedPreferences("themebubble", MODE_PRIVATE);
        mbubble = preferences.getString("mbubble", "lanse");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initthemeBubble();
        // searchType defaults to 0; with 0 the cached list is never loaded into mWeiboList below.
        searchType = getIntent().getIntExtra("searchType",0);
        contentSearch = getIntent().getStringExtra("search");
        if(strPath != null){
            showMessageDialog(strPath);
        }
        session = (Session) getIntent().getSerializableExtra("session_facorite");
        fromType = getIntent().getIntExtra("fromType", 0);
        login = new Login();
        // The first assignment is replaced right away. If no stored login is found, the activity
        // closes before any layout or cache is built, so the code below can rely on login.uid.
        login = ResearchCommon.getLoginResult(mContext);
        if (login == null) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_login));
            this.finish();
            return;
        }
        strUserId = login.uid ;
        // The cache name joins the user id, "myfavorite" and the search type; for example, uid
        // "42" with searchType 3 gives "42myfavorite3".
        mCache = ACache.get(this, strUserId + "myfavorite" + searchType);
        setContentView(R.layout.act_favorite);
        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);
        initTitle();
        // Must run after setContentView, because it looks up the views that initAdapter and
        // getPublishWeiboData use.
        initCompent();
        SharedPreferences preferences = getSharedPreferences(MY_FAVORITE,MODE_PRIVATE);
        // The first launch only clears the flag and skips the cache, which may not exist yet.
        // Every later launch shows the cached first page before the network result arrives.
        if(Boolean.valueOf(preferences.getBoolean(MY_FAVORITE,true))){
            preferences.edit().putBoolean(MY_FAVORITE,false).commit();
        }else {
            List<FavoriteItem> mFavoriteItems = readDatas();
            if(mFavoriteItems != null &&  searchType != 0){
                mWeiboList.clear();
                mWeiboList.addAll(mFavoriteItems);
            }
        }
        // Load-more stays off until a server page reports hasMore == 1 in getPublishWeiboData.
        smartRefreshLayout.setEnableLoadMore(false);//滑动到屏幕底部，触发加载更多事件，走loadMore方法。
        // With refresh true, an empty list shows flEmptyRoot rather than the "no favourites"
        // layout while the first request is still running.
        initAdapter(true);// 初始化适配器
        // Always requests page 0; the result replaces whatever was taken from the cache.
        getPublishWeiboData(true);
        // Registers the @Subscribe methods such as notifyBydelete; onDestroy unregisters them.
        RxBus.getDefault().register(this);
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.my_favorite);
    }

    /**
     * Confirm dialog for saving a local picture as a favourite. OK starts a background thread that
     * calls favoreiteLocalPicture with the path, then dismisses the dialog and closes the activity
     * without waiting for the thread. Cancel only dismisses and closes.
     */
    private void showMessageDialog(final String strPath) {
        ResearchCommon.getLoginResult(BMapApiApp.getInstance());
        LayoutInflater inflater = getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.show_favorite_album_dialong,
                null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(layout1, 0, 0, 0, 0);
        dialog.show();
        ImageView img_pict = layout1.findViewById(R.id.img_pict);
        Button but_cancel = layout1.findViewById(R.id.but_cancel);
        Button but_ok = layout1.findViewById(R.id.but_ok);
        but_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FavoriteSearchAct.this.finish();
            }
        });
        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call runs on a plain thread so the UI thread is not blocked. A
                // ResearchException is only printed, so a failed upload gives the user no
                // feedback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ResearchInfo info = new ResearchInfo();
                        try {
                            info.favoreiteLocalPicture(strPath);
                        } catch (ResearchException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                dialog.dismiss();
                FavoriteSearchAct.this.finish();
            }
        });

        // Runs after the click listeners are set; the dialog is already visible, and the preview
        // appears once the file is decoded.
        img_pict.setImageBitmap(getBitmap(strPath));
    }

    /**
     * inSampleSize 2 decodes at half width and half height, which is a quarter of the pixels; for
     * example, a 4000x3000 file becomes 2000x1500. BitmapFactory returns null if the file cannot
     * be decoded.
     */
    private Bitmap getBitmap(String filePath) {
        // 实例化BitmapFactory.Options对象
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置缩放比例
        options.inSampleSize = 2;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private void initCompent() {
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        smartRefreshLayout.setBackgroundColor(
                ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_page_bg_color,
                        getResources().getColor(R.color.theme_page_bg_color)));
        flEmptyRoot = findViewById(R.id.flEmptyRoot);
        // The placeholder is visible and the "no favourites" layout is hidden until initAdapter
        // decides from the loaded data.
        flEmptyRoot.setVisibility(View.VISIBLE);
        no_linearlayout = findViewById(R.id.li_nofavorite);
        no_linearlayout.setVisibility(View.GONE);
        mRecyclerView.addItemDecoration(new MyDividerDecoration(this, 8));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads from page 0; load-more requests currentPage, which
                // onResult has already moved to the next page.
                getPublishWeiboData(true);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getPublishWeiboData(false);
            }
        });
        smartRefreshLayout.finishRefresh();
    }

    /**
     * Forward-preview dialog used when the screen was opened from a chat. It shows the favourite's
     * content by typefile and the target session's avatar. OK turns the favourite into a
     * MessageInfo addressed to that single session.
     */
    private void showMessageDialog(final FavoriteItem favoriteItem, final Session session) {
        LayoutInflater inflater = getLayoutInflater();
        // getLayoutInflater()要在继承自Activity的类里面调用
        View layout = inflater.inflate(R.layout.show_message_dialong, null,
                false);// 这里自定义对话框布局文件

        final AlertDialog messagedialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        messagedialog.setView(layout, 0, 0, 0, 0);
        messagedialog.show();
        LinearLayout li_hears = layout.findViewById(R.id.header_view1);
        LinearLayout lay_card = layout.findViewById(R.id.lay_card);
        ImageView img_pict = layout.findViewById(R.id.img_pict);
        TextView type_message = layout.findViewById(R.id.type_message);
        TextView text_view = layout.findViewById(R.id.text_view);
        FrameLayout img_pict_layout = layout.findViewById(R.id.img_pict_layout);
        ImageView video_pict = layout.findViewById(R.id.video_pict);
        Button but_cancel = layout.findViewById(R.id.but_cancel);
        Button but_ok = layout.findViewById(R.id.but_ok);

        but_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagedialog.dismiss();
            }
        });
        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are one-element lists so that a single recipient uses the same
                // multi-recipient intent format.
                List<String> session_id = new ArrayList<>();
                List<String> session_type = new ArrayList<>();
                List<String> session_name = new ArrayList<>();
                List<String> session_headinfo = new ArrayList<>();

                session_id.add(session.getFromId());
                session_type.add(session.type + "");
                session_name.add(session.name);
                session_headinfo.add(session.heading);
                MessageInfo messageInfo = new MessageInfo();
                // typefile 1 is text, 13 is a file, 9 is a video, and 2 or 8 are pictures. Any
                // other type is sent with only typefile and bubble set.
                if (favoriteItem.typefile == 1) {
                    MovingContent movingContent = MovingContent.getInfo(favoriteItem.content);
                    messageInfo.content = movingContent.content;
                }else if (favoriteItem.typefile == 13){
                    MovingFile movingFile = MovingFile.getInfo(favoriteItem.content);
                    // A file, video or picture whose content cannot be parsed shows a toast and
                    // closes the dialog without sending, and the activity stays open.
                    if (movingFile == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.file_exception));
                        messagedialog.dismiss();
                        return;
                    }
                    messageInfo.fileString = MovingFile.getInfo(movingFile);
                    messageInfo.fileName = movingFile.filename;
                    messageInfo.fileSize = movingFile.filesize;
                    messageInfo.fileType=movingFile.fileType;
                    messageInfo.fileUrl = movingFile.filepath;
                }else if (favoriteItem.typefile == 9) {
                    MovingVideo movingVideo = MovingVideo.getInfo(favoriteItem.content);
                    if (movingVideo == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.abnormal_video));
                        messagedialog.dismiss();
                        return;
                    }
                    messageInfo.videoString = MovingVideo.getInfo(movingVideo);
                    messageInfo.videoUrl = movingVideo.videoUrl;
                    messageInfo.videoThumbUrls = movingVideo.videoThumbUrl;
                    messageInfo.videoTime = movingVideo.videoTime;
                } else if (favoriteItem.typefile == 2||favoriteItem.typefile == 8){
                    MovingPic pit = MovingPic.getInfo(favoriteItem.content);
                    if (pit == null) {
                        ToastUtils.showLong(mContext,mContext.getResources().getString(R.string.abnormal_image));
                        messagedialog.dismiss();
                        return;
                    }
                    messageInfo.imageString = MovingPic.getInfo(pit);
                    messageInfo.imgUrlL = pit.urllarge;
                    messageInfo.imgUrlS = pit.urlsmall;
                    messageInfo.imgHeight = pit.height;
                    messageInfo.imgWidth = pit.width;
                }
                messageInfo.typefile = favoriteItem.typefile;
                messageInfo.bubble =mbubble;
                Intent intent = new Intent();
                // The message goes out as a local broadcast, so only receivers registered with
                // LocalBroadcastManager in this process get it. The activity then finishes.
                intent.setAction("edgelsschat.sendmsg.background");
                intent.putStringArrayListExtra("uids", (ArrayList<String>) session_id);
                intent.putStringArrayListExtra("chattypes", (ArrayList<String>) session_type);
                intent.putStringArrayListExtra("names", (ArrayList<String>) session_name);
                intent.putStringArrayListExtra("headurls", (ArrayList<String>) session_headinfo);
                Bundle bd = new Bundle();
                bd.putSerializable("message", messageInfo);
                intent.putExtras(bd);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(FavoriteSearchAct.this);
                localBroadcastManager.sendBroadcast(intent);
                messagedialog.dismiss();
                FavoriteSearchAct.this.finish();
            }
        });
        // These blocks choose which preview view is visible. For text, emoji_ tokens of up to
        // three digits are converted to expression images.
        if (favoriteItem.typefile == 1) {
            img_pict_layout.setVisibility(View.GONE);
            img_pict.setVisibility(View.GONE);
            text_view.setVisibility(View.VISIBLE);
            lay_card.setVisibility(View.GONE);
            MovingContent movingContent = MovingContent.getInfo(favoriteItem.content);
            text_view.setText(EmojiUtil.getExpressionString(mContext, movingContent.content, "emoji_[\\d]{0,3}"));
        }
        if (favoriteItem.typefile == 9) {
            img_pict_layout.setVisibility(View.VISIBLE);
            img_pict.setVisibility(View.GONE);
            text_view.setVisibility(View.GONE);
            lay_card.setVisibility(View.GONE);
            MovingVideo movingVideo = MovingVideo.getInfo(favoriteItem.content);
            if (movingVideo != null) {
                ImgLoadUtils.loadDefaleId(mContext, video_pict, movingVideo.videoThumbUrl, R.drawable.image_progresstext);
            }
        }
        if (favoriteItem.typefile == 13){
            img_pict_layout.setVisibility(View.GONE);
            img_pict.setVisibility(View.GONE);
            text_view.setVisibility(View.VISIBLE);
            lay_card.setVisibility(View.GONE);
            MovingFile movingFile = MovingFile.getInfo(favoriteItem.content);
            if (movingFile != null && !TextUtils.isEmpty(movingFile.filename)){
                text_view.setText("["+mContext.getResources().getString(R.string.file_transfer)+"]"+movingFile.filename);
            }else {
                text_view.setText("["+mContext.getResources().getString(R.string.file_transfer)+"]"+mContext.getResources().getString(R.string.file_exception));
            }
        }
        // The small image URL is preferred and the large one is used when the small one is null or
        // empty. An unparseable picture shows the placeholder drawable.
        if (favoriteItem.typefile == 2||favoriteItem.typefile == 8) {
            img_pict_layout.setVisibility(View.GONE);
            img_pict.setVisibility(View.VISIBLE);
            text_view.setVisibility(View.GONE);
            lay_card.setVisibility(View.GONE);
            MovingPic pit = MovingPic.getInfo(favoriteItem.content);
            if (pit != null) {
                String img_str = pit.urlsmall;
                if (img_str == null || img_str.equals("")) {
                    img_str = pit.urllarge;
                }
                ImgLoadUtils.loadDefaleId(mContext, img_pict, img_str, R.drawable.image_progresstext);
            } else {
                img_pict.setImageResource(R.drawable.image_progresstext);
            }
        }

        type_message.setText(mContext.getResources().getString(R.string.send_to));
        // Type 100 is the one-to-one layout: a single 40dp avatar that starts with the default
        // header and is swapped for session.heading once Glide delivers it.
        if (session.type == 100)// 单人 的布局
        {
            final CompositionAvatarView imageavatar = new CompositionAvatarView(mContext);
            imageavatar.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction
                    .dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40)));
            if (imageavatar.getNumberOfDrawables() != 1) {
                imageavatar.clearDrawable();
                imageavatar.addDrawable(1, mContext
                        .getResources()
                        .getDrawable(R.drawable.contact_default_header));
                if (session.heading != null
                        && !session.heading.equals("")) {
                    ImgLoadUtils.loadDefaleToTarget(mContext, session.heading, R.drawable.contact_default_header, new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageavatar.addDrawable(1, resource);
                        }
                    });
                }
            }
            li_hears.addView(imageavatar);
        } else// 群聊的布局
        {
            LinearLayout linear_1 = new LinearLayout(mContext);
            linear_1.setOrientation(1);
            linear_1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams xpfk = new LinearLayout.LayoutParams(FeatureFunction
                    .dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));

            xpfk.rightMargin = FeatureFunction.dip2px(mContext, 3);
            xpfk.leftMargin = FeatureFunction.dip2px(mContext, 3);
            linear_1.setLayoutParams(xpfk);
            String[] file_names;
            if (session.heading != null
                    && !session.heading.equals("")) {
                // For groups, heading is a comma-separated list of avatar URLs. With no heading,
                // the signed-in user's small avatar is used as the only entry.
                file_names = session.heading.split(",");
            } else {// 没有头像信息时使用当前登录用户的头像
                Login loginResult = ResearchCommon.getLoginResult(mContext);
                file_names = new String[1];
                file_names[0] = loginResult.headsmall;
            }
            int sessionTotal;
            // At most 5 avatars are drawn; for example, 7 URLs give sessionTotal 5, and 3 URLs
            // give 3.
            if (file_names.length < 5) {
                sessionTotal = file_names.length;
            } else {// 最多显示5个头像信息
                sessionTotal = 5;
            }
            List<String> iconList = new ArrayList<>();
            if (file_names != null && file_names.length != 0) {
                final CompositionAvatarView imageavatar = new CompositionAvatarView(mContext);
                imageavatar.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction
                        .dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40)));
                if (imageavatar.getNumberOfDrawables() != sessionTotal) {
                    imageavatar.clearDrawable();
                    // Every slot first gets the default header, and each non-empty URL then
                    // replaces its slot when loaded. For example, "a,b,,c" gives 4 slots, and slot
                    // 3 keeps the default.
                    for (int i = 0; i < sessionTotal; i++) {
                        imageavatar.addDrawable(i + 1, mContext.getResources().getDrawable(
                                R.drawable.contact_default_header));
                    }
                    for (int k = 0; k < sessionTotal; k++) {
                        if (file_names[k] != null && !file_names[k].equals("")) {
                            // k changes as the loop runs, so it is copied into f for the anonymous
                            // callback to use.
                            int f = k;
                            ImgLoadUtils.loadDefaleToTarget(mContext, file_names[k], R.drawable.contact_default_header, new SimpleTarget<Drawable>() {

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    imageavatar.addDrawable(f + 1, resource);
                                }
                            });
                        }
                    }
                }
                linear_1.addView(imageavatar);
            }
            li_hears.addView(linear_1);
        }
    }

    /**
     * Set while a searchFavorite request is in flight and cleared at the end of onResult. Refresh
     * and load-more requests made in between are dropped.
     */
    boolean mIsLoadingMore = false;
    MineModel mineModel = new MineModel();

    /**
     * 获取收藏列表
     *
     * @param isRefresh
     */
    private void getPublishWeiboData(boolean isRefresh) {
        // Fetches one page of favourites. Refresh resets currentPage to 0; load-more uses the page
        // number left by the last success. Page 0 replaces the list and the cache, and later pages
        // are appended.
        if (mIsLoadingMore) {
            return;
        }
        if (!ResearchCommon.getNetWorkState()) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));
            // Both indicators are stopped here because either a refresh or a load-more may have
            // triggered this call.
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
            return;
        }
        mIsLoadingMore = true;
        if (isRefresh) {
            currentPage = 0;
        }
        mineModel.searchFavorite(searchType,contentSearch, currentPage,new MyObserve<HttpResultBean<List<FavoriteItem>>>() {
            @Override
            public void onResult(@NonNull HttpResultBean<List<FavoriteItem>> o) {
                super.onResult(o);
                if (o == null || o.getState() == null) {
                    hideProgressDialog();
                } else {
                    Log.e("收藏的内容", "onResult: " + o.toString());
                    hideProgressDialog();
                    if (o.getState().getCode() == 0) {
                        // Example: a refresh gets 20 items with hasMore 1. The list is cleared,
                        // filled with the 20 and cached, currentPage becomes 1 and load-more is
                        // enabled. The next load-more asks for page 1 and appends without touching
                        // the cache.
                        if (currentPage == 0) {
                            if (mWeiboList != null && mWeiboList.size() > 0) {
                                mWeiboList.clear();
                            }
                        }
                        if (o.getData() != null) {
                            if (currentPage == 0) {
                                // Only page 0 is cached, so the cache holds the first page and not
                                // everything scrolled so far.
                                saveDatas(o.getData());
                            }
                            mWeiboList.addAll(o.getData());
                        }
                        if (o.getPageInfo() != null) {
                            if (o.getPageInfo().getHasMore() == 1) {
                                currentPage++;
                                smartRefreshLayout.setEnableLoadMore(true);
                            } else {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // refresh false means an empty result now shows the "no favourites" layout
                        // instead of the placeholder.
                        initAdapter(false);
                    } else {
                        // On a non-zero code the list is left unchanged and only the server's
                        // error message is shown.
                        ToastUtils.showShort(FavoriteSearchAct.this, o.getState().getErrorMsg());
                    }
                }
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // Reset last, after both indicators are stopped, so the next pull or scroll can
                // start a new request.
                mIsLoadingMore = false;
            }
        }, bindToLifecycle());
    }

    private void initAdapter(boolean refresh) {
        if(refresh){
            // Auto-load on reaching the bottom is turned off once, on the first call; load-more
            // then needs an explicit pull.
            smartRefreshLayout.setEnableAutoLoadMore(false);
        }
        // An empty list hides the refresh layout. Before the first fetch (refresh true) the
        // placeholder shows; after a fetch (refresh false) the "no favourites" layout shows.
        if (mWeiboList == null || mWeiboList.size() == 0) {
            smartRefreshLayout.setVisibility(View.GONE);
            no_linearlayout.setVisibility(refresh ? View.GONE : View.VISIBLE);
            flEmptyRoot.setVisibility(refresh ? View.VISIBLE : View.GONE);
        } else {
            flEmptyRoot.setVisibility(View.GONE);
            no_linearlayout.setVisibility(View.GONE);
            smartRefreshLayout.setVisibility(View.VISIBLE);
        }
        // The adapter and its listeners are created once, on the first call. Later calls only
        // notify, because mWeiboList has already been changed in place.
        if (null == mAdapter) {
            mAdapter = new FavoriteAdapter(mWeiboList);
            mAdapter.bindToRecyclerView(mRecyclerView);
            mAdapter.setEmptyView(R.layout.empty_view__favorite);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    onItemClicked(position);
                }
            });

            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    onItemLongClickEd(position);
                    return true;
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表项长按，弹出删除收藏对话框
     */
    public boolean onItemLongClickEd(int position) {
        // Long-press delete is offered only when the screen was not opened from a chat. It always
        // returns true so the long press is consumed either way.
        if (fromType == 1)//聊天，不提供长按功能
        {
            return true;
        }
        showDelAlertDialog(position);
        return true;
    }

    private void showDelAlertDialog(final int position) {
        LayoutInflater inflater = getLayoutInflater();
        // getLayoutInflater()要在继承自Activity的类里面调用
        View layout2 = inflater.inflate(R.layout.del_alertdialong, null, false);// 这里自定义对话框布局文件

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(layout2, 0, 0, 0, 0);
        dialog.show();

        // Only the delete button has a listener here. It removes the item at the position captured
        // when the dialog was opened.
        View button_detel1 = layout2.findViewById(R.id.det_item);
        button_detel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteItem del_item = mWeiboList.get(position);
                canclefavoriteMoving(del_item.id, position);
                dialog.dismiss();
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param storeId
     */
    private void canclefavoriteMoving(int storeId, final int position) {
        // Deletes one favourite on the server by id. On success it removes the same index from
        // mWeiboList and re-saves the cache, so a restart does not bring the item back. A failure
        // code shows the server message and leaves the list unchanged.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // The progress dialog cannot be cancelled, which keeps the list from changing while the
        // removal by index is pending.
        showProgressDialogNoTextNoCancel();
        mineModel.delFavorite("" + storeId, new MyObserve<HttpResultBean>() {
            @Override
            public void onNext(@NonNull HttpResultBean o) {
                super.onNext(o);
                hideProgressNoTextDialog();
                if (o != null && o.getState() != null) {
                    if (o.getState().getCode() == 0) {
                        mWeiboList.remove(position);
                        saveDatas(mWeiboList);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.showShort(mContext, getString(R.string.del_fav_success));
                    } else {
                        ToastUtils.showShort(mContext, o.getState().getMsg());
                    }
                }
            }
        }, bindToLifecycle());
    }

    public void onItemClicked(int position) {
        // Positions outside the list are ignored. typefile 4 is never opened, and typefile 3 is
        // also ignored when opened from a chat.
        if (position >= 0 && position < mWeiboList.size()) {
            FavoriteItem fc = mWeiboList.get(position);
            if (fc.typefile == 4) {
                return;
            }
            if (fromType == 1)// 判断是否从消息点进入的。
            {
                if (fc.typefile == 3) {
                    return;
                }
                showMessageDialog(fc, session);
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, FavoriteDetailActivity.class);
                intent.putExtra("entity", fc);
                // The position is passed as "tag", and a delete reported back through RxBus code
                // 80006 uses that index in notifyBydelete.
                intent.putExtra("tag", position);
                startActivity(intent);
            }
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so that RxBus events stop reaching this
        // activity once it is destroyed.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for RxBus code 80006. A position of -1 is ignored; otherwise that
     * index is removed and the cache is rewritten.
     */
    @Subscribe(code = 80006, threadMode = ThreadMode.MAIN)
    public void notifyBydelete(Integer position) {
        if (position != -1) {
            if (mWeiboList != null) {
                Log.e("mWeiboList", "notifyBydelete: " + mWeiboList.size());
              // intValue() selects remove(int index); passing the Integer itself would call
              // remove(Object) and look for an equal element instead.
              mWeiboList.remove(position.intValue());
              saveDatas(mWeiboList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }

}
