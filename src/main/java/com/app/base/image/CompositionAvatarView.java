/*
 * Draws up to nine drawables as one grid of square cells, sized to the smaller side of the view
 * and centered both ways. addDrawable stores each drawable under its id, so a repeated id replaces
 * the old image. Every change calls invalidate, and onDraw then rebuilds the whole layout.
 * Drawables are placed in the SparseArray's ascending id order, and any beyond the ninth are not
 * drawn.
 */
package com.app.base.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 群头像: 把最多 9 张头像按九宫格拼成一张, 同一 id 再次 addDrawable 时替换原图
 */
public class CompositionAvatarView extends View {
    private static final int MAX = 9;
    private final SparseArray<Drawable> drawables = new SparseArray<>();
    private final int gap;

    public CompositionAvatarView(Context context) {
        this(context, null);
    }

    public CompositionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void addDrawable(int id, Drawable drawable) {
        drawables.put(id, drawable);
        invalidate();
    }

    public void clearDrawable() {
        drawables.clear();
        invalidate();
    }

    public int getNumberOfDrawables() {
        return drawables.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.min(drawables.size(), MAX);
        if (count == 0) {
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        // Columns are chosen by count. For example, count 5 gives cols 3 and rows 2, and with size
        // 300 and gap 2 each cell is (300 - 2*4) / 3 = 97; a single drawable fills the whole
        // square with no gap.
        int cols = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + cols - 1) / cols;
        int cell = count == 1 ? size : (size - gap * (cols + 1)) / cols;
        int inset = count == 1 ? 0 : gap;
        int top = (getHeight() - rows * cell - (rows - 1) * inset) / 2;
        // 第一行不满时居中
        int firstRow = count - (rows - 1) * cols;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : cols;
            // Each row is centered on its own item count, so for count 5 the two-cell top row
            // starts at (300 - 194 - 2) / 2 = 52.
            int left = (getWidth() - inRow * cell - (inRow - 1) * inset) / 2;
            for (int col = 0; col < inRow; col++, index++) {
                Drawable drawable = drawables.valueAt(index);
                if (drawable == null) {
                    continue;
                }
                int l = left + col * (cell + inset);
                int t = top + row * (cell + inset);
                drawable.setBounds(l, t, l + cell, t + cell);
                drawable.draw(canvas);
            }
        }
    }
}
