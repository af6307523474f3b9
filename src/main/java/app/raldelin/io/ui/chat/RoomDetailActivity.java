/*
 * Group detail screen that extends JoinRoomDetailActivity with a quit button. The button is shown
 * only when mRoom.isjoin is 1, and it calls the exitRoom API. On success the screen deletes the
 * group, its session and its messages locally, broadcasts a session refresh, asks ChatActivity
 * over RxBus to finish, and closes itself.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.JoinRoomDetailActivity;
import app.raldelin.io.R;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

/**
 * 群详情：在群资料之外，群成员可以退出群聊
 */
public class RoomDetailActivity extends JoinRoomDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Quit clicks are routed to this class's onClick. All other clicks fall through to the
        // parent.
        findViewById(R.id.room_quit).setOnClickListener(this);
    }

    @Override
    protected void showRoom() {
        super.showRoom();
        // Re-evaluated every time the room is shown, after super.showRoom has filled mRoom.
        findViewById(R.id.room_quit).setVisibility(mRoom.isjoin == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.room_quit) {
            super.onClick(v);
            return;
        }
        // Disabled while the request is in flight so repeated taps send one request. onResult
        // re-enables it on both success and failure.
        v.setEnabled(false);
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().exitRoom(mGroupId), new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean result) {
                findViewById(R.id.room_quit).setEnabled(true);
                // The call fails on a null result, a null state, or any nonzero code. The toast
                // shows the server's message when a state exists, and network_error otherwise.
                if (result == null || result.getState() == null || result.getState().getCode() != 0) {
                    ToastUtils.showShort(mContext, result != null && result.getState() != null
                            ? result.getState().getMsg() : getString(R.string.network_error));
                    return;
                }
                // 退群后删掉本地的群、会话和聊天记录，关闭群聊界面
                new RoomTable(AbsTable.DBType.Writable).delete(mGroupId);
                // The local group, session and message records are all removed before the refresh
                // broadcast, so listeners reload without this group.
                new SessionTable(AbsTable.DBType.Writable).delete(mGroupId, 300);
                new MessageTable(AbsTable.DBType.Writable).delete(mGroupId, 300);
                BMapApiApp.getInstance().delSession(mGroupId);
                sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
                // ChatActivity is told to finish because the group chat it shows no longer exists
                // locally.
                RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ChatActivity");
                finish();
            }
        });
    }
}
