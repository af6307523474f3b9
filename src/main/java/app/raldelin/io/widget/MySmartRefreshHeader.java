/*
 * A classic pull-to-refresh header that hides itself whenever it is fully collapsed.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class MySmartRefreshHeader extends ClassicsHeader {
    public MySmartRefreshHeader(Context context) {
        super(context);
    }

    public MySmartRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySmartRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // This runs after super, so the header's own move handling comes first. A percent of 0
        // means no pull offset; any nonzero value, whether dragging or not, shows the header
        // again.
        if (percent == 0) {
            //完全收起时隐藏
            setVisibility(GONE);
        } else {
            //拉动过程中显示
            setVisibility(VISIBLE);
        }
    }
}
