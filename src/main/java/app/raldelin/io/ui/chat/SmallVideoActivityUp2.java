/*
 * Opens a JCameraView screen that takes photos, and also records video unless the "cameraType"
 * extra is 1, then returns the saved file path as the activity result. onCreate checks camera and
 * storage permission and closes with a toast if either is missing; otherwise init builds the file
 * names and wires the listeners. A photo is written as JPEG, or a video is moved into the Camera
 * folder, on a background thread, with the video's first frame saved as a thumbnail; close then
 * packs "path" and, when present, "thumpath" into the result. The fields tempfile, fileNameImage,
 * fileNameVideo and realImgPath are shared between those callbacks and close.
 */
package app.raldelin.io.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import app.raldelin.io.R;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.Config;
import com.app.base.utils.toast.ToastUtils;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.lisenter.ErrorLisenter;
import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class SmallVideoActivityUp2 extends Activity {
    private String fileNameImage;
    private String fileNameVideo;
    private String tempfile;
    private JCameraView jCameraView;
    /**
     * Folder for video thumbnails; recordSuccess appends a timestamp and ".jpg" to this field, so
     * after a recording it holds the full thumbnail file path.
     */
    private String videoThumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.edgelesschat.mm/cache/imgcache/";
    /**
     * Path returned by saveMyBitmap; it stays empty when there is no first frame and becomes null
     * when saving fails, and in both cases close leaves out "thumpath".
     */
    private String realImgPath = "";
    private boolean isHasThumBmp = false;
    private ImageView clear;
    private int type;
    private Context mcontext;
    public static final int PERMISSIONCODE = 10;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        setContentView(R.layout.activity_small_video_2);
        if (Build.VERSION.SDK_INT < 23) {
            int bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        Log.d("xsadxcsdcsdcsd","hasPermission(mcontext) && hasPermission2(mcontext): "+(hasPermission(mcontext)&&hasPermission2(mcontext)));
        // Any failed check ends the screen before init runs, so jCameraView is never assigned;
        // calling finish() inside onCreate makes the system skip onResume and onPause, which use
        // it. Storage takes precedence in the message: with both camera and storage missing, only
        // the storage prompt is shown.
        if (checkPermission() == 0 || !hasPermission(mcontext) || !hasPermission2(mcontext)) {
            if (!hasPermission2(mcontext)) {
                ToastUtils.showShort(mcontext, mcontext.getResources().getString(R.string.storage_permission_prompt));
            } else if (checkPermission() == 0 || !hasPermission(mcontext)) {
                ToastUtils.showShort(mcontext, mcontext.getResources().getString(R.string.camera_permission_prompt));
            }
            finish();
        } else {
            init();
        }

    }

    private void init() {
        Log.d("dscdscdcdcdscds", "jCameraView: " );
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        type = getIntent().getIntExtra("cameraType",0);
        Log.d("dscdscdcdcdscds", "type: "+type);
        // tempfile ends with a separator, so it can be joined directly with a file name, as in
        // tempfile + "IMG_..." + ".jpg".
        tempfile = AnimationMyStickers.BASE_DIRECTORY + "Camera" + File.separator; //视频缓存路径
        File file = new File(tempfile);
        // File drops the trailing separator, so the parent is the base directory itself, not the
        // Camera folder; recordings are saved there and recordSuccess then moves them into Camera.
        File fileParent = file.getParentFile();
        // Both names are fixed once per screen instance and only to the second, so every capture
        // made in the same instance writes to the same name.
        fileNameImage = getPhotoFileName() + ".jpg";  //图片生成的名字
        fileNameVideo = getVideoFileName() + ".mp4";  //视频生成的名字
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(fileParent.getAbsolutePath());

        // Type 1 limits the shutter to photos; any other value, including the default 0, allows
        // both photo and video.
        if (type ==1) {
            //设置只能录像或只能拍照或两种都可以（默认两种都）
            jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);
        } else {
            jCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        }


        //设置视频质量
        jCameraView.setMediaQuality(1600000);
        Log.d("dscdscdcdcdscds", "jCameraView: "+jCameraView );

        jCameraView.setErrorLisenter(new ErrorLisenter() {
            @Override
            public void onError() {
                //错误监听
                Log.d("xsadxcsdcsdcsd","open camera error: ");
                Log.i("CJT", "open camera error");
                // The camera error is handed to handler with what 0, which shows the blocking
                // permission dialog.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void AudioPermissionError() {
                //错误监听
                Log.d("xsadxcsdcsdcsd","AudioPermissionError");
                Log.i("CJT", "AudioPermissionError");
            }
        });
        jCameraView.setJCameraLisenter(new JCameraLisenter() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                Log.d("xsadxcsdcsdcsd","bitmap: "+bitmap );
                // A null bitmap still closes with the photo result, so the caller receives a path
                // that this call never wrote.
                if (null != bitmap) {
                    ThreadExecutor.doBackground(new Runnable() {
                        @Override
                        public void run() {
                            // mkdirs creates the Camera folder on first use. close runs after the
                            // write even if it threw, so the returned path may point to a missing
                            // or partial file.
                            File fileRoot = new File(tempfile);
                            fileRoot.mkdirs();
                            File contentFile = new File(fileRoot, fileNameImage);
                            try {
                                contentFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                FileOutputStream out = new FileOutputStream(tempfile + fileNameImage);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            close(Config.REQUEST_GET_PHOTO);
                        }
                    });
                } else {
                    close(Config.REQUEST_GET_PHOTO);
                }
            }

            @Override
            public void recordSuccess(final String url, final Bitmap firstFrame) {
                ThreadExecutor.doBackground(new Runnable() {
                    @Override
                    public void run() {
                        //获取视频路径
                        Log.d("xsadxcsdcsdcsd","url: "+url );
                        if (null != url) {
                            File bf = new File(url); //得到视频的文件
                            File bfRoot = new File(tempfile + fileNameVideo);//要重命名为
                            // On success the recording now lives at tempfile + fileNameVideo. On
                            // failure tempfile becomes the original url and fileNameVideo is
                            // emptied, so close's tempfile + fileNameVideo still equals url, e.g.
                            // ".../x.mp4" + "".
                            if (bf.renameTo(bfRoot)) {//重命名
                                Log.e("视频保存地址=" + url, "run: " + "tempfile=" + tempfile + fileNameVideo);
                            } else {
                                tempfile = url;
                                fileNameVideo = "";
                                Log.e("视频重命名失败", "run: " + tempfile + fileNameVideo);
                            }
                            if (null != firstFrame) {
                                File fil = new File(videoThumbnailPath);
                                if (!fil.exists()) {
                                    fil.mkdirs(); // 如果文件夹不存在创建文件
                                }
                                videoThumbnailPath = videoThumbnailPath + System.currentTimeMillis() + ".jpg";
                                try {
                                    // An exception here leaves realImgPath unchanged, and close
                                    // then leaves out the thumbnail.
                                    realImgPath = saveMyBitmap(videoThumbnailPath, firstFrame);

                                } catch (Exception e) {
                                    isHasThumBmp = false;
                                }
                            }
                        }
                       // Reached even when url is null; close then returns tempfile plus the
                       // planned video name.
                       close(Config.REQUEST_GET_VIDEO);
                    }
                });
            }

            // The library's back button returns result code 0 with an intent that has no extras,
            // the same as the system back key.
            @Override
            public void quit() {
                //返回按钮
               close(0);
            }
        });
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal prefix followed by date and time to the second, giving
        // names shaped like IMG_yyyyMMdd_HHmmss; getVideoFileName uses the same pattern with VID.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return sdf.format(date);
    }

    private String getVideoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(
                "'VID'_yyyyMMdd_HHmmss");
        return sdf.format(date);
    }

    @Override
    public void onBackPressed() {
        Log.d("dscdscdcdcdscds", "onBackPressed" );
        // Marks the camera view as finishing before returning result code 0 without a path.
        jCameraView.setFinishEd(true);
        close(0);
    }

    /**
     * The result code is the request constant itself, or 0 for cancel, so callers tell photo from
     * video by the result code. Photo results carry "path". Video results carry "path" and, only
     * when the thumbnail file exists on disk, "thumpath".
     */
    private void close(int i) {
        Log.d("dscdscdcdcdscds", "close: " );
        Intent intent = new Intent();
        if (Config.REQUEST_GET_PHOTO == i) {
            intent.putExtra("path",tempfile+fileNameImage);
        } else if (Config.REQUEST_GET_VIDEO == i) {
            intent.putExtra("path",tempfile+fileNameVideo);
            if (!TextUtils.isEmpty(realImgPath)) {
                if (new File(realImgPath).exists()) {
                    intent.putExtra("thumpath",realImgPath);
                }
            }

            Log.e("视频返回地址","tempfile==: " + tempfile + "|||fileNameVideo=" + fileNameVideo);
        }
        setResult(i,intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause forward to the camera view and depend on init having assigned
        // jCameraView.
        jCameraView.onResume();
        Log.d("dscdscsdcsdcsdc", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
        Log.d("dscdscsdcsdcsdc", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("dscdscsdcsdcsdc", "onstop");
    }

    /**
     * 是否有权限
     */
    public static boolean hasPermission(@NonNull Context context) {
        String[] arrPerms = new String[]{
                Manifest.permission.CAMERA
        };
        // Before Android 6.0 there are no runtime grants, so the check passes outright.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : arrPerms) {
            String tempop = AppOpsManagerCompat.permissionToOp(perm);
            if (!tempop.equals("") || null != tempop) {
                // Two gates must both pass: the app-op mode for this package must not be
                // MODE_IGNORED, and checkSelfPermission must report the permission as granted.
                int mode = AppOpsManagerCompat.noteProxyOp(context, tempop, context.getPackageName());
                if (mode == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }
                int x = ContextCompat.checkSelfPermission(context, perm);
                if (x != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * apply to read and write storage
     */
    public static boolean hasPermission2(@NonNull Context context) {
        String[] arrPerms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Same two-step check as hasPermission, applied to WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : arrPerms) {
            String tempop = AppOpsManagerCompat.permissionToOp(perm);
            if (!tempop.equals("") || null != tempop) {
                int mode = AppOpsManagerCompat.noteProxyOp(context, tempop, context.getPackageName());
                if (mode == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }
                int x = ContextCompat.checkSelfPermission(context, perm);
                if (x != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // 摄像机和录音权限
    private int checkPermission() {
        // Returns 1 when CAMERA is granted and 0 otherwise; of cameraPermission, only the first
        // entry is checked. Before Android 6.0 it also asks for RECORD_AUDIO under request code
        // 1011 when that is not granted, and onRequestPermissionsResult only logs the reply.
        String[] cameraPermission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        String[] audioPermission = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        int i;

            // 这是兼容android 6.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, cameraPermission[0]) == PackageManager.PERMISSION_GRANTED) {
                    i = 1;
                } else {
                    i = 0;
                }
            } else {
                Log.d("dcvdfvdfvdfvdf","targetSdkVersion: "+mcontext.getApplicationInfo().targetSdkVersion);
                i = ContextCompat.checkSelfPermission(this, cameraPermission[0]);
                int s = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                Log.d("xsadxcsdcsdcsd", "i: " + i);
                Log.d("xsadxcsdcsdcsd", "s: " + s);

                if (s != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, audioPermission, 1011);
                }

                // 处理android 6.0以下
                if (i == PackageManager.PERMISSION_GRANTED) {
                    i = 1;
                } else {
                    i = 0;
                }
            }

        return i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Bound to the looper of the thread that builds the activity. what 0 shows a non-cancelable
     * dialog whose OK button closes the screen, plus a long toast; any exception while building or
     * showing it is only logged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setMessage(mcontext.getResources().getString(R.string.camera_permission_prompt));
                    builder.setIcon(R.drawable.logo_icon);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    ToastUtils.showLong(mcontext, mcontext.getResources().getString(R.string.camera_permissions));
                } catch (Exception e) {
                    Log.d("cxsdcdscsdcsdc","e: "+e.getMessage());
                }
            }
        }
    };

    /**
     * Saves the bitmap as JPEG at the given path and returns the path, or null on failure.
     */
    public String saveMyBitmap(String uri, Bitmap mBitmap) {
        // Returns uri only when the bitmap is non-null and the stream closes without error; a null
        // bitmap writes nothing and returns null. A false result from createNewFile, such as for
        // an existing file, is printed but not treated as failure.
        FileOutputStream fos = null;
        File file = new File(uri);
        Log.e("文件属性","saveMyBitmap:缩略图存储位置 " + uri);
        try {
            boolean newFile = file.createNewFile();
            System.out.println(newFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != mBitmap) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
                return uri;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("vcdfvdfvfdvfd","requestCode: "+requestCode );
    }
}
