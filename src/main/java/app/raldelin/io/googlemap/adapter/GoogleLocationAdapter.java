/*
 * Draws GoogleDataEntity items as rows with a name, a vicinity line and a check icon. At most one
 * row is checked: the one whose position equals `notifyTip`. The icon is resized on every bind to
 * match the vicinity text size.
 */
package app.raldelin.io.googlemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.googlemap.GoogleDataEntity;

import java.util.List;

public class GoogleLocationAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoogleDataEntity> dataEntityList;
    private final LayoutInflater mInflater;
    public GoogleLocationAdapter(Context context,List<GoogleDataEntity> dataEntityList){
        mContext=context;
        this.dataEntityList=dataEntityList;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        mInflater = (LayoutInflater) context
                .getSystemService("layout_inflater");
        // -1 matches no position, so a new adapter starts with nothing checked.
        notifyTip=-1;
    }

    /**
     * Public and read on every getView; a caller sets it to a row position and must call
     * notifyDataSetChanged to redraw the check icons.
     */
    public int notifyTip;
    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never reached with it.
        return dataEntityList==null?0:dataEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder vh;

        // New rows cache their three views in a holder stored as the tag; recycled rows read them
        // back instead of searching again.
        if (convertView == null) {
               convertView = mInflater.inflate(R.layout.poi_item, null);
            vh = new MyViewHolder();
            vh.placeName = (TextView) convertView.findViewById(R.id.place_name);
            vh.placeAddree = (TextView) convertView.findViewById(R.id.place_adress);
            vh.placeSelected = (ImageView) convertView.findViewById(R.id.place_select);
            convertView.setTag(vh);
        }else {
            vh = (MyViewHolder) convertView.getTag();
        }
        // A null or empty name falls back to the generic location string.
        if (dataEntityList.get(position).getName()!=null && !dataEntityList.get(position).getName().equals("")){
            vh.placeName.setVisibility(View.VISIBLE);
            vh.placeName.setText(dataEntityList.get(position).getName());
        }else {
            vh.placeName.setText(mContext.getText(R.string.location));
        }
        vh.placeAddree.setText(dataEntityList.get(position).getVicinity());
        // The icon is made square and scaled from the vicinity text size: that pixel size goes
        // through FeatureFunction.px2sp, gets 2 added, and is turned back into pixels with dp2px.
        float itemTextSize = vh.placeAddree.getTextSize();
        ViewGroup.LayoutParams layoutParams = vh.placeSelected.getLayoutParams();
        int size = calculateSize(itemTextSize);
        layoutParams.height=size;
        layoutParams.width=size;
        // Both branches set an image, which is required because a recycled view may still show the
        // previous row's check state.
        if (notifyTip==position) {
            vh.placeSelected.setImageResource(R.drawable.choose_person_checked);
        }else {
            vh.placeSelected.setImageResource(R.drawable.choose_person_unchecked);
        }


        return convertView;
    }

    private int calculateSize(float itemTextSize) {

       int sizen = FeatureFunction.px2sp(mContext, itemTextSize)+2;
       return FeatureFunction.dp2px(mContext, sizen);
    }

    private class MyViewHolder {
        TextView placeName;
        TextView placeAddree;
        ImageView placeSelected;
    }
}
