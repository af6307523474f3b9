// Stand-in for PictureSelector (not served here): forResult starts the system gallery (GET_CONTENT image/*, several
// when maxSelectNum > 1) or camera (IMAGE_CAPTURE, which returns a thumbnail), copies each result to a file in the
// app's cache folder "picture_selector" and reports those files; a cancelled pick calls onCancel.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;
    private String imageFormat = ".jpg";
    private int maxSelectNum = 1;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** Suffix or mime type of the saved camera picture, e.g. ".png" or "image/jpg". */
    public PictureSelectionModel imageFormat(String suffixType) {
        imageFormat = suffixType;
        return this;
    }

    /** The system apps show their own previews; nothing to set here. */
    public PictureSelectionModel previewImage(boolean enablePreview) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        ResultFragment fragment = new ResultFragment();
        fragment.model = this;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "picture_selector").commitAllowingStateLoss();
    }

    Intent intent() {
        if (camera) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        return intent;
    }

    List<LocalMedia> results(Context context, Intent data) throws Exception {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        String name = "IMG_" + System.currentTimeMillis();
        List<LocalMedia> list = new ArrayList<>();
        if (camera) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // Any format without "png" in it is saved as JPEG at quality 90.
            boolean png = imageFormat.toLowerCase().contains("png");
            File file = new File(dir, name + (png ? ".png" : ".jpg"));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            list.add(new LocalMedia(file.getAbsolutePath()));
            return list;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The system picker does not cap how many images are chosen, so picks beyond maxSelectNum
        // are dropped silently here, whereas the library's own screen stops the selection at the
        // limit.
        for (int i = 0; i < uris.size() && i < maxSelectNum; i++) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uris.get(i)));
            File file = new File(dir, name + "_" + i + "." + (ext != null ? ext : "jpg"));
            try (Source in = Okio.source(context.getContentResolver().openInputStream(uris.get(i)));
                 BufferedSink out = Okio.buffer(Okio.sink(file))) {
                out.writeAll(in);
            }
            list.add(new LocalMedia(file.getAbsolutePath()));
        }
        return list;
    }

    /** A view-less fragment that starts the system app and receives its result. */
    public static class ResultFragment extends Fragment {
        PictureSelectionModel model;
        OnResultCallbackListener<LocalMedia> listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (model == null) { // recreated by the system without its model: nothing to deliver to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (savedInstanceState == null) {
                try {
                    startActivityForResult(model.intent(), 1);
                } catch (android.content.ActivityNotFoundException e) { // no gallery or camera app
                    onActivityResult(1, Activity.RESULT_CANCELED, null);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<LocalMedia> result = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    result = model.results(getActivity(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null && !result.isEmpty()) {
                listener.onResult(result);
            } else {
                listener.onCancel();
            }
        }
    }
}
