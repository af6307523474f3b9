/*
 * Scans external storage on a background thread and sorts each file by its extension into category
 * lists: photo, music, video, document, archive, apk and all. A second thread posts REFRESH every
 * 200 ms, so the handler rewrites the count labels while the scan runs. The scan thread sends one
 * FINISH when it is done, which hides the progress dialog and ends the refresh loop. Tapping a
 * category puts its list in MyConfig.tempFiles and opens ShowFileListActivity for a result. A
 * result code of 101 is forwarded to this activity's caller, and this activity then closes.
 */
package app.raldelin.io.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.MyConfig;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.sendfile.ShowFileListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文件分类Activity
 */
public class FileClassifyActivity extends BaseActivity {

    /*** SubActivity请求码 */
    public static final int RESQUEST_CODE_SENDFILE = 102;
    /**
     * Category rows that can be tapped; initview registers this activity as the click listener for
     * each of them.
     */
    private LinearLayout mPhotoLayout;
    private LinearLayout mMusicLayout;
    private LinearLayout mVideoLayout;
    private LinearLayout mZipLayout;
    private LinearLayout mDocumentLayout;
    private LinearLayout mApkLayout;
    private LinearLayout mAllLayout;
    /**
     * Count labels, each showing its list's size in the form "(n)".
     */
    private TextView mPhotoCount;
    private TextView mMusicCount;
    private TextView mVideoCount;
    private TextView mZipCount;
    private TextView mDocumentCount;
    private TextView mApkCount;
    private TextView mAllCount;
    private Context mContext;
    ListView mListView;
    /**
     * Lists filled by the scan thread and read on the main thread by the handler and onClick.
     * allList gets every recognised file, including mp3 and ram files too short for musicList.
     */
    ArrayList<File> allList = new ArrayList<File>();
    ArrayList<File> photoList = new ArrayList<File>();
    ArrayList<File> musicList = new ArrayList<File>();
    ArrayList<File> apkList = new ArrayList<File>();
    ArrayList<File> videoList = new ArrayList<File>();
    /**
     * Holds documents: pdf, xls, xlsx, doc, docx and txt.
     */
    ArrayList<File> txtList = new ArrayList<File>();
    ArrayList<File> zipList = new ArrayList<File>();

    /**
     * FINISH is sent once, after the whole scan; REFRESH is sent repeatedly by the delay loop.
     */
    private final int FINISH = 100;
    private final int REFRESH = 101;
    /* Delay Runnable */
    private Runnable delayRunnable;
    /* Thread */
    private Thread delayThread;

