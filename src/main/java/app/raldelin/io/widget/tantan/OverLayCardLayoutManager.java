/*
 * Lays out only the last four adapter items, all at the top, horizontally centred and at their
 * measured size, so they overlap as a stack. Items are added in position order, so the last item
 * is added last and drawn on top. Each lower card is scaled down by 5% per level and moved down by
 * topOffset per level.
 */
package app.raldelin.io.widget.tantan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 卡片叠放: 最后一项在最上面, 下面最多再露出 3 张, 每往下一层缩小一点并下移 topOffset
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {
    private static final int MAX_SHOW = 4;
    private static final float SCALE_GAP = 0.05f;
    private int topOffset;

    public OverLayCardLayoutManager(Context context) {
        topOffset = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Full relayout on every pass: all attached views are scrapped and the visible cards are
        // rebuilt.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        // For example, 10 items lays out positions 6..9, while 2 items lays out both.
        for (int position = Math.max(0, count - MAX_SHOW); position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            layoutDecoratedWithMargins(view, left, 0, left + width, height);
            // Level 0 is the top card. With 10 items, position 6 is level 3, so it is scaled to
            // 0.85 and moved down by 3 x topOffset.
            int level = count - 1 - position;
            view.setScaleX(1 - SCALE_GAP * level);
            view.setScaleY(1 - SCALE_GAP * level);
            view.setTranslationY(topOffset * level);
        }
    }
}
