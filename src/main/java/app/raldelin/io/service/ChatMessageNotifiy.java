/*
 * A single shared instance reacts to each incoming chat message. It sets whether the alert rings,
 * clears local group data when the user is removed from a group, and picks the sender's display
 * name. It then decides whether to post a status-bar notification and rebroadcasts the message.
 * The ringing decision lives in the shared BMapApiApp.isRing flag. A map from BMapApiApp, keyed by
 * message id, lets only one of two deliveries of the same message raise a notification.
 */
package app.raldelin.io.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.User;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.NotifyMannager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.infochange.utils.MsgTypeDbutil;
import app.raldelin.io.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息通知提示类
 */
public class ChatMessageNotifiy {
    private Context mContext;

   
    String notifyTag = "notify";
    int notifyId = 1;	//统一通知ID号
    NotificationManager manager;
    ActivityManager am;
    boolean isLock;
    MessageInfo messageInfo;
    String sessionid = "";
    private String mChatObjectId = "";
	/**
	 * Only the context passed to the first getInstance call is ever kept; later contexts are
	 * ignored.
	 */
	private static ChatMessageNotifiy chatNotify = null;
	private ChatMessageNotifiy(Context context) {
		
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_object_id");
		if (mContext!=null) {
			mContext.registerReceiver(receiver, filter);
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	public static ChatMessageNotifiy getInstance(Context context){
		if (chatNotify==null) {
			chatNotify = new ChatMessageNotifiy(context);
		}
		return chatNotify;
	}
	/**
	 * 卸载广播接收器
	 */
	public void unRegisterReceiver(){
		if (mContext!=null&&receiver!=null) {
			mContext.unregisterReceiver(receiver);
			// Clearing the field turns a second call into a no-op instead of a second unregister.
			receiver = null;
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("chat_object_id")){
				// mChatObjectId is written only here, from the "chatobjectid" extra.
				mChatObjectId = intent.getStringExtra("chatobjectid");
			}
		};
		
	};
	/**
	 * 消息提示
	 * @param msginfo
	 */
	public  void notifiy(final MessageInfo msginfo){
		messageInfo = msginfo;
		// A per-message getmsg of "2" silences ringing, and any other value, including null,
		// enables it; for typechat 300 the group check below overrides this.
		if (messageInfo.getmsg != null && messageInfo.getmsg.equals("2")) {  //2为消息免打扰
			BMapApiApp.isRing = false;
		}else {
			BMapApiApp.isRing = true;
		}
	// The inner test repeats this one and adds typechat 300, so cleanup runs only for group
	// messages of file type 11 from id 200000 that carry one of the two removal notices.
	if(messageInfo.typefile == 11&& messageInfo.fromid.equals("200000") &&
				 
				(messageInfo.content.equals("系统通知您已从聊天会话中删除。")||messageInfo.content.equals("System Notification You were removed from chat session.")))
				
		{
			if (messageInfo.typechat == 300 && messageInfo.typefile == 11 && messageInfo.fromid.equals("200000")
					&& (messageInfo.content.equals("系统通知您已从聊天会话中删除。")
					|| "System Notification You were removed from chat session.".equals(messageInfo.content))) {
					// For a group message, toid is the group id, which keys the chat records, the
					// room row and the session cleared below.
					String roomid1 = messageInfo.toid;//群id
				 
					//删除聊天
					MsgTypeDbutil.getInstence(mContext).deleteDataById(messageInfo.toid);
					//群组表
					RoomTable rtable = new RoomTable(AbsTable.DBType.Writable);//群组表
					Room roomitem1 = rtable.query(roomid1);
					if (roomitem1 != null) {
						boolean flag = rtable.delete(roomid1);
						if (flag) {
							Log.e("被提出群聊", "数据库删除完毕 ");
						}else {
							Log.e("被提出群聊", "数据库删除异常 ");
						}
					}
					SessionTable stable = new SessionTable(AbsTable.DBType.Writable); //session表
					Session sesitem1 = stable.queryFromUid(roomid1);
					if (sesitem1 != null) {
						// The session row is kept, but its isgetmsg value is set to 1.
						stable.updateisgetmsg(sesitem1.getFromId(), 1);
					}
					 
					//刷新讯息动态列表
					BMapApiApp.getContext().sendBroadcast(
							new Intent("raldelin_refresh_seemision"));

				
				 

			}
			
		}
	
		// 群聊设置为免打扰（isgetmsg == 2）时不响铃
		if (messageInfo.typechat == 300){
			// The group's own setting replaces the per-message flag: isgetmsg 2 mutes, and any
			// other value or a group missing from the table rings.
			RoomTable datbase = new RoomTable(AbsTable.DBType.Readable);
			Room room1 = datbase.query(messageInfo.toid);
			Log.e("刷新", "notifiy: "+messageInfo.toString() );

			if (room1 != null) {
				if (room1.isgetmsg == 2) {
					BMapApiApp.isRing = false;
				}else {
					BMapApiApp.isRing = true;
				}
			}else {
				BMapApiApp.isRing = true;
			}
		}
		
		
		// File type 15 triggers a session-list refresh with method 2 and count 0, and the rest of
		// the flow still runs.
		if(messageInfo.typefile == 15){ 
			// 通知刷新会话列表
			String uid = messageInfo.getWithId(mContext);
			Intent intent = new Intent("raldelin_research_action_refresh_session");
			intent.putExtra("method", 2);
			intent.putExtra("count",0);
			intent.putExtra("message", messageInfo);
			intent.putExtra("uid", uid);
			mContext.sendBroadcast(intent);
		}
		// 应用在前台且顶层不是 FcmScreenMsgAct 时，不弹出通知栏
		boolean isNotify = false;
		
		try {
			// A positive count is treated as the app being open. Then isNotify becomes true, which
			// suppresses the status-bar notification, unless FcmScreenMsgAct is on top. A closed
			// app, that screen on top, or any exception leaves it false.
			if (BMapApiApp.getInstance().count>0) {
				if(am==null){
					am = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
				}
				String className  = am.getRunningTasks(1).get(0).topActivity.getClassName();
				if (className.endsWith(".FcmScreenMsgAct")) {
					isNotify = false;
				}else {
					isNotify = true;
				}
				
			}else {
				isNotify = false;
			}
		} catch (Exception e) {
			isNotify = false;
			e.printStackTrace();
		}

		// 群聊消息：用群成员昵称或好友备注作为发送者名称
		if (messageInfo.typechat == 300) {
			// The user's own messages keep their fromname; for other senders the name is looked
			// up.
			if (!messageInfo.getFromId().equals(ResearchCommon.getUserId(mContext))) {
				RoomTable roomtable = new RoomTable(AbsTable.DBType.Readable);
				Room room = roomtable.query(messageInfo.toid);
				RoomUserTable roomusertable = new RoomUserTable(AbsTable.DBType.Readable);
				List<User> userlist = roomusertable.query(messageInfo.toid);
				if (room !=null&&userlist != null) {
					if (room.mUserList == null) {
						room.mUserList = new ArrayList<Login>();
					}
					// Members from the room-user table are added to the freshly queried room as
					// Login entries. The list is then scanned for the sender's uid, and a
					// non-empty nickname becomes fromname.
					for (int i = 0;i<userlist.size();i++) {
						Login loginitem = new Login(userlist.get(i).getUserId(),
								userlist.get(i).getName(),0,0,userlist.get(i).getHeadSmall());
						room.mUserList.add(loginitem);
					}
					if(room!=null && room.mUserList != null) { 
						for (int j = 0; j < room.mUserList.size(); j++) {
							if(room.mUserList.get(j).uid != null && room.mUserList.get(j).uid.equals(messageInfo.fromid)) {
								if(room.mUserList.get(j).nickname != null && ! room.mUserList.get(j).nickname.equals("")) { 
									messageInfo.fromname = room.mUserList.get(j).nickname;
								}
							}
						}
					}
				}
				
				// The friend remark is applied last, so a non-empty remark wins over the group
				// nickname.
				UserTable usertable = new UserTable(AbsTable.DBType.Readable);
				Login mlogin = usertable.query(messageInfo.getFromId());
				if (mlogin !=null&&mlogin.remark!=null&&!mlogin.remark.equals("")) {
					messageInfo.fromname = mlogin.remark;
				}
			}
		}
		// The chat to open is the sender for one-to-one messages (typechat 100) and the target
		// from toid otherwise.
		Login login = new Login();
		if (messageInfo.typechat == 100) {
			login.uid = messageInfo.getFromId();
			login.nickname = messageInfo.fromname;
			login.headsmall = messageInfo.fromurl;
		} else {
			login.uid =messageInfo.getToId();
			login.nickname = messageInfo.toname;
			login.headsmall = messageInfo.tourl;
		}
		
		 //开启通知栏
		if (manager==null) {
			manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		}
	
		boolean fg = BMapApiApp.isRing;
		Log.d("CDCSDCDCDSCSD", "ForeGround");
 
				   
		boolean notifi;
		// Trace for id "a": on the first arrival the id is not empty, so the else branch runs and
		// get returns null. "a" is stored as true and notifi is false, so a notification may be
		// posted. On the second arrival "a" is found true, so it is removed and notifi is true,
		// which suppresses the notification. A third arrival would notify again.
		if(TextUtils.isEmpty(msginfo.id) && !BMapApiApp.getInstance().getMsgNotify().containsKey(msginfo.id)) {
			BMapApiApp.getInstance().getMsgNotify().put(msginfo.id, true);
			notifi = false;
			Log.e("FcmReceiver", "socket dealing lastid:"+msginfo.id);
		} else {
				Boolean bb = BMapApiApp.getInstance().getMsgNotify().get(msginfo.id);
				if(bb!=null && bb) {
					//Fcm已做处理，socket忽略
					BMapApiApp.getInstance().getMsgNotify().remove(msginfo.id);
					notifi = true;
					Log.e("FcmReceiver", "Fcm 已做处理,socket此处忽略"+"lastid:"+msginfo.id);
				}else {
					BMapApiApp.getInstance().getMsgNotify().put(msginfo.id, true);
					notifi = false;
					Log.e("FcmReceiver", "socket dealing lastid:"+msginfo.id);
				}
		}
		Log.e("ChatNotify", !isNotify+"::"+!notifi+"::"+BMapApiApp.isRing);
		if (!isNotify&& !notifi) {
			Intent intent1 = new Intent(mContext, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);   //控制不在开启新的Activity，在显示在最顶端的activity之前把它上面的关闭
			intent1.putExtra("data", login);
			intent1.putExtra("chatnotify", true);
			intent1.putExtra("type", messageInfo.typechat);
			// The request code comes from the hash of login.uid, so each chat gets its own
			// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one;
			// login.uid must be non-null here.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, login.uid.hashCode(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			NotifyMannager.notifyMsg(mContext, pendingIntent, msginfo.id);
		}
		
		// Ringing is requested under the same condition that posts the notification, and
		// messageInfo and msginfo are the same object.
		NotifyMannager.messageRings(mContext, messageInfo, msginfo, isNotify||notifi?false:true);
		
		//发送出去
		Intent intent = new Intent("raldelin.com.research.intent.action.ACTION_MESSAGE_COMMING");
		// This broadcast goes out for every message, whatever the notification decision.
		intent.putExtra("sessionFromid", sessionid);
		intent.putExtra("msg", msginfo);
		mContext.sendBroadcast(intent);
	}
	
	 
    SharedPreferences preferences;
	
}
