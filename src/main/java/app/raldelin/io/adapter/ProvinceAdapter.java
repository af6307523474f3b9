/*
 * Lists the top-level areas of a flat area list as provinces and, when a row is clicked, opens
 * CityActivity with that province's child areas. The constructor filters the provinces once from
 * the full list. getView fills each row from that filtered list. The click handler searches the
 * full list again for entries whose parent id matches the clicked province's area id.
 */
package app.raldelin.io.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.CityActivity;
import app.raldelin.io.R;
import app.raldelin.io.entity.mine.CountryBean.ChinaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<ChinaBean> mChinaBeenList = new ArrayList<>();
	private ArrayList<ChinaBean> mProvinceBeenList = new ArrayList<>();
	private String current = "";

	public ProvinceAdapter(ArrayList<ChinaBean> adapterArea, Activity activity) {
		mChinaBeenList.clear();
		mProvinceBeenList.clear();
		// Keeps a reference to the caller's list, not a copy, so the click handler searches
		// whatever that list holds at click time; the two clear calls only empty the new field
		// lists.
		mChinaBeenList = adapterArea;
		// Top-level areas (parent id 0) are the provinces
		for (int i = 0; i < mChinaBeenList.size(); i++) {
			// Parent ids are parsed as integers, so a null or non-numeric parent id throws
			// NumberFormatException and the constructor fails.
			if (Integer.parseInt(mChinaBeenList.get(i).getParentid()) == 0) {
				mProvinceBeenList.add(mChinaBeenList.get(i));
			}
		}
		mActivity = activity;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count is the number of provinces, not the number of all areas.
		return mProvinceBeenList.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view;
		ViewHolder viewholder;
		Map<Integer, View> map = new HashMap<>();
		if (map.get(position) == null) {
			view = mInflater.inflate(R.layout.item_area, null);
			viewholder = new ViewHolder();
			viewholder.mIvRight = (ImageView) view.findViewById(R.id.iv_right);
			viewholder.mTvAreaName = (TextView) view
					.findViewById(R.id.tv_area_name);
			viewholder.mTvNowArea = (TextView) view
					.findViewById(R.id.tv_now_area);
			viewholder.mRlchangeArea = (RelativeLayout) view
					.findViewById(R.id.rl_change_area);
			view.setTag(viewholder);
			map.put(position, view);
		} else {
			view = map.get(position);
			viewholder = (ViewHolder) view.getTag();
		}
		viewholder.mIvRight.setVisibility(View.VISIBLE);
		viewholder.mTvAreaName.setText(mProvinceBeenList.get(position).getName());
		// Only a row whose name equals current shows the now-area label; every other row sets it
		// to GONE.
		if (current != null && current.equals(mProvinceBeenList.get(position).getName())){

			viewholder.mTvNowArea.setVisibility(View.VISIBLE);
		}else {
			viewholder.mTvNowArea.setVisibility(View.GONE);

		}
		viewholder.mRlchangeArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collect the cities belonging to the selected province
				ArrayList<ChinaBean> cityArray = new ArrayList<>();
				for (int i = 0; i < mChinaBeenList.size(); i++) {
					// For example, a province with area id 11 collects every entry whose parent id
					// parses to 11; provinces themselves have parent id 0 and are skipped unless
					// the clicked province's own id is 0.
					if (Integer.parseInt(mChinaBeenList.get(i).getParentid()) == Integer.parseInt(mProvinceBeenList.get(position).getAreaid())) {
						cityArray.add(mChinaBeenList.get(i));
					}
				}
				// CityActivity receives the collected child list, plus the province's area id and
				// name, as extras.
				Intent intent = new Intent(mActivity, CityActivity.class);
				intent.putExtra("cityList", cityArray);
				intent.putExtra("provinceId", mProvinceBeenList.get(position).getAreaid());
				intent.putExtra("province", mProvinceBeenList.get(position).getName());
				mActivity.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		public TextView mTvAreaName;
		public ImageView mIvRight;
		public TextView mTvNowArea;
		private RelativeLayout mRlchangeArea;
	}
}
