/*
 * Shows a popup list of PopItem entries anchored to a view, dims the host Activity window while it
 * is open, and reports the tapped item through a callback. A constructor or a public
 * showGroupPopView overload stores the list, anchor view and callback. The private
 * showGroupPopView then inflates the layout, builds the ListView and adapter in initView, creates
 * and positions the PopupWindow, and shows it. A tap dismisses the popup before calling the
 * callback, and dismissal restores full window alpha unless night mode was requested.
 */
package app.raldelin.io.widget.pop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.PopItem;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.widget.PopWindows;

import java.util.List;

public class PopWindowIphone {
    /**
     * Anchor view whose window position sets the popup offsets and which is passed to
     * showAtLocation, so it must be set before a show.
     */
    public View mBelowView;
    popItemAdapter adapter;
    public ListView mListView;
    /**
     * The adapter keeps this same list reference, so edits made to this list in place and followed
     * by notifyChange update the visible rows.
     */
    public List<PopItem> morList;
    public PopupWindow mMyPopWindow;
    /**
     * 子项的数目
     */
    public int mItemSize = 0;
    /**
     * Receives the item id, the item and the row view on a tap; the click listener calls it
     * directly, so it must be set before the user taps.
     */
    public PopWindows.PopWindowsInterface myInterface;

    public PopWindowIphone() {
    }

    public PopWindowIphone(Context context, List<PopItem> mList) {
        mContext = context;
        // A null or empty list leaves morList unset and mItemSize at 0.
        if (mList != null && mList.size() > 0) {
            morList = mList;
            mItemSize = morList.size();
        }
    }

    public PopWindowIphone(Context context, List<PopItem> mList, View view) {
        mBelowView = view;
        mContext = context;
        if (mList != null && mList.size() > 0) {
            morList = mList;
            mItemSize = morList.size();
        }
    }

    public PopWindowIphone(Context context, List<PopItem> mList, View view, PopWindows.PopWindowsInterface _interface) {
        mBelowView = view;
        myInterface = _interface;
        mContext = context;
        if (mList != null && mList.size() > 0) {
            morList = mList;
            mItemSize = morList.size();
        }
    }

    public Context mContext;

    /**
     * Has an effect only after a show, since the adapter is created in initView.
     */
    public void notifyChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setMorList(List<PopItem> mList) {
        // Replaces the list when the argument is null or non-empty; an empty list keeps the
        // current one.
        if (null == mList || mList.size() > 0) {
            morList = mList;
        }
    }

