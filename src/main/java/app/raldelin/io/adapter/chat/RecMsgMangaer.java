/*
 * Receives raw chat JSON strings, turns the supported ones into message objects and hands each one
 * to the registered listeners on the Android main thread. A single lazily created instance holds
 * the listener list. Callers register with addReceiverMsgListener before messages arrive and
 * remove themselves when done. receiverMsg parses the JSON, and dispatchMsg switches to the main
 * thread and loops over the listeners.
 */
package app.raldelin.io.adapter.chat;

import androidx.annotation.NonNull;

import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.TextMsg;

import com.app.base.utils.rxnet.SimpleObserver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到消息处理
 */

public class RecMsgMangaer {
    private static RecMsgMangaer ins;
    private List<ReceiverMsgListener> listeners;

    private RecMsgMangaer() {
    }

    public static RecMsgMangaer getIns() {
        if (ins == null) {
            ins = new RecMsgMangaer();
        }
        return ins;
    }

    public void addReceiverMsgListener(ReceiverMsgListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // contains uses equals, so registering the same listener twice leaves one entry and gives
        // one callback per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public void removeReceiverMsgListener(ReceiverMsgListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void dispatchMsg(BaseChatMsg msg) {
        // With no listeners the message is dropped here; it is not kept for listeners that
        // register later.
        if (listeners == null || listeners.size() < 1) {
            return;
        }
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseChatMsg>() {
                    @Override
                    public void onNext(@NonNull BaseChatMsg msg) {
                        super.onNext(msg);
                        // The loop walks the live list when the main-thread callback runs, not a
                        // copy taken at dispatch time, so a listener must not add or remove
                        // listeners from inside onRecMsg.
                        for (ReceiverMsgListener listener : listeners) {
                            listener.onRecMsg(msg);
                        }
                    }
                });
    }

    /**
     * 收到消息处理
     *
     * @param data 收到的JSON消息
     */
    public void receiverMsg(String data) {
        try {

            JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
            // Only a message whose "typefile" is 1 passes this test, so the switch only ever
            // builds a TextMsg. Missing keys, non-numeric values or malformed JSON throw, are
            // caught below, and dispatch nothing.
            if (jsonObject.has("typefile")&&1==jsonObject.get("typefile").getAsInt()) {
                int msgType = jsonObject.get("typefile").getAsInt();
                switch (msgType) {
                    case 1:
                        dispatchMsg(new TextMsg(jsonObject));
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ReceiverMsgListener {

        void onRecMsg(BaseChatMsg msg);
    }
}
