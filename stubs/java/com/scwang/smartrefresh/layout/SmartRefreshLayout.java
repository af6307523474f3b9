// Stand-in for SmartRefreshLayout 1.x (not served here): pull the content down past the header to refresh, pull it
// up (or scroll a RecyclerView to its end, with auto load-more) to load more; calls the listeners, and the finish
// calls put the content back. Children: an optional ClassicsHeader and the content view; the footer is made in code.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private ClassicsHeader mHeader;
    private View mContent;
    private TextView mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true, mEnableLoadMore, mEnableAutoLoadMore = true, mNoMoreData;
    private int mState = IDLE;
    private int mOffset; // > 0: header shown, < 0: footer shown
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                mHeader = (ClassicsHeader) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
            addView(mHeader);
        }
        mFooter = new TextView(getContext());
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextColor(Color.DKGRAY);
        mFooter.setMinHeight(mHeader.getMinimumHeight());
        addView(mFooter);
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && mEnableAutoLoadMore && mState == IDLE && canLoadMore() && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    // ---- settings and listeners ----

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = true;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        return setOnLoadMoreListener(listener);
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && mLoadMoreListener != null && !mNoMoreData;
    }

    // ---- refresh and load more ----

    public boolean autoRefresh() {
        if (mState != IDLE || !mEnableRefresh) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == IDLE) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    private void startRefresh() {
        mState = REFRESHING;
        mNoMoreData = false;
        settle(headerHeight());
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = LOADING;
        mFooter.setText("Loading…");
        settle(-footerHeight());
        mLoadMoreListener.onLoadMore(this);
    }

    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /**
     * The success flag is ignored here, so a failed refresh closes the header just as a successful
     * one does; the library's header shows a failure text when success is false.
     */
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == REFRESHING) {
            mState = IDLE;
            settle(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    /**
     * The success flag is ignored here, so a failed load closes the footer like a successful one,
     * where the library's footer shows a failure state for false.
     */
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == LOADING) {
            mState = IDLE;
            settle(0);
        }
        return this;
    }

    /** Finishes loading; further load-more is off until the next refresh. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        mFooter.setText("No more data");
        return finishLoadMore(true);
    }

    // ---- dragging ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev.getY() - mDownY);
    }

    private boolean startDrag(float dy) {
        if (mState != IDLE || mContent == null) {
            return false;
        }
        if ((dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1))
                || (dy < -mTouchSlop && canLoadMore() && !mContent.canScrollVertically(1))) {
            mDragging = true;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev.getY() - mDownY)) {
                    int dy = (int) ((ev.getY() - mDownY) / 2);
                    setOffset(dy > 0 ? Math.min(dy, 2 * headerHeight()) : Math.max(dy, -2 * footerHeight()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= headerHeight() && mEnableRefresh) {
                        startRefresh();
                    } else if (mOffset <= -footerHeight() && canLoadMore()) {
                        startLoadMore();
                    } else {
                        settle(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int headerHeight() {
        return Math.max(mHeader.getMeasuredHeight(), mHeader.getMinimumHeight());
    }

    private int footerHeight() {
        return Math.max(mFooter.getMeasuredHeight(), mFooter.getMinHeight());
    }

    private void settle(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset, boolean dragging) {
        mOffset = offset;
        int h = headerHeight();
        int shown = Math.max(offset, 0);
        mHeader.onMoving(dragging, (float) shown / h, shown, h, 2 * h);
        if (offset < 0 && !mNoMoreData && mState == IDLE) {
            mFooter.setText(offset <= -footerHeight() ? "Release to load more" : "Pull up to load more");
        }
        requestLayout();
    }

    // ---- layout: header above the content, footer below it, all moved by the offset ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            } else {
                child.measure(childWidth, wrap);
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        int contentBottom = top;
        if (mContent != null) {
            contentBottom = top + mContent.getMeasuredHeight();
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), contentBottom);
        }
        mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        mFooter.layout(left, contentBottom, left + mFooter.getMeasuredWidth(), contentBottom + mFooter.getMeasuredHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mContent && child != mHeader && child != mFooter) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
