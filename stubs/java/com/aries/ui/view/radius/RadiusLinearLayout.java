// Stand-in for UIWidget (not served here): a LinearLayout whose delegate paints a rounded background.
package com.aries.ui.view.radius;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadiusLinearLayout extends LinearLayout {

    private final RadiusDelegate delegate = new RadiusDelegate(this);

    public RadiusLinearLayout(Context context) {
        super(context);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusDelegate getDelegate() {
        return delegate;
    }
}
