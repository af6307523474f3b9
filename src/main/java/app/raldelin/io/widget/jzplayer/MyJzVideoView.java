/*
 * Extends the JzvdStd player with a long-press callback and a back callback through one listener.
 * setLongClickLis stores the listener and creates a GestureDetector once. onTouch feeds every
 * event to that detector before the normal handling, so long presses are detected without
 * consuming the touch. Until setLongClickLis is called, long presses do nothing extra and the back
 * button keeps the superclass behaviour.
 */
package app.raldelin.io.widget.jzplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * 视频播放器: 长按画面回调 onLongClick, 点返回键图标回调 onBack
 */
public class MyJzVideoView extends JzvdStd {

    public interface MyLongClickListener {
        void onLongClick();

        void onBack();
    }

    private MyLongClickListener longClickListener;
    private GestureDetector gestureDetector;

    public MyJzVideoView(Context context) {
        super(context);
    }

    public MyJzVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongClickLis(MyLongClickListener listener) {
        longClickListener = listener;
        // Created only once; later calls just replace the listener that the detector's callback
        // reads.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick();
                    }
                }
            });
        }
    }

    /**
     * 以 mediaInterface 为内核播放 url
     */
    public void setUp(String url, Class mediaInterface) {
        // Uses an empty title and the normal, non-fullscreen screen mode.
        setUp(url, "", SCREEN_NORMAL, mediaInterface);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // The superclass result is returned unchanged, so the player's own touch handling still
        // runs.
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton && longClickListener != null) {
            longClickListener.onBack();
            return;
        }
        super.onClick(v);
    }
}
