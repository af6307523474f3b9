/*
 * Draws a solid divider under each RecyclerView item, in the theme color or a given color.
 * getItemOffsets reserves dividerHeight at the bottom of every item. onDraw paints that reserved
 * strip before the items are drawn, so the divider fills the gap instead of covering content.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.theme.ThemeResourceHelper;

/**
 * 分割线
 */

public class MyDividerDecoration extends RecyclerView.ItemDecoration {

    Context mContext;
    private Paint mPaint;
    //分割线的高度
    private int dividerHeight;

    public MyDividerDecoration(Context context, float dividerHeight) {

        Log.e("MyDividerDecoration", "MyDividerDecoration:2 ");
        mContext = context;
        // The given height passes through FeatureFunction.dp2px, and the result is what both
        // drawing and offsets use.
        this.dividerHeight = FeatureFunction.dp2px(context, dividerHeight);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // The default color comes from the current theme's theme_divider_color attribute.
        mPaint.setColor(ThemeResourceHelper.getInstance(context).getColorByAttr(R.attr.theme_divider_color));
    }

    public MyDividerDecoration(Context context, float dividerHeight, int color) {

        Log.e("MyDividerDecoration", "MyDividerDecoration:3 ");
        mContext = context;
        this.dividerHeight = FeatureFunction.dp2px(context, dividerHeight);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
    }


    //在RecyclerView执行item的绘制之前会调用
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        //分割线左侧位置
        int left = parent.getPaddingLeft();
        //分割线右侧位置
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only the attached children are walked. Each strip runs down from the child's bottom by
        // dividerHeight across the padded width; a bottom of 300 with a height of 3 gives 300 to
        // 303. The last item gets a strip too.
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, mPaint);
        }
    }

    //在RecyclerView执行item的绘制之后会调用
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    //为每个item底部留出分割线的空间
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;

    }
}
