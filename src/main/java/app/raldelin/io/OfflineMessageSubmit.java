/*
 * Buffers chat messages that arrived while offline and commits them as one batch. addMessage
 * parses each JSON message, records its id for the receipt sent to TaskManager, and drops
 * duplicates and ids already handled. saveMessage submits that receipt, handles withdrawal
 * messages, decrypts content, groups the rest into one session per peer, writes messages and
 * sessions, and broadcasts refreshes. The constructor loads the cached ids first, and saveMessage
 * empties the batch, so each call processes only the messages added since the previous one.
 */
package app.raldelin.io;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.service.NotifyChatMessage;
import app.raldelin.io.task.TaskManager;

import com.app.base.utils.md5.ChatSecure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfflineMessageSubmit {

	/**
	 * Messages queued by addMessage and waiting for saveMessage.
	 */
	List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	/**
	 * Messages in the batch that a withdrawal in the same batch refers to; they are taken out
	 * before storing.
	 */
	List<MessageInfo> deletemessageList = new ArrayList<MessageInfo>();
	/**
	 * Receipt of received ids, built as "1" followed by "#id" for each message; ids a and b give
	 * "1#a#b".
	 */
	StringBuffer sb;
	/**
	 * Sessions under construction, keyed by peer id; cleared at the end of saveMessage.
	 */
	Map<String, Session> mapSeesion = new HashMap<String, Session>();
	Context mContext = null;
	/**
	 * Ids from NotifyChatMessage's cache, split on "#"; null when there are none or once a receipt
	 * has been submitted.
	 */
	private String[] lastAppCacheIds;

	public OfflineMessageSubmit(Context mContext){
		this.mContext = mContext;
		setLaseCacheIds();
	}

	public void saveMessage() {
		// 已经收取过的消息 上传到服务器上 去掉已经取过的消息
		if (sb != null && sb.length() > 1) {
			// Submits the receipt once, then drops both the receipt and the cached ids, so later
			// addMessage calls no longer filter against that cache.
			TaskManager.getIns().submitRec(sb.toString());
			sb = null;
			lastAppCacheIds = null;
		}
		if (messageList == null || messageList.size() < 1) {
			return;
		}
		List<String> XC_deletemessageList = new ArrayList<String>();
		List<MessageInfo> XC_messageList = new ArrayList<MessageInfo>();
		List<MessageInfo> XC_refreshList = new ArrayList<MessageInfo>();
		UserTable userTable = new UserTable(AbsTable.DBType.Readable);
		MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
		boolean flag = false;
		// Messages with typefile 15 leave the batch and are only announced through a refresh
		// broadcast carrying the peer id and a count of 0.
		for(int i = 0; i < messageList.size(); i++){
			MessageInfo info = messageList.get(i);
			if(info.typefile == 15){//特殊类型处理
				XC_refreshList.add(info);
				String withId = info.getWithId(mContext);
				Intent intent = new Intent("raldelin_research_action_refresh_session");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("method", 2);
				intent.putExtra("count", 0);
				intent.putExtra("message", info);
				intent.putExtra("uid", withId);
				mContext.sendBroadcast(intent);
			}
		}
		messageList.removeAll(XC_refreshList);
		for (int i = 0; i < messageList.size(); i++) {
			MessageInfo info = messageList.get(i);
			if (info.typechat == 100) {
				Login user = userTable.query(info.getFromId());
				if (user != null && user.remark != null
						&& !user.remark.equals("")) {
					info.fromname = user.remark;
				}
			}

			// 消息撤回：内容以 <被撤回消息id> 开头
			if (info.typefile == 7)  {
				String content = info.content;

				// Only content that starts with '<' and has a later '>' counts. For "<m7>..." the
				// id m7 is taken, the text becomes the sender name plus the withdrew string, and
				// voiceUrl keeps the id. If the withdrawn message is in this batch it is marked
				// for removal; if the scan reaches the last message without a match, a local
				// broadcast hands the withdrawal on.
				int first = content.indexOf('<');
				int end = content.indexOf('>');
				if (first == 0 && end > first) {
					content = content.substring(first + 1, end);

					XC_deletemessageList.add(content);
					String serApp = BMapApiApp.getInstance().getApplicationContext()
							.getResources().getString(R.string.withdrew_msg);
					info.content = info.fromname + " " + serApp;
					info.voiceUrl=content;
					for (int j = 0; j < messageList.size(); j++) {
						if (messageList.get(j).id.equals(content)) {
							deletemessageList.add(messageList.get(j));
							break;
						}else if(j == messageList.size() -1) {
							Intent intent = new Intent("raldelin_offline_msg");
							intent.putExtra("offline_msg", info);
							BMapApiApp.getInstance().sendLoaclBroadcast(intent);
						}
					}
				}
			}
			// The marked messages are removed only once the last index is reached, so the removal
			// does not shift positions the loop still has to visit.
			if(i == messageList.size()-1){
				if(deletemessageList != null && deletemessageList.size()>0){
					messageList.removeAll(deletemessageList);
				}
			}
		}
		// Walks the batch from the end, so the last message in the list is the first one seen for
		// its peer and supplies the session's preview message and time.
		for (int i = messageList.size() - 1; i >= 0; i--) {
			MessageInfo info = messageList.get(i);
			for (int j = 0; j < XC_deletemessageList.size(); j++) {
				XC_messageList.add(info);
			}
			// For these typefile values the content is decrypted with a key derived from the
			// sender id; a null or empty result keeps the original text.
			if (info.typefile == 1
					|| info.typefile == 9
					|| info.typefile == 8
					|| info.typefile == 5
					|| info.typefile == 16
					|| info.typefile == 10
					|| info.typefile == 18
					|| info.typefile == 128) {
				info.bEncrypted = true;
				String pass = ChatSecure.getDecryptPassword(info.fromid);
				String plianString = ChatSecure.decrypt(info.content, pass);
				if (plianString != null && !plianString.equals("")) {
					info.content = plianString;
				}
			}

			if (info.typefile == 3) {
				info.sendState = 4;
			}

			// Sessions are keyed by toid when typechat is 300 and by fromid otherwise. The first
			// message creates the session with one unread, and each later one adds to its list and
			// count; three messages from one peer give one session with 3 unread.
			String id = info.fromid;
			if (info.typechat == 300) {
				id = info.toid;
			}
			if (mapSeesion.get(id) == null) {
				Session session = new Session();
				if (info.typechat == 100) {
					session.setFromId(info.fromid);
					session.name = info.fromname;
					session.heading = info.fromurl;
					session.lastMessageTime = info.time;
				} else {
					session.setFromId(info.toid);
					session.name = info.toname;
					session.heading = info.tourl;
					session.lastMessageTime = info.time;
				}
				session.type = info.typechat;
				session.mMessageInfo = info;
				session.mUnreadCount = 1;
				session.listMsg = new ArrayList<MessageInfo>();
				session.listMsg.add(info);
				mapSeesion.put(id, session);
			} else {
				mapSeesion.get(id).listMsg.add(info);
				mapSeesion.get(id).mUnreadCount++;
			}
		}
		SessionTable sessionTableRead = new SessionTable(AbsTable.DBType.Readable);
		SessionTable sessionTableWrite = new SessionTable(AbsTable.DBType.Writable);
		Iterator<Map.Entry<String, Session>> iter = mapSeesion.entrySet()
				.iterator();
		// All remaining messages are written before the sessions are handled.
		messageTable.insert(messageList);

		while (iter.hasNext()) {
			Map.Entry<String, Session> entry = iter.next();
			Session session = entry.getValue();
			// A new session is inserted and read back so that the stored heading is used. An
			// existing one is merged and its unread count raised by this batch's count; for
			// example, 2 stored plus 3 new gives 5.
			Session sinfo = sessionTableRead.queryFromUid(session.getFromId());
			if (sinfo == null) {
				sessionTableWrite.insert(session);
				sinfo = sessionTableRead.queryFromUid(session.getFromId());
				session.heading = sinfo.heading;
			} else {
				sinfo.name = session.name;
				session.heading = sinfo.heading;
				sinfo.lastMessageTime = session.lastMessageTime;
				sinfo.listMsg = session.listMsg;
				sinfo.mMessageInfo = session.mMessageInfo;
				sinfo.mUnreadCount = session.mUnreadCount + sinfo.mUnreadCount;
				sessionTableWrite.update(sinfo, sinfo.type);
			}
			// The broadcast session is reread from the table but carries only this batch's unread
			// count, 3 in that example.
			int serialNumber = session.mUnreadCount;
			Session sinfoes = sessionTableRead.queryFromUid(sinfo.getFromId());
			sinfoes.mUnreadCount = serialNumber;
			Intent intent = new Intent("raldelin_research_action_refresh_session");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("offlineSession",sinfoes);
			mContext.sendBroadcast(intent);
			Intent intent1 = new Intent("raldelin_refresh_session");
			mContext.sendBroadcast(intent1);
			messageList.removeAll(sinfoes.listMsg);
			messageList.removeAll(XC_messageList);
			if (!flag) {
				flag = true;
			}
		}

		// One arrival broadcast is sent if at least one session was processed.
		if (flag) {
			Intent intent = new Intent(
					"raldelin.com.research.intent.action.ACTION_MESSAGE_COMMING");
			mContext.sendBroadcast(intent);
		}
		// Clearing both leaves the object ready for the next batch.
		mapSeesion.clear();
		messageList.clear();

	}

	public void addMessage(JSONObject jsonobj) {
		MessageInfo info = new MessageInfo(jsonobj);
		// Every parsed message, including one filtered out below, is added to the receipt.
		if (sb == null) {
			sb = new StringBuffer();
		}
		if (sb.length() < 1) {
			sb.append("1");
		}
		sb.append("#" + info.id);
		MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
		// typefile 15 deletes the local message with this id and only triggers a session refresh;
		// it is never queued.
		if(info.typefile == 15){
			messageTable.deleteFromId(info.id);
			String withId = info.getWithId(mContext);
			Intent intent = new Intent("raldelin_research_action_refresh_session");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("method", 2);
			intent.putExtra("count", 0);
			intent.putExtra("message", info);
			intent.putExtra("uid", withId);
			mContext.sendBroadcast(intent);
			return;
		}
		// Messages without a tag are dropped, and a tag already present in the local message table
		// marks a duplicate.
		if (TextUtils.isEmpty(info.tag)) {
			return;
		}
		MessageInfo temp = messageTable.query(info.tag);
		if (temp != null && temp.tag != null && temp.tag.equals(info.tag)) {
			return;
		}
		// 判断是否刚上传上去
		if (hasRecEd(info.id)) {
			return;
		}
		info.sendState = 1;
		messageList.add(info);

	}

	public void setLaseCacheIds() {
		String msgCacheIds = NotifyChatMessage.getIns().getMsgCacheIds();
		// An empty cache string leaves the array null, which makes hasRecEd return false.
		if (TextUtils.isEmpty(msgCacheIds)) {
			lastAppCacheIds = null;
		} else {
			lastAppCacheIds = msgCacheIds.split("#");
		}
	}

	/**
	 * Exact-match linear search for mid among the cached ids.
	 */
	private boolean hasRecEd(String mid) {
		if (lastAppCacheIds == null || lastAppCacheIds.length < 1) {
			return false;
		}
		for (String key : lastAppCacheIds) {
			if (key.equals(mid)) {
				return true;
			}
		}
		return false;
	}

}
