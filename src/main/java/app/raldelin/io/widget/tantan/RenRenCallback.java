/*
 * Plugs into ItemTouchHelper so that only the adapter's last item, the top card of the stack, can
 * be swiped left or right, with no dragging. While the card moves it is tilted in proportion to
 * its offset, and the listener receives each offset. After a full swipe the listener gets the
 * adapter position and direction; nothing here removes the item. toLeft and toRight animate the
 * top card off screen without ItemTouchHelper and report through the same onSwiped callback.
 */
package app.raldelin.io.widget.tantan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 叠放卡片的左右滑动: 只有最上面一张(最后一项)能滑; 滑出后回调 onSwiped(位置, 方向)
 * 方向为 ItemTouchHelper.LEFT(4) 或 RIGHT(8); toLeft / toRight 用按钮把最上面一张滑出
 */
public class RenRenCallback extends ItemTouchHelper.SimpleCallback {

    public interface OnSwipeListener {
        void onSwiped(int position, int direction);

        /**
         * 拖动中, dx 为横向位移
         */
        void onSwipeTo(RecyclerView.ViewHolder viewHolder, float dx);
    }

    private OnSwipeListener swipeListener;

    public RenRenCallback() {
        // No drag directions; swipe allowed to the left and right.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Any other holder, or a list with no adapter, gets no movement flags and cannot be
        // swiped.
        if (adapter == null || viewHolder.getAdapterPosition() != adapter.getItemCount() - 1) {
            return 0;
        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Drag is disabled, so a move is never accepted.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipeListener != null) {
            swipeListener.onSwiped(viewHolder.getAdapterPosition(), direction);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // 随滑动距离略微旋转
        viewHolder.itemView.setRotation(dX / recyclerView.getWidth() * 15);
        if (swipeListener != null) {
            swipeListener.onSwipeTo(viewHolder, dX);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undo the tilt set in onChildDraw so a card that snaps back or is reused is upright
        // again.
        viewHolder.itemView.setRotation(0);
    }

    public void toLeft(RecyclerView recyclerView) {
        swipeTop(recyclerView, ItemTouchHelper.LEFT);
    }

    public void toRight(RecyclerView recyclerView) {
        swipeTop(recyclerView, ItemTouchHelper.RIGHT);
    }

    private void swipeTop(RecyclerView recyclerView, final int direction) {
        if (recyclerView.getChildCount() == 0) {
            return;
        }
        // The last child is taken as the top card, matching OverLayCardLayoutManager adding the
        // last item last.
        final View top = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        final int position = recyclerView.getChildAdapterPosition(top);
        // Slides the card one full list width off the chosen side while it turns to -15 or 15
        // degrees over 300ms.
        float to = direction == ItemTouchHelper.LEFT ? -recyclerView.getWidth() : recyclerView.getWidth();
        top.animate().translationX(to).rotation(direction == ItemTouchHelper.LEFT ? -15 : 15).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clear the listener so later animations on this view don't call it again,
                        // then put the view back in place before reporting the swipe.
                        top.animate().setListener(null);
                        top.setTranslationX(0);
                        top.setRotation(0);
                        // The position was read before the animation started; NO_POSITION means
                        // the view had no adapter position, so no callback is made.
                        if (swipeListener != null && position != RecyclerView.NO_POSITION) {
                            swipeListener.onSwiped(position, direction);
                        }
                    }
                }).start();
    }
}
