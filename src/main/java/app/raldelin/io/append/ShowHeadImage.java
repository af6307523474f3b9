/*
 * Shows an avatar image full screen. onCreate sets the layout, adds the full-screen window flag
 * and calls init, which loads the URL from the "headlarge" intent extra into the ImageView with
 * the default user picture as placeholder. Tapping the surrounding layout closes the activity.
 */
package app.raldelin.io.append;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.raldelin.io.R;

import com.app.base.image.ImgLoadUtils;

public class ShowHeadImage extends Activity {
    private ImageView show_head;
    private LinearLayout show_head_layout;
    private String headlarge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_head_image_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    private void init() {
        show_head = (ImageView) findViewById(R.id.show_head);
        show_head_layout = (LinearLayout) findViewById(R.id.show_head_layout);
        // A missing extra yields null, which is passed straight to the image loader.
        headlarge = getIntent().getStringExtra("headlarge");
        ImgLoadUtils.loadDefaleId(this, show_head, headlarge, R.mipmap.default_user);
        show_head_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowHeadImage.this.finish();
            }
        });
    }
}
