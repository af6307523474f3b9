/*
 * Runs the per-second countdown for one burn-after-reading message, wrapping either a BaseChatMsg
 * or a MessageInfo. A worker thread first marks the message read and persists that, then counts
 * down from the message's read time. It posts each value through a Handler to the bound TextView.
 * At zero it publishes a burned event on RxBus and removes itself from BurnManager; the
 * BaseChatMsg path also notifies BurnManager's listener and deletes the message. The thread and
 * its callers share the flags isStop and toChangeDb and the last shown count, nTime.
 */
package app.raldelin.io.burn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.Config;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class BurnMessage {
    private  BaseChatMsg baseChatMsg;
    private  MessageInfo message;
    private TextView number;
    private Context context;
    /**
     * Chooses which wrapped message is used; each constructor sets exactly one of the two message
     * fields.
     */
    private boolean isBaseChat = false;
    /**
     * Last count posted to the UI, used to fill a newly bound TextView at once.
     */
    private int nTime;

    public BurnMessage(BaseChatMsg baseChatMsg , TextView number , Context context){
        this.isBaseChat = true;
        this.baseChatMsg = baseChatMsg;
        this.number = number;
        this.context = context;
    }
    public BurnMessage(MessageInfo message , TextView number , Context context){
        this.message = message;
        this.number = number;
        this.context = context;
    }

    public String getMsgId(){

        if (isBaseChat){
            return baseChatMsg.getId();
        }else {
            return message.id;
        }
    }

    public TextView getNumber(){
        return number;
    }
    public void setNumber(TextView number){
        this.number = number;
        // Makes the running thread call upState again at its next tick, which happens only for
        // MessageInfo messages.
        toChangeDb = true;
        if (this.number != null){
            // Shows the last known count right away instead of waiting for the next tick.
            this.number.setText(""+nTime);
        }
    }
    private MyThread myThread;
    public void startSubNumber(){
        myThread = new MyThread();
        if (isBaseChat){
             // The countdown length, in seconds, comes from the message's read time.
             myThread.readTime = baseChatMsg.getReadTime();
        }else {
            myThread.readTime = message.getReadTime();
        }
        myThread.start();

    }

    public void stopSubNumber(){
        if (myThread != null){
            myThread = null;
        }
        // Dropping the thread reference does not end the thread; this flag does, at the thread's
        // next check.
        isStop = true;
    }
    public void reStartSubNumber(){
        myThread = new MyThread();
        if (isBaseChat){
             myThread.readTime = baseChatMsg.getReadTime();
        }else {
            myThread.readTime = message.getReadTime();
        }
        myThread.start();
    }

    boolean isStop = false;
    boolean toChangeDb = false;
    /**
     * Built with the no-argument constructor, this Handler runs handleMessage on the Looper of the
     * thread that creates the BurnMessage, so that thread must have one; posting here keeps
     * TextView updates off the worker thread.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                // obj is the boxed loop counter sent by MyThread.
                int time = (int) msg.obj;
                nTime = time;
                if (number != null){
                    number.setText(""+time);
                }

            }
        }
    };

    class MyThread extends Thread {
        int readTime;
        @Override
        public void run() {
            super.run();
            // Marks the message as read (state 2) and persists it before the first tick.
            upState();
            // Example: a readTime of 3 posts 3, 2 and 1 a second apart, then burns at i = 0 about
            // three seconds after starting; a negative readTime skips the loop, so nothing is
            // burned.
            for (int i = readTime ; i >=0 ; i--){
                if (isStop){
                    // Clears the flag on exit so that a later restarted thread is not stopped at
                    // once.
                    isStop = false;
                    return;
                }

                // Set by setNumber; repeats the read-state update for MessageInfo messages only.
                if (toChangeDb && baseChatMsg == null){
                    upState();
                }

                if (i == 0){
                    if (isBaseChat){
                        // BaseChatMsg path: sets read state 1, notifies the listener, broadcasts,
                        // deletes the message and drops this countdown from the registry.
                        baseChatMsg.setReadState(1);
                        BurnManager.getInstance().burnMsgFinish(baseChatMsg);
                        RxBus.getDefault().send(Config.RxCode.CHAT_MSG_DURNNED, baseChatMsg);
                        Log.e("RX_NOTIFY_BURN_TIMEOUT", "RX_NOTIFY_BURN_TIMEOUT");
                        ChatMessageManager.getIns().deleteMsg(baseChatMsg);
                        BurnManager.getInstance().removeListener(baseChatMsg.getId());

                    }else {
                        // MessageInfo path keeps read state 2 and only broadcasts and unregisters.
                        message.setReadState(2);
                        RxBus.getDefault().send(Config.RxCode.CHAT_MSG_DURNNED, message);
                        BurnManager.getInstance().removeListener(message.id);
                    }

                }else {
                    // Count 0 is never posted, so the view still shows 1 when the burn happens.
                    if (number != null){
                        Message m = new Message();
                        m.what = 0;
                        m.obj = i;
                        handler.sendMessage(m);
                    }

                }
                try {
                    // One tick per second; an interrupt is printed and the count continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private void upState(){
        if (baseChatMsg != null){
            // BaseChatMsg case: writes read state 2 to the chat table.
            baseChatMsg.setReadState(2);
            new ChatMsgTable(AbsTable.DBType.Writable).update(baseChatMsg);
        }else {
            // Cleared first so that a later setNumber can request another update.
            toChangeDb = false;
            if (message != null){
                sendBurnReaded(message);
                message.setReadState(2);
                String uid = message.getWithId(BMapApiApp.getInstance());
                String userId = message.id;
                // Finds the session's own copy of this message by uid and message id, and passes
                // it to modifyMessage when it exists.
                MessageInfo messageInfo = BMapApiApp.getInstance().getSession(uid).getMessageForId(userId);
                if (messageInfo != null){
                    BMapApiApp.getInstance().modifyMessage(uid, messageInfo);
                }
                // Records burn state 2 for the stored row keyed by the message's tag.
                new MessageTable(AbsTable.DBType.Readable).setBurnState(2, message.tag);
            }
        }
    }

    public void sendBurnReaded(MessageInfo newMsg) {
        if (newMsg == null) return;
        // Sends the delete-burned request through RxUtils.theardWork, with an empty SimpleObserver
        // receiving the result.
        RxUtils.theardWork(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                ResearchInfo researchInfo = ResearchCommon.getResearchInfo();
                String userId = ResearchCommon.getUserId(BMapApiApp.getInstance());
                // When the message's fromname equals the current user id, the request names toid;
                // otherwise it names fromid.
                if (newMsg.fromname.equals(userId)) {
                    researchInfo.deleteBurned(newMsg.toid, newMsg.id);
                } else {
                    researchInfo.deleteBurned(newMsg.fromid, newMsg.id);
                }
            }
        }, new SimpleObserver<Object>());
    }
}
