/*
 * ListView adapter for choosing Session rows, each with a name, an avatar and a checkbox that
 * mirrors the session's isShow flag. Rows are recycled through a ViewHolder kept in the view tag.
 * Type 300 rows go through setGroupImgs, which tiles avatars of member ids cached in UserImgCache.
 * When no ids are cached it hands off to setGroupImgNoCache, which uses heading or the user's own
 * avatar. Type 100 rows load a single avatar into singleImg. The list is the caller's own object,
 * so changes to it appear after notifyDataSetChanged.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.UserImgCache;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.util.List;

public class ChooseSessionListAdapter extends BaseAdapter {
    private List<Session> mData;

    private Context mContext;
    private final LayoutInflater mInflater;

    public ChooseSessionListAdapter(Context context, List<Session> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.choose_session_adapter, null);
            holder = new ViewHolder();
            holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.username);
            holder.mHeaderView = (NiceImageView) convertView.findViewById(R.id.headerimage);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkperson);
            holder.singleImg = (NiceImageView) convertView.findViewById(R.id.singleImg);
            // Storing the holder in the tag lets later calls skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Session session = mData.get(position);
        if (mData.get(position).type == 300) {
            holder.mUserNameTextView.setVisibility(View.VISIBLE);
            holder.mHeaderView.setVisibility(View.GONE);
            // These visibilities are provisional. Both paths in setGroupImgs end with singleImg
            // GONE and the tiled header VISIBLE.
            holder.singleImg.setVisibility(View.VISIBLE);
            holder.mUserNameTextView.setText(session.name);

            setGroupImgs(holder, session);
            holder.mUserNameTextView.setText(session.name);
        } else if (mData.get(position).type == 100) {
            holder.mHeaderView.setVisibility(View.GONE);
            holder.singleImg.setVisibility(View.VISIBLE);
            holder.mUserNameTextView.setVisibility(View.VISIBLE);
            holder.mUserNameTextView.setText(session.name);
            ImgLoadUtils.loadDefaleId(mContext, holder.singleImg, session.heading, R.mipmap.default_user);
        }
        // Set for every row, so a recycled view never keeps the previous row's checked state.
        holder.mCheckBox.setChecked(mData.get(position).isShow);

        return convertView;
    }

    /**
     * Chooses the tile source for a type 300 row. Cached member ids are mapped to image URLs, and
     * an empty cache entry falls through to the heading-based path and returns.
     */
    private void setGroupImgs(ViewHolder holder, Session item) {
        holder.mUserNameTextView.setText(item.name);
        String urls = UserImgCache.getCache().getRoomUserIds(item.getFromId());
        if (TextUtils.isEmpty(urls)) {
            // Sets the default avatar on singleImg and shows the header before the heading-based
            // path runs.
            holder.singleImg.setImageResource(R.mipmap.default_user);
            holder.singleImg.setVisibility(View.VISIBLE);
            holder.mHeaderView.setVisibility(View.VISIBLE);
            setGroupImgNoCache(holder, item);
            return;
        }
        String URL = UserImgCache.getCache().getRoomUserIds(item.getFromId());
        holder.singleImg.setVisibility(View.GONE);
        holder.mHeaderView.setVisibility(View.VISIBLE);
        // Tags the header with the raw id string under the imageid key, so the view records which
        // member list it was drawn for.
        holder.mHeaderView.setTag(R.id.imageid, URL);

        if (!TextUtils.isEmpty(URL)) {
            String[] urls1 = URL.split(",");
            // At most nine tiles. Fifteen cached ids give nine URLs, each resolved with getImg.
            String[] imgU = new String[urls1.length <= 9 ? urls1.length : 9];
            for (int i = 0; i < imgU.length; i++) {
                imgU[i] = UserImgCache.getCache().getImg(urls1[i]);
                Log.d("dfcewferferferfer", "image: " + imgU[i]);
            }
            CombineBitmap.init(mContext)
                    .setLayoutManager(new WechatLayoutManager())
                    .setSize(180)
                    .setUrls(imgU)
                    .setImageView(holder.mHeaderView)
                    .setGap(10)
                    .setGapColor(Color.parseColor("#E8E8E8"))
                    .setPlaceholder(R.mipmap.default_user)
                    .build();
        } else {
            holder.mHeaderView.setImageResource(R.mipmap.default_group);
        }
    }

    /**
     * Builds tiles from the session heading when the cache has no ids. Unlike ChooseSessionAda,
     * each heading entry is passed through UserImgCache.getImg before use.
     */
    private void setGroupImgNoCache(ViewHolder holder, Session item) {
        String[] urls;
        if (!TextUtils.isEmpty(item.heading)) {
            urls = item.heading.split(",");
        } else {
            urls = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};
        }
        holder.singleImg.setVisibility(View.GONE);
        // The split result is never null here, but it can have zero entries. In that case the
        // default_group resource is drawn at the same 180-pixel size.
        if (urls != null && urls.length != 0) {
            String[] imgU = new String[urls.length < 9 ? urls.length : 9];
            for (int i = 0; i < imgU.length; i++) {
                imgU[i] = UserImgCache.getCache().getImg(urls[i]);
                Log.d("vbfduyvudyv", "image: " + imgU[i]);
            }
            CombineBitmap.init(mContext)
                    .setLayoutManager(new WechatLayoutManager())
                    .setSize(180)
                    .setUrls(imgU)
                    .setImageView(holder.mHeaderView)
                    .setGap(10)
                    .setGapColor(Color.parseColor("#E8E8E8"))
                    .setPlaceholder(R.mipmap.default_user)
                    .build();
            // The return keeps the default_group fallback below from overwriting the tiles just
            // requested.
            return;
        }

        CombineBitmap.init(mContext).setSize(180).setResourceIds(R.mipmap.default_group).setImageView(holder.mHeaderView).build();
    }

    /**
     * Holds the four row views of choose_session_adapter. headerimage and singleImg are both
     * NiceImageView, and only one of them is left visible per row type.
     */
    class ViewHolder {
        TextView mUserNameTextView;
        NiceImageView mHeaderView;
        NiceImageView singleImg;
        CheckBox mCheckBox;
    }
}
