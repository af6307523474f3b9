/*
 * Offers two database actions, export and import, as rows of a PrivateOptionAda; each row's
 * command id decides what a tap does. Import goes straight to FileServerAct with isexport set to
 * false. Export first copies every message from MessageTable.queryAllForTransfer into
 * TransferMessage. It does this through RxUtils.theardWork behind a non-cancelable progress
 * dialog, then opens FileServerAct with isexport set to true. The toTransFerDb flag makes later
 * exports skip the copy and open the server screen directly.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.setting.PrivateOption;
import app.raldelin.io.newdb.TransferMessage;
import app.raldelin.io.ui.setting.adapter.PrivateOptionAda;

import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class DataBaseAct extends BaseActivity {

    PrivateOptionAda optionAda;
    List<PrivateOption> options;
    RecyclerView recyclerView;

    /**
     * Command ids stored in each PrivateOption and matched in itemClickListener. They must stay
     * distinct, because both are case labels in the same switch.
     */
    private final int Cmd_export = 12;
    private final int Cmd_import = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.act_private);
        initCompent();
        new SlidingLayout(this).bindActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initCompent() {
        showBack(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setTitleText(R.string.mine_database);


        initData();


    }

    private void initData(){
        options = new ArrayList<>();
        options.add(new PrivateOption(R.string.database_export, Cmd_export, 0));
        options.add(new PrivateOption(R.string.database_import, Cmd_import, 0));
        initAdapter();

    }


    private void initAdapter() {
        // The null check keeps a repeated call from replacing the adapter and its click listener.
        if (optionAda == null) {
            optionAda = new PrivateOptionAda(options, null);
            recyclerView.setAdapter(optionAda);
            optionAda.setOnItemClickListener(itemClickListener);
        }

    }

    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            PrivateOption item = optionAda.getItem(position);
            Log.e("onItemClick", "::" + item.getCmd() + "," + item.isState());
            // Commands other than the two constants fall through the switch and do nothing.
            switch (item.getCmd()) {
                case Cmd_import:
                    startFileServer(false);
                    break;
                case Cmd_export:
                    transferDb();
                    break;

            }
        }
    };

    /**
     * Set only after a copy succeeds and never reset in this activity, so once a copy has worked,
     * every later export tap goes straight to the server screen. A failed copy leaves the flag
     * false, so the next tap runs the copy again.
     */
    boolean toTransFerDb = false;
    private void transferDb() {
        if (toTransFerDb){
            startFileServer(true);
            return;
        }
        // 将所有的信息复制到新的数据表
        showProgressDialogNoTextNoCancel();
        RxUtils.theardWork(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                MessageTable dbHelper = new MessageTable(AbsTable.DBType.Writable);
                List<MessageInfo> messageInfos = dbHelper.queryAllForTransfer();
                // A null or empty result skips the insert but still emits true, so export goes on
                // to the server screen even when there are no messages.
                if (messageInfos != null && messageInfos.size() > 0) {
                    TransferMessage transferMessage = new TransferMessage();
                    transferMessage.insert(messageInfos);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new SimpleObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean integer) {
                super.onNext(integer);
                // The flag is set and the server screen opened only on success. onError just hides
                // the dialog and logs, leaving the user on this screen.
                toTransFerDb = true;
                startFileServer(true);
                hideProgressNoTextDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                hideProgressNoTextDialog();
                Log.e("Ftag", "" + e.getMessage());
            }
        });
    }

    private void startFileServer(boolean export){
        Intent intent = new Intent(this, FileServerAct.class);
        intent.putExtra("isexport", export);
        startActivity(intent);
    }

}
