/*
 * Hosts an ImageEditorLayout as its whole content, loads the image from the intent and returns the
 * edited image's Uri to the caller. The layout reports completion and back presses through its two
 * listener interfaces, which this activity implements.
 */
package app.raldelin.io.imageEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ImageEditorActivity extends Activity implements ImageEditorLayout.OnImageEditorListener, ImageEditorLayout.OnBackButtonListener {

	private ImageEditorLayout mImageEditorLayout;
	public static final String TAG = "ImageEditor";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageEditorLayout = new ImageEditorLayout(this);
		mImageEditorLayout.setOnImageEditorListener(this);
		mImageEditorLayout.setOnBackButtonListener(this);
		Intent intent = getIntent();
		Uri data = intent.getData();
		// A data Uri takes precedence; the bitmap_src extra is read only when there is none, and
		// with neither the editor opens empty.
		if(data != null){
			mImageEditorLayout.setEditorImage(data);
			Log.d(TAG, "ImageEditorLayout uri:" + data);
		}else{
			Bitmap bitmap = intent.getParcelableExtra("bitmap_src");
			if(bitmap != null){
				mImageEditorLayout.setEditorImage(bitmap);
				Log.d(TAG, "ImageEditorLayout bitmap:" + bitmap);
			}
		}
		setContentView(mImageEditorLayout);
	}

	@Override
	public void onEditComplete(Uri uri) {
		Log.e("ImageEditor", "onEditComplete Uri:" + uri);
		Intent intent = new Intent();
		intent.setData(uri);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finishActivity() {
		// Finishes without setResult, so the caller gets the default cancelled result.
		finish();
	}

}
