/*
 * Backs a ListView with a fixed array of strings, marking with a visible image each row whose text
 * equals the selected string given at construction. Rows are recycled: a new view is inflated and
 * its child views cached in a ViewHolder tag only when no old view is passed in; otherwise the
 * cached holder is reused.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;

/**
 * 适配器
 */
public class SexOtherListViewAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater;
    private String[] mSexData;
    /**
     * Set only by the constructor, so the marked row cannot change after creation; a null value
     * marks no row.
     */
    private String mSex = "";

    public SexOtherListViewAdapter(Context con, String[] city,
                                   String citystr) {
        this.mContext = con;
        this.mSexData = city;
        this.mSex = citystr;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The array must be non-null, and its length is the row count.
        return mSexData.length;
    }

    public Object getItem(int position) {
        return mSexData[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sex_other_list_item, null);
            holder = new ViewHolder();

            holder.msex_other_list_item_tv = (TextView) convertView
                    .findViewById(R.id.sex_other_list_item_tv);
            holder.msex_other_list_item_imgview = (ImageView) convertView
                    .findViewById(R.id.sex_other_list_item_imgview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.msex_other_list_item_tv.setText(
                mSexData[position]);
        // Both branches set visibility because a recycled view may still show the mark from its
        // previous row; duplicate entries equal to mSex are all marked.
        if (mSex != null
                && mSexData[position]
                .equals(mSex)) {
            holder.msex_other_list_item_imgview.setVisibility(
                    View.VISIBLE);
        } else {
            holder.msex_other_list_item_imgview
                    .setVisibility(View.GONE);
        }

        return convertView;
    }

    static final class ViewHolder {
        public ImageView msex_other_list_item_imgview;
        public TextView msex_other_list_item_tv;
    }
}
