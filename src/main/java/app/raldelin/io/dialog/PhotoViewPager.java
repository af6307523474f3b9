/*
 * ViewPager for image pages that treats an IllegalArgumentException while intercepting a touch as
 * "not intercepted", leaving the gesture with the child view.
 */
package app.raldelin.io.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 放图片的ViewPager：图片双指缩放时ViewPager拦截事件会抛出 pointerIndex out of range，这里忽略该事件
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
