/*
 * Thin subclass of PopWindowIphone that passes the context, option list, belowView and click
 * callback straight to its superclass, so all popup behaviour comes from there.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.view.View;

import app.raldelin.io.entity.PopItem;
import app.raldelin.io.widget.pop.PopWindowIphone;

import java.util.List;

/**
 * 弹出选项列表, 即 PopWindowIphone; 点击一项时把该项的 id、项本身和行视图交给 PopWindowsInterface
 */
public class PopWindows extends PopWindowIphone {

    public interface PopWindowsInterface {
        void onItemClick(int position, PopItem item, View view);
    }

    public PopWindows(Context context, List<PopItem> list, View belowView, PopWindowsInterface popInterface) {
        super(context, list, belowView, popInterface);
    }
}
