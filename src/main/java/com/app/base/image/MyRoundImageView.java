/*
 * Image view that clips its drawing to a rounded rectangle, with four corner radii taken from XML
 * attributes and an optional square mode. init reads the radii, gives any corner left at zero the
 * shared radius, and sets up a draw filter. onLayout caches the view size, and onDraw uses that
 * size and the radii to build a clip path before letting the image view draw. When the radii do
 * not fit the view, it draws without clipping.
 */
package com.app.base.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.app.base.R;

public class MyRoundImageView extends AppCompatImageView {
    private int leftTopRadius;
    private int rightTopRadius;
    private int leftBottomRadius;
    private int rightBottomRadius;
    private int radius;
    private int defaultRadius = 0;    //默认不设置任何的角度

    private boolean square = false;

    /**
     * init runs in the three-argument constructor and again after each step back up the chain, so
     * this constructor calls it three times. Each run rereads the same attributes and gives the
     * same result.
     */
    public MyRoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public MyRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public MyRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < 18) {  //4.3以下版本关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyRoundImageView);
        // Dimensions are converted to whole pixels, and any attribute that is not set yields 0.
        radius = array.getDimensionPixelOffset(R.styleable.MyRoundImageView_radius, defaultRadius);
        leftTopRadius = array.getDimensionPixelOffset(R.styleable.MyRoundImageView_left_top_radius, defaultRadius);
        rightTopRadius = array.getDimensionPixelOffset(R.styleable.MyRoundImageView_right_top_radius, defaultRadius);
        rightBottomRadius = array.getDimensionPixelOffset(R.styleable.MyRoundImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = array.getDimensionPixelOffset(R.styleable.MyRoundImageView_left_bottom_radius, defaultRadius);
        square = array.getBoolean(R.styleable.MyRoundImageView_square,false);

        // A value of 0 counts as "not set", so that corner takes the shared radius. For example,
        // radius 16px with only left_top_radius 8px gives corners 8, 16, 16 and 16. A corner
        // therefore cannot be made square by setting it to 0 while radius is nonzero.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }

        array.recycle();

        // Adds the anti-alias and bitmap-filter flags to every paint used while onDraw draws
        // through this canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square mode passes the width spec as the height spec, so height is measured under the
        // same constraint as width; an exact 120px width yields a 120px tall view.
        if(square){
            super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    PaintFlagsDrawFilter drawFilter;
    float width;
    float height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached here for onDraw; until the first layout, both values stay 0.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each edge needs room for the larger of its two corners, and the sums below are compared
        // against the view size.
        int leftEdge = Math.max(leftTopRadius, leftBottomRadius);
        int rightEdge = Math.max(rightTopRadius, rightBottomRadius);
        int topEdge = Math.max(leftTopRadius, rightTopRadius);
        int bottomEdge = Math.max(leftBottomRadius, rightBottomRadius);
        // For example, width 60 with left corners of 40 and right corners of 30 needs 70, so the
        // image is drawn unclipped.
        if (width < leftEdge + rightEdge || height < topEdge + bottomEdge) {
            //这种情况下不进行裁剪
            super.onDraw(canvas);
            return;
        }
        //沿四个圆角构建裁剪路径
        Path path = new Path();
        // The path runs clockwise from the end of the top-left corner. Each corner is a quadratic
        // curve whose control point is the rectangle's corner, which gives a rounded rather than
        // exactly circular arc.
        path.moveTo(leftTopRadius, 0);
        path.lineTo(width - rightTopRadius, 0);
        path.quadTo(width, 0, width, rightTopRadius);
        path.lineTo(width, height - rightBottomRadius);
        path.quadTo(width, height, width - rightBottomRadius, height);
        path.lineTo(leftBottomRadius, height);
        path.quadTo(0, height, 0, height - leftBottomRadius);
        path.lineTo(0,leftTopRadius);
        path.quadTo(0,0,leftTopRadius,0);
        canvas.setDrawFilter(drawFilter);
        // The clip is set before super.onDraw, so all of the image view's drawing stays inside the
        // path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
