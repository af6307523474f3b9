/*
 * Adds only the XML constructor, so TouchView's behaviour can be declared in layouts.
 */
package app.raldelin.io.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import app.raldelin.io.ui.find.TouchView;

/**
 * 可拖动、松手后吸附到父布局左右边缘的按钮（拖动和吸边由 TouchView 实现）
 */
public class AttachButton extends TouchView {

    public AttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
