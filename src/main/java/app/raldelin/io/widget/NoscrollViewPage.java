package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoscrollViewPage extends ViewPager {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean isCanScroll = false;

    public NoscrollViewPage(Context context) {
        super(context);
    }

    public NoscrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    /**
     * Only finger swipes are blocked. setCurrentItem still changes pages, and unhandled touches
     * pass on to the children and parents.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only allow swiping when scrolling is enabled
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only allow swiping when scrolling is enabled
        return isCanScroll && super.onTouchEvent(ev);
    }
}
