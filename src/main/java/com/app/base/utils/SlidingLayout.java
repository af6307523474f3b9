/*
 * Wraps an Activity's content so that a rightward drag starting near the left edge slides it away
 * and finishes the Activity. bindActivity moves the decor view's first child into this layout, so
 * it must run once that content exists. A gesture is taken over only when it starts in the left
 * tenth and moves right past the touch slop more than it moves vertically. On release, the content
 * either animates off and the Activity finishes, or it snaps back.
 */
package com.app.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑关闭: bindActivity 把 Activity 的内容放进本布局, 从左边缘向右拖过三分之一宽度即关闭 Activity
 */
public class SlidingLayout extends FrameLayout {
	private Activity activity;
	private View content;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlidingLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void bindActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - downX;
				if (downX < getWidth() / 10f && dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
					dragging = true;
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (content == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Claims the gesture only when it starts at the edge, so the rest of that gesture
				// comes here.
				return downX < getWidth() / 10f;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				if (!dragging && dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
					dragging = true;
				}
				if (dragging) {
					content.setTranslationX(Math.max(0, dx));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging) {
					return true;
				}
				dragging = false;
				// The threshold is one third of the width, so on a 1080 px wide layout a drag
				// beyond 360 px closes.
				if (content.getTranslationX() > getWidth() / 3f) {
					content.animate().translationX(getWidth()).setDuration(200).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							activity.finish();
							// Zero animations, so no second transition plays after the slide.
							activity.overridePendingTransition(0, 0);
						}
					}).start();
				} else {
					// setListener(null) clears a finishing listener left on the view's shared
					// animator.
					content.animate().translationX(0).setDuration(200).setListener(null).start();
				}
				return true;
		}
		return true;
	}
}
