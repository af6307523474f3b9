/*
 * Keeps one conversation's messages in memory, keyed by the id passed at construction and seeded
 * from the matching recent session. Incoming messages go through recvMessage. It adds the ones
 * that belong here to the list and notifies the single registered EMEventListener, or signals an
 * unread event for other conversations. Older pages come from MessageTable and are put at the
 * front of the list after dropping ids already in memory. modifyMessage finds a message by tag and
 * copies send results onto the existing object in place rather than replacing it.
 */
package app.raldelin.io.chatui;

import android.content.Context;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.append.RecentSession;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {


    //聊天类型，默认100
    private int nTypeChat = 100;

    //来源ID 具体看消息来源自己的id
    private String strFromId = "";

    //消息接收监听
    private EMEventListener eventListener = null;

    //内存消息存储
    private List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();

    //上下文
    private Context mContext;

    /**
     * @param context 上下文
     * @param strFromId 来源ID
     * @param type 类型
     */
    public EMConversation(Context context , String strFromId , int type){
        this.strFromId = strFromId ;
        this.nTypeChat = type ;
        mContext = context;
        //从最近会话中加载已有消息
        RecentSession session_s = BMapApiApp.getInstance().getSession(this.strFromId);
        Log.d("asuiedhcyudgbcyyuew", "getMessages: "+session_s);
        if (session_s!=null)
            Log.d("ddfvfdvfdvdfvdfv", "getMessages: "+session_s.getMessages());
                    // Messages are copied only when a session exists and has a list; otherwise the
                    // conversation starts empty. addAll copies references, so the MessageInfo
                    // objects are shared with the session while the list itself is separate.
                    if (session_s != null && session_s.getMessages() != null ){
                        Log.d("ddfvfdvfdvdfvdfv", "getMessages: "+session_s.getMessages());
                        messageInfos.addAll(session_s.getMessages());
                    }
     }
    public void registerMessageEventListener(EMEventListener listener){
        // Holds one listener; registering again replaces the previous one.
        this.eventListener = listener ;
    }
    public void unregisterMessageEventListener(EMEventListener listener){
        // Clears the slot whatever listener is passed in.
        this.eventListener = null ;
    }
    public void recvMessage(MessageInfo message){
        if (message==null){
            return;
        }
        // A message belongs here when its with-id equals this conversation's id.
        if (message.getWithId(mContext).equals(strFromId)) {
            // Types 14 and 15 are not stored. For notification, type 14 sends EventInputNow with
            // no object, while any other type, 15 included, sends EventNewMessage carrying the
            // message.
            if (message.typefile!= 14 && message.typefile != 15){
                //接收到的是正在输入的状态不加入列表
                messageInfos.add(message);
            }
            if (eventListener != null) {
                EMNotifierEvent event =null;
                if(message.typefile!=14){
                    //普通消息
                    event = new EMNotifierEvent(EMNotifierEvent.EventType.EventNewMessage);
                    event.setEventObject(message);
                }else{
                    event =new EMNotifierEvent(EMNotifierEvent.EventType.EventInputNow);
                }
                eventListener.onEvent(event);
            }
        } else if(!ResearchCommon.getUserId(mContext).equals(message.fromid) && message.typefile != 14){
            //消息未读发广播
            EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.EventType.EventUnread);
            // A message from someone else for another conversation gives the listener EventUnread
            // with no object. The user's own messages for other conversations, and type 14,
            // produce nothing.
            event.setEventObject(null);
            if (eventListener != null) {
                eventListener.onEvent(event);
            }
        }
    }

    public void addMessage(MessageInfo messageInfo){
        // Only type 14 is skipped here, whereas recvMessage also skips type 15.
        if (messageInfo.typefile!=14) {
            //接收到的是正在输入的状态不加入列表
            messageInfos.add(messageInfo);
        }
    }

    public void delMessage(MessageInfo messageInfo) {

        // Removes the first element equal to the argument as judged by MessageInfo.equals; the
        // boolean result is only logged.
        boolean delResult = messageInfos.remove(messageInfo);
        Log.e("删除list适配器中的消息",delResult+"");

    }

    public MessageInfo getMessageInfo(String messageId){
        // Linear search that returns the first message with that id, or null when none matches.
        for (int i = 0;i<messageInfos.size();i++) {
            if (messageId.equals(messageInfos.get(i).id)){
                return messageInfos.get(i);
            }
        }
        return null;
    }
    public void upReadState(String messageId){
        // Null or empty ids are ignored; only the first matching message is changed, to read state
        // 4.
        if (messageId==null||"".equals(messageId)){
            return;
        }
        for (int i = 0;i<messageInfos.size();i++){
            if (messageId.equals(messageInfos.get(i).id)){
                messageInfos.get(i).setReadState(4);
                break;
            }
        }

    }
    public void emptyMessage() {
        messageInfos.clear();
    }

    public void markAllMessagesAsRead() {
        for (int i = 0;i<messageInfos.size();i++){
            // Only read state 0 becomes 1; other read states are left alone.
            if(messageInfos.get(i).readState == 0){
                messageInfos.get(i).readState = 1;
            }
        }
    }
    public List<MessageInfo> getAllMessages() {
        // Returns a new list, so callers may add or remove entries without touching this
        // conversation, though the MessageInfo objects themselves are shared.
        List<MessageInfo> arrayList=new ArrayList<MessageInfo>();
        arrayList.addAll(messageInfos);
        return arrayList;
    }
    public int getAllMsgCount() {
        return messageInfos.size();
    }

    /**
     * Loads unread messages for this conversation relative to messageId through queryForUnread
     * with the page size. It drops those whose id is already in memory, puts the rest at the front
     * of the list and returns them. The non-group loaders pass istype 100 and the group loaders
     * pass 300.
     */
    private List<MessageInfo> loadMoreMessageFromDBUnread(String key , String messageId , int pagesize , int istype) {
        List<MessageInfo> messages = new MessageTable(AbsTable.DBType.Readable).queryForUnread(strFromId, messageId, istype, pagesize);
        if (messages!=null&&messages.size()>0) {
            // For each message in memory, the first database result with the same id, compared
            // without regard to case, is removed. For example, memory ids A and B with results X,
            // b and Y leave X and Y.
            for (int i = 0; i <messageInfos.size(); i++) {
                String iId = messageInfos.get(i).getId();
                for (int j = 0; j < messages.size(); j++) {
                    if(messages.get(j).getId().equalsIgnoreCase(iId)){
                        messages.remove(j);
                        break;
                    }
                }

            }
        }
        if (messages != null) {
            // Inserting at index 0 puts the loaded page ahead of the messages already held, in the
            // order the query returned them.
            messageInfos.addAll(0 , messages);
        }
        // A null query result still gives the caller an empty list.
        return messages==null?new ArrayList<MessageInfo>():messages;
    }
    private List<MessageInfo> loadMoreMessageFromDB2(String key , String messageId , int pagesize , int istype) {
        Log.e("MESSAGE_ID",messageId);
        // Uses the same dedupe and prepend as the unread variant, but calls query, which takes no
        // page size.
        List<MessageInfo> messages = new MessageTable(AbsTable.DBType.Readable).query(strFromId, messageId, istype);
        if (messages!=null&&messages.size()>0) {
            for (int i = 0; i <messageInfos.size(); i++) {
                String iId = messageInfos.get(i).getId();
                for (int j = 0; j < messages.size(); j++) {
                    if(messages.get(j).getId().equalsIgnoreCase(iId)){
                        messages.remove(j);
                        break;
                    }
                }

            }
        }
        if (messages != null) {
            messageInfos.addAll(0 , messages);
        }
        return messages==null?new ArrayList<MessageInfo>():messages;
    }
    /**
     * 加载更多数据
     * @param messageId 第一条messageId
     * @return 返回list
     */
    public List<MessageInfo> loadMoreMsgFromDB(String key , String messageId , int pagesize) {

        List<MessageInfo> messageInfos = loadMoreMessageFromDB2(key , messageId , pagesize , 100);
        return messageInfos;
    }

    public List<MessageInfo> loadMoreGroupMsgFromDB(String key , String messageId , int pagesize) {

        List<MessageInfo> messageInfos = loadMoreMessageFromDB2(key , messageId , pagesize , 300);
        return messageInfos;
    }
    /**
     * 加载更多未读数据
     * @param messageId 第一条messageId
     * @return 返回list
     */
    public List<MessageInfo> loadMoreMsgFromDBUnread(String key , String messageId , int pagesize) {

        List<MessageInfo> messageInfos = loadMoreMessageFromDBUnread(key , messageId , pagesize , 100);
        return messageInfos;
    }

    public List<MessageInfo> loadMoreGroupMsgFromDBUnread(String key , String messageId , int pagesize) {

        List<MessageInfo> messageInfos = loadMoreMessageFromDBUnread(key , messageId , pagesize , 300);

        return messageInfos;
    }

    public void modifyMessage(MessageInfo messageInfo) {
        for (int i = 0;i<messageInfos.size();i++){
            MessageInfo temp = messageInfos.get(i);
            // Matching is by tag because id is among the fields this method overwrites.
            if (!messageInfo.tag.equals(messageInfos.get(i).tag)){
                continue;
            }
            // Only the first match is updated. sendState, id, readState and time are always
            // copied; the image fields are copied only for types 2 and 8, voice for 3, video for 9
            // and file for 13.
            temp.setSendState(messageInfo.getSendState());
            temp.id = messageInfo.id;
            if (messageInfo.typefile == 2 || messageInfo.typefile == 8){
                temp.imgUrlS = messageInfo.imgUrlS;
                temp.imgUrlL = messageInfo.imgUrlL;
                temp.imgWidth = messageInfo.imgWidth;
                temp.imgHeight = messageInfo.imgHeight ;
                temp.imageString = messageInfo.imageString ;
            }
            if (messageInfo.typefile == 3){
                temp.voiceUrl = messageInfo.voiceUrl;
                temp.voicetime = messageInfo.voicetime;
                temp.voiceString = messageInfo.voiceString;
            }
            if (messageInfo.typefile == 9){
                temp.videoString = messageInfo.videoString;
                temp.videoUrl = messageInfo.videoUrl;
                temp.videoUrl2=messageInfo.videoUrl2;
                temp.videoTime=messageInfo.videoTime;
                temp.videoThumbUrl = messageInfo.videoThumbUrl;
                temp.videoThumbUrls= messageInfo.videoThumbUrls ;
            }
            if (messageInfo.typefile==13){
                temp.fileString = messageInfo.fileString;
                temp.fileSize=messageInfo.fileSize;
                temp.fileType=messageInfo.fileType;
                temp.fileUrl=messageInfo.fileUrl;
                temp.fileName=messageInfo.fileName;
            }
            temp.readState = messageInfo.readState;
            temp.time = messageInfo.time ;
            break;

        }
    }

}