    private void initView(View view, int controller_type) {
        mListView = (ListView) view.findViewById(R.id.lv_popup_list);
        // This window has no size and is kept only when controller_type is neither 0 nor 1; for 0
        // and 1, showGroupPopView replaces it.
        mMyPopWindow = new PopupWindow(view);
        mListView.setDividerHeight(1);
        adapter = new popItemAdapter(mContext, morList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(groupItemListener);
    }

    AdapterView.OnItemClickListener groupItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            hideGroupPopView();
            // The popup is dismissed first, so its dismiss listener restores the background alpha
            // before the callback runs; position indexes morList, the same list the adapter shows.
            PopWindowIphone.this.myInterface.onItemClick(morList.get(position).id, morList.get(position),view);
        }

    };

    /**
     * A null or empty list keeps the previously stored one; the caller chooses night mode.
     */
    public void showGroupPopView(List<PopItem> mList, int gravity, int pop_off_x, int colorId, int controller_type, boolean isNightMode) {
        if (mList != null && mList.size() > 0) {
            setMorList(mList);
        }
        mColorId = colorId;
        showGroupPopView(gravity, pop_off_x, controller_type, isNightMode);
    }

    /**
     * Sets the anchor and callback, then shows in day mode, so the window is always dimmed.
     */
    public void showGroupPopView(View view, List<PopItem> mList, int gravity, int pop_off_x, int colorId, int controller_type, PopWindows.PopWindowsInterface _interface) {
        mBelowView = view;
        myInterface = _interface;
        if (mList != null && mList.size() > 0) {
            setMorList(mList);
        }
        mColorId = colorId;
        showGroupPopView(gravity, pop_off_x, controller_type, false);
    }

    private void showGroupPopView(int gravity, int pop_off_x, int controller_type, boolean isNightMode) {
        // Each show inflates a new layout and builds a new adapter.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.new_task_detail_pop, null);
        initView(view, controller_type);
        if (controller_type == 0) {
            mMyPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (controller_type == 1) {
            mMyPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mMyPopWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pop_top_right_left));

        int[] location = new int[2];
        mBelowView.getLocationInWindow(location);
        int distanceX = 0;
        int distanceY = 0;
        // For type 0, y is the anchor top plus its measured height: a top of 300 and a height of
        // 100 give 400, and x stays 0. For type 1, x is the anchor left (the added terms are zero)
        // and y is the anchor top minus the test_size dimension. Other types keep both at 0.
        if (controller_type == 0) {
            distanceY = location[1] + mBelowView.getMeasuredHeight();
        } else if (controller_type == 1) {
            distanceX = (location[0] + 0)
                    + FeatureFunction.dip2px(mContext, 0);
            distanceY = location[1]
                    - mBelowView.getContext().getResources().getDimensionPixelSize(R.dimen.test_size);
        }
        // Dims the Activity window to half alpha while the popup is open; mContext must be an
        // Activity.
        if (!isNightMode) {
            backgroundAlpha(mContext, 0.5f);
        }

        // Focusable plus outside-touchable lets an outside tap dismiss the popup, which fires the
        // dismiss listener below.
        mMyPopWindow.setFocusable(true);
        mMyPopWindow.setOutsideTouchable(true);
        mMyPopWindow.setAnimationStyle(R.style.mystyle);
        // With Gravity.BOTTOM in the gravity, the y offset is measured up from the bottom of the
        // window.
        mMyPopWindow.showAtLocation(mBelowView, Gravity.BOTTOM
                | gravity, distanceX, distanceY);
        mMyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isNightMode) {
                    backgroundAlpha(mContext, 1f);
                }
            }
        });
    }

    private int mColorId;

    /**
     * 设置添加新的屏幕的背景透明度
     */
    private void backgroundAlpha(Context mContext, float bgAlpha) {
        final WindowManager.LayoutParams lp = ((Activity) mContext)
                .getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public void hideGroupPopView() {
        if (mMyPopWindow != null && mMyPopWindow.isShowing()) {
            mMyPopWindow.dismiss();
            // Cleared so a later hide does nothing until the next show creates a new window.
            mMyPopWindow = null;
        }
    }

    /**
     * Adapter over the shared list; it reads mColorId from the outer class to choose the text
     * color.
     */
    private class popItemAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private Context mContext;
        private List<PopItem> mData;

        public popItemAdapter(Context context, List<PopItem> mList) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            this.mData = mList;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position; the click listener looks items up by position in morList,
            // not by this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView.
            convertView = View.inflate(mContext, R.layout.list_new_popitem, null);
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_list_item);
            ImageView mMyImageView = (ImageView) convertView.findViewById(R.id.menu_icon);
            mMyImageView.setVisibility(View.VISIBLE);
            tvItem.setText(mData.get(position).option);
            LinearLayout menuItem = (LinearLayout) convertView.findViewById(R.id.menu_item);
            // An mColorId of 0 selects the night text color; any other value keeps the layout's
            // color.
            if (mColorId == 0) {
                tvItem.setTextColor(mContext.getResources().getColor(R.color.pop_item_text_notheme_night));
            }
            // A resource_id of 0 means the item has no icon, so the image is hidden; otherwise the
            // image is set as the view's background.
            if (mData.get(position).resource_id == 0) {
                mMyImageView.setVisibility(View.GONE);
            } else {
                mMyImageView.setBackgroundResource(mData.get(position).resource_id);
                mMyImageView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Nested callback taking a position and a view; the click listener calls
     * PopWindows.PopWindowsInterface, not this one.
     */
    public interface PopWindowsInterface {
        /**
         * @param position
         * @param v
         */
        public abstract void onItemClick(int position, View v);
    }
}
