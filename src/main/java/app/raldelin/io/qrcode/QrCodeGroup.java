/*
 * Handles a scanned group id. The room is fetched on a background thread, then on this object's
 * handler it is stored and either the group chat or the join screen opens. onQrResult stores the
 * context, id and finish flag in fields that the handler and getGroup read later. Offline scans
 * and server-side errors only show a long toast. When the user has already joined (isjoin == 1),
 * the members and a session row are also written, and a session refresh is broadcast before
 * ChatActivity starts.
 */
package app.raldelin.io.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.JoinRoomDetailActivity;
import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.ui.chat.ChatActivity;

import com.app.base.utils.toast.ToastUtils;

import java.util.List;

/**
 * Room
 */

public class QrCodeGroup implements QrCodeInterface {
    private Context mContext;
    private final int QR_RESULT = 1;
    private final int QR_NEWORK = 2;
    private String id;

    private Boolean isFinish;

    @Override
    public void onQrResult(Context context, String result, Boolean finishActivity) {
        this.mContext = context;
        this.id = result;
        this.isFinish = finishActivity;
        if (ResearchCommon.verifyNetwork(mContext)) {
            // The room lookup blocks, so it runs on a new thread and posts its result to the
            // handler. A ResearchException is only logged, and no message is posted.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Room room = ResearchCommon.getResearchInfo().getRommInfoById(id);
                        ResearchCommon.sendMsg(handler, QR_RESULT, room);
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        Log.d("cdsfvreewddsddfvdf","error: "+e.getMessage());
                    }
                }
            }).start();

        } else {
            ResearchCommon.sendMsg(handler, QR_NEWORK, context.getString(R.string.network_error));
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object, so getGroup and the toasts
     * run there. QR_RESULT carries a Room; QR_NEWORK and 11818 carry text to toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QR_RESULT:
                    // Posts the recognition text under code 69907 before the room is processed.
                    ResearchCommon.sendMsg(handler, 69907, mContext.getResources().getString(R.string.recognition));
                    Room room = (Room) msg.obj;
                    getGroup(room,isFinish);
                    break;
                case QR_NEWORK:
                    ToastUtils.showLong(mContext, String.valueOf(msg.obj));
                    break;
                case 11818:
                    ToastUtils.showLong(mContext, String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    private void getGroup(Room room, Boolean finishActivity) {
        Log.d("cdsfvreewddsddfvdf", "result: " + room);
        // A room counts as success only when its state code is 0. A null room, a null state or any
        // other code takes the error branch.
        if (room != null && room.state != null && room.state.code == 0) {

            RoomTable rt = new RoomTable(AbsTable.DBType.Writable);
            rt.insert(room);

            // With no stored user id, nothing happens after the room is saved.
            if (ResearchCommon.getUserId(this.mContext) != null && !ResearchCommon.getUserId(this.mContext).equals("")) {
                if (room.isjoin == 1) {
                    // strHead joins each member's headsmall with commas, leaving the comma off
                    // only at index groupCount - 1. For example, groupCount 3 with three users
                    // yields a,b,c.
                    List<Login> users = room.mUserList;
                    String strHead = "";
                    if (users != null) {
                        UserTable ut = new UserTable(AbsTable.DBType.Writable);
                        for (int i = 0; i < users.size(); i++) {
                            if (room.groupCount - 1 == i) {
                                strHead += users.get(i).headsmall;
                            } else
                                strHead += users.get(i).headsmall + ",";
                            // Members missing from the user table are inserted with -999 as the
                            // second argument; members already stored are left untouched.
                            Login us = ut.query(users.get(i).uid);
                            if (us == null) {
                                ut.insert(users.get(i), -999);
                            }
                        }
                    }
                    // Session type 300 matches the mIsRoom value set on the chat bean below; the
                    // unread count starts at 0 and the time is now.
                    Session session = new Session();
                    session.type = 300;
                    session.name = room.groupName;
                    session.heading = strHead;
                    session.lastMessageTime = System.currentTimeMillis();
                    session.setFromId(room.groupId);
                    session.mUnreadCount = 0;
                    SessionTable sessionTable = new SessionTable(AbsTable.DBType.Writable);
                    sessionTable.insert(session);

                    // Lets listeners for this action reload the session list after the insert.
                    mContext.sendBroadcast(new Intent("raldelin_research_action_refresh_session"));

                    Login loginChatBean = new Login();
                    loginChatBean.uid = room.groupId;
                    loginChatBean.nickname = room.groupName;
                    loginChatBean.headsmall = strHead;
                    loginChatBean.mIsRoom = 300;

                    // The extras copy the bean's fields one by one and also pass the whole bean
                    // under data. remark is never assigned here, so it goes out null.
                    Intent intent = new Intent(this.mContext, ChatActivity.class);
                    intent.putExtra("chattype", loginChatBean.mIsRoom);
                    intent.putExtra("userid", loginChatBean.uid);
                    intent.putExtra("nickname", loginChatBean.nickname);
                    intent.putExtra("remark", loginChatBean.remark);
                    intent.putExtra("headsmall", loginChatBean.headsmall);
                    intent.putExtra("data", loginChatBean);
                    this.mContext.startActivity(intent);

                    // Casts the context to Activity, so a true finish flag needs an Activity
                    // context.
                    if(finishActivity){
                        ((Activity)this.mContext).finish();
                    }
                } else {
                    // Rooms not yet joined open the join screen with the scanned id (the id field,
                    // not room.groupId) and the room object.
                    Intent intent = new Intent();
                    intent.setClass(this.mContext, JoinRoomDetailActivity.class);
                    intent.putExtra("grouId", id);
                    intent.putExtra("room", room);
                    this.mContext.startActivity(intent);

                    if(finishActivity){
                        ((Activity)this.mContext).finish();
                    }
                }
            }

        } else {
            // message only holds the text: sendMsg re-posts that text under 11818, and the handler
            // toasts it.
            Message message = new Message();
            message.what = 11818;
            // Uses the server's errorMsg when it is present and non-empty, otherwise a generic
            // load-error string.
            if (room != null && room.state != null && room.state.errorMsg != null && !room.state.errorMsg.equals("")) {
                message.obj = room.state.errorMsg;
            } else {
                message.obj = mContext.getString(R.string.load_error);
            }
            ResearchCommon.sendMsg(handler, 11818, message.obj);
        }
    }
}
