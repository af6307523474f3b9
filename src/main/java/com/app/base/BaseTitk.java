/*
 * Title bar view whose constructors each call initDivider, which gives the child returned by
 * getView(80) 20-pixel left and right margins when that child exists.
 */
package com.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aries.ui.view.title.TitleBarView;

public class BaseTitk extends  TitleBarView{
    public BaseTitk(Context context) {
        super(context);
        initDivider();
    }

    public BaseTitk(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDivider();
    }

    public BaseTitk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDivider();
    }
    public void initDivider(){
        View tiDivider = getView(80);
        if (tiDivider != null) {
            ViewGroup.LayoutParams layoutParams = tiDivider.getLayoutParams();
            // Margin-capable params are edited in place, which also sets the top and bottom
            // margins to 0. Other params are copied into LinearLayout.LayoutParams, keeping width
            // and height, and then applied with the margins.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(20,0,20,0);
            } else {
            	LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(layoutParams);
                marginLayoutParams.leftMargin =20;
	              marginLayoutParams.rightMargin =20;
                tiDivider.setLayoutParams(marginLayoutParams);
            }
        }
    }
}
