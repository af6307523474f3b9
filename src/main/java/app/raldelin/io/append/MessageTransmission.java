/*
 * Saves an outgoing message with its conversation entry, sends it to the server, and reports the
 * outcome to the caller through an Android Handler. sendForwardMessage is the public entry point.
 * It queues saveSessionInfo on ThreadExecutor's background worker, broadcasts a session-list
 * refresh, then starts sendMessage on a new thread, so the database write and the network send run
 * side by side with no ordering between them. sendMessage uploads any file payload first, then
 * sends the message itself. It maps the server's state code to a Handler message whose what value
 * (200, 300, 400, 500, 505, 700) and arg fields the caller's Handler must interpret. The
 * MessageInfo is changed in place from the worker thread.
 */
package app.raldelin.io.append;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.utils.ThreadExecutor;

import java.util.Calendar;
import java.util.List;

public class MessageTransmission {
    /**
     * 保存发送的消息
     *
     * @param context
     * @param nChatType
     * @param strUid
     * @param strName
     * @param strHeadUrl
     * @param messageInfo
     */
    public static void saveSessionInfo(final Context context, final int nChatType,
                                       final String strUid, final String strName, final String strHeadUrl, final MessageInfo messageInfo) {
        // Database work runs off the calling thread, and the method returns before the insert or
        // update finishes, so callers cannot rely on the rows existing when it returns.
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable messageTb = new MessageTable(AbsTable.DBType.Writable);  //新建历史聊天记录的数据库表
                messageTb.insert(messageInfo);
                //保存在消息列表里
                Session session = new Session();
                session.setFromId(strUid);
                session.name = strName;
                session.heading = strHeadUrl;
                session.type = nChatType;
                session.lastMessageTime = Calendar.getInstance().getTimeInMillis();//当前时间

                SessionTable sessionTb = new SessionTable(AbsTable.DBType.Writable);    //新建会话列表的数据库表
                // The lookup is keyed by both the peer id and the chat type, so the same id under
                // a different type counts as a separate conversation.
                Session oldSession = sessionTb.query(strUid, session.type);
                if (null != oldSession) { //旧会话 更新
                    // For a pinned conversation (isTop not 0), every pinned rank above 1 is
                    // shifted down by one before this one takes the value from getTopSize(); for
                    // example, stored ranks 1, 2, 3 become 1, 1, 2. This conversation's own row is
                    // then overwritten by the final update.
                    if (oldSession.isTop != 0) {    //查数据库把置顶的会话都拿出来，置顶值大于1的减一
                        List<Session> tops = sessionTb.getTopSessionList();  //获取所有的用于排序的置顶子段的值
                        if (tops != null && tops.size() > 0) {
                            for (int i = 0; i < tops.size(); i++) {
                                Session top = tops.get(i);
                                if (top.isTop > 1) {
                                    top.isTop -= 1;
                                    sessionTb.update(top, top.type);
                                }
                            }
                        }
                        session.isTop = sessionTb.getTopSize();
                    }
                    // The newly built Session replaces the stored row with the new name, avatar
                    // and current time; its isTop is only set above when the old row was pinned.
                    sessionTb.update(session, session.type);    //更新会话列表
                } else {  //新会话 插入
                    // No row exists for this id and type yet, so the conversation is added to the
                    // list.
                    sessionTb.insert(session);           //插入会话列表
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param context
     * @param strUid
     * @param msg
     * @param isResend
     * @param isForward
     */
    private static void sendMessage(final Context context, final String strUid, final MessageInfo msg,
                                    final int isResend, final boolean isForward, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // 检查网络，如果网络未连接，则显示发送失败按钮
                if (ResearchCommon.verifyNetwork(context)) {
                    // sendState values used here are 2 while sending, 1 on success and 0 on
                    // failure; the caller sees the final value through the Handler message's obj.
                    msg.sendState = 2;       //发送中
                    try {
                        // Because && binds tighter than ||, this reads as pairs: types 2 and 8
                        // with no imageString, 9 with no videoString, 3 with no voiceString, and
                        // 13 with no fileString. Only in these cases is the attached file uploaded
                        // first; an already filled payload string skips the upload.
                        if ((msg.typefile == 2)
                                && TextUtils.isEmpty(msg.imageString)
                                || ((msg.typefile == 9)
                                && TextUtils.isEmpty(msg.videoString))
                                || (msg.typefile == 3)
                                && TextUtils.isEmpty(msg.voiceString)
                                || (msg.typefile == 8)
                                && TextUtils.isEmpty(msg.imageString)
                                || (msg.typefile == 13)
                                && TextUtils.isEmpty(msg.fileString)) {
                            String fileurl = ResearchCommon.getResearchInfo().sendMessageForData(msg);  //先上传文件数据
                            // An empty URL from the upload stops the send: the message is reported
                            // with what 400, and the server send is never attempted.
                            if (TextUtils.isEmpty(fileurl)) {
                                msg.sendState = 0;
                                //上传失败,修改当前消息的消息状态
                                Message message = new Message();
                                message.what = 400;
                                message.arg1 = isResend;
                                message.obj = msg;
                                handler.sendMessage(message);
                                return;
                            } else {
                                // The returned URL fills the payload string that was empty, so the
                                // following sendMessage call carries the uploaded location.
                                if (msg.typefile == 2) {
                                    msg.imageString = fileurl;      //原本imageString 为空，在这里赋值
                                } else if (msg.typefile == 9) {
                                    msg.videoString = fileurl;
                                } else if (msg.typefile == 3) {
                                    msg.voiceString = fileurl;
                                } else if (msg.typefile == 8) {
                                    msg.imageString = fileurl;
                                } else if (msg.typefile == 13) {
                                    msg.fileString = fileurl;
                                }
                            }
                        }
                        // 发送消息到服务器

                        MessageResult result = ResearchCommon.getResearchInfo().sendMessage(
                                msg,
                                isForward);
                        // States 0 and 4 both count as delivered. The Handler receives the
                        // server's returned MessageInfo, which carries the server-side id, and
                        // arg2 is set to 4 only for state 4 so the caller can tell the two apart.
                        if (result != null && result.mState != null && (result.mState.code == 0 || result.mState.code == 4)) {
                            result.mMessageInfo.sendState = 1;    //1
                            //实体消息发送成功
                            int messageType = msg.typefile;
                            // For video, fileUrl and videoThumbUrl are copied from the local
                            // message onto the returned one.
                            if (msg.typefile == 9) {//store video info when send message success
                                result.mMessageInfo.fileUrl = msg.fileUrl;
                                result.mMessageInfo.videoThumbUrl = msg.videoThumbUrl;
                            }
                            Message message = new Message();
                            message.what = 200;
                            message.arg1 = isResend;
                            if (result.mState.code == 4) {
                                message.arg2 = 4;
                            }
                            message.obj = result.mMessageInfo;        //更新消息id号
                            handler.sendMessage(message);
                        } else if (result != null && result.mState != null && result.mState.code == 31) {
                            result.mMessageInfo.sendState = 0;    //0
                            if (msg.typefile == 9) {//keep video info on the returned message
                                result.mMessageInfo.fileUrl = msg.fileUrl;
                                result.mMessageInfo.videoThumbUrl = msg.videoThumbUrl;
                            }
                            // State 31 posts what 500 with the local msg, then a separate what 505
                            // carrying the server's error text when that text is not empty.
                            Message message = Message.obtain();
                            message.what = 500;
                            message.arg1 = isResend;
                            message.obj = msg;
                            handler.sendMessage(message);

                            if (!"".equals(result.mState.errorMsg)) {
                                //错误提醒
                                Message errormessage = Message.obtain();
                                errormessage.what = 505;
                                errormessage.obj = result.mState.errorMsg;
                                handler.sendMessage(errormessage);
                            }
                        } else if (result != null && result.mState != null && result.mState.code == 3) {
                            //消息发送失败,修改当前消息的消息状态
                            SessionTable dbSession = new SessionTable(AbsTable.DBType.Writable);
                            // For state 3, if a conversation with this peer exists under chat type
                            // 300, its messages and session row are deleted and a session-list
                            // refresh is broadcast. The failure is then posted as what 400 with
                            // msg, followed by what 300 carrying the error text with arg2 set to
                            // 3.
                            MessageTable dbMsg = new MessageTable(AbsTable.DBType.Writable);
                            Session currentSession = dbSession.query(strUid, 300);
                            if (null != currentSession) {
                                dbMsg.delete(strUid, 300);
                                dbSession.delete(strUid, 300);
                                Intent intent = new Intent("raldelin_research_action_refresh_session");
                                context.sendBroadcast(intent);
                            }
                            msg.sendState = 0;    //0
                            //消息发送失败,修改当前消息的消息状态
                            Message message = new Message();
                            message.what = 400;
                            message.arg1 = isResend;
                            message.obj = msg;
                            handler.sendMessage(message);
                            Message errmess = new Message();
                            errmess.what = 300;
                            errmess.arg1 = isResend;
                            if (result.mState.code == 3) {
                                errmess.arg2 = 3;
                            }
                            errmess.obj = result.mState.errorMsg;
                            handler.sendMessage(errmess);
                        } else if (result != null && result.mState != null && result.mState.code == 7) {
                            // State 7 only posts what 700 with no payload, and msg.sendState stays
                            // at 2 on this path.
                            Message errmess = new Message();
                            errmess.what = 700;
                            handler.sendMessage(errmess);
                        }
                    } catch (ResearchException e) {
                        // Any ResearchException from the upload or the send ends in the same what
                        // 400 failure as an empty upload.
                        Log.e("消息发送", "ResearchException: " + e.getMessage());
                        e.printStackTrace();
                        msg.sendState = 0;
                        //消息发送失败,修改当前消息的消息状态
                        Message message = new Message();
                        message.what = 400;
                        message.arg1 = isResend;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } else {
                    // Without a network connection, no upload or send is tried and the message
                    // fails at once.
                    Log.e("消息发送", "发送失败run:msg.sendState = 0 ");
                    msg.sendState = 0;// 0
                    //消息发送失败,修改当前消息的消息状态
                    Message message = new Message();
                    message.what = 400;
                    message.arg1 = isResend;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 发送转发消息
     *
     * @param isForward
     * @param context
     * @param nChatType
     * @param strUid
     * @param strName
     * @param strHeadUrl
     * @param messageInfo
     * @param handler
     */
    public static void sendForwardMessage(Boolean isForward, final Context context, int
            nChatType, String strUid, String strName, String strHeadUrl, MessageInfo messageInfo, Handler handler) {
        //先保存，服务器发送成功后更新msgId,刷新界面
        MessageTransmission.saveSessionInfo(context, nChatType, strUid, strName, strHeadUrl, messageInfo);
        // The refresh broadcast goes out right after the save is queued, not after the save
        // completes.
        Intent intent = new Intent("raldelin_research_action_refresh_session");
        context.sendBroadcast(intent);   //通知刷新会话列表
        // isResend is fixed at 0 here, so every Handler message from this path carries arg1 0.
        MessageTransmission.sendMessage(context, strUid, messageInfo, 0, isForward, handler);
    }
}
