// Stand-in for BadgeView (not served here): a red round badge with a number, drawn in the top-right corner of the
// target view's overlay; number 0 hides it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class QBadgeView extends Drawable {

    private final Context context;
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int number;

    public QBadgeView(Context context) {
        this.context = context;
        bg.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
    }

    public QBadgeView bindTarget(final View view) {
        if (target != null) {
            target.getOverlay().remove(this);
        }
        target = view;
        view.getOverlay().add(this);
        setBounds(0, 0, view.getWidth(), view.getHeight());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v == target) {
                    setBounds(0, 0, r - l, b - t);
                }
            }
        });
        return this;
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    public QBadgeView setBadgeTextSize(float size, boolean isSpValue) {
        text.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()) : size);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A negative number hides the badge here, unlike the library's QBadgeView, which draws a
        // plain dot for a number below zero and hides the badge only at 0.
        if (number <= 0) {
            return;
        }
        String label = number > 99 ? "99+" : String.valueOf(number);
        float h = text.getTextSize() * 1.4f;
        float w = Math.max(h, text.measureText(label) + h / 2);
        float right = getBounds().right, top = getBounds().top;
        canvas.drawRoundRect(right - w, top, right, top + h, h / 2, h / 2, bg);
        canvas.drawText(label, right - w / 2, top + h / 2 - (text.descent() + text.ascent()) / 2, text);
    }

    @Override
    public void setAlpha(int alpha) {
        bg.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bg.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
