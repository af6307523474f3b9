/*
 * Shows a bundled drawable and lets the user edit it in ImageEditorActivity, then shows the edited
 * result. The button sends the drawable as a Uri with request code 255. onActivityResult turns the
 * returned Uri back into a bitmap and shows it centre-cropped.
 */
package app.raldelin.io.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.imageEditor.ImageEditor;
import app.raldelin.io.imageEditor.ImageEditorActivity;

import com.app.base.utils.SlidingLayout;

public class EditPictureActivity extends Activity {
    ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        mImageView = (ImageView) findViewById(R.id.image_view);
        // The starting image is the same timg drawable that is later sent to the editor.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timg);
        mImageView.setImageBitmap(bitmap);
        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);
        findViewById(R.id.start_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据Uri图片编辑
                Intent intent = new Intent(getApplication(), ImageEditorActivity.class);
                intent.setData(ImageEditor.getUriByDrawable(getResources(),R.drawable.timg));
                // This request code must match the check in onActivityResult, or the edited image
                // is never shown.
                startActivityForResult(intent,255);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not the result code, so any
        // reply carrying data is handled.
        if (requestCode==255&&data!=null){
            Uri uri = data.getData();//获取编辑后的图片存放的uri
            if (uri!=null){
                Bitmap mBitmap = ImageEditor.getBitmapByUri(getApplicationContext(),uri);//将uri转为bitmap
                // If the Uri cannot be decoded, the previous image stays on screen.
                if (mBitmap!=null){
                    // Centre-crop is set only for the edited image; the first image keeps the
                    // layout's scale type.
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        }
    }
}
