/*
 * Sends and receives chat messages for the app through one lazily created shared instance.
 * sendMessage marks a message as sending and blanks an unusable video payload. It then works on a
 * new thread: it saves the message, checks the network, uploads any media whose payload string is
 * still empty through sendMessageForData, and hands off to sendMessageWithBlock. That method posts
 * the message to the server and writes the outcome back to MessageTable. Results reach the caller
 * through MessageSendCallBack, called on that worker thread. recvMessage drops duplicates and fans
 * incoming messages out over RxBus and a system broadcast.
 */
package app.raldelin.io.chatui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.entity.mine.VideoSendEntity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.utils.MediaUtils;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;
import com.google.gson.Gson;

import java.io.File;
import java.util.UUID;

public class EMChatManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static EMChatManager instance = null;

    /**
     * Synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /**
     * Holds at most one listener; addChatRoomChangeListener replaces any earlier one rather than
     * adding to a list.
     */
    private EMChatRoomChangeListener chatRoomChangeListener = null;

    /**
     * 加入聊天室变动listener
     * @param changeListener 监听listener
     */
    public void addChatRoomChangeListener(EMChatRoomChangeListener changeListener) {
        this.chatRoomChangeListener = changeListener;
    }

    /**
     * 离开聊天室
     * @param strRoomId 聊天室ID
     */
    public void leaveChatRoom(String strRoomId){

    }

    /**
     * Returns false without notifying anyone when the message already exists for its conversation
     * id; otherwise it publishes the message and returns true. Types 14 and 15 skip the duplicate
     * check, so they are published every time they arrive.
     */
    public boolean recvMessage(MessageInfo message){
        Context context = BMapApiApp.getInstance().getApplicationContext();
        String momentID = message.getWithId(context);
        if (message.typefile != 14 && message.typefile != 15){
            if (BMapApiApp.getInstance().isMessageExist(momentID , message)){
                return false;
            }
        }

        Log.d("cdscsdcsdcsdcsddsc","1");
        // The same message goes out twice: on RxBus under CHAT_MSG_RECV for in-process
        // subscribers, and as a system broadcast carrying the message in the "message" extra.
        Intent intent = new Intent("raldelin_research_action_refresh_session");
        intent.putExtra("message", message);
        RxBus.getDefault().send(Config.RxCode.CHAT_MSG_RECV, message);
        context.sendBroadcast(intent);
        return true;
    }


    /**
     * 根据会话ID创建会话
     * @param context 上下文
     * @param strFromId 会话ID
     * @param chatType 会话类型
     * @return 返回会话
     */
    public EMConversation createConversation(Context context , String strFromId , int chatType){
        // Builds a new object on each call; its constructor seeds its list from the recent session
        // for strFromId, so two calls give two separate lists.
        EMConversation conversation = new EMConversation(context , strFromId , chatType);
        return conversation ;
    }
    /**
     * 获取当前用户ID
     */
    public String getCurrentUser() {
            String userId = ResearchCommon.getUserId(null);
            return userId;
    }

    public void saveMessage(MessageInfo message){
        // Inserts a new row. sendMessage calls this before any network work, so the message exists
        // locally even if sending fails, and each later outcome rewrites that row through
        // updateMessage.
        MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
        messageTable.insert(message);
    }
    /**
     * Posts the message to the server and maps the response to a callback plus a database update;
     * isAsyn is passed through to the server call unchanged. Success stores the server's copy of
     * the message, while each branch that reports an error stores the local message with sendState
     * 0.
     */
    private void sendMessageWithBlock(Context context , MessageInfo message ,boolean isAsyn ,final MessageSendCallBack callBack){
        if (!ResearchCommon.verifyNetwork(context)) {
            return;
        }
        try {
            MessageResult result=ResearchCommon.getResearchInfo().sendMessage(message , isAsyn);
            // A null result stores the failure under a new id made by appending the text "-1" to
            // the current maximum id; for example, a maximum of 57 gives the id "57-1".
            if (result == null) {
                message.sendState = 0;
                callBack.onError(-1 , "");
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                message.id = messageTable.queryMaxMessageId()+"-1" ;
                messageTable.updateMessage(message);
                return ;
            }
            // Copied before branching so that the server's copy written on success keeps the
            // locally composed text.
            result.mMessageInfo.content=message.content;
            // Set on the local object up front so every non-success branch below stores it as not
            // sent.
            message.sendState = 0;
            if (result.mState != null) {
                // Codes 0 and 4 both count as delivered. The server copy is marked sendState 1 and
                // readState 1, handed to onSuccess, and only then written to the table.
                if (result.mState.code == 0 || result.mState.code == 4){
                    //消息发送成功
                    result.mMessageInfo.sendState = 1;
                    //发送语音转换mp3后  要重命名
                    if (message.typefile == 3 && !TextUtils.isEmpty(message.voiceUrl)) {
                        // A voice file whose path contains ".mp3" is renamed to a random UUID with
                        // no extension in the same folder, so /dir/a.mp3 becomes /dir/<uuid>. If
                        // the rename fails, the original path is kept.
                        if (message.voiceUrl.contains(".mp3")) {
                            String rename = UUID.randomUUID().toString();
                            File file = new File(message.voiceUrl);
                            boolean isreName = FeatureFunction.reNameFile(file , rename);
                            if (isreName){
                                result.mMessageInfo.fileUrl = file.getParentFile().getAbsolutePath() + "/"+rename;;
                            }else {
                                result.mMessageInfo.fileUrl = message.voiceUrl;
                            }
                        }else{
                            result.mMessageInfo.fileUrl = message.voiceUrl;
                        }
                    }
                    // For type 9 the server copy takes the local fileUrl and videoThumbUrl, so the
                    // stored record points at the local files rather than at what the server
                    // returned.
                    if (message.typefile == 9){
                        Log.e("文件属性", "sendMessageWithBlock:VIDEOTYPE----===result.mMessageInfo.videoUrl2 "+result.mMessageInfo.videoUrl2+"------message.videoUr=="+message.videoUrl+"------result.mMessageInfo.videoThumbUrl=="+result.mMessageInfo.videoThumbUrl+"------message.videoThumbUrl=="+message.videoThumbUrl );
                        result.mMessageInfo.fileUrl = message.fileUrl;
                        result.mMessageInfo.videoThumbUrl = message.videoThumbUrl;
                    }
                    // Type 2 likewise keeps the local fileUrl.
                    if (message.typefile == 2){
                        result.mMessageInfo.fileUrl = message.fileUrl;
                    }
                    result.mMessageInfo.readState = 1;
                    callBack.onSuccess(result.mMessageInfo);
                    MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                    messageTable.updateMessage(result.mMessageInfo);
                }else if (result.mState.code == 3){
                    // Code 3 reports the server's error text with error code 0.
                    callBack.onError(0 , result.mState.errorMsg);
                    MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                    messageTable.updateMessage(message);
                }else if (result.mState.code == 7){
                    // Acted on only when the server's copy also says sendState 0. A refusal
                    // carrying exactly that error text is reported with code 1, so callers can
                    // tell it apart from other failures, which use code 0.
                    if (result.mMessageInfo.sendState == 0) {
                        message.sendState = 0;
                        if("拒绝接收你的消息".equals(result.mState.errorMsg)){
                            callBack.onError(1 , "拒绝接收你的消息");
                        }else{
                            callBack.onError(0 , result.mState.errorMsg);
                        }
                        MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                        messageTable.updateMessage(message);
                    }
                } else {
                    callBack.onError(0 , result.mState.errorMsg);
                    MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                    messageTable.updateMessage(message);
                }
            } else {
                // A response with no state is treated as a failure with an empty message.
                callBack.onError(0 , "");
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                messageTable.updateMessage(message);
            }
        } catch (ResearchException e) {
            e.printStackTrace();
            // Exceptions from the server call are handled like a failed send: the callback gets
            // code 0 and the row is stored as not sent.
            message.sendState = 0;
            callBack.onError(0 , "");
            MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
            messageTable.updateMessage(message);
        }
    }

    /**
     * Uploads a message's media and returns the server's data string, or null when the upload
     * throws. For type 9 the video is compressed first. videoUrl2 gets the compressed path only
     * when it differs from videoUrl and is set to null otherwise. If compression throws, the error
     * is logged and the upload still goes ahead.
     */
    private String sendMessageForData(Context context , MessageInfo message){
        if (message.typefile == 9) {
            Log.e("video","--size:"+new File(message.videoUrl).length()/1024/1024);
        }

        if (message != null && message.typefile == 9) {
            try {
                //发送视频前先压缩
                String compressVideo = MediaUtils.compressVideo(message.videoUrl);
                File file = new File(compressVideo);
                Log.e("sendMeesagefFroDat", "filesize=======3=:"+message.videoTime+":ss:" + file.length() / 1024 / 1024);
                if (!message.videoUrl.equals(compressVideo)){
                    message.videoUrl2 =compressVideo;
                }else{
                    message.videoUrl2 =null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "sendMessageForData compressVideo e:"+e.getMessage());
            }
        }

        try {
            String dataString = ResearchCommon.getResearchInfo().sendMessageForData(message);
            Log.e("sendMeesagefFroDat", "filesize=======3=:"+dataString);
            return dataString;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns at once, because all saving and network work happens on a new thread. sendState 2 is
     * set first so the row saved on that thread records the message as in progress.
     */
    public void sendMessage(final Context context , final MessageInfo message , final boolean isAsyn , final MessageSendCallBack callBack){
        message.sendState = 2;
        // A video payload that fails to parse, or that parses without a video URL, is blanked so
        // the worker thread treats the video as not yet uploaded and uploads it again.
        if (message.typefile ==9&&message.videoString!=null&&!message.videoString.isEmpty()){
            try{
                VideoSendEntity fromJson = new Gson().fromJson(message.videoString, VideoSendEntity.class);
                if (fromJson.getVideoUrl() == null||fromJson.getVideoUrl().equals("")){
                    Log.e("文件属性", "VIDEO路径为  : "+fromJson.toString() );
                    message.videoString = "";

                }
            }catch (Exception e){
                message.videoString = "";
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saving comes before the network check, so even an offline send leaves a row,
                // which the failure update below then rewrites.
                saveMessage(message);
                if (!ResearchCommon.verifyNetwork(context)) {
                  //网络不可用
                    callBack.onError(0 , "网络不可用");
                    message.sendState = 0;
                    MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                    // Uses the same id scheme as a null server result: the maximum id plus the
                    // text "-1".
                    message.id = messageTable.queryMaxMessageId()+"-1" ;
                    messageTable.updateMessage(message);
                    return ;
                }
                // Upload happens only when the payload string for the message's media kind is
                // still empty: imageString for types 2 and 8, videoString for 9, voiceString for 3
                // and fileString for 13. Other types, and media already uploaded, go straight to
                // sending.
                if ((message.typefile == 2 && TextUtils.isEmpty(message.imageString)) ||
                        (message.typefile == 9 && TextUtils.isEmpty(message.videoString)) ||
                        (message.typefile == 3 && TextUtils.isEmpty(message.voiceString)) ||
                        (message.typefile == 8 && TextUtils.isEmpty(message.imageString)) ||
                        (message.typefile == 13 && TextUtils.isEmpty(message.fileString))) {
                    // A video whose local file is missing or whose path is null fails before any
                    // upload is tried.
                    if (message.typefile == 9 && (message.videoUrl==null||!new File(message.videoUrl).exists())){
                        callBack.onError(0 , context.getString(R.string.chat_send_video_delete));
                        message.sendState = 0;
                        MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                        messageTable.updateMessage(message);
                        return;
                    }
                    String dataString = sendMessageForData(context , message);
                    Log.e("资源上传",dataString==null?"dataString":dataString);
                    if (TextUtils.isEmpty(dataString)) {
                        //资源上传失败
                        callBack.onError(0 , "资源上传失败");
                        message.sendState = 0;
                        MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                        messageTable.updateMessage(message);
                        return;
                    }
                    // The uploaded data string becomes the payload for that media kind, and the
                    // server send then carries it.
                    if(message.typefile == 2){
                        message.imageString = dataString ;
                    }else if (message.typefile == 9){
                        message.videoString = dataString ;
                        // For video, the returned string is also parsed; a null result or an empty
                        // video URL fails the send before anything is posted.
                        VideoSendEntity fromJson = new Gson().fromJson(dataString, VideoSendEntity.class);
                        if (fromJson==null||"".equals(fromJson.getVideoUrl())){
                            callBack.onError(0 , context.getString(R.string.chat_send_video_faild));
                            message.sendState = 0;
                            MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
                            messageTable.updateMessage(message);
                            return;
                        }
                    }else if (message.typefile == 3 ){
                        message.voiceString = dataString ;
                    }else if (message.typefile == 8){
                        message.imageString = dataString ;
                    }else if (message.typefile == 13){
                        message.fileString=dataString;
                    }
                }
                sendMessageWithBlock(context , message , isAsyn , callBack);
            }
        }).start();
    }
}
