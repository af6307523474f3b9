/*
 * The same grid for server backgrounds. Each ChatBackgnd's bkgnd_url is the value sent and
 * compared with current, while the thumbnail prefers bkgnd_url_small. The row view, the check mark
 * and the click all go through BackGroudGridViewAdapter.cell.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.entity.ChatBackgnd;

import com.app.base.image.ImgLoadUtils;

import java.util.List;

/**
 * 服务器上的聊天背景: 显示小图, 当前背景打勾; 点击后发本地广播 raldelin.setbackground (uid, bkgnd = 大图地址)
 */
public class BackGroudGridViewInternetAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChatBackgnd> mData;
    private String mUid;
    private String mCurrent;

    public BackGroudGridViewInternetAdapter(Context context, List<ChatBackgnd> data, String uid, String current, int typeChat) {
        this.mContext = context;
        this.mData = data;
        this.mUid = uid;
        this.mCurrent = current;
    }

    @Override
    public int getCount() {
        // A null data list shows an empty grid.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatBackgnd item = mData.get(position);
        View view = BackGroudGridViewAdapter.cell(mContext, convertView, parent, item.bkgnd_url, mUid, mCurrent);
        // Falls back to the full image when the small URL is null or empty.
        ImgLoadUtils.load(mContext, (ImageView) view.findViewById(R.id.img),
                TextUtils.isEmpty(item.bkgnd_url_small) ? item.bkgnd_url : item.bkgnd_url_small);
        return view;
    }
}
