/*
 * Shows Baidu suggestion results in the same poi_item row layout used for places, with the keyword
 * as the title and city plus district as the subtitle. Rows are recycled through a view holder
 * kept in the row's tag, and the selection icon is hidden on every bind.
 */
package app.raldelin.io.bidumap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;

/**
 * 适配地点搜索结果
 */
public class SugAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<SuggestionResult.SuggestionInfo> list;
    int notifyTip;

    public SugAdapter(Context mContext, ArrayList<SuggestionResult.SuggestionInfo> list) {
        this.mContext = mContext;
        this.list = list;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyTip = -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder vh;
        // Only a fresh row needs inflating and view lookup; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.poi_item, null);
            vh = new MyViewHolder();
            vh.placeName = (TextView) convertView.findViewById(R.id.place_name);
            vh.placeAddree = (TextView) convertView.findViewById(R.id.place_adress);
            vh.placeSelected = (ImageView) convertView.findViewById(R.id.place_select);
            convertView.setTag(vh);
        } else {
            vh = (MyViewHolder) convertView.getTag();
        }

        vh.placeName.setText(list.get(position).key);
        // City and district are joined with no separator, and a null field appears as the text
        // "null".
        vh.placeAddree.setText(list.get(position).city
                + list.get(position).district);
        // INVISIBLE rather than GONE keeps the icon's space, so the text lines up the same way as
        // in place rows built from this layout.
        vh.placeSelected.setVisibility(View.INVISIBLE);
        return convertView;

    }

    private class MyViewHolder {
        TextView placeName;
        TextView placeAddree;
        ImageView placeSelected;
    }

}
