/*
 * Lists the files of one category and hands a chosen file back to the calling activity as a
 * result. The files come from MyConfig.tempFiles and the category from the intent's "titleName"
 * extra, which sets both the title text and ShowFileAdapter's icons. In normal mode a tap opens a
 * confirmation dialog that checks storage permissions and, if they are granted, returns the file
 * and its category under RESQUEST_CODE_SENDFILE. In ring mode ("isRing") a tap previews the file
 * with a MediaPlayer, a second tap on the same row stops it, and the title's OK button returns the
 * last tapped file with result code 1.
 */
package app.raldelin.io.sendfile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import app.raldelin.io.MyConfig;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.toast.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示分类文件列表的activity
 */
public class ShowFileListActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Passed to setResult as the result code when a file is sent, not used as a request code here.
     */
    public static final int RESQUEST_CODE_SENDFILE = 101;
    private ShowFileAdapter mShowFileAdapter;
    private String mTitleName;
    private String mShowTitleName;
    private TextView titleRightText;
    private String come;
    private List<File> mFileList =new ArrayList<File>();
    MediaPlayer player;
    private boolean isRing = false;
    /**
     * True after a tap started playback in ring mode; together with the adapter's selected
     * position it decides whether the next tap on that row stops instead of restarting.
     */
    private Boolean isFirstClick = false;
    /**
     * Last tapped row; it starts at 0, so pressing OK in ring mode before any tap returns the
     * first file.
     */
    private int pos;
    private LinearLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file_list);

        mContext=this;
        Bundle bundle = this.getIntent().getExtras();
        come = getIntent().getStringExtra("come");

        // The list is read from a static field, so it must be filled before this activity starts;
        // a null list leaves both the list and the empty view in their layout defaults.
        mFileList=MyConfig.tempFiles;
        // The intent must carry extras with a non-null "titleName": a missing bundle throws here,
        // and a null title throws in setTitleString's switch.
        mTitleName = bundle.getString("titleName");
        isRing = bundle.getBoolean("isRing", false);
        mShowTitleName = setTitleString(mTitleName);
        initTitle();
        initview();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(mShowTitleName);
        if (isRing) {
            titleRightText = getTitleRightText();
            titleRightText.setText(R.string.ok);
            titleRightText.setTextColor(Color.GRAY);
            titleRightText.setClickable(true);
            titleRightText.setEnabled(true);
            titleRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or missing list makes OK do nothing and leaves the activity open.
                    if (mFileList == null || mFileList.size() == 0) {

                    } else {
                        Intent intent = new Intent();
                        // File is Serializable, so the cast only selects the putExtra overload.
                        intent.putExtra("sendFiles", (Serializable) mFileList.get(pos));
                        // Result code 1 tells a ring choice apart from a send, which uses
                        // RESQUEST_CODE_SENDFILE.
                        setResult(1, intent);
                        finish();
                    }
                }
            });
        }
    }

    private String setTitleString(String titleName) {
        // Unknown titles fall back to the all-files text; a null title throws NullPointerException
        // at the switch.
        switch (titleName) {
            case "photo":
                return getResources().getString(R.string.picture);
            case "music":
                return getResources().getString(R.string.music);
            case "video":
                return getResources().getString(R.string.video);
            case "zip":
                return getResources().getString(R.string.zip);
            case "document":
                return getResources().getString(R.string.document);
            case "apk":
                return getResources().getString(R.string.apk);
            case "allfile":
                return getResources().getString(R.string.allfile);
            default:
                return getResources().getString(R.string.allfile);
        }
    }

    private void initview() {
        mEmptyLayout = (LinearLayout) findViewById(R.id.ll_empty_file);
        mListView = (ListView) findViewById(R.id.lv_send_file);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stored in both modes; in ring mode it is what the OK button returns.
                pos = position;
                // 停止上一个音乐文件播放
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                if (!isRing) {
                    showExitDialog(mContext.getResources().getString(R.string.want_send_file),
                            mContext.getResources().getString(R.string.ok), position);
                } else {
                    // 重复点击了，并且是在同一个位置
                    if (isFirstClick && mShowFileAdapter.getSelectedPosition() == position) {
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        isFirstClick = false;
                    } else {
                        // The previous player is released before it is replaced so its native
                        // resources are freed.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        File file = mFileList.get(position);
                        try {
                            player.reset();
                            player.setDataSource(file.getPath());
                            // prepareAsync returns at once, so playback starts from the prepared
                            // callback rather than here; a file that can't be opened logs the
                            // IOException, and the row is still marked selected below.
                            player.prepareAsync();
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    player.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("dvfdvewfcdscdsv", "e: " + e.getMessage());
                        }
                        // 点击，刷新设置点击的位置
                        mShowFileAdapter.setSelectedPosition(position);
                        isFirstClick = true;
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFileList.get(position);
                Log.e("文件属性", "absolutePath:= " + file.getAbsolutePath() + "--------file.Name==" + file.getName());
                // Returning true consumes the long press so it isn't also handled as a tap; it
                // only logs the path.
                return true;
            }
        });

        // With a null list the listeners are set but no adapter is attached.
        if (mFileList == null) {
            return;
        }
        if (mFileList.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // Created once and kept; it holds the same list instance as this activity, so both
            // index the same files.
            if (mShowFileAdapter == null) {
                mShowFileAdapter = new ShowFileAdapter(this, mFileList, mTitleName);
            }
            mListView.setAdapter(mShowFileAdapter);
        }
    }

    /**
     * Kept as a field so the confirm callback can dismiss its own dialog.
     */
    Confirm_Dia confirm_dia;

    /**
     * 发送文件
     */
    private void showExitDialog(String msg, String btnText, final int sendPosition) {
        confirm_dia = new Confirm_Dia(this, msg);
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onCancle() {//没用
            }

            @Override
            public void onConfirm() {
                // Both checks must pass; either failure shows the same toast and closes the dialog
                // without finishing.
                if (checkPermission() == 1) {
                    if (hasPermission2(mContext)) {
                        confirm_dia.dismiss();
                        File file = mFileList.get(sendPosition);
                        Intent intent = new Intent();
                        intent.putExtra("sendfile", file);
                        String titlefile = file.getAbsolutePath();
                        // For the all-files category the type comes from the extension: "song.mp3"
                        // gives "mp3" and so "music"; a name without a dot gives lastIndexOf -1,
                        // so the whole name is used and maps to "allfile".
                        if (mTitleName != null && mTitleName.equals("allfile")) {
                            String fileName = file.getName();
                            String str = fileName.substring(fileName.lastIndexOf(".") + 1);
                            intent.putExtra("titlename", getType(str));

                        } else {
                            intent.putExtra("titlename", mTitleName);
                        }
                        setResult(RESQUEST_CODE_SENDFILE, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.permission_storage_check_fial));
                        confirm_dia.dismiss();
                    }
                } else {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.permission_storage_check_fial));
                    confirm_dia.dismiss();
                }


            }
        });
        confirm_dia.show();
    }

    /**
     * Matching is case-sensitive and covers only the listed extensions: "jpg" and "JPG" give
     * "photo", but "MP3" or "png" give "allfile"; null also gives "allfile".
     */
    private String getType(String str) {
        String type = "";
        if (str == null) {
            return "allfile";
        }
        switch (str) {
            case "mp3":
            case "ram":
                type = "music";
                break;
            case "mp4":
            case "avi":
            case "rmvb":
            case "mpeg":
            case "mpg":
                type = "video";
                break;
            case "jpg":
            case "JPG":
                type = "photo";
                break;
            case "apk":
                type = "apk";
                break;
            case "doc":
            case "docx":
            case "pdf":
            case "xlsx":
            case "xls":
            case "txt":
                type = "document";
                break;
            case "zip":
            case "rar":
            case "jar":
                type = "zip";
                break;
            default:
                type = "allfile";
                break;
        }
        return type;
    }

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * 判断应用是否有访问sd卡的权限
     *
     * @return true拥有权限，false没有权限
     */
    public static boolean hasPermission2(@NonNull Context context) {
        String[] mBasicPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Before Android 6.0 permissions are granted at install time, so it returns true without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String basicPermission : mBasicPermissions) {
            // Each permission must pass both the app-op check and the runtime grant check; a mode
            // of MODE_IGNORED fails it even when the permission is granted.
            String op = AppOpsManagerCompat.permissionToOp(basicPermission);
            if (!op.equals("") || op != null) {
                int mode = AppOpsManagerCompat.noteProxyOp(context,
                        op, context.getPackageName());
                if (mode == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }
            }
            boolean result = ContextCompat.checkSelfPermission(context,
                    basicPermission) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                return false;
            }
        }
        return true;
    }

    // 1：读写权限都已授予，0：未授予
    private int checkPermission() {

        // Used together with hasPermission2 in the confirm callback; unlike that method, this one
        // looks only at runtime grants and not at app-op modes.
        String[] mBasicPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this,
                    mBasicPermissions[0]);
            int readPermission = ContextCompat.checkSelfPermission(this,
                    mBasicPermissions[1]);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else {
                return 0;
            }
        } else {
            int writePermission = ContextCompat.checkSelfPermission(this,
                    mBasicPermissions[0]);
            int readPermission = ContextCompat.checkSelfPermission(this,
                    mBasicPermissions[1]);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player if one was created, so the native player does not outlive
        // the activity.
        if (player != null) {
            player.release();
        }
    }


}
