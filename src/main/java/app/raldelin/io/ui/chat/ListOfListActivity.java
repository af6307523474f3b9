/*
 * Shows either the user's blacklist or their do-not-disturb list, picked by the "type" intent
 * extra, and lets each entry be taken off it. onCreate runs initData, initTitle, initView and
 * refreshData in that order. The type tag must be set before the title and the request read it,
 * and moudleList and its adapter must exist before the server response is appended. Tapping an
 * entry's button stores it in tarData and sends a per-user or per-group request with "1". On code
 * 0, setMsgSuccessed updates the local tables on a background thread and then drops the entry from
 * the shared list on the UI thread.
 */
package app.raldelin.io.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.BlackFreeAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.Room;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.BlackFreeListMoudle;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.ui.infochange.moudle.MsgTypeMoudle;
import app.raldelin.io.ui.infochange.utils.MsgTypeDbutil;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ListOfListActivity extends BaseActivity implements  BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView mListRecycler;  //黑名单或者免打扰的列表
    private List<BlackFreeListMoudle.ListData> moudleList;  //获取到的黑名单或者免打扰的列表集合
    private BlackFreeAdapter blackFreeAdapter;
    /**
     * Stays -1 when the "type" extra is neither "blacklist" nor "freelist"; then no title is set
     * and the list request is sent with "-1".
     */
    private int typeTag = -1;  //标记默认为无效值，0代表取黑名单列表，2代表取免打扰列表
    private final int BLACK_LIST = 0;
    private final int FREE_LIST = 2;
    /**
     * Holds only the most recently tapped entry; removeItem sets it before any request, and
     * setMsgSuccessed reads it later on a background thread and again on the UI thread.
     */
    private BlackFreeListMoudle.ListData tarData;   //操作的item数据

    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_list_of_list);
        // Must come before initTitle and refreshData, since both branch on typeTag.
        initData();
        initTitle();
        initView();
        // Needs initView to have run first, because the response handler appends to moudleList and
        // notifies blackFreeAdapter.
        refreshData();
    }
    /**
     * 刷新数据
     */
    private void refreshData(){
        // Offline, only the base network-error message is posted and no request is made, so the
        // list stays empty.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // The tag goes to the server as a string, e.g. "0" for the blacklist or "2" for
        // do-not-disturb.
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getBlackOrFreeMsgList("" + typeTag), new SimpleObserver<BlackFreeListMoudle>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // The progress dialog shown here is hidden again in either onNext or onError.
                ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.send_request));
            }

            @Override
            public void onNext(@NonNull BlackFreeListMoudle blackFreeMsg) {
                super.onNext(blackFreeMsg);
                mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                // A null response, a missing state or any non-zero code all end in the same
                // generic error toast, and the list is left unchanged.
                if (blackFreeMsg == null || blackFreeMsg.getState() == null || blackFreeMsg.getState().code != 0) {
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                // Code 0 with null or empty data only shows an empty-list toast; any tag other
                // than BLACK_LIST, including -1, gets the do-not-disturb wording.
                if (blackFreeMsg.getState().code == 0 && (blackFreeMsg.getData() == null || blackFreeMsg.getData().size() == 0) ) {
                    /**
                     * 黑名单或者免打扰列表为空
                     */
                    if(typeTag == BLACK_LIST){
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.no_one_in_blacklist));
                    }else{
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.no_one_in_freelist));
                    }
                    return;
                }
                // Reached only with code 0 and a non-empty list; entries are appended rather than
                // replacing the list, so a repeated refresh would add to what is already shown.
                if(blackFreeMsg.getState().code == 0 && blackFreeMsg.getData().size() > 0){
                    moudleList.addAll(blackFreeMsg.getData());
                    blackFreeAdapter.notifyDataSetChanged();
                    // The recycler is made visible only once there is data; with an empty result
                    // it keeps whatever visibility the layout gives it.
                    mListRecycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                // Errors only hide the dialog and log the message; the user sees no toast.
                Log.e("黑名单获取", "onError: " + e.getMessage());
            }
        });
    }

    private void initData() {
        String typeStr = getIntent().getStringExtra("type");
        // Only these two exact strings set the tag; any other value leaves typeTag at -1.
        if(typeStr.equals("blacklist")){
            typeTag = BLACK_LIST;
        }else if(typeStr.equals("freelist")){
            typeTag = FREE_LIST;
        }


    }

    private void initView() {
        mListRecycler = findViewById(R.id.list_of_list_recycle);
        mListRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Created once here, and the same list object is then changed in place by refreshData and
        // setMsgSuccessed.
        if(moudleList == null){
            moudleList = new ArrayList<>();
        }

        // Both the fetch and the removal change moudleList and then call notifyDataSetChanged on
        // this adapter to update the screen.
        blackFreeAdapter = new BlackFreeAdapter(moudleList);
        // Child-view clicks inside items are routed to onItemChildClick.
        blackFreeAdapter.setOnItemChildClickListener(this);
        mListRecycler.setAdapter(blackFreeAdapter);
    }
    private void initTitle(){
        showBack(true);
        if(typeTag == BLACK_LIST){
            setTitleText(R.string.black_list_n);
        }else if(typeTag == FREE_LIST){
            setTitleText(R.string.free_list);
        }
    }

    /**
     * Runs only after the server has accepted a removal. It works on writable user, room and
     * session tables off the UI thread, clears the message-type record for the target, and sets
     * the target's receive flag to 1. It then sets BMapApiApp.isRing and finally removes tarData
     * from the list.
     */
    private void setMsgSuccessed() {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                UserTable dbUtil = new UserTable(AbsTable.DBType.Writable);
                RoomTable roomDbUtil = new RoomTable(AbsTable.DBType.Writable);
                SessionTable sessionDbUtil = new SessionTable(AbsTable.DBType.Writable);
                List<MsgTypeMoudle> querylist = MsgTypeDbutil.getInstence(ListOfListActivity.this).queryAll();//先查询数据库
                for (int i = 0; i < querylist.size(); i++) {
                }
                // The record passed to deleteData carries the target id, message type 1 and chat
                // type 1; chat type 1 is used even when the entry is a group.
                MsgTypeMoudle msgTypeBean = new MsgTypeMoudle();
                msgTypeBean.setFromUid(tarData.id);
                msgTypeBean.setMsgType(1);
                msgTypeBean.setChatType(1);   //设置为单聊
                MsgTypeDbutil.getInstence(ListOfListActivity.this).deleteData(msgTypeBean);
                List<MsgTypeMoudle> querylist1 = MsgTypeDbutil.getInstence(ListOfListActivity.this).queryAll();//先查询数据库
                for (int i = 0; i < querylist1.size(); i++) {
                }
                // Type 1 means a single chat (friend or stranger); every other type is handled as
                // a group.
                if (tarData.type == 1) {
                    //单聊，包括好友与陌生人
                    Login user = dbUtil.query(tarData.id);
                    // If no local user row exists, nothing is written or broadcast, but the entry
                    // is still removed from the list below.
                    if (user != null) {
                        user.isGetMsg =1;
                        // The event carries only the new flag value 1, not the id, and is sent
                        // before the database write.
                        RxBus.getDefault().send(Config.RxCode.CHAT_RECMSG_STATE_CHANGE, user.isGetMsg);
                        dbUtil.update(user);
                        // The session row gets the same value so the session list matches the user
                        // table.
                        sessionDbUtil.updateisgetmsg(tarData.id, user.isGetMsg);
                    }

                } else {
                    //群组先更新本地的群组信息
                    Room room = roomDbUtil.query(tarData.id);
                    // If no local room row exists, nothing is written or broadcast for the group
                    // either.
                    if (room != null) {
                        room.isgetmsg = 1;
                        RxBus.getDefault().send(Config.RxCode.CHAT_RECMSG_STATE_CHANGE, room.isgetmsg);
                        roomDbUtil.updateIsGetMsg(room.isgetmsg, tarData.id);
                        sessionDbUtil.updateisgetmsg(tarData.id, room.isgetmsg);
                    }


                }
                // Set on both branches, whether or not a local row was found.
                BMapApiApp.isRing = true;
                // The list and adapter are changed on the UI thread; remove takes the tarData
                // object itself, not a position, so a shifted list still loses the right entry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moudleList.remove(tarData);  //删除移出的item
                        blackFreeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the item's button triggers a removal; clicks on other child views are ignored.
        if(view.getId() == R.id.item_black_free_btn){
            //忽略该黑名单或者免打扰的用户
            removeItem(position);
        }
    }

    private void removeItem(int position){
        // The entry is recorded before the network check, so even an offline tap replaces tarData
        // although nothing is sent.
        tarData = moudleList.get(position);   //首先记录该item,等待成功之后手动移出列表
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // Single chats use setMsg and everything else uses isGetGroupMsg; both send the target id
        // with "1", and both handle their results the same way.
        if (tarData.type == 1) {  //单聊类型
            LoginModel.getLoginModel().setMsg(tarData.id, "1", new MyObserve<HttpResultBean>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.send_request));
                }

                @Override
                public void onResult(HttpResultBean httpResultBean) {
                    super.onResult(httpResultBean);
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                    // A null result or missing state shows the failure toast and stops there.
                    if (httpResultBean == null || httpResultBean.getState() == null ) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.setting_failure));
                        return;
                    }
                    String msg = httpResultBean.getState().getMsg();
                    int code = httpResultBean.getState().getCode();
                    // Any server message is toasted even when the code is non-zero; only code 0
                    // goes on to update local data.
                    if (msg != null) {
                        Toast.makeText(ListOfListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (code == 0) {
                        setMsgSuccessed();
                    }

                }
            }, bindToLifecycle());
        } else {
            LoginModel.getLoginModel().isGetGroupMsg(tarData.id, "1", new MyObserve<HttpResultBean>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.send_request));
                }

                @Override
                public void onResult(HttpResultBean httpResultBean) {
                    super.onResult(httpResultBean);
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);

                    if (httpResultBean == null || httpResultBean.getState() == null ) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.setting_failure));
                        return;
                    }
                    String msg = httpResultBean.getState().getMsg();
                    int code = httpResultBean.getState().getCode();
                    if (msg != null) {
                        Toast.makeText(ListOfListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (code == 0) {
                        setMsgSuccessed();
                    }

                }
            }, bindToLifecycle());

        }
    }

    /**
     * Message 2 handles a list result the same way onNext does, and message 81 handles a state
     * result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:  //黑名单或者免打扰列表的结果

                    BlackFreeListMoudle result1 = (BlackFreeListMoudle) msg.obj;
                    if(result1 == null || result1.getState() == null || result1.getState().code != 0){
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    if (result1.getState().code == 0 && (result1.getData() == null || result1.getData().size() == 0)) {
                        /**
                         * 黑名单或者免打扰列表为空
                         */
                        if(typeTag == BLACK_LIST){
                            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.no_one_in_blacklist));
                        }else{
                            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.no_one_in_freelist));
                        }
                        return;
                    }
                    if(result1.getState().code == 0 && result1.getData().size() > 0){
                        moudleList.addAll(result1.getData());
                        blackFreeAdapter.notifyDataSetChanged();
                        mListRecycler.setVisibility(View.VISIBLE);
                    }else if(result1.getState().code != 0){
                        ToastUtils.showLong(mContext, result1.getState().msg);
                    }
                    break;
                case 81:
                    ResearchJiaState bean1 = (ResearchJiaState) msg.obj;
                    Log.d("vdfvfdvvfdvdf", "getRecv：" + bean1);
                    if (bean1 == null || bean1.code != 0) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.setting_failure));

                    } else {
                        ToastUtils.showLong(mContext, bean1.errorMsg);
                        // Calls setMsgSuccessed, which depends on tarData having already been set
                        // by removeItem.
                        setMsgSuccessed();
                    }

                    if (bean1 == null || bean1.errorMsg == null) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.setting_failure));
                        return;
                    } else {
                        ToastUtils.showLong(mContext, bean1.errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
