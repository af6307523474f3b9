/*
 * Lists the sticker packs the current user has downloaded and lets each one be deleted. onCreate
 * reads the store list cached for this user and keeps only the entries that also have a row in
 * AnimationTable. It then hands that list to the adapter. mData is the adapter's own list, so
 * remove() edits it in place and then refreshes the view. remove() clears the database row and the
 * unpacked folder (through deleteDir), then notifies listeners by local broadcast. The two path
 * constants are built once, when the class loads.
 */
package app.raldelin.io.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

/**
 * 我的表情: 表情商店里已下载的表情包, 可以移除。
 * 也给出本地文件的存放目录 (表情包、视频缓存、文件缓存等)
 */
public class AnimationMyStickers extends BaseActivity {

    /** 应用在存储卡上的根目录 */
    public static final String BASE_DIRECTORY = Environment.getExternalStorageDirectory() + FeatureFunction.PUB_TEMP_DIRECTORY;
    /** 表情包及各种缓存的目录 */
    public static final String BASE_PATH = BASE_DIRECTORY + "animation" + File.separator;

    /**
     * This is the adapter's backing list, so removals made here appear after notifyDataSetChanged.
     */
    private List<Animation> mData = new ArrayList<>();
    private BaseQuickAdapter<Animation, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.my_expression);

        // 商店列表的缓存 (EmotionStoreActivity 写入) 中本地已下载的表情包
        AnimationTable table = new AnimationTable(AbsTable.DBType.Readable);
        // The cache key is the user id followed by "Animation", so each account reads only its own
        // store list. When no cache exists the result is null, and the loop condition stops at
        // once.
        JSONArray cache = ACache.get(this, ResearchCommon.getUserId(mContext) + "Animation").getAsJSONArray("key");
        for (int i = 0; cache != null && i < cache.length(); i++) {
            // A store entry is shown only when a local row with its id exists, so packs listed in
            // the store but never downloaded are skipped.
            Animation animation = table.query(cache.optJSONObject(i).optString("id"));
            if (animation != null) {
                mData.add(animation);
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<Animation, BaseViewHolder>(R.layout.item_user_action, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Animation item) {
                // The English name and description are used only when the device language is not
                // Chinese and the pack has an English name. Otherwise the Chinese fields are
                // shown.
                boolean en = !ResearchCommon.isZh(mContext) && !TextUtils.isEmpty(item.getGif_english_name());
                helper.setText(R.id.tv_name, en ? item.getGif_english_name() : item.getGif_name());
                helper.setText(R.id.tv_sub, en ? item.getGif_english_desc() : item.getGif_desc());
                helper.setText(R.id.tv_action, R.string.delete);
                helper.addOnClickListener(R.id.tv_action);
                ImgLoadUtils.loadGifId(mContext, (ImageView) helper.getView(R.id.img_head), item.getGif_cover(), R.drawable.animation_page_default);
            }
        };
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position given by the adapter indexes mData directly, because mData is the
                // adapter's own list.
                remove(mData.get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 删除本地记录和解压的文件, 通知表情面板刷新
     */
    private void remove(Animation animation) {
        // Only the row with this id and the current user's login id is removed, so the same pack
        // downloaded under another account is kept.
        new AnimationTable(AbsTable.DBType.Writable).getDataBase().delete(AnimationTable.TABLE_NAME,
                AnimationTable.COLUMN_ID + "=? AND " + AnimationTable.COLUMN_LOGIN_ID + "=?",
                new String[]{animation.getId(), ResearchCommon.getUserId(mContext)});
        if (!TextUtils.isEmpty(animation.gif_folder)) {
            deleteDir(new File(animation.gif_folder));
        }
        mData.remove(animation);
        mAdapter.notifyDataSetChanged();
        sendLoaclBroad(new Intent("raldelin_gif_emotion"));
    }

    private void deleteDir(File file) {
        // listFiles gives null for a plain file, so the recursion stops at files. Children are
        // deleted first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteDir(children[i]);
        }
        file.delete();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
