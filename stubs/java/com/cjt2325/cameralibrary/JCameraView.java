// Stand-in for CameraView (not served here; there is no camera to open): a dark frame saying so, with a back button
// that calls quit(); onResume reports onError() to the error listener, as a camera that fails to open does.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.lisenter.ErrorLisenter;
import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;

public class JCameraView extends FrameLayout {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private ErrorLisenter errorLisenter;
    private JCameraLisenter jCameraLisenter;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView message = new TextView(context);
        message.setText("No camera");
        message.setTextColor(Color.WHITE);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView back = new TextView(context);
        back.setText("Back");
        back.setTextColor(Color.WHITE);
        back.setTextSize(18);
        back.setPadding(40, 40, 40, 40);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraLisenter != null) {
                    jCameraLisenter.quit();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    /**
     * setSaveVideoPath, setFeatures, setMediaQuality and setFinishEd ignore their arguments here,
     * while CameraView uses the first three for where videos are saved, which capture buttons show
     * and the recording quality.
     */
    public void setSaveVideoPath(String path) {
    }

    public void setFeatures(int state) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setFinishEd(boolean finished) {
    }

    public void setErrorLisenter(ErrorLisenter errorLisenter) {
        this.errorLisenter = errorLisenter;
    }

    public void setJCameraLisenter(JCameraLisenter jCameraLisenter) {
        this.jCameraLisenter = jCameraLisenter;
    }

    public void onResume() {
        if (errorLisenter != null) {
            errorLisenter.onError();
        }
    }

    /**
     * Empty here, whereas CameraView releases the camera when paused.
     */
    public void onPause() {
    }
}
