/*
 * An image view that the user drags inside its parent and that glides to the left or right edge
 * when released. On its first layout it places itself at the parent's right edge, 10dp above the
 * bottom, and follows small changes in the parent's bottom edge afterwards. Touch handling moves
 * the view by screen-coordinate deltas, clamped to a parent size that is cached and refreshed on
 * each press and each parent layout change. A touch is passed to the image view's normal click
 * handling only when it travelled within 5dp and the view sits exactly on an edge.
 */
package app.raldelin.io.ui.find;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.raldelin.io.global.FeatureFunction;

public class TouchView extends AppCompatImageView {
    /**
     * Used on ACTION_UP to measure the total travel from the press.
     */
    private int[] downPosition = new int[2]; // 按下悬浮球时的坐标位置
    private boolean isDrag; // 按下悬浮球后是否进行了拖动
    /**
     * Raw coordinates of the previous event; each ACTION_MOVE shifts the view by the difference
     * from these, then overwrites them.
     */
    int lastX, lastY;
    //父布局尺寸
    private int parentWidth;
    /**
     * Zero until first read from the parent; clamping and edge snapping both use these cached
     * values, not the parent's live size.
     */
    private int parentHeight;
    /**
     * Limits the placement and listener registration in onLayout to the first layout, so repeated
     * layouts add only one listener.
     */
    private boolean isFirst = true;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isFirst) {


            View parentView = (View) getParent();
            if (parentView != null) {
                parentWidth = parentView.getWidth();

                parentHeight = parentView.getHeight();

            }
            // Example: parent 1080x1920 and view 120x120 give x 960 and y 1800 minus 10dp in
            // pixels.
            setX(parentWidth - getWidth());
            setY(parentHeight - getHeight() - FeatureFunction.dp2px(getContext(), 10));
            //父布局底部变化不大时，随之平移图标
            ((View) getParent()).addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int offset = bottom - oldBottom;
                    // oldBottom 0 means the parent had no earlier layout, and shifts of 200px or
                    // more are ignored. Example: bottom 1920 to 1800 gives offset -120, moving the
                    // view up 120px.
                    if (oldBottom != 0 && Math.abs(offset) < 200) {
                        float newY = getY() + offset;
                        // A shift that would put the top at 0 or above the parent is dropped, not
                        // clamped.
                        if (newY > 0)
                            setY(newY);
                    }
                    // Runs even when no shift applies, so later clamping uses the new size.
                    refreshContainerSize();
                }
            });
            isFirst = false;
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen coordinates are used because coordinates local to this view change as the view
        // itself moves.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 手指按下
                downPosition[0] = rawX;
                downPosition[1] = rawY;
                isDrag = false; // 手指按下时，重置拖动标志
                lastX = rawX;
                lastY = rawY;

                //获取父布局
                View parentView = (View) getParent();
                if (parentView != null) {
                    parentWidth = parentView.getWidth();

                    parentHeight = parentView.getHeight();

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move event marks a drag, even one of a single pixel; ACTION_UP undoes this
                // when the total travel is small.
                isDrag = true;
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                float newx = getX() + dx;
                float newy = getY() + dy;
                Log.e("touchView", newx + "," + newy + "parentHeight" + parentHeight);

                // Keeps the view wholly inside the parent. Example: parent width 1080 and view
                // width 120 turn newx 1000 into 960, and -15 into 0.
                if (newx < 0) {
                    newx = 0;
                } else if (newx > parentWidth - getWidth()) {
                    newx = parentWidth - getWidth();
                }

                if (newy < 0) {
                    newy = 0;
                } else if (newy + getHeight() > parentHeight) {
                    newy = parentHeight - getHeight();
                }
                setX(newx);
                setY(newy);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // 计算手指移动了多少
                int differenceX = rawX - downPosition[0];
                int differenceY = rawY - downPosition[1];
                // Straight-line distance from the press point; dx 3 and dy 4 give 5.
                int distance = (int) Math.sqrt(differenceX * differenceX + differenceY * differenceY);
                if (distance <= FeatureFunction.dp2px(getContext(), 5)) {
                    // 移动距离很小，视为没有拖动
                    isDrag = false;

                }
                // Snapping runs on every release, taps included.
                toRange(rawX);
                //大于父控件一半向右贴边，小于向左贴边
                break;
            default:
                break;
        }

        // Parsed as (isNotDrag() && !super.onTouchEvent(event)) ? false : true, so
        // super.onTouchEvent runs only when isNotDrag is true, and the event is reported unhandled
        // only if super then does not consume it.
        return isNotDrag() && !super.onTouchEvent(event) ? false : true; // 如果是拖动，则不调用父类的onTouchEvent()
    }

    /**
     * 是否没有进行拖动
     *
     * @return true: 未拖动
     */
    private boolean isNotDrag() {

        // A tap while the view is off both edges, such as during the snap animation, is not passed
        // on.
        return !isDrag && (getX() == 0f || getX() == parentWidth - getWidth());

    }


    /**
     * Compares the release's screen x with half the cached parent width: with width 1080, rawX 600
     * animates x to 1080 minus getWidth(), and rawX 540 animates it to 0. Each call starts a new
     * 500ms decelerating animation from the current x.
     */
    private void toRange(int rawX) {
        if (rawX > parentWidth / 2) {
            //靠右吸边
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), parentWidth - getWidth());
            oa.setInterpolator(new DecelerateInterpolator());
            oa.setDuration(500);
            oa.start();

        } else {

            //靠左吸边

            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
            oa.setInterpolator(new DecelerateInterpolator());
            oa.setDuration(500);
            oa.start();

        }
    }

    /**
     * 更新父容器大小
     */
    public void refreshContainerSize() {
        View parentView = (View) (getParent());
        // With no parent the old cached size is kept.
        if (parentView != null) {
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }
    }

}
