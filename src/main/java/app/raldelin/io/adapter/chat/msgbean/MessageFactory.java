/*
 * Maps numeric message types to message classes. createMsg builds a new outgoing message from the
 * type the caller picks, and parse2Msg builds a received one from the "typefile" value of server
 * JSON. Both map 1 to text, 2 and 8 to ImageMessage, 3 to voice, 9 to video and 7 to system.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.Context;

import app.raldelin.io.adapter.chat.ChatMsgAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import java.util.Map;

public class MessageFactory {

    /**
     * For types 2 and 8, the type is set after construction because the ImageMessage constructor
     * itself sets 2. Type 7 starts as a secret-type system notice. Any other type, for example 5,
     * yields an anonymous message that draws nothing and returns null send data.
     */
    public static BaseChatMsg createMsg(int tag, int chatMessageType, ChatUserBean user, ChatUserBean friend) {
        switch (chatMessageType) {
            case 1:
                return new TextMsg(tag, user, friend);
            case 8:
            case 2:
                return new ImageMessage(tag, user, friend).setMsgType(chatMessageType);
            case 3:
                return new VoiceMsg(tag, user, friend);
            case 9:
                return new VideoMsg(tag, user, friend);
            case 7:
                return new SystemMsg(tag, user, friend).setCmdType(SystemMsg.sysType_Secret);
            default:
                return new BaseChatMsg(tag, user, friend) {
                    @Override
                    public void convertItem(ChatMsgAdapter adapter, Context mContext, BaseViewHolder helper,
                                            BaseChatMsg item) {
                    }

                    @Override
                    public Map<String, Object> getSendData() {
                        return null;
                    }
                };
        }
    }

    public static BaseChatMsg parse2Msg(JsonObject jsonObject) {

        // If the JSON object has no "typefile", get returns null and getAsInt throws here, so the
        // caller must handle that.
        int msgTypeInt = jsonObject.get("typefile").getAsInt();
        switch (msgTypeInt) {
            case 1:
                return new TextMsg(jsonObject);
            case 2:
            case 8:
                return new ImageMessage(jsonObject);
            case 3:
                return new VoiceMsg(jsonObject);
            case 9:
                return new VideoMsg(jsonObject);
            case 7:
                return new SystemMsg(jsonObject);
            default:
                // Unknown types still get a message object, with an empty row binding and null
                // send data.
                return new BaseChatMsg(jsonObject) {
                    @Override
                    public void convertItem(ChatMsgAdapter adapter, Context mContext, BaseViewHolder helper,
                                            BaseChatMsg item) {
                    }

                    @Override
                    public Map<String, Object> getSendData() {
                        return null;
                    }
                };
        }
    }
}
