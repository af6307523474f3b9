/*
 * Draws a 3×3 dot grid, records the dots a finger passes over and, when the finger lifts, either
 * runs a two-pass set-or-reset flow or checks the drawing against the stored gesture, depending on
 * SetGestureActivity.activityNum. Dots are numbered 0–8 row by row, the path is the ordered list
 * of those numbers, and its digits joined form the stored string. Touch events build mPath,
 * onFinish turns it into a status code, and onDraw paints whichever path applies. The static
 * passList holds the first pass and is shared by every instance, which is how a small preview copy
 * can show it.
 */
package app.raldelin.io.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.raldelin.io.storage.sp.DeviceSpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势。按 SetGestureActivity.activityNum 工作:
 * 设置 (1) 和重设 (3) 时画两遍, 一致才保存; 其他时候与保存的手势比对。结果经 SetGestureActivity.statusChange 发出。
 * 小于 120dp 的是预览, 只显示第一遍画的手势, 不接收触摸。
 */
public class GestureLockView extends View {

    /**
     * Set and reset gestures with fewer dots than this are rejected with status 3; verification
     * has no minimum.
     */
    private static final int MIN_POINTS = 4;
    /** 设置手势时第一遍画的点, 两个实例 (输入和预览) 共用 */
    private static ArrayList<Integer> passList = new ArrayList<>();

    /**
     * Dots touched in the current stroke, in order, each index at most once; kept after a mismatch
     * so it is redrawn in the error colour.
     */
    private List<Integer> mPath = new ArrayList<>();
    private float mTouchX, mTouchY;
    private boolean mError;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every new instance empties the shared first pass, so inflating a layout starts the
        // setting flow from scratch.
        passList.clear();
    }

    public void setPassList(ArrayList list) {
        // The caller's list becomes the shared first pass as given, not copied, and this view's
        // own stroke is dropped.
        passList = list;
        mPath.clear();
        invalidate();
    }

    private boolean isPreview() {
        // A view narrower than 120dp counts as a preview; at density 2 that means narrower than
        // 240 pixels.
        return getWidth() < 120 * getResources().getDisplayMetrics().density;
    }

    private float cx(int i) {
        // Column is i % 3 and x sits at (2·col+1)/6 of the width, e.g. dot 5 → column 2 → 5/6 of
        // the width; cy does the same with row i / 3 and the height.
        return getWidth() * (i % 3 * 2 + 1) / 6f;
    }

    private float cy(int i) {
        return getHeight() * (i / 3 * 2 + 1) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Integer> path = isPreview() ? passList : mPath;
        // Dots have a radius of a twelfth of the shorter side and lines are a quarter of that
        // thick.
        float r = Math.min(getWidth(), getHeight()) / 12f;
        int color = mError ? Color.parseColor("#E53935") : Color.parseColor("#2F80ED");
        mPaint.setStrokeWidth(r / 4);
        mPaint.setColor(color);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx(path.get(i - 1)), cy(path.get(i - 1)), cx(path.get(i)), cy(path.get(i)), mPaint);
        }
        // The line from the last dot to the finger is drawn only for this view's own live stroke,
        // never in a preview or after an error.
        if (!path.isEmpty() && path == mPath && !mError) {
            canvas.drawLine(cx(mPath.get(mPath.size() - 1)), cy(mPath.get(mPath.size() - 1)), mTouchX, mTouchY, mPaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(on ? color : Color.parseColor("#9E9E9E"));
            canvas.drawCircle(cx(i), cy(i), r, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPreview()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.clear();
                mError = false;
                // 按下的位置也可能落在点上, 接着按移动处理
            case MotionEvent.ACTION_MOVE:
                // The hit radius of min side / 8 is wider than the drawn radius of / 12, so a dot
                // is caught before the finger reaches its edge; if several dots are in range in
                // one event they are added in index order.
                float r = Math.min(getWidth(), getHeight()) / 8f;
                for (int i = 0; i < 9; i++) {
                    if (!mPath.contains(i) && Math.hypot(mTouchX - cx(i), mTouchY - cy(i)) < r) {
                        mPath.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onFinish();
                break;
        }
        invalidate();
        return true;
    }

    private void onFinish() {
        // An up event with no dot touched reports nothing and leaves the state as it is.
        if (mPath.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i : mPath) {
            sb.append(i);
        }
        DeviceSpInfo spInfo = new DeviceSpInfo();
        int status;
        int mode = SetGestureActivity.activityNum;
        if (mode == SetGestureActivity.settingAct || mode == SetGestureActivity.REST_PASSWORD) {
            // A short stroke fails in either pass and leaves passList unchanged.
            if (mPath.size() < MIN_POINTS) {
                status = 3;
            } else if (passList.isEmpty()) {
                // First pass: a copy is kept, because mPath is cleared below.
                passList = new ArrayList<>(mPath);
                status = 4;
            } else if (passList.equals(mPath)) {
                // Both passes match in order, e.g. path 0,1,2,5 is saved as "0125".
                spInfo.setGesture(sb.toString());
                status = 2;
            } else {
                status = 3;
            }
        } else {
            // Verify mode compares the joined digits with the stored string; a null stored value
            // never matches.
            status = sb.toString().equals(spInfo.getGesture()) ? 2 : 3;
        }
        // Only status 3 marks an error; the failed path stays for drawing until the next down
        // event clears it.
        mError = status == 3;
        if (status != 3) {
            mPath.clear();
        }
        if (getParent() instanceof ViewGroup) {
            // 同一布局里的预览跟着刷新
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).invalidate();
            }
        }
        SetGestureActivity.statusChange.setStatus(status);
    }
}
