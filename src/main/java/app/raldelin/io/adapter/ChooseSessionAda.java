/*
 * Binds Session rows into the search-session layout, with separate paths for type 300 and type
 * 100. Type 300 rows hide the single avatar and build a tiled header with CombineBitmap. Those
 * tiles come from member ids cached in UserImgCache, or, without a cache entry, from the
 * comma-separated heading or the logged-in user's avatar. Type 100 rows hide the tiled header and
 * load one avatar, labelled with nickname and remark. Rows of any other type only get the checkbox
 * hidden.
 */
package app.raldelin.io.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.UserImgCache;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.util.List;

public class ChooseSessionAda extends BaseQuickAdapter<Session, BaseViewHolder> {

    public ChooseSessionAda(@Nullable List<Session> data) {
        super(R.layout.ada_search_session, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Session item) {
        helper.setGone(R.id.checkperson, false);
        NiceImageView mHeaderView = helper.getView(R.id.headerimage);
        if (item.type == 300) {
            helper.setGone(R.id.username, true);
            helper.setText(R.id.username, item.name);
            mHeaderView.setVisibility(View.VISIBLE);
            helper.setGone(R.id.singleImg, false);
            Log.e("===", "url:" + item.heading);
            // Looks up the comma-separated member ids cached for this session's fromId. An empty
            // or null result selects the heading-based path.
            String urls = UserImgCache.getCache().getRoomUserIds(item.getFromId());
            if (TextUtils.isEmpty(urls)) {
                String[] urls2;
                if (!TextUtils.isEmpty(item.heading)) {
                    urls2 = item.heading.split(",");
                } else {
                    urls2 = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};
                }
                // A heading such as "," splits to zero entries, so the row shows the default_group
                // resource instead of tiles.
                if (urls2 == null || urls2.length == 0) {
                    CombineBitmap.init(mContext).setResourceIds(R.mipmap.default_group).setImageView(mHeaderView).build();
                    return;
                }
                // Keeps at most nine URLs for the tiled layout. Twelve entries become the first
                // nine.
                String[] imgU = new String[urls2.length < 9 ? urls2.length : 9];
                for (int i = 0; i < imgU.length; i++) {
                    imgU[i] = urls2[i];
                }
                // Draws a 180-pixel tiled image with 10-pixel light-grey gaps, and shows
                // default_user in each tile until it loads.
                CombineBitmap.init(mContext)
                        .setLayoutManager(new WechatLayoutManager())
                        .setSize(180)
                        .setUrls(imgU)
                        .setImageView(mHeaderView)
                        .setGap(10)
                        .setGapColor(Color.parseColor("#E8E8E8"))
                        .setPlaceholder(R.mipmap.default_user)
                        .build();
            } else if (!TextUtils.isEmpty(urls)) {
                // Each cached member id is turned into an image URL through getImg, so the tiles
                // follow cache order rather than heading.
                String[] urls1 = UserImgCache.getCache().getRoomUserIds(item.getFromId()).split(",");
                // The cap is again nine. Fifteen ids yield nine tiles.
                String[] imgU = new String[urls1.length <= 9 ? urls1.length : 9];
                for (int i = 0; i < imgU.length; i++) {
                    imgU[i] = UserImgCache.getCache().getImg(urls1[i]);
                    Log.d("dfcewferferferfer", "image: " + imgU[i]);
                }
                CombineBitmap.init(mContext)
                        .setLayoutManager(new WechatLayoutManager())
                        .setSize(180)
                        .setUrls(imgU)
                        .setImageView(mHeaderView)
                        .setGap(10)
                        .setGapColor(Color.parseColor("#E8E8E8"))
                        .setPlaceholder(R.mipmap.default_user)
                        .build();
            } else {
                CombineBitmap.init(mContext).setResourceIds(R.mipmap.default_group).setImageView(mHeaderView).build();
            }
        } else if (item.type == 100) {
            helper.setGone(R.id.username, true);
            mHeaderView.setVisibility(View.GONE);
            helper.setGone(R.id.singleImg, true);
            // With no userRemark the session name is shown. Otherwise it is nickname plus remark,
            // for example "Li(boss)".
            if (TextUtils.isEmpty(item.userRemark)) {
                helper.setText(R.id.username, item.name);
            } else {
                helper.setText(R.id.username, item.userNick + "(" + item.userRemark + ")");
            }
            // For type 100 the heading is used as one avatar URL, not split.
            ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.singleImg), item.heading, R.mipmap.default_user);
        }
    }
}
