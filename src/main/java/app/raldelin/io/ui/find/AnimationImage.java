/*
 * An image view that stores the last drawable resource id passed to setResId, so code can later
 * read back which image it shows.
 */
package app.raldelin.io.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimationImage extends AppCompatImageView {
    private int resId;

    public int getResId() {
        return resId;
    }

    /**
     * Stores the id and applies it in one step, keeping getResId in step with the displayed image.
     */
    public void setResId(int resId) {
        this.resId = resId;
        setImageResource(resId);

    }



    public AnimationImage(Context context) {
        super(context);
    }

    public AnimationImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
