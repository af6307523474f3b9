/*
 * Moves a stored greeting conversation into the chat message table, then deletes the greeting
 * record and announces the move over RxBus. Both public methods do the same work: load the
 * GreetEntity by uid, turn each content item into a MessageInfo inserted into MessageTable, delete
 * the greeting and send event 80011. transferSaveInAct sends the bare code and returns a result,
 * while transferSave also sends the uid. A static map marks uids being moved, so a second call for
 * the same uid returns early.
 */
package app.raldelin.io.nearperson.utils;

import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.ContentEntitiy;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.enumtype.GreetType;

import com.app.base.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransferGreetData {

    /**
     * Only ever set to true, then stored as the map value.
     */
    private static boolean isOpr;
    /**
     * Uids with a transfer in progress; static, and replaced by a new empty map whenever the
     * constructor runs.
     */
    private static Map<String, Boolean> oprMap;


    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, which also initialises
     * oprMap.
     */
    private static class TransferGreetDataHolder {
        private final static TransferGreetData INSTANCE = new TransferGreetData();
    }

    public final static TransferGreetData getInstance() {
        return TransferGreetDataHolder.INSTANCE;
    }

    public TransferGreetData() {
        oprMap = new HashMap<>();
    }

    /**
     * Returns false only when this uid is already marked in progress; returns true both after a
     * transfer and when no record exists.
     */
    public boolean transferSaveInAct(String uid) {
        if (oprMap.get(uid) != null) {
            Log.e("是否在操作数据库", "transferSave:正在操作数据库 ");
            return false;
        }
        GreetEntity entity = NearDBUtils.getInstence().init(BMapApiApp.getContext()).loadEntity(uid);
        if (entity != null) {
            Log.e("是否在操作数据库", "transferSave:开始操作数据库 ");
            isOpr = true;
            oprMap.put(uid, isOpr);
            MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);

            Login loginResult = ResearchCommon.getLoginResult(BMapApiApp.getContext());
            ArrayList<ContentEntitiy> contentList = entity.getContentList();
            if (contentList != null) {
                // One millisecond prefix per transfer plus the item index gives ids such as
                // temp_<millis>_2 for the third item, distinct within a run and across runs.
                String contentPre = System.currentTimeMillis() + "_";
                for (int i = 0; i < contentList.size(); i++) {
                    ContentEntitiy contentEntitiy = contentList.get(i);
                    MessageInfo messageInfo = new MessageInfo();
                    // Defaults to a message from the logged-in user to themselves; the branch
                    // below replaces the sender or the receiver with the greeting's peer.
                    messageInfo.isSendByMe = true;
                    messageInfo.fromid = loginResult.uid;
                    messageInfo.fromname = loginResult.nickname;
                    messageInfo.setFromurl(loginResult.headsmall);
                    messageInfo.toid = loginResult.uid;
                    messageInfo.toname = loginResult.nickname;
                    messageInfo.tourl = loginResult.headsmall;
                    // Items typed RECEIVER came from the peer; any other type, SEND included, is
                    // treated as sent by the user. A null type throws here.
                    if (contentEntitiy.type.equals(GreetType.getStringByEnum(GreetType.RECEIVER))) {
                        //收到的消息
                        messageInfo.isSendByMe = false;
                        messageInfo.fromid = entity.uid;
                        messageInfo.setFromurl(entity.getHeadsmall());
                        messageInfo.fromname = entity.name;
                    } else {
                        messageInfo.toid = entity.uid;
                        messageInfo.toname = entity.name;
                        messageInfo.tourl = entity.headsmall;
                    }
                    messageInfo.typechat = 100;
                    messageInfo.setType(1);
                    messageInfo.content = contentEntitiy.content;
                    // Both timestamps are the item time minus 40000, so 1000000 becomes 960000; a
                    // non-numeric time throws NumberFormatException.
                    messageInfo.sendTime = Long.parseLong(contentEntitiy.time) - 40 * 1000L;
                    messageInfo.readState = 1;
                    messageInfo.sendState = 1;
                    messageInfo.time = Long.parseLong(contentEntitiy.time) - 40 * 1000L;
                    messageInfo.systeMessage = 0;
                    messageInfo.getmsg = "1";
                    messageInfo.id = "temp_" + contentPre + i;
                    messageInfo.setBurned(false);
                    messageTable.insert(messageInfo);
                }
            }


            // The greeting is deleted only after every item is inserted; if anything above throws,
            // this cleanup is not reached and the uid stays marked in oprMap.
            NearDBUtils.getInstence().init(BMapApiApp.getContext()).deleteDataByUid(uid);

            if (oprMap.containsKey(uid)) {
                oprMap.remove(uid);
            }
            // Sends event code 80011 with no payload.
            RxBus.getDefault().send(80011);
            return true;
        } else {
            Log.e("是否在操作数据库", "数据库查询uid==null: ");
            return true;
        }

    }

    /**
     * 把近邻界面的个人消息迁移到im聊天界面
     *
     * @param uid
     */
    public void transferSave(String uid) {
        // Same steps as transferSaveInAct, but it returns nothing, so callers cannot tell a
        // skipped call from a completed one.
        if (oprMap.get(uid) != null) {
            Log.e("是否在操作数据库", "transferSave:正在操作数据库 ");
            return;
        }

        GreetEntity entity = NearDBUtils.getInstence().init(BMapApiApp.getContext()).loadEntity(uid);

        if (entity != null) {
            Log.e("是否在操作数据库", "transferSave:开始操作数据库 ");
            isOpr = true;
            oprMap.put(uid, isOpr);
            MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
            Login loginResult = ResearchCommon.getLoginResult(BMapApiApp.getContext());
            ArrayList<ContentEntitiy> contentList = entity.getContentList();
            if (contentList != null) {
                String contentPre = System.currentTimeMillis() + "_";
                for (int i = 0; i < contentList.size(); i++) {
                    ContentEntitiy contentEntitiy = contentList.get(i);
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.isSendByMe = true;
                    messageInfo.fromid = loginResult.uid;
                    messageInfo.fromname = loginResult.nickname;
                    messageInfo.setFromurl(loginResult.headsmall);
                    messageInfo.toid = loginResult.uid;
                    messageInfo.toname = loginResult.nickname;
                    messageInfo.tourl = loginResult.headsmall;
                    if (contentEntitiy.type.equals(GreetType.getStringByEnum(GreetType.RECEIVER))) {
                        //收到的消息
                        messageInfo.isSendByMe = false;
                        messageInfo.fromid = entity.uid;
                        messageInfo.setFromurl(entity.getHeadsmall());
                        messageInfo.fromname = entity.name;
                    } else {
                        messageInfo.toid = entity.uid;
                        messageInfo.toname = entity.name;
                        messageInfo.tourl = entity.headsmall;
                    }
                    messageInfo.typechat = 100;
                    messageInfo.setType(1);
                    messageInfo.content = contentEntitiy.content;

                    messageInfo.sendTime = Long.parseLong(contentEntitiy.time) - 40 * 1000L;
                    messageInfo.readState = 1;
                    messageInfo.sendState = 1;

                    messageInfo.time = Long.parseLong(contentEntitiy.time) - 40 * 1000L;
                    messageInfo.systeMessage = 0;
                    messageInfo.getmsg = "1";
                    messageInfo.id = "temp_" + contentPre + i;
                    messageInfo.setBurned(false);
                    messageTable.insert(messageInfo);
                }
            }

            NearDBUtils.getInstence().init(BMapApiApp.getContext()).deleteDataByUid(uid);
            if (oprMap.containsKey(uid)) {
                oprMap.remove(uid);
            }
            // Unlike transferSaveInAct, the uid travels with event 80011, so receivers can tell
            // which conversation moved.
            RxBus.getDefault().send(80011, uid);
        } else {
            Log.e("是否在操作数据库", "数据库查询uid==null: ");
        }
    }
}
