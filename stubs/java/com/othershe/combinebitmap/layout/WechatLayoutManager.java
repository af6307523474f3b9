// Stand-in for CombineBitmap (not served here): WeChat-style group avatar grid: 1 image fills the square, 2-4 go
// in 2 columns, 5-9 in 3; the top row takes the remainder, centred, and the rows are centred vertically.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager {

    /** Draws the bitmaps (null ones skipped) on a size x size canvas already filled with the gap colour. */
    public void draw(Canvas canvas, int size, int gap, Bitmap[] bitmaps) {
        int n = bitmaps.length;
        if (n == 0) {
            return;
        }
        int cols = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + cols - 1) / cols;
        int cell = (size - gap * (cols + 1)) / cols;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        int first = n - (rows - 1) * cols;
        int i = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? first : cols;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            for (int c = 0; c < inRow; c++, i++) {
                if (bitmaps[i] != null) {
                    int x = left + c * (cell + gap), y = top + row * (cell + gap);
                    canvas.drawBitmap(bitmaps[i], null, new Rect(x, y, x + cell, y + cell), null);
                }
            }
        }
    }
}
