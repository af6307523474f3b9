/*
 * Grid of built-in chat backgrounds. Each data item is a decimal index string into
 * ChatBKgndReSource's parallel arrays: bkgndSource supplies the thumbnail, and bkgndRealSource
 * supplies the value that is sent as bkgnd and compared with the current one for the check mark.
 * cell() is shared with BackGroudGridViewInternetAdapter, so both grids mark and send a choice the
 * same way through the raldelin.setbackground local broadcast.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.R;
import app.raldelin.io.chatui.ChatBKgndReSource;

import com.app.base.image.ImgLoadUtils;

import java.util.List;

/**
 * 内置的聊天背景: 每项是 ChatBKgndReSource 中的序号, 显示缩略图, 当前背景打勾;
 * 点击后发本地广播 raldelin.setbackground (uid, bkgnd = 大图的资源id)
 */
public class BackGroudGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mData;
    private String mUid;
    /**
     * The current background as text, compared with equals against each cell's bkgnd.
     */
    private String mCurrent;

    public BackGroudGridViewAdapter(Context context, List<String> data, String uid, int typeChat, String current) {
        this.mContext = context;
        this.mData = data;
        this.mUid = uid;
        this.mCurrent = current;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item must parse as an integer that is valid in both arrays. For example, "3" selects
        // bkgndRealSource[3], converted to text by String.valueOf, so current must be in that same
        // text form for the check to show.
        int index = Integer.parseInt(mData.get(position));
        View view = cell(mContext, convertView, parent, String.valueOf(ChatBKgndReSource.bkgndRealSource[index]), mUid, mCurrent);
        ImgLoadUtils.load(mContext, (ImageView) view.findViewById(R.id.img), ChatBKgndReSource.bkgndSource[index]);
        return view;
    }

    /**
     * 一格: 打勾与否和点击; 缩略图由调用者加载
     */
    static View cell(final Context context, View convertView, ViewGroup parent, final String bkgnd, final String uid, String current) {
        // A recycled view gets a new click listener each time, so it always sends the value for
        // its present position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_chat_background, parent, false);
        // A null bkgnd is never checked.
        view.findViewById(R.id.img_check).setSelected(bkgnd != null && bkgnd.equals(current));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("raldelin.setbackground");
                intent.putExtra("uid", uid);
                intent.putExtra("bkgnd", bkgnd);
                // A local broadcast reaches only receivers inside this app's process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return view;
    }
}