    /**
     * 控制与子线程交互，通过对UI的刷新
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the activity, so
        // these label updates run on the main thread.
        @Override
        public void handleMessage(Message msg) {
            // Clearing isRunDelayThread lets the delay loop exit after its current sleep, then the
            // final counts are written.
            if (msg.what == FINISH) {
                hideProgressDialog();
                isRunDelayThread = false;
                if (photoList != null)
                    mPhotoCount.setText("(" + photoList.size() + ")");
                if (musicList != null)
                    mMusicCount.setText("(" + musicList.size() + ")");
                if (videoList != null)
                    mVideoCount.setText("(" + videoList.size() + ")");
                if (txtList != null)
                    mDocumentCount.setText("(" + txtList.size() + ")");
                if (zipList != null)
                    mZipCount.setText("(" + zipList.size() + ")");
                if (apkList != null)
                    mApkCount.setText("(" + apkList.size() + ")");
                if (allList != null)
                    mAllCount.setText("(" + allList.size() + ")");
            } else if (msg.what == REFRESH) {
                // Same label updates as FINISH without stopping the loop, so counts rise live
                // during the scan.
                if (photoList != null)
                    mPhotoCount.setText("(" + photoList.size() + ")");
                if (musicList != null)
                    mMusicCount.setText("(" + musicList.size() + ")");
                if (videoList != null)
                    mVideoCount.setText("(" + videoList.size() + ")");
                if (txtList != null)
                    mDocumentCount.setText("(" + txtList.size() + ")");
                if (zipList != null)
                    mZipCount.setText("(" + zipList.size() + ")");
                if (apkList != null)
                    mApkCount.setText("(" + apkList.size() + ")");
                if (allList != null)
                    mAllCount.setText("(" + allList.size() + ")");
            }
        }
    };
    /* 是否 运行 Delay 线程 */
    private boolean isRunDelayThread = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_file_activity);
        mContext = this;
        initTitle();
        // Runs after setContentView because initview looks up views from that layout.
        initview();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBack(true);
        setTitleText(R.string.file_classification);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle b = null;
        intent = new Intent(this, ShowFileListActivity.class);
        b = new Bundle();
        super.onClick(v);
        // Reset first so a category whose list is null, or a view outside the switch, does not
        // pass on the previous category's list.
        MyConfig.tempFiles = null;
        switch (v.getId()) {
            case R.id.photo_layout:
                if (photoList != null) {
                    // The static field now refers to this same list object; "titleName" tells the
                    // next screen which category it shows.
                    MyConfig.tempFiles = photoList;
                    b.putString("titleName", "photo");
                    intent.putExtras(b);
                }
                break;
            case R.id.music_layout:
                if (musicList != null) {
                    MyConfig.tempFiles = musicList;
                    b.putString("titleName", "music");
                    intent.putExtras(b);
                }
                break;
            case R.id.video_layout:
                if (videoList != null) {
                    MyConfig.tempFiles = videoList;
                    b.putString("titleName", "video");
                    intent.putExtras(b);
                }
                break;
            case R.id.zip_layout:
                if (zipList != null) {
                    MyConfig.tempFiles = zipList;
                    b.putString("titleName", "zip");
                    intent.putExtras(b);
                }
                break;
            case R.id.document_layout:
                if (txtList != null) {
                    MyConfig.tempFiles = txtList;
                    b.putString("titleName", "document");
                    intent.putExtras(b);
                }
                break;
            case R.id.apk_layout:
                if (apkList != null) {
                    MyConfig.tempFiles = apkList;
                    b.putString("titleName", "apk");
                    intent.putExtras(b);
                }
                break;
            case R.id.allfile_layout:
                if (allList != null) {
                    MyConfig.tempFiles = allList;
                    b.putString("titleName", "allfile");
                    intent.putExtras(b);
                }
                break;
        }

        // Starts even when no case matched; the request code is checked again in onActivityResult.
        startActivityForResult(intent, RESQUEST_CODE_SENDFILE);

    }

    /**
     * 接收返回值
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 from the file list screen counts. The returned data goes to this
        // activity's caller with 102 as the result code, and this screen closes.
        if (requestCode == RESQUEST_CODE_SENDFILE && resultCode == 101) {
            setResult(RESQUEST_CODE_SENDFILE, data);
            hideProgressDialog();
            finish();
        }
    }

    private void initview() {
        mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        mPhotoLayout.setOnClickListener(this);
        mMusicLayout = (LinearLayout) findViewById(R.id.music_layout);
        mMusicLayout.setOnClickListener(this);
        mVideoLayout = (LinearLayout) findViewById(R.id.video_layout);
        mVideoLayout.setOnClickListener(this);
        mZipLayout = (LinearLayout) findViewById(R.id.zip_layout);
        mZipLayout.setOnClickListener(this);
        mDocumentLayout = (LinearLayout) findViewById(R.id.document_layout);
        mDocumentLayout.setOnClickListener(this);
        mApkLayout = (LinearLayout) findViewById(R.id.apk_layout);
        mApkLayout.setOnClickListener(this);
        mAllLayout = (LinearLayout) findViewById(R.id.allfile_layout);
        mAllLayout.setOnClickListener(this);

        mPhotoCount = (TextView) findViewById(R.id.photo_count);
        mMusicCount = (TextView) findViewById(R.id.music_count);
        mVideoCount = (TextView) findViewById(R.id.video_count);
        mZipCount = (TextView) findViewById(R.id.zip_count);
        mDocumentCount = (TextView) findViewById(R.id.document_count);
        mApkCount = (TextView) findViewById(R.id.apk_count);
        mAllCount = (TextView) findViewById(R.id.all_count);
        // Shown before either thread starts; the FINISH branch of the handler hides it.
        showProgressDialog(mContext.getResources().getString(R.string.read_file));
        // 采用异步加载本地文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The return value is ignored because results build up in the fields.
                refreshFileList("" + Environment.getExternalStorageDirectory());
                // Sent only after the recursion over the whole tree has returned.
                mHandler.sendEmptyMessage(FINISH);
            }
        }).start();

        delayRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls the flag once per 200 ms sleep, so one more REFRESH can follow FINISH
                    // before the loop ends.
                    while (isRunDelayThread) {
                        Thread.sleep(200); // 线程暂停200毫秒
                        mHandler.sendEmptyMessage(REFRESH);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        delayThread = new Thread(delayRunnable);// 定义好Runnable后，一定要将其交给一个Thread来执行，否则不会执行。
        delayThread.start();

    }

    /**
     * 本地图片、音频、视频、文档、压缩文件、安装包
     */
    public ArrayList<File> refreshFileList(String path) {
        File[] files = null;
        File file = null;
        String fileName = "";
        String fileEnds = "";
        String filePath = "";

        // listFiles gives null for a path that is not a directory or cannot be read, and that path
        // then adds nothing.
        File itemFile = new File(path);
        files = itemFile.listFiles();

        // 无内容返还null
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {

            // 判断是否为文件夹
            if (files[i].isDirectory()) {
                // Recursion into a subfolder; its return is discarded since it adds to the same
                // fields.
                refreshFileList(files[i].getAbsolutePath());

            } else {
                file = files[i];
                fileName = file.getName();
                // 文件扩展名
                fileEnds = fileName.substring(fileName.lastIndexOf(".") + 1);
                // 文件路径
                filePath = files[i].getAbsolutePath().toLowerCase();

                switch (fileEnds) {
                    // Photos are only jpg in all-lower or all-upper case, and bmp.
                    case "JPG":
                    case "jpg":
                    case "bmp":
                        // 图片文件
                        photoList.add(file);
                        allList.add(file);
                        break;
                    // 音乐文件

                    case "mp3":
                    case "ram":
                        // 时长不少于一分钟才算作音乐
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            mp.setDataSource(file.getPath());
                            mp.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // getDuration is in milliseconds, so the limit is 60000. A 45000 ms track
                        // goes only to allList, and a 180000 ms track goes to both lists.
                        if (mp.getDuration() >= 1000.0 * 60) {
                            musicList.add(file);
                        }
                        // Released for each file so players do not pile up over a large scan.
                        mp.release();
                        // Added whatever its duration, so the "all" count can exceed the music
                        // count for audio.
                        allList.add(file);
                        break;

                    // Video extensions, lower case only.
                    case "mp4":
                    case "avi":
                    case "rmvb":
                    case "mpeg":
                    case "mpg":
                    case "wmv":
                    case "mov":
                        videoList.add(file);
                        allList.add(file);
                        break;

                    case "pdf":
                    case "xls":
                    case "xlsx":
                    case "docx":
                    case "doc":
                    case "txt":
                        txtList.add(file);
                        allList.add(file);
                        break;

                    // The archive group includes jar files.
                    case "rar":
                    case "zip":
                    case "jar":
                        zipList.add(file);
                        allList.add(file);
                        break;
                    // 安装包
                    case "apk":
                        // Installer packages go to their own list and to allList.
                        apkList.add(file);
                        allList.add(file);
                        break;
                    // Any other extension is skipped and appears in no list, not even allList.
                    default:
                        break;
                }
            }

        }
        // Returns the shared field, so every call, recursive or not, hands back the same list.
        return allList;

    }

    /**
     * Left empty; a theme change does nothing on this screen.
     */
    @Override
    public void notifyByThemeChanged() {

    }

}
