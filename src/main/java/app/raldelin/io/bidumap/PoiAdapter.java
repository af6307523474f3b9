/*
 * Feeds an Android list from a list of Baidu PoiInfo results, one poi_item row per entry showing
 * the place name, its address and a check icon. getView reuses recycled rows through a view holder
 * stored as the row's tag. It marks as checked only the row whose position equals notifyTip, which
 * callers set before refreshing the list. The icon is resized on every bind to follow the address
 * text size via calculateSize.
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
import app.raldelin.io.global.FeatureFunction;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;

/**
 * Choose place
 */
public class PoiAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<PoiInfo> list;
    /**
     * Position of the selected row; it starts at -1, which matches no position, so no row is
     * checked until a caller sets it.
     */
    public int notifyTip;

    public PoiAdapter(Context context, ArrayList<PoiInfo> poiList) {
        this.mContext = context;
        // The caller's list is kept as given, so later changes to it show up once the adapter is
        // told to refresh.
        this.list = poiList;
        mInflater = (LayoutInflater) context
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
        // A null convertView means there is no row to recycle, so one is inflated and its three
        // child views are cached in the tag; later binds then skip findViewById.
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

        // An absent or empty name falls back to the generic location string, so the row title is
        // never blank.
        if(list.get(position).name == null || list.get(position).name.equals("")){
            vh.placeName.setText(mContext.getText(R.string.location));
        }else{
            vh.placeName.setVisibility(View.VISIBLE);
            vh.placeName.setText(list.get(position).name);
        }
        vh.placeAddree.setText(list.get(position).address);

        float textSize = vh.placeAddree.getTextSize();
        ViewGroup.LayoutParams layoutParams = vh.placeSelected.getLayoutParams();
        int size = calculateSize(textSize);
        // Width and height get the same value, keeping the icon square; for example, if
        // calculateSize returns 40, the icon is laid out 40 by 40 pixels.
        layoutParams.width = layoutParams.height  = size;
        if (notifyTip == position) {
            vh.placeSelected.setImageResource(R.drawable.choose_person_checked);
        } else {
            vh.placeSelected.setImageResource(R.drawable.choose_person_unchecked);
        }
        return convertView;
    }

    //根据字体大小获得drawable的大小
    private int calculateSize(float fontSize) {
        // Runs the address text's pixel size through px2sp, adds 2 to the result, and passes that
        // to dp2px, so the icon size follows the font size.
        int sp = FeatureFunction.px2sp(mContext,fontSize);
        return FeatureFunction.dp2px(mContext,sp+2);
    }

    private class MyViewHolder {
        TextView placeName;
        TextView placeAddree;
        ImageView placeSelected;
    }
}
