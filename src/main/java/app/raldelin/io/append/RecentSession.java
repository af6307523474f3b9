/*
 * Holds one conversation's Session record together with a cache of at most 20 of its newest
 * messages, with the oldest at index 0. Adding messages evicts from the front and updates the
 * Session's latest message and time. Removal and clearing keep session.mMessageInfo pointing at
 * the newest cached message, or null. Lookup matches messages by id, while modifyMessage matches
 * by tag. The list has no locking, and getMessages hands out the live list, so callers share the
 * same storage.
 */
package app.raldelin.io.append;

import android.util.Log;

import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话
 */
public class RecentSession {
    public Session session;
    private String strFrom;
    private List<MessageInfo> mListMessages = new ArrayList<>();    //缓存的消息,最多保存20条数据

    public RecentSession(String strFrom, Session session) {
        this.session = session;
        this.strFrom = strFrom;
    }

    public String getFrom() {
        return strFrom;
    }

    /**
     * msgId must be non-null because it is the receiver of equals; the method returns the first
     * cached message with that id, or null.
     */
    public MessageInfo getMessageForId(String msgId) {
        for (int i = 0; i < mListMessages.size(); i++) {
            if ((msgId.equals(mListMessages.get(i).id))) {
                return mListMessages.get(i);
            }
        }
        return null;

    }

    public void removeMessage(MessageInfo msgInfo) {

        // After removal, the newest remaining message becomes the session's latest, or null if the
        // list is now empty; for example, removing c from [a, b, c] leaves b as the latest.
        if (mListMessages.size() > 0) {
            Log.e("最近会话消息删除", "" + (mListMessages.remove(msgInfo)));
            if (mListMessages.size() - 1 < 0) {
                session.mMessageInfo = null;
            } else
                session.mMessageInfo = mListMessages.get(mListMessages.size() - 1);    //删除后取最后一条作为会话的最新消息
        }
    }

    /**
     * When session is null this does nothing, and the cache is left untouched too.
     */
    public void emptyMessage() {
        if (session != null) {
            if (null != session.listMsg) {
                session.listMsg.clear();
            }
            mListMessages.clear();
            session.mMessageInfo = null;
        }
    }


    public void cleanUnReadCount() {
        session.mUnreadCount = 0;
    }

    public void setTopChat(int istop) {
        session.isTop = istop;
    }

    /**
     * Matching uses tag rather than id, because id is itself overwritten from msgInfo. Only the
     * first match is updated, and only the fields for its typefile are copied (2 or 8 image, 3
     * voice, 9 video, 13 file).
     */
    public void modifyMessage(MessageInfo msgInfo) {
        for (int i = 0; i < mListMessages.size(); i++) {
            MessageInfo cacheMsg = mListMessages.get(i);   	//当前
            if ((msgInfo.tag.equals(mListMessages.get(i).tag))) {
                cacheMsg.setSendState(msgInfo.getSendState());
                cacheMsg.id = msgInfo.id;
                if (msgInfo.typefile == 2
                        || msgInfo.typefile == 8) {
                    cacheMsg.imgUrlS = msgInfo.imgUrlS;
                    cacheMsg.imgUrlL = msgInfo.imgUrlL;
                    cacheMsg.imgWidth = msgInfo.imgWidth;
                    cacheMsg.imgHeight = msgInfo.imgHeight;
                    cacheMsg.imageString = msgInfo.imageString;
                }
                if (msgInfo.typefile == 3) {
                    cacheMsg.voiceUrl = msgInfo.voiceUrl;
                    cacheMsg.voicetime = msgInfo.voicetime;
                    cacheMsg.voiceString = msgInfo.voiceString;
                    cacheMsg.isReadVoice = msgInfo.isReadVoice;
                }
                if (msgInfo.typefile == 9) {
                    cacheMsg.videoString = msgInfo.videoString;
                    cacheMsg.videoUrl = msgInfo.videoUrl;
                    cacheMsg.videoTime = msgInfo.videoTime;
                    cacheMsg.videoThumbUrl = msgInfo.videoThumbUrl;
                    cacheMsg.videoThumbUrls = msgInfo.videoThumbUrls;
                }
                if (msgInfo.typefile == 13) {
                    cacheMsg.fileString = msgInfo.fileString;
                    cacheMsg.fileSize = msgInfo.fileSize;
                    cacheMsg.fileType = msgInfo.fileType;
                    cacheMsg.fileUrl = msgInfo.fileUrl;
                    cacheMsg.fileName = msgInfo.fileName;
                }
                cacheMsg.readState = msgInfo.readState;
                cacheMsg.time = msgInfo.time;
                break;
            }
        }
    }

    public void setDraft(String msgInput) {
        session.draft = msgInput;
    }

    public String getDraft() {
        return session.draft;
    }

    public void clearMsgs() {
        if (mListMessages != null) {
            mListMessages.clear();
        }
    }

    /**
     * Appends, then trims from the front down to the last 20; for example, 15 cached plus 10 new
     * gives 25, so the first 5 are removed.
     */
    public void addAllMessage(List<MessageInfo> msglist) {
        mListMessages.addAll(msglist);
        if (mListMessages.size() > 20) {   //超过二十条取最后二十条的记录
            int curSize = mListMessages.size();
            for (int i = 0; i < curSize - 20; i++) {
                mListMessages.remove(0);
            }
        }
    }

    /**
     * An unread message (readState 0) also raises the unread count. With 20 entries cached, the
     * oldest is dropped before adding, and the returned size is the cache size after adding.
     */
    public int addMessage(MessageInfo msgInfo) {
        session.lastMessageTime = msgInfo.time;    //字段传回来的时间
        session.mMessageInfo = msgInfo;
        if (msgInfo.readState == 0) {    //没读 + 1
            session.mUnreadCount++;
        }
        //如果不足20条直接添加 ，如果大于就替换
        if (mListMessages.size() < 20) {
            mListMessages.add(msgInfo);
        } else if (mListMessages.size() >= 20) {
            mListMessages.remove(0);
            mListMessages.add(msgInfo);
        }
        return mListMessages.size();
    }

    /**
     * Same eviction and latest-message update as addMessage, but mUnreadCount is left unchanged.
     */
    public int initAddMessage(MessageInfo msgInfo) {
        session.lastMessageTime = msgInfo.time;
        session.mMessageInfo = msgInfo;
        if (mListMessages.size() < 20) {
            mListMessages.add(msgInfo);
        } else if (mListMessages.size() >= 20) {
            mListMessages.remove(0);
            mListMessages.add(msgInfo);
        }
        return mListMessages.size();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this cache.
     */
    public List<MessageInfo> getMessages() {
        return mListMessages;
    }
}
