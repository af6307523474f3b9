/*
 * ListView adapter that lists area names from a list of CountryBean.ChinaBean. Each row shows the
 * name with its right-arrow icon hidden. The "now" marker appears only on the row whose name
 * equals current. The list is the caller's object and is read directly by position.
 */
package app.raldelin.io.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.mine.CountryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CityAdapter extends BaseAdapter {
    /**
     * Compared by exact, case-sensitive equals against each row's name. It starts empty, so the
     * marker shows only for a row whose name is itself empty.
     */
    private String current = "";
    private ArrayList<CountryBean.ChinaBean> mCityList = new ArrayList<>();
    private Activity mActivity;
    private LayoutInflater mInflater;

    public CityAdapter(ArrayList<CountryBean.ChinaBean> mChinaBeanList, Activity activity) {
        mCityList = mChinaBeanList;
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mCityList.size();
    }

    /**
     * Returns null and an id of 0 for every position, so row data has to come from the list, not
     * from these methods.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<Integer, View> map = new HashMap<Integer, View>();
        ViewHolder viewHolder;
        if (map.get(position) == null) {
            convertView = mInflater.inflate(R.layout.item_area, null);
            viewHolder = new ViewHolder();
            viewHolder.mIvRight = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.mTvAreaName = (TextView) convertView.findViewById(R.id.tv_area_name);
            viewHolder.mTvNowArea = (TextView) convertView.findViewById(R.id.tv_now_area);
            viewHolder.mRlchangeArea = (RelativeLayout) convertView.findViewById(R.id.rl_change_area);


            convertView.setTag(viewHolder);
            map.put(position, convertView);
        } else {
            convertView = map.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The arrow is hidden on every row.
        viewHolder.mIvRight.setVisibility(View.GONE);
        viewHolder.mTvAreaName.setText(mCityList.get(position).getName());
        // The null check guards the equals call if current is ever null. A null current simply
        // hides the marker.
        if (current != null && current.equals(mCityList.get(position).getName())) {
            viewHolder.mTvNowArea.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvNowArea.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row views of item_area, looked up once and kept in the view tag.
     */
    class ViewHolder {
        public ImageView mIvRight;
        public TextView mTvAreaName;
        public TextView mTvNowArea;
        private RelativeLayout mRlchangeArea;
    }
}
