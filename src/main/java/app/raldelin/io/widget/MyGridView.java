/*
 * A GridView that grows to the full height of its rows instead of scrolling, consumes move events,
 * and reports touches that land where there is no item. dispatchTouchEvent checks the touch point
 * with pointToPosition and calls the blank-position listener for down and up on empty space. After
 * that the event still goes on to the normal dispatch.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    private float mTouchX;
    private float mTouchY;
    private OnTouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits,
        // leaving 30 bits for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //拦截滑动事件
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Move events are consumed here and reach neither the children nor the listener code
            // below.
            return true;
        }
        //●初始化空白位置回调
        if (mTouchBlankPosListener != null) {
            // A disabled grid never dispatches the event and consumes it only if it is clickable
            // or long clickable.
            if (!isEnabled()) {
                //不被触发事件
                return isClickable() || isLongClickable();
            } else {
                //处理空白位置事件
                int action = ev.getActionMasked();
                float x = ev.getX();
                float y = ev.getY();
                int position = pointToPosition((int) x, (int) y);
                if (position == INVALID_POSITION) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The down position is stored so that later positions can be compared
                            // with it; up resets it to 0.
                            mTouchX = x;
                            mTouchY = y;
                            mTouchBlankPosListener.onTouchBlank(ev);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(mTouchX - x) > 10
                                    || Math.abs(mTouchY - y) > 10) {
                                mTouchBlankPosListener.onTouchBlank(ev);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mTouchX = 0;
                            mTouchY = 0;
                            mTouchBlankPosListener.onTouchBlank(ev);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }

}
