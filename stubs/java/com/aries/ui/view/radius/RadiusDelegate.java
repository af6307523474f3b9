// Stand-in for UIWidget (not served here): paints its view's background as a rounded (pill) shape in one colour.
package com.aries.ui.view.radius;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RadiusDelegate {

    private final View view;
    private final GradientDrawable background = new GradientDrawable();

    RadiusDelegate(View view) {
        this.view = view;
        // GradientDrawable clamps the radius to half the shorter side, which gives a pill.
        background.setCornerRadius(10000f);
        background.setColor(0);
    }

    public RadiusDelegate setBackgroundColor(int color) {
        background.setColor(color);
        view.setBackground(background);
        return this;
    }
}
