/*
 * Lays children in one row from the left padding, each starting step() pixels after the previous
 * one's left edge, so each child overlaps the one before it; later children draw on top since
 * ViewGroup draws in index order. onMeasure sums the same steps, using the full width only for the
 * last child, and takes the tallest child as the height, both plus padding.
 */
package com.app.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向叠放的头像: 每个子 View 压住前一个的三分之一
 */
public class PileLayout extends ViewGroup {

	public PileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int step(View child) {
		// Integer division: a 90 px child steps 60 and overlaps 30, a 100 px child steps 100 - 33
		// = 67.
		return child.getMeasuredWidth() - child.getMeasuredWidth() / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Three 90 px children give 60 + 60 + 90 = 210 before padding; the last child counts
			// in full because nothing overlaps it.
			width += i == getChildCount() - 1 ? child.getMeasuredWidth() : step(child);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize keeps the computed size unless the parent's spec is EXACTLY or a smaller
		// AT_MOST limit.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// All children are top-aligned at the top padding; shorter ones are not centred.
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += step(child);
		}
	}
}
