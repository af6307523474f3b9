/*
 * Plain ScrollView subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 编辑地址页面的滚动容器
 */
public class NewScrollView extends ScrollView {

    public NewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
