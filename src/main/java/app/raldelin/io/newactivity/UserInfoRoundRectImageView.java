/*
 * Image view that clips its canvas to a rounded rectangle with a 6 dp radius and then lets the
 * normal image drawing run, so any drawable it shows is cut to round corners.
 */
package app.raldelin.io.newactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角矩形的图片 (圆角 6dp)
 */
public class UserInfoRoundRectImageView extends AppCompatImageView {
    private Path mPath = new Path();

    public UserInfoRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 6 * getResources().getDisplayMetrics().density;
        // The path is reused across draws and reset each time, so it always follows the current
        // width and height.
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip has to be applied before super.onDraw, or the image is drawn unclipped.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
