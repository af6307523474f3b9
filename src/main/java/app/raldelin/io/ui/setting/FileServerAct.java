/*
 * Runs a local HttpServer on port 7080 while the screen is open, shows the device address for it,
 * and offers to restore messages from a received database file. The trigger is an RxBus event with
 * code FILE_SERVER_REV_FILE that delivers a path ending in .db. A confirm dialog then stores that
 * path in revPath, and on confirm importDb reads messages from the file through NewDbHepler and
 * TransferMessage and inserts them into MessageTable. The server starts in initData and stops in
 * onDestroy, and the RxBus registration spans the same lifetime.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.newdb.NewDbHepler;
import app.raldelin.io.newdb.TransferMessage;
import app.raldelin.io.provider.BaseProvider;
import app.raldelin.io.utils.ReleaseUtil;
import app.raldelin.io.utils.localserver.HttpServer;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.NetWorkUtil;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileServerAct extends BaseActivity {


    HttpServer fileServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.act_file_server);
        initCompent();
        new SlidingLayout(this).bindActivity(this);
        RxBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initCompent() {
        // The back arrow is hidden, so the close text on the right is the way out. It finishes the
        // activity, which stops the server in onDestroy.
        showBack(false);
        setTitleText(R.string.mine_database);
        getTitleBar().setBgResource(R.color.button_press);
        getTitleBar().setTitleMainTextColor(Color.parseColor("#ffffff"));
        getTitleBar().setRightTextColor(Color.parseColor("#ffffff"));
        getTitleBar().setRightText(R.string.close);
        getTitleBar().setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();

    }

    private void initData(){
        startServer();
        findViewById(R.id.tvOpenFile).setVisibility(View.GONE);
    }

    public void onOpenFile(View view) {
        // Returns silently when the database directory, or Transfer.db inside it, is missing.
        File dir = BMapApiApp.getInstance().getExternalFilesDir("database");
        if (!dir.exists()){
            return;
        }
        File file = new File(dir, "Transfer.db");
        if (!file.exists()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From API 24 the file is shared as a content URI from BaseProvider with a temporary read
        // grant, because passing file URIs to other apps fails there. Older versions pass the
        // directory's file URI with a new-task flag instead.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            Uri fileUri = null;
            try {
                fileUri = BaseProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".baseprovider", file);
                Log.e("test", "filePath:" + file.getAbsolutePath());
                Log.e("test", "fileUri:" + fileUri.toString());
                intent.setDataAndType(fileUri, "*/*");
            } catch (IllegalArgumentException e) {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.file_no_open));
                return;
            }

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setDataAndType(Uri.fromFile(dir), "*/*");
        }
        // startActivity throws when no app handles the intent; the exception is caught and
        // reported with a toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.file_no_open));
        }
    }

    private void importDb(){
        showProgressDialogNoTextNoCancel();
        RxUtils.theardWork(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                File db1 = BMapApiApp.getInstance().getExternalFilesDir("database");
                if (!db1.exists()){
                    db1.mkdirs();
                }
                // revPath is set by showRevDialog before a confirm can call importDb, so this
                // opens the file that triggered the dialog.
                File file = new File(revPath);
                if (!db1.exists()){
                    emitter.onNext(false);
                    emitter.onComplete();
                    return;
                }
                NewDbHepler helper = NewDbHepler.getInstance(FileServerAct.this);
                List<MessageInfo> messageInfos = TransferMessage.queryAll(helper.getResearchDb(file.getAbsolutePath()));
                if (messageInfos != null && messageInfos.size() > 0){
                    MessageTable dbHelper = new MessageTable(AbsTable.DBType.Writable);
                    // Sessions are asked to refresh through RxBus only when messages were
                    // inserted. An empty source still reports true.
                    dbHelper.insertTrans(messageInfos);
                    RxBus.getDefault().send(Config.RxCode.FILE_SERVER_REFRESH_SESSION);
                }

                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new SimpleObserver<Boolean>(){
            @Override
            public void onNext(@NonNull Boolean integer) {
                super.onNext(integer);
                hideProgressNoTextDialog();
                ToastUtils.showShort(FileServerAct.this, integer ? "恢复成功" : "恢复失败");
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                hideProgressNoTextDialog();
                Log.e("Ftag", "" + e.getMessage());
            }
        });
    }

    private void startServer(){
        // The server object is created once, and start is skipped while isAlive reports it
        // running, so repeated calls do not start it twice. An IOException from start is only
        // logged, and the address is still shown.
        if (fileServer == null){
            fileServer = new HttpServer(7080);
        }
        try {
            if (!fileServer.isAlive()){
                fileServer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The shown address is the host IP plus the same port 7080 that was passed to HttpServer.
        String hostIP = NetWorkUtil.getHostIP();
        TextView tvAddr = findViewById(R.id.tvAddr);
        tvAddr.setText(hostIP + ":7080/");
    }

    private void releaseServer(){
        if (fileServer != null){
            fileServer.stop();
        }
    }

    @Subscribe(code = Config.RxCode.FILE_SERVER_REV_FILE, threadMode = ThreadMode.MAIN)
    public void recFile(String msg){
        // Null, empty and non-.db paths are ignored. threadMode MAIN delivers the event on the
        // main thread, so the dialog can be shown directly.
        if (!TextUtils.isEmpty(msg)){
            if (msg.endsWith(".db")){
                showRevDialog(msg);
            }
        }
    }

    Confirm_Dia  confirm_dia;
    String revPath;

    private void showRevDialog(String obj){
        // revPath is overwritten on each event, so if a second file arrives before the user
        // confirms, the import uses the newer path.
        revPath = obj;
        if (confirm_dia == null){
            confirm_dia = new Confirm_Dia(this, "收到新文件是否恢复");
        }
        // The listener is replaced on every show; importDb reads revPath when it runs, not when
        // the listener is set.
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                importDb();
            }

            @Override
            public void onCancle() {

            }
        });
        confirm_dia.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is released and RxBus unregistered before super.onDestroy; the server is
        // stopped last.
        ReleaseUtil.releaseDialog(confirm_dia);
        RxBus.getDefault().unregister(this);
        super.onDestroy();
        releaseServer();
    }

}
