/*
 * Replacement span that draws a rounded rectangle behind its characters and then draws them again
 * in its own text color. The text size comes from the AtSpan it is built with. getSize reserves
 * the width, and draw paints inside that width, setting the shared paint's color back to its old
 * value at the end.
 */
package app.raldelin.io.widget.textview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import app.raldelin.io.chatui.AtSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    public int bgColor, textColor,textSize;
    public String text;
    public AtSpan atSpan;

    public RoundBackgroundColorSpan(int bgColor, int textColor,AtSpan atSpan) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.atSpan = atSpan;
        this.textSize = atSpan.textSize;
        this.text = atSpan.showcontext;
    }

    public RoundBackgroundColorSpan(int bgColor, int textColor, AtSpan atSpan,String text) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.textSize = atSpan.textSize;
        this.atSpan = atSpan;
        this.text = text;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int i, int i1, Paint.FontMetricsInt fontMetricsInt) {
        // The width is the measured text plus 40 pixels. For a 60-pixel text, 100 pixels are
        // reserved, while draw's rectangle runs from x+5 to x+70.
        return ((int) paint.measureText(charSequence, i, i1)) + 40;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int i, int i1,
                     float x, int y, int i3, int bottom, Paint paint) {
        // The caller's color is saved so that it can be set back on the shared Paint after
        // drawing.
        int color = paint.getColor();
        paint.setColor(bgColor);
        paint.setAlpha(0);
        /**
         * float left,
         *         float top,
         *         float right,
         *         float bottom
         */
        canvas.drawRoundRect(new RectF(x + 5, y + 1, x + (((int) paint.measureText(charSequence, i, i1)) + 10), bottom -1),
                (float) 15.0, (float) 15.0, paint);
        // The rounded rectangle spans from the line top (y) plus one to bottom minus one, with
        // 15-pixel corners. The text then starts 10 pixels in, on the baseline passed as i3.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        canvas.drawText(charSequence, i, i1, x + 10, i3, paint);
        paint.setColor(color);
    }

}
