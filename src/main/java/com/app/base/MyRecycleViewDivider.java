/*
 * RecyclerView decoration that reserves space after each item and paints a divider line or strip
 * into that space for linear lists. A constructor picks the look: the theme's listDivider
 * drawable, a drawable resource, or a solid Paint color, optionally with a left indent.
 * getItemOffsets sets the gaps, then onDraw picks drawHorizontal or drawVertical by orientation.
 * Both skip the last attached child and paint the drawable and the paint whenever each is
 * non-null.
 */
package com.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * 系统自带Divider
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * 左侧缩进量
     */
    private int leftMargin = 0;


    private int mDividerHeight = 2;//分割线高度，默认为2px
    /**
     * 方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    private int mOrientation;

    /**
     * Every constructor sets this from the theme first. With the paint constructors it stays
     * non-null when the theme defines listDivider, and it is drawn underneath the paint rectangle.
     */
    private Drawable mDivider;//用来设置作为分隔线的Drawable
    private Paint mPaint;//用代码画分隔线

    /**
     * 使用系统默认的分割线
     */
    public MyRecycleViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        // Reads android:listDivider from the context's theme and recycles the TypedArray right
        // after. The drawable may be null if the theme has none, which the draw loops check for.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 带有资源文件里selector资源文件id的分割线
     */
    public MyRecycleViewDivider(Context context, int orientation, int resId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, resId);
        // Thickness follows the drawable's intrinsic height, e.g. a 1px-tall shape gives 1px gaps
        // and 1px lines.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    /**
     * 带有画笔颜色的分割线
     *
     * @param DividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     */
    public MyRecycleViewDivider(Context context, int orientation, int DividerHeight, int dividerColor) {
        this(context, orientation);
        mDividerHeight = DividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * 带有画笔颜色的分割线
     *
     * @param DividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     * @param leftMargin    左边边距
     */
    public MyRecycleViewDivider(Context context, int orientation, int DividerHeight, int dividerColor, int leftMargin) {
        this(context, orientation);
        mDividerHeight = DividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
        this.leftMargin = leftMargin;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever super set. Every item, including the last, gets leftMargin on the left
        // and mDividerHeight below, in either orientation.
        outRect.set(leftMargin, 0, 0, mDividerHeight);
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A VERTICAL list gets a line in the gap below each row; HORIZONTAL, the only other value
        // the constructor lets through, gets a strip at each child's right edge.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 绘制横向 item 分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Stops before the last attached child, so no line follows it. That is the last view
            // on screen, which is not always the last adapter item.
            if (i == childCount - 1) {
                break;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just under the child's bottom margin, e.g. bottom 100, margin 8 and
            // height 2 give a band from y 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);

            }
        }
    }


    /**
     * 绘制竖向 item 分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1) {
                break;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's right edge plus its right margin, is mDividerHeight
            // wide, and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);

            }
        }
    }


}
