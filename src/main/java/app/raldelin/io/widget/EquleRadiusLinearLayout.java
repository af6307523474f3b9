/*
 * Lays out as a square: the height is measured with the width's spec, so a width given exactly as
 * 200 px also yields a height of 200 px.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.aries.ui.view.radius.RadiusLinearLayout;

public class EquleRadiusLinearLayout extends RadiusLinearLayout {
    public EquleRadiusLinearLayout(Context context) {
        super(context);
    }

    public EquleRadiusLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 高度与宽度相同
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
