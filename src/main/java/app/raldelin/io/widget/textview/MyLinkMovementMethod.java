/*
 * Link movement method that maps a touch point to a character offset in the TextView's layout and
 * fires the first ClickableSpan found there. A down event on a span only claims the touch, and the
 * click runs on the up event. One shared instance is created lazily and reused.
 */
package app.raldelin.io.widget.textview;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyLinkMovementMethod extends LinkMovementMethod {
    private static MyLinkMovementMethod sInstance;

    /**
     * Lazily creates the shared instance; there is no locking, so concurrent first calls could
     * each create one.
     */
    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget.getText() instanceof Spanned) {
            int action = event.getAction();
            if (action == event.ACTION_UP || action == event.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: padding is removed, then the
                // scroll offset is added so scrolled text maps to the right line.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                float right = layout.getPrimaryHorizontal(off);
                float left = right;
                // left is the x position of the found offset, so the offset moves one step toward
                // the touch: forward if the touch is right of that edge, otherwise back.
                if (left < x) {
                    off += 1;
                } else {
                    off -= 1;
                }
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == event.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    return true;
                }
            }
        }
        // Other actions, and touches that miss every span, return false without calling the
        // superclass handler.
        return false;
    }
}
