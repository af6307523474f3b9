/*
 * Abstract clickable span that draws its text in one color, orange by default or a color given to
 * the constructor, with no underline and no background; subclasses supply onClick.
 */
package app.raldelin.io.widget.textview;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

abstract public class ClickSpan extends ClickableSpan {

    private int textColor = Color.parseColor("#F69E3C");

    public ClickSpan() {
        super();
    }

    public ClickSpan(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.bgColor = 0;
    }
}
