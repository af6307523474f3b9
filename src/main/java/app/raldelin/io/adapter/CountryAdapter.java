/*
 * Lists countries for a picker. Each row shows the English or local country name, and marks the
 * row whose country equals the current selection. It shows a right arrow only when the entry's
 * getChina() is non-null. setCurrent stores the selection and calls notifyDataSetChanged, so the
 * visible rows redraw their marker.
 */
package app.raldelin.io.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import java.util.List;
import java.util.Map;

public class CountryAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, and getCount and getView read it on each call.
     * Changes to it therefore show after notifyDataSetChanged.
     */
    private List<CountryBean> mDataBeenList;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Starts as the empty string, so no row is marked until setCurrent is called, unless a country
     * name is itself empty. A null value is allowed and marks no row.
     */
    private String current = "";
    private boolean isEng;

    public CountryAdapter(List<CountryBean> mDataBeenList, Activity mActivity, boolean isEng) {
        this.mDataBeenList = new ArrayList<>();
        this.mDataBeenList = mDataBeenList;
        this.mActivity = mActivity;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isEng = isEng;
    }

    /**
     * Expects the local country name, because the match below compares against getCountry() and
     * not the displayed English name.
     */
    public void setCurrent(String current) {
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataBeenList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holer;
        Map<Integer, View> vs = new HashMap<>();
        if (vs.get(position) == null) {
            view = mInflater.inflate(R.layout.item_area, null);
            holer = new ViewHolder();
            holer.mIvRight = (ImageView) view.findViewById(R.id.iv_right);
            holer.mTvAreaName = (TextView) view.findViewById(R.id.tv_area_name);
            holer.mTvNowArea = (TextView) view.findViewById(R.id.tv_now_area);
            holer.mRlchangeArea = (RelativeLayout) view.findViewById(R.id.rl_change_area);
            view.setTag(holer);
            vs.put(position, view);
        } else {
            view = vs.get(position);
            holer = (ViewHolder) view.getTag();
        }
        // In English mode the English name is preferred, with getCountry() as the fallback when it
        // is null or empty. In any other mode getCountry() is shown.
        if (isEng) {
            if (!TextUtils.isEmpty(mDataBeenList.get(position).getEnglishName())) {
                holer.mTvAreaName.setText(mDataBeenList.get(position).getEnglishName());
            } else {
                holer.mTvAreaName.setText(mDataBeenList.get(position).getCountry());
            }
        } else {
            holer.mTvAreaName.setText(mDataBeenList.get(position).getCountry());
        }

        // The null check lets setCurrent(null) hide every marker instead of matching. equals is
        // called on getCountry(), so that value must be non-null for each entry.
        if (current != null&&mDataBeenList.get(position).getCountry().equals(current)) {
            holer.mTvNowArea.setVisibility(View.VISIBLE);
        } else {
            holer.mTvNowArea.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the arrow's space in the row layout when there is no
        // arrow to show.
        if (mDataBeenList.get(position).getChina() == null) {
            holer.mIvRight.setVisibility(View.INVISIBLE);
        } else {
            holer.mIvRight.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class ViewHolder {
        public ImageView mIvRight;
        public TextView mTvAreaName;
        public TextView mTvNowArea;
        private RelativeLayout mRlchangeArea;
    }
}
