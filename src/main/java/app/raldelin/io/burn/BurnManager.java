/*
 * Keeps one process-wide registry of countdowns for burn-after-reading messages, found by message
 * id. startBurn creates and starts a BurnMessage countdown only when none exists for the id;
 * otherwise it just rebinds the TextView that shows the remaining seconds. reStartBurn and
 * stopBurn act on an existing countdown. When a BaseChatMsg countdown ends, BurnMessage calls
 * burnMsgFinish, which hands the message to the single OnBurnListener on the main thread, and then
 * removes its own entry through removeListener.
 */
package app.raldelin.io.burn;

import android.content.Context;
import android.widget.TextView;

import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.entity.MessageInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BurnManager {

    private static BurnManager instance;
    /**
     * Active countdowns; every lookup is a linear scan by message id.
     */
    private final List<BurnMessage> listeners = new ArrayList<>();

    public static BurnManager getInstance(){
        // The instance is created lazily on the first call.
        if (instance == null){
            return instance = new BurnManager();
        }
        return instance;
    }

    public  void addListener(BurnMessage burnMessage) {
        if (burnMessage != null) {
            listeners.add(burnMessage);
        }
    }

    public void removeListener(String  id) {
        // An unknown id finds nothing, and nothing is removed.
        BurnMessage burnMessage = getOnBurnChangedListener(id);
        if (burnMessage != null) {
            listeners.remove(burnMessage);
        }
    }

    /**
     * 获取指定消息的监听器
     */
    public BurnMessage getOnBurnChangedListener(String id) {
        BurnMessage burnMessage = null;
        // Scans the whole list and keeps the last match, so with duplicate ids the later-added
        // entry wins; id must be non-null because equals is called on it.
        for (int i = 0; i < listeners.size(); i++) {
            String s = listeners.get(i).getMsgId();
            if (id.equals(s)) {
                burnMessage = listeners.get(i);
            }
        }

        return burnMessage;
    }

    /**
     * 开始焚毁任务
     */
    public void startBurn(MessageInfo message , TextView number, Context context){
        BurnMessage burnMessage = getOnBurnChangedListener(message.id);
        // A countdown already running for this id keeps its timer; only the display view is
        // swapped, for example when the message's row is bound to another TextView.
        if (burnMessage == null){
            burnMessage = new BurnMessage(message , number , context);
            burnMessage.startSubNumber();
            addListener(burnMessage);
        }else {
            burnMessage.setNumber(number);
        }

    }

    /**
     * 开始焚毁任务
     */
    public void startBurn(BaseChatMsg baseChatMsg, TextView number, Context context){
        BurnMessage burnMessage = getOnBurnChangedListener(baseChatMsg.getId());
        if (burnMessage == null){
            burnMessage = new BurnMessage(baseChatMsg , number, context);
            burnMessage.startSubNumber();
            addListener(burnMessage);
        }else {
            burnMessage.setNumber(number);
        }
    }

    /**
     * 重新开始焚毁任务
     */
    public void reStartBurn(MessageInfo message , TextView number, Context context){
        BurnMessage burnMessage = getOnBurnChangedListener(message.id);
        if (burnMessage == null){
            burnMessage = new BurnMessage(message , number, context);
            burnMessage.startSubNumber();
            addListener(burnMessage);
        }else {
            // Unlike startBurn, an existing countdown gets a fresh thread that counts again from
            // the message's read time.
            burnMessage.reStartSubNumber();
        }
    }

    /**
     * 停止焚毁
     */
    public void stopBurn(MessageInfo message){
        BurnMessage burnMessage = getOnBurnChangedListener(message.id);
        if (burnMessage != null){
            // Only raises the stop flag; the thread notices it at its next one-second tick.
            burnMessage.stopSubNumber();
        }

    }

    /**
     * Single receiver; setting a new one replaces the old.
     */
    OnBurnListener burnListener;

    public  interface OnBurnListener{
        void onBurnMsg(BaseChatMsg baseChatMsg);
    }

    public void setBurnListener(OnBurnListener burnListener) {
        this.burnListener = burnListener;
    }

    public void burnMsgFinish(BaseChatMsg baseChatMsg){
        if (burnListener != null && baseChatMsg != null){
            // burnMsgFinish is called from the countdown thread, so delivery moves to the Android
            // main thread; the listener is checked again there because it may be cleared before
            // the posted event runs.
            Observable.just(baseChatMsg).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseChatMsg>() {
                        @Override
                        public void accept(BaseChatMsg baseChatMsg) throws Exception {
                            if (burnListener != null){
                                burnListener.onBurnMsg(baseChatMsg);
                            }
                        }
                    });

        }

    }
}
