// Stand-in for SmartRefreshLayout 1.x (not served here): the pull-down header: a state line ("pull", "release",
// "refreshing") over a last-update line. SmartRefreshLayout reports each move through onMoving.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {

    private final TextView mTitle;
    private final TextView mLastUpdate;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.DKGRAY);
        mTitle.setTextSize(15);
        mLastUpdate = new TextView(context);
        mLastUpdate.setTextColor(Color.GRAY);
        mLastUpdate.setTextSize(12);
        mLastUpdate.setVisibility(GONE);
        addView(mTitle);
        addView(mLastUpdate);
        onMoving(false, 0, 0, 0, 0);
    }

    public ClassicsHeader setLastUpdateText(CharSequence text) {
        mLastUpdate.setText(text);
        mLastUpdate.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    /**
     * Called by SmartRefreshLayout on every move of the header: percent is offset / height (1 = fully shown, 0 = hidden).
     * Held at 1 after release means refreshing.
     */
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // The title here follows only percent and isDragging, unlike SmartRefreshLayout's
        // ClassicsHeader, which leaves onMoving to motion and sets its title from the refresh
        // state in onStateChanged.
        mTitle.setText(percent < 1f ? "Pull down to refresh" : isDragging ? "Release to refresh" : "Refreshing…");
    }
}
