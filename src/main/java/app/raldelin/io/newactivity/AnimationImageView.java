/*
 * An ImageView that plays a frame animation once from a drawable resource. One overload also
 * reports the start and, by timer, the end to a listener.
 */
package app.raldelin.io.newactivity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 执行动画图片
 */
public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载帧动画
     *
     * @param drawableId
     */
    public void loadAnimation(int drawableId) {
        // The resource must be an animation-list; otherwise the cast on the next line throws
        // ClassCastException.
        this.setImageResource(drawableId);
        final AnimationDrawable animationDrawable = (AnimationDrawable) this.getDrawable();
        // One-shot mode stops on the last frame instead of looping.
        animationDrawable.setOneShot(true);
        animationDrawable.start();
    }

    /**
     * Must run on a thread with a Looper, because new Handler() below binds to the calling thread.
     * The listener may be null.
     */
    public void loadAnimation(int drawableId, final OnFrameAnimationListener listener) {
        this.setImageResource(drawableId);
        final AnimationDrawable animationDrawable = (AnimationDrawable) this.getDrawable();
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        if (listener != null) {
            listener.onStart();
        }

        // Total play time is the sum of every frame's duration; for example, 12 frames of 40 ms
        // give 480 ms.
        int totalDuration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalDuration += animationDrawable.getDuration(i);
        }
        // 在所有帧的总时长之后通知结束
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires after the delay even if the drawable was stopped or replaced meanwhile,
                // since nothing ties it to the animation's state.
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }, totalDuration);
    }

    /**
     * 封装动画监听
     * <p>
     * start 开始的时候调用
     * onEnd 结束的时候调用
     */
    public interface OnFrameAnimationListener {
        void onStart();

        void onEnd();
    }
}
