/*
 * Shows a store of animated sticker packs: a banner of cover images, plus one pack list split into
 * a horizontal strip and a vertical list. The vertical list carries the banner and the strip as
 * its header. Both lists are first filled from per-user ACache entries so content appears before
 * the network answers. Two POST requests then replace the data and rewrite those caches.
 * Downloading a pack fetches a zip into AnimationMyStickers.BASE_PATH, extracts it into a folder
 * named after the file and deletes the zip. It then inserts the pack into the local
 * AnimationTable, broadcasts its id and reports the save to the server. A pack counts as installed
 * when that table has a row for its id.
 */
package app.raldelin.io.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.animation.AnimationViewPagerCover;
import app.raldelin.io.animation.CustomDialog;
import app.raldelin.io.animation.ProgressButton;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.mine.adpters.AnimationHorizontalAdapter;
import app.raldelin.io.ui.mine.adpters.AnimationVerticalAdapter;
import app.raldelin.io.ui.mine.bannerview.BannerView;
import app.raldelin.io.utils.GsonUtil;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own click listener, for the title button, and its own RxBus subscriber. It
 * is registered in onCreate and unregistered in onDestroy.
 */
public class EmotionStoreActivity extends BaseActivity {

    private BannerView bannerView;
    /**
     * Each cache stores one JSON list under the single key "key". The animation cache's name adds
     * a suffix to the user id, so the two lists never overwrite each other.
     */
    private ACache mBannerCache,mAnimationCache;
    private List<AnimationViewPagerCover> bannerData = new ArrayList<>();
    /**
     * Holds the full pack list from cache or server. horizontalData and verticalData are copies of
     * its two halves handed to the adapters.
     */
    private List<Animation> allAnimationData = new ArrayList<>();
    /**
     * Both adapter lists are refilled in place with clear and addAll, so the adapters keep the
     * same list objects and notifyDataSetChanged is enough.
     */
    private List<Animation> horizontalData = new ArrayList<>();
    private List<Animation> verticalData = new ArrayList<>();
    /**
     * The header inflated in initView, holding the banner and the horizontal strip; it becomes the
     * first row of the vertical adapter.
     */
    private View view;//用来存放viewPager的view
    private RecyclerView mRecyclerViewVertical,mRecyclerViewHorizontal;
    private AnimationHorizontalAdapter mAdapterHorizontal;
    private AnimationVerticalAdapter mAdapterVertical;
    private LinearLayout layoutLoading;
    private ImageView imageLoading,titleRight;
    private FrameLayout layoutLayer;
    /**
     * getBannerData builds the same address inline instead of reading this constant.
     */
    public static final String URL_BANNER = ResearchInfo.SERVER_PREFIX + "/Animation/api/getcoverlist";

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_stroe);
        RxBus.getDefault().register(this);
        // Caches are created before initData because both loaders read them synchronously on their
        // first lines.
        mBannerCache = ACache.get(this, ResearchCommon.getUserId(mContext));
        mAnimationCache = ACache.get(this, ResearchCommon.getUserId(mContext)+"Animation");
        initTitle();
        // initView must run before initData, which uses bannerView, mRecyclerViewHorizontal and
        // the header view it creates.
        initView();
        initData();
        String theme = getThemeInfo();
        if(theme != null ){
            boolean isNight = "MyTheme_Night".equals(theme);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }


    private void initData() {
        // Each loader shows cached data at once and then starts its own asynchronous request; the
        // two requests are independent of each other.
        getBannerData();
        getAllAnimation();
    }

    private void initView() {
        layoutLayer = (FrameLayout) findViewById(R.id.layout_layer);
        layoutLoading = (LinearLayout) findViewById(R.id.expression_animation_layout);
        mRecyclerViewVertical = (RecyclerView) findViewById(R.id.recycler_view_vertical);
        // The vertical list stays hidden until there is data to show: either a non-empty cache
        // read or a successful server reply.
        mRecyclerViewVertical.setVisibility(View.GONE);
        // Inflated without a parent because the adapter attaches it later through addHeaderView.
        view = LayoutInflater.from(EmotionStoreActivity.this).inflate(R.layout.layout_emotion_store_head, null);
        bannerView = (BannerView) view.findViewById(R.id.banner_view);
        mRecyclerViewHorizontal = (RecyclerView) view.findViewById(R.id.recycler_view_horizontal);
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.animation_sticker_gallery);
        LinearLayout root = getTitleRightLayout();
        LayoutInflater.from(this).inflate(R.layout.layout_title_right_img, root, true);
        View tvRight = root.findViewById(R.id.tv_right_btn);
        tvRight.setVisibility(View.GONE);
        titleRight = (ImageView) root.findViewById(R.id.right_btn);
        // Uses the icon the current theme supplies for the attribute, falling back to the default
        // drawable when the theme has none.
        Drawable icon = ThemeResourceHelper.getInstance(this).getDrawableByAttr(R.attr.expression_setting_icon, getResources().getDrawable(R.drawable.animation_setting_default));
        titleRight.setImageDrawable(icon);
        // Clicks reach this activity's onClick, which handles only right_btn.
        titleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                startActivity(new Intent(this,AnimationMyStickers.class));
                break;
            default:
                break;
        }
    }

    private void getBannerData() {
        // 轮播图
        bannerData = readData();
        List<String> data_item = new ArrayList<>();
        for (AnimationViewPagerCover items : bannerData) {
            data_item.add(items.gif_cover);
        }
        // The banner is only given pages when there is at least one cover, so an empty cache
        // leaves it as laid out.
        if (data_item.size() > 0) {
            bannerView.setPagerData(data_item);
        }

        String urlCoverlist = ResearchInfo.SERVER_PREFIX + "/Animation/api/getcoverlist";
        RequestParams params = new RequestParams(urlCoverlist);
        params.addBodyParameter("appkey",ResearchInfo.APPKEY);
        // Requests in this class use the SSL context provided by BMapApiApp for their socket
        // factory.
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to accept a cached response in place of the
                // network reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("http tag", "getcoverlist:" + result);
                JSONArray coverlist = null;
                try {
                    // The in-memory list is cleared before the response is parsed. If "data" is
                    // missing, the JSONException leaves bannerData empty while the banner keeps
                    // showing the cached pages.
                    if (bannerData != null) {
                        bannerData.clear();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    coverlist = jsonObject.getJSONArray("data");
                    for (int i = 0; i < coverlist.length(); i++) {
                        JSONObject info = (JSONObject) coverlist.get(i);
                        AnimationViewPagerCover cover = new AnimationViewPagerCover(info);
                        bannerData.add(cover);
                        // The cache is rewritten after every added cover, so after the loop it
                        // holds the full list. With an empty "data" array no write happens and the
                        // previous cache survives.
                        saveData(bannerData);
                    }
                    // 轮播图
                    List<String> data_item = new ArrayList<>();
                    for (AnimationViewPagerCover items : bannerData) {
                        data_item.add(items.gif_cover);
                    }
                    // An empty server list does not clear the banner; it keeps whatever the cache
                    // provided.
                    if (data_item.size() > 0) {
                        bannerView.setPagerData(data_item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here, leaving the cached banner in place.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The list is split by integer division. With 7 packs, size/2 = 3, so the strip gets indices 0
     * to 2 and the vertical list gets indices 3 to 6. With 1 pack the strip is empty.
     */
    private void getAllAnimation() {
        // As a side effect, readDatasAnimation hides the loading layout when the cache is
        // non-empty.
        allAnimationData = readDatasAnimation();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(EmotionStoreActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewHorizontal.setLayoutManager(mLinearLayoutManager);
        horizontalData.clear();
        // subList returns a view of its backing list, so its items are copied here. That keeps the
        // adapter lists valid when allAnimationData is cleared in the server callback.
        horizontalData.addAll(allAnimationData.subList(0, allAnimationData.size() / 2));
        mAdapterHorizontal = new AnimationHorizontalAdapter(R.layout.animation_horizontal_listview_items, horizontalData);
        mRecyclerViewHorizontal.setAdapter(mAdapterHorizontal);
        mRecyclerViewVertical.setLayoutManager(new LinearLayoutManager(EmotionStoreActivity.this, LinearLayoutManager.VERTICAL, false));
        verticalData.clear();
        verticalData.addAll(allAnimationData.subList(allAnimationData.size() / 2, allAnimationData.size()));
        mAdapterVertical = new AnimationVerticalAdapter(R.layout.animation_item, verticalData);
        mRecyclerViewVertical.setAdapter(mAdapterVertical);
        // Adding the header makes the banner and the horizontal strip scroll as the first row of
        // the vertical list.
        mAdapterVertical.addHeaderView(view);
        mAdapterHorizontal.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, final View view, int position) {
                // A long press only acts on packs with no row in AnimationTable; installed packs
                // ignore it.
                Animation animationInfo = (Animation) adapter.getItem(position);
                // 如果不存在，则显示下载进度
                if (!isFolderExists(animationInfo.getId())) {
                    final ProgressButton animationDownload = (ProgressButton) view.findViewById(R.id.horizontal_icon);
                    // A pack without a download location only gets a toast and no request is made.
                    if (animationInfo.getGif_location() == null) {
                        ToastUtils.showShort(mContext, getString(R.string.expression_not_exist));
                    } else {
                        downloadFile(animationDownload, animationInfo.getGif_location(), animationInfo);
                    }
                }
                return false;
            }
        });
        mAdapterVertical.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Animation animationInfo = (Animation) adapter.getItem(position);
                ProgressButton animationDownload = (ProgressButton) view.findViewById(R.id.animation_download);

                // Replaces the button's click and state listeners with ones bound to this pack and
                // position. Later taps on the button then go through
                // registerDownloadButtonClickEvent's listener.
                registerDownloadButtonClickEvent(animationDownload, animationInfo.gif_location, animationInfo, position);
                // 如果不存在，则显示下载进度
                if (!isFolderExists(animationInfo.getId())) {
                    animationDownload.setClickable(true);
                    animationDownload.setText(mContext.getResources().getString(R.string.download));
                    animationDownload.setTextColor(Color.BLACK);
                    animationDownload.initState();
                    if (animationDownload.isFinish()) {
                        animationDownload.setText(mContext.getResources().getString(R.string.complete));
                        animationDownload.setTextColor(Color.WHITE);
                    }

                    // The tag must already be an Integer set for this button: 0 means no download
                    // has started, and it is set to 1 so a second tap cannot start another.
                    if ((Integer) animationDownload.getTag() == 0) {
                        animationDownload.setTag(Integer.parseInt("1"));
                        animationDownload.setProgress(0);
                        downloadFileVertical(animationDownload, animationInfo.getGif_location(), animationInfo);
                    }
                    if (!animationDownload.isFinish()) {
                        animationDownload.toggle();
                    }
                } else {
                    // An installed pack gets a finished, non-clickable button labelled as
                    // downloaded.
                    animationDownload.setClickable(false);
                    animationDownload.iniStateFinish();
                    animationDownload.setText(mContext.getResources().getString(R.string.downloaded));
                    animationDownload.setTextColor(Color.WHITE);
                }
            }
        });
        // Started last because its success callback calls notifyDataSetChanged on both adapters
        // created above.
        getAnimationFromServer();
    }

    private void getAnimationFromServer() {
        String urlGetlist = ResearchInfo.SERVER_PREFIX + "/Animation/api/getlist";
        RequestParams params = new RequestParams(urlGetlist);
        params.addBodyParameter("appkey",ResearchInfo.APPKEY);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("http tag", "getlist:" + result);
                JSONArray content = null;
                try {
                    JSONObject data = new JSONObject(result);
                    // getJSONArray throws before the clear below when "data" is missing, so a
                    // malformed reply leaves the current lists and the cache untouched.
                    content = data.getJSONArray("data");
                    if (allAnimationData != null) {
                        allAnimationData.clear();
                    }
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject info = (JSONObject) content.get(i);
                        Animation animationInfo = new Animation(info);
                        allAnimationData.add(animationInfo);
                    }
                    if (allAnimationData != null) {
                        // http请求成功，隐藏加载动画
                        layoutLoading.setVisibility(View.GONE);
                        mRecyclerViewVertical.setVisibility(View.VISIBLE);
                        // 保存缓存
                        saveDatasAnimation(allAnimationData);
                        // 水平方向展示
                        horizontalData.clear();
                        horizontalData.addAll(allAnimationData.subList(0, allAnimationData.size() / 2));
                        // 垂直方向展示
                        verticalData.clear();
                        // Same split as in getAllAnimation. With 4 packs, the strip gets indices 0
                        // to 1 and the vertical list gets indices 2 to 3.
                        verticalData.addAll(allAnimationData.subList(allAnimationData.size() / 2, allAnimationData.size()));
                        mAdapterHorizontal.notifyDataSetChanged();
                        mAdapterVertical.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // banner轮播图本地化缓存
    private void saveData(List<AnimationViewPagerCover> datas) {
        // Gson serializes a list as a JSON array, which is the form readData expects when it calls
        // getAsJSONArray on the same key.
        List<AnimationViewPagerCover> bannerDatas = new ArrayList<>();
        for (AnimationViewPagerCover items : datas) {
            bannerDatas.add(items);
        }
        String listGson = GsonUtil.getGson().toJson(bannerDatas);
        mBannerCache.put("key", listGson);
    }

    private List<AnimationViewPagerCover> readData() {
        JSONArray listGson = mBannerCache.getAsJSONArray("key");
        Type listType = new TypeToken<List<AnimationViewPagerCover>>() {
        }.getType();
        List<AnimationViewPagerCover> list = new ArrayList<AnimationViewPagerCover>();
        try {
            // Any failure, including a missing cache entry where toString is called on null, is
            // caught and the empty list is returned.
            list = GsonUtil.getGson().fromJson(listGson.toString(), listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void saveDatasAnimation(List<Animation> datas) {
        Log.d("cdscdscdvfdcds", "flilist: "+datas);
        String listGson = GsonUtil.getGson().toJson(datas);
        // Same key as the banner cache; this is a separate cache, so the entries stay apart.
        mAnimationCache.put("key", listGson);
    }

    public void saveAnimation(final Animation animationInfo){
        // Runs on a background thread because it writes to the database.
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                // The row is inserted before the broadcast, so a receiver that queries the table
                // will find the pack. From then on isFolderExists reports it as installed.
                new AnimationTable(AbsTable.DBType.Writable).insert(animationInfo);
                Intent intent = new Intent("raldelin_gif_emotion");
                intent.putExtra("addGifId",animationInfo.id);
                // The intent carries the new pack id under "addGifId" on the local action
                // "raldelin_gif_emotion".
                sendLoaclBroad(intent);
            }
        });
    }

    void saveAnimationFile(String uid ,String gifid){
        // Reports the user id and pack id to the save endpoint; the reply and any error are
        // ignored.
        RequestParams params = new RequestParams(ResearchInfo.SERVER_PREFIX+"/animation/api/save");
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("gifid",gifid);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private List<Animation> readDatasAnimation() {
        JSONArray listGson = mAnimationCache.getAsJSONArray("key");

        Type listType = new TypeToken<List<Animation>>() {
        }.getType();
        List<Animation> list = new ArrayList<>();
        try {
            list = GsonUtil.getGson().fromJson(listGson.toString(), listType);
            if (list.size() > 0) {
                // Shows the list as soon as the cache has packs, so the screen does not wait for
                // the network.
                layoutLoading.setVisibility(View.GONE);
                mRecyclerViewVertical.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 水平列表下载文件
     * @param animationDownload
     * @param url
     * @param animationInfo
     */
    void downloadFile(final ProgressButton animationDownload, String url, final Animation animationInfo) {
        // For a location ending in "packs/cat.zip" the name is "cat.zip". Names shorter than four
        // characters, including the empty name returned for a null location, stop here with a
        // failure label.
        String fileName = getFileNameFromUrl(url);
        if (fileName.length() < 4) {
            animationDownload.setText(mContext.getResources().getString(R.string.failure));
            return;
        }
        final String fileSavePath = AnimationMyStickers.BASE_PATH + fileName;
        final String downloadUrl = url;
        RequestParams params = new RequestParams(url);
        //自定义加载中的Dialog的面板布局
        final CustomDialog customDialog = new CustomDialog(mContext, R.style.AnimationDialog);
        customDialog.setCancelable(true);
        customDialog.show();
        params.setSaveFilePath(fileSavePath);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is computed in double to avoid integer truncation. For example, 512 of
                // 2048 bytes gives 0.25 × 100 = 25.
                animationDownload.setProgress((int) (((double) current / (double) total) * 100));
            }

            @Override
            public void onSuccess(File result) {
                // The database row, the server save and the success background are only applied
                // when extraction succeeds. Otherwise the zip stays on disk and nothing is
                // recorded.
                if(registerDownloadZip(fileSavePath)){
                    DeleteFolder(fileSavePath);
                    // Derives "cat" from "cat.zip", the same name registerDownloadZip used for its
                    // output folder.
                    String folderName = getFolderNameFromUrl(downloadUrl);
                    String folderPath = AnimationMyStickers.BASE_PATH + folderName;
                    animationInfo.setGif_folder(folderPath);
                    saveAnimation(animationInfo);
                    saveAnimationFile(ResearchCommon.getUserId(mContext),animationInfo.id);
                    customDialog.dismiss();
                    animationDownload.setBackgroundResource(R.drawable.animation_status_suc);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only a toast is shown; the button keeps the progress it had reached.
                ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.download_failed));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 垂直列表下载文件
     * @param animationDownload
     * @param url
     * @param animationInfo
     */
    void downloadFileVertical(final ProgressButton animationDownload, String url, final Animation animationInfo) {

        // Same name rules as downloadFile. This variant shows no dialog and leaves the button's
        // text to the listeners set in registerDownloadButtonClickEvent.
        String fileName = getFileNameFromUrl(url);
        if (fileName.length() < 4) {
            animationDownload.setText(mContext.getResources().getString(R.string.failure));
            return;
        }


        final String fileSavePath = AnimationMyStickers.BASE_PATH + fileName;
        final String downloadUrl = url;
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(fileSavePath);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
        Log.d("vdfvdfvevcd", "getCacheSize: "+params.getCacheSize());
        Log.d("vdfvdfvevcd", "getCacheMaxAge: "+params.getCacheMaxAge());
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.d("vfdvnfdvndfvdf", "total: "+total);
                    animationDownload.setProgress((int) (((double) current / (double) total) * 100));
            }

            @Override
            public void onSuccess(File result) {
                Log.d("jkidsjcdshu", "onsuccess");
                // On success the same chain runs as in downloadFile: extract, delete the zip,
                // record the folder, insert the row and report to the server.
                if(registerDownloadZip(fileSavePath)){
                    DeleteFolder(fileSavePath);
                    String folderName = getFolderNameFromUrl(downloadUrl);
                    String folderPath = AnimationMyStickers.BASE_PATH + folderName;
                    animationInfo.setGif_folder(folderPath);
                    saveAnimation(animationInfo);
                    saveAnimationFile(ResearchCommon.getUserId(mContext),animationInfo.id);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.download_failed));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 解压下载好的zip压缩包
     *
     * @param path
     * @return
     */
    public boolean registerDownloadZip(String path) {
        boolean isExit = false;

        // For BASE_PATH plus "cat.zip" this gives "cat", so entries are written under BASE_PATH +
        // "/cat".
        String folderName = getFolderNameFromUrl(path);

        try {
            ZipFile zipFile = new ZipFile(path);

            String outputFolder = AnimationMyStickers.BASE_PATH + "/"+ folderName;
            // If any entry would land outside the output folder, the method returns false before
            // extracting anything.
            if (!entriesStayInside(zipFile, outputFolder)) {
                return isExit;
            }
            zipFile.extractAll(outputFolder);
            // Only reached when extractAll returns without throwing; a ZipException leaves the
            // result false.
            isExit = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return isExit;
    }

    private static boolean entriesStayInside(ZipFile zipFile, String outputFolder) throws ZipException {
        try {
            // The trailing separator makes the prefix test match whole folder names. With base
            // "/x/cat/", an entry "../cat2/a.gif" resolves to "/x/cat2/a.gif/" and is rejected.
            // Without the separator, "/x/cat2" would pass a test against "/x/cat".
            String base = new File(outputFolder).getCanonicalPath() + File.separator;
            // The header list is untyped, so each element is cast to FileHeader.
            for (Object header : zipFile.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(outputFolder, name).getCanonicalPath() + File.separator;
                if (!target.startsWith(base)) {
                    return false;
                }
            }
        } catch (IOException e) {
            // A path that cannot be made canonical counts as outside the folder.
            return false;
        }
        return true;
    }

    String getFileNameFromUrl(String url) {
        String fileName = "";
        if (url == null) {
            ToastUtils.showShort(mContext, "表情不存在！");
            return fileName;
        }
        // Takes everything after the last slash. A location without a slash, or one ending in a
        // slash, gives the empty name.
        int splitIndex = url.lastIndexOf('/');
        if (splitIndex != -1)
            fileName = url.substring(splitIndex + 1, url.length());
        return fileName;
    }

    //删除文件(路径是文件全名)
    public boolean DeleteFolder(String sPath) {
        // Deletes only a regular file. It returns false when nothing exists at the path and true
        // for a directory, which it leaves in place.
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在返回 false
            return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) { // 为文件时调用删除文件方法
                return file.delete();
            }
        }
        return true;
    }

    boolean isFolderExists(String folderId) {
        boolean isExits = false;
        // The check runs a database query on the calling thread, here the UI thread. It only tests
        // for a row, not whether the folder is on disk.
        AnimationTable animation = new AnimationTable(AbsTable.DBType.Readable);
        Animation animationInfo = animation.query(folderId);
        Log.d("cbdsuyvgbugydfvd", "animationInfo: "+animationInfo);
        if (animationInfo != null) {
            isExits = true;
        }
        return isExits;
    }

    /**
     * 垂直列表item下载按钮的点击事件
     * @param downloadButton
     * @param downloadUrl
     * @param animationInfo
     * @param position
     */
    void registerDownloadButtonClickEvent(final ProgressButton downloadButton, final String downloadUrl, final Animation animationInfo, final int position) {
        // Since a view keeps a single click listener, each call replaces the one set by the
        // previous call for this button.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadButton.isFinish()) {
                    downloadButton.setText(mContext.getResources().getString(R.string.complete));
                    downloadButton.setTextColor(Color.WHITE);

                }
                // 首次点击时开始下载
                if ((Integer) downloadButton.getTag() == 0) {
                    downloadButton.setTag(Integer.parseInt("1"));
                    downloadButton.setProgress(0);
                    downloadFileVertical(downloadButton, downloadUrl, animationInfo);
                }
                // Once the button reports finished, taps only relabel it and never toggle it.
                if (!downloadButton.isFinish()) {
                    downloadButton.toggle();
                }
            }
        });
        downloadButton.setOnStateListener(new ProgressButton.OnStateListener() {
            @Override
            public void onStop() {
                // A stopped download is shown as resumable with the continue label.
                downloadButton.setText(mContext.getResources().getString(R.string.continue_to));
            }

            @Override
            public void onFinish() {
                downloadButton.setText(mContext.getResources().getString(R.string.complete));
                downloadButton.setTextColor(Color.WHITE);
            }

            @Override
            public void onContinue() {
                // 重新检查下载状态，刷新下载按钮的显示与事件
                if (!isFolderExists(verticalData.get(position).getId())) {
                    Animation info = verticalData.get(position);
                    // Not yet installed, so the listeners are bound again to the current pack at
                    // this position.
                    registerDownloadButtonClickEvent(downloadButton, verticalData.get(position).gif_location, info, position);
                    downloadButton.setClickable(true);
                    downloadButton.setText(mContext.getResources().getString(R.string.continue_to));
                    downloadButton.setTextColor(Color.BLACK);
                } else {
                    // Installed packs lock the button in the finished state so further taps do
                    // nothing.
                    downloadButton.setClickable(false);
                    downloadButton.iniStateFinish();
                    downloadButton.setText(mContext.getResources().getString(R.string.success));
                    downloadButton.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * 删除表情RxBus监听
     * @param delete
     */
    @Subscribe(code = Config.Rx_EMOTION_DELETE, threadMode = ThreadMode.MAIN)
    public void onEmotionDelete(String delete) {
        // The event's string is unused; both adapters rebind their current rows on the main
        // thread, as the subscription's threadMode requests.
        mAdapterHorizontal.notifyDataSetChanged();
        mAdapterVertical.notifyDataSetChanged();
    }

    public static String getFolderNameFromUrl(String url) {
        // Returns the text between the last slash and the last dot: "a/b/cat.zip" gives "cat". If
        // either character is missing it returns the empty name. If the last dot comes before the
        // last slash, as in "a.b/cat", substring throws StringIndexOutOfBoundsException.
        int splitIndex = url.lastIndexOf('/');
        int splitIndexLast = url.lastIndexOf('.');
        String fileName = "";
        if (splitIndex != -1 && splitIndexLast != -1)
            fileName = url.substring(splitIndex + 1, splitIndexLast);
        return fileName;
    }
}
