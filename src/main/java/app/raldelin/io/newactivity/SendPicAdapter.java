/*
 * Grid adapter for the pictures chosen for a new post. mList holds the picture paths, and while
 * fewer than nine are chosen one extra trailing cell shows the add button. Deleting is passed back
 * to the hosting SendMovingActivity through delItem, since that activity owns the list. The
 * adapter reads mList live, so the list owner has to notify the adapter after changing it.
 */
package app.raldelin.io.newactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.ui.find.SendMovingActivity;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;

/**
 * 发动态时选中的图片 (三列的方格, 最多 9 张); 不满 9 张时最后一格是"添加", 每张图右上角可删除
 */
public class SendPicAdapter extends BaseAdapter {
    private static final int MAX = 9;
    private ArrayList<String> mList;
    private Context mContext;
    private int mItemSize;

    /**
     * @param width 屏幕宽度, 每格为其三分之一 (减去边距)
     */
    public SendPicAdapter(ArrayList<String> list, Context context, int width) {
        this.mList = list;
        this.mContext = context;
        // 32 dp of margin is taken off the width before it is split into three cells. Example: a
        // 1080 px screen at density 3 gives (1080 - 96) / 3 = 328 px per cell.
        this.mItemSize = (width - (int) (32 * context.getResources().getDisplayMetrics().density)) / 3;
    }

    @Override
    public int getCount() {
        // With 3 pictures the count is 4, and the last cell is the add cell. With 9 or more
        // pictures the count stays at 9 and no add cell appears.
        return mList.size() < MAX ? mList.size() + 1 : MAX;
    }

    @Override
    public Object getItem(int position) {
        // The add cell returns null, so callers can tell it apart from a picture.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_send_pic, parent, false);
        }
        ImageView img = convertView.findViewById(R.id.img);
        // The height is set to the cell width, so every cell is square.
        img.getLayoutParams().height = mItemSize;
        View del = convertView.findViewById(R.id.img_del);
        if (position < mList.size()) {
            ImgLoadUtils.load(mContext, img, mList.get(position));
            del.setVisibility(View.VISIBLE);
            // The listener is set on every bind with the current position, so a recycled view
            // never deletes the picture it showed before. The cast needs the adapter to have been
            // built with a SendMovingActivity as its context.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SendMovingActivity) mContext).delItem(position);
                }
            });
        } else {
            // Recycled views coming back as the add cell get the add image and lose the delete
            // icon.
            img.setImageResource(R.drawable.add_btn_img);
            del.setVisibility(View.GONE);
        }
        return convertView;
    }
}
