/*
 * Shows a received file message's name, size and type icon, and lets the user download the file
 * into a local cache folder or open it in another app. initview reads the message from the intent
 * and sets the starting state: downloaded if the file exists at its own path or in the cache,
 * otherwise not downloaded. The load button's label doubles as that state: onClick opens the file
 * when it reads the open text and starts a download otherwise, asking first when not on Wi‑Fi.
 * Download callbacks update labels and progress, and the state icon cancels the transfer. Between
 * onCreate and onDestroy the screen listens on the RxBus so it can close when its message is
 * withdrawn.
 */
package app.raldelin.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.mine.AnimationMyStickers;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.NetWorkUtil;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileLoadActivity extends BaseActivity implements View.OnClickListener{

    TextView file_name;
    ImageView file_img;
    TextView file_size;
    TextView load_state;
    ImageView load_state_img;
    ProgressBar load_progress;
    Button load;

    /**
     * Cache folder and target path for the download; both are set only when the file is not found
     * at the message's own path.
     */
    String basepath;
    String loadpath;

    Confirm_Dia confirm_dia;
    /**
     * Handle of the running download, kept so the state icon can cancel it; null when no cancel is
     * possible.
     */
    Callback.Cancelable cancelable=null;


    private Context mContext;

    MessageInfo message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_load);

        mContext = this;
        RxBus.getDefault().register(this);

        initview();
    }

    private void initTitle(){
        showBack(true);
        setTitleText(message.fileName);
    }

    /**
     * Stays "is" unless the intent passes "isIntentFrom"; recMsg only reacts when this equals
     * "fileClick".
     */
    private String fileClick = "is";

    private void initview(){
        if (getIntent().getStringExtra("isIntentFrom")!=null){
            fileClick= getIntent().getStringExtra("isIntentFrom");
        }

        // The message must come in the intent, because the title and the file fields below read
        // it.
        message = (MessageInfo) getIntent().getSerializableExtra("message");

        initTitle();

        file_name = findViewById(R.id.file_name);
        file_img = findViewById(R.id.file_img);
        file_size = findViewById(R.id.file_size);
        load_state = findViewById(R.id.load_state);
        load_state_img =findViewById(R.id.load_state_img);
        load_progress = findViewById(R.id.load_progress);
        load = findViewById(R.id.load);
        load.setOnClickListener(this);
        load_state_img.setOnClickListener(this);

        if (message!=null){
            file_name.setText(message.fileName);
            file_size.setText(message.fileSize);

            file_img.setImageDrawable(getResources().getDrawable(ResearchCommon.getFileTypeResuosId(message.fileType)));

        }

        fileId = message.id;

        Log.d("sdcdscdscdsvdfvfdvdf","fileId: "+fileId);

        // The file counts as downloaded if it exists at the message's own path or at the cache
        // path; only the not-found case gets a size-labelled download button.
        File file = new File(message.fileUrl);
        if (file.exists()){
            load_progress.setProgress(100);
            load_state.setText(mContext.getResources().getString(R.string.downloaded));
            load.setText(mContext.getResources().getString(R.string.open_the_view));
            load_state_img.setVisibility(View.GONE);
        }else {
            // Cache target is BASE_PATH + "filecache" + separator + the bare file name, e.g.
            // "a/b/report.pdf" ends up as ".../filecache/report.pdf".
            basepath = AnimationMyStickers.BASE_PATH + "filecache" + File.separator;
            loadpath = basepath + localFileName(message.fileName);
            file = new File(loadpath);
            if (!file.exists()){
                load_progress.setProgress(0);
                load_state.setText(mContext.getResources().getString(R.string.did_not_download));
                load.setText(mContext.getResources().getString(R.string.download)+"("+message.fileSize+")");
                load_state_img.setVisibility(View.GONE);
            }else {
                load_progress.setProgress(100);
                load_state.setText(mContext.getResources().getString(R.string.downloaded));
                load.setText(mContext.getResources().getString(R.string.open_the_view));
                load_state_img.setVisibility(View.GONE);
            }
        }



    }
    /**
     * Id of the shown message, compared against withdrawal notices in recMsg.
     */
    private String fileId;

    /**
     * Keeps only the last path segment so a name that holds directories cannot lead outside the
     * cache folder; a null name is returned as null.
     */
    private static String localFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    // Closes the screen when the sender withdraws the opened file message
    @Subscribe(code = Config.RxCode.CHAT_MSG_RECV)
    public void recMsg(MessageInfo msg) {
        // All three must hold: the screen was opened from a file click, the sender is someone
        // else, and the text ends with the withdrawn notice; the notice's voiceUrl field is then
        // matched against this message's id.
        if (fileClick.equals("fileClick")&&isRecvMessage(msg)&&msg.content.endsWith(getString(R.string.withdrew_msg))) {
            if (msg.voiceUrl.equals(fileId)) {
                finish();
            }
        }
    }
    /**
     * A message counts as received when its sender id differs from the signed-in user's id.
     */
    private boolean isRecvMessage(MessageInfo msg) {
        boolean isRecv = false;
        if (!ResearchCommon.getUserId(this).equals(msg.getFromId())) {
            isRecv = true;}
        return isRecv;
    }

    @Override
    public void notifyByThemeChanged() {

    }





    /**
     * The confirm dialog is built once and reused; confirming starts the download with the current
     * paths, and cancelling leaves the state unchanged.
     */
    private void show4GCallBusy() {

        if (confirm_dia == null) {
            confirm_dia = new Confirm_Dia(this, getString(R.string.not_wifi_download_tip));

            confirm_dia.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    loadFile(basepath, loadpath);
                }

                @Override
                public void onCancle() {

                }
            });
        }
        confirm_dia.show();
    }

    /**
     * Creates the cache folder if needed, then downloads message.fileUrl straight into loadpath
     * with the app's SSL socket factory. mkdir creates only the last directory, so BASE_PATH must
     * already exist.
     */
    private void loadFile(String basepath, String loadpath) {
        File file =  new File(basepath);
        if(!file.exists()){
            file.mkdir();
        }
        RequestParams params = new RequestParams(message.fileUrl);
        params.setSaveFilePath(loadpath);
        params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());

        // Keeping the returned handle lets the state icon stop this transfer.
        cancelable =x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                load_state.setText(mContext.getResources().getString(R.string.downloaded));
                load.setText(mContext.getResources().getString(R.string.open_the_view));
                load_state_img.setVisibility(View.GONE);
                load_progress.setProgress(100);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                // On failure the handle is dropped and the UI goes back to the not-downloaded
                // state, so the next tap on the button retries.
                cancelable = null;
                load_progress.setProgress(0);
                load_state.setText(mContext.getResources().getString(R.string.did_not_download));
                load.setText(mContext.getResources().getString(R.string.download)+"("+message.fileSize+")");
                load_state_img.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // Cancelling resets the UI the same way; the handle is cleared by the click
                // handler that called cancel.
                load_progress.setProgress(0);
                load_state.setText(mContext.getResources().getString(R.string.did_not_download));
                load.setText(mContext.getResources().getString(R.string.download)+"("+message.fileSize+")");
                load_state_img.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                load_state.setText(mContext.getResources().getString(R.string.in_the_download));
                load.setText(mContext.getResources().getString(R.string.downloading));
                // The state icon is shown only while a transfer runs, since tapping it cancels.
                load_state_img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
                // Divides the second count by the first and scales to a percent, e.g. 250 of 1000
                // gives 25.
                load_progress.setProgress((int)((double)l1/(double)l*100));
            }
        });
    }
    private String getMIMEType(File f) {
        String type = "*/*";
        String fName = f.getName();
        /** 取得扩展名 */
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0)
            return "*/*";
        String end = fName.substring(dotIndex, fName.length())
                .toLowerCase();

        if (end == "")
            return "*/*";

        /** 按扩展名的类型决定MimeType */
        switch (end){
            case ".apk":   //apk文件
                type = "application/vnd.android.package-archive";
                break;
            case ".doc":   //doc文件
                type = "application/msword";
                break;
            case ".docx":   //docx文件
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case ".xls":   //xls文件
                type = "application/vnd.ms-excel";
                break;
            case ".xlsx":   //xlsx文件
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case ".pps":   //pps文件
                type = "application/vnd.ms-powerpoint";
                break;
            case ".PPT":   //PPT文件
                type = "application/vnd.ms-powerpoint";
                break;
            case ".pptx":   //pptx文件
                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case ".ppt":   //ppt文件
                type = "application/vnd.ms-powerpoint";
                break;
            case ".txt":
                type = "text/plain";
                break;
            case ".zip":
                type = "application/x-zip-compressed";
                break;
            case ".z":
                type = "application/x-compress";
                break;
            case ".tar":
                type = "application/x-tar";
                break;
            case ".tgz":
                type = "application/x-compressed";
                break;
            case ".log":
                type = "text/plain";
                break;
            case ".pdf":
                type = "application/pdf";
                break;
            default://其他文件，使用默认
                break;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.load:
                // The button label decides the action: the open text means the file is on disk,
                // any other label means download.
                if (load.getText().toString().equals(mContext.getResources().getString(R.string.open_the_view))){

                    File file=null;
                    // Prefers the file at the message's own path and falls back to the cached
                    // copy.
                    if (message.fileUrl!=null&&!message.fileUrl.equals("")){
                        file = new File(message.fileUrl);

                        if (!file.exists()){
                            file = new File(loadpath);
                        }

                    }else {
                        file = new File(loadpath);
                    }

                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //加上这个标识
                    i.setAction(Intent.ACTION_VIEW);

                    String type =getMIMEType(file);

                    if (Build.VERSION.SDK_INT >= 24) {
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authority = mContext.getApplicationContext().getPackageName()+".provider";
                        try {
                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()+".provider",file);
                            // setFlags above replaced all flags, so the new-task flag is added
                            // again here.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //加上这个标识
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setDataAndType(uri, type);
                        }catch (IllegalArgumentException e){
                            ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.file_no_open));
                            break;
                        }

                    } else {
                        Uri uri = Uri.fromFile(file);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //加上这个标识
                        i.setDataAndType(uri, type);
                    }

                    // Zip files are never handed to another app; only a toast is shown.
                    if(type.equals("application/x-zip-compressed")) {
                        ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.file_no_open));
                    }else {
                        startActivity(i);
                    }
                }else {
                    // On Wi‑Fi the download starts at once; otherwise the user must confirm the
                    // dialog first.
                    boolean isWifiConnect = NetWorkUtil.isWifiConnectsd(FileLoadActivity.this);
                if (isWifiConnect){
                    loadFile(basepath,loadpath);
                }else {


                        show4GCallBusy();
                    }

                }

                break;
            case R.id.load_state_img:
                // Cancelling fires onCancelled, which resets progress and labels; clearing the
                // handle makes extra taps do nothing.
                if (cancelable!=null){
                    cancelable.cancel();
                    cancelable = null;
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onCreate so the bus stops calling recMsg on a destroyed
        // screen.
        RxBus.getDefault().unregister(this);
    }
}
