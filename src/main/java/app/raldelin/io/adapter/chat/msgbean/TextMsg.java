/*
 * Represents a chat text message and draws it in a chat list row. The JSON and cursor constructors
 * decrypt the content with a password derived from the sender's uid, and getSendData and
 * initContentValues turn it back into a send map and a database row. convertItem fills a row:
 * burning messages (level != 0) go through convertBurnItem, while the others get their text from
 * setItemContent and a double-tap handler from registerTextClickEvent. Messages from uid "200000"
 * get extra handling: a "####" split into engContent, and "<<^>>" markers that become coloured
 * spans.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.chat.ShowBigTextActivity;
import app.raldelin.io.widget.textview.MyURLSpan;

import com.app.base.utils.md5.ChatSecure;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class TextMsg extends BaseChatMsg {
    /**
     * Ciphertext, either received or produced by encryptContent; getSendData sends it instead of
     * the plain content whenever it is non-empty.
     */
    private String encryptStr;
    /**
     * Alternate text that setItemContent shows instead of the content when the local language is
     * "en-us"; it comes from the JSON key "econtent", or from the part after "####" for uid
     * "200000".
     */
    private String engContent;

    public TextMsg(int chatType, ChatUserBean fromUser, ChatUserBean toUser) {
        super(chatType, fromUser, toUser);
        setMsgType(1);
    }

    /**
     * Any exception is swallowed after printing, so fields read before the failure stay set and
     * the read time is still computed from whatever content exists.
     */
    public TextMsg(JsonObject object){
        super(object);
        try {
            if (object.has("content")) {
                encryptStr = object.get("content").getAsString();
            }
            // The password depends on the sender uid, so getFromUser() must already be filled in
            // by super(object).
            String password = ChatSecure.getDecryptPassword(getFromUser().getUid());
            String dec = ChatSecure.decrypt(encryptStr, password);
            // A null or empty decryption leaves the content as it was rather than blanking it.
            if (dec != null && !dec.equals("")) {
                setContent(dec);
            }

            if (object.has("econtent")) {
                engContent = object.get("econtent").getAsString();
            }
            if(object.has("at")){
                setExtras(object.get("at").getAsString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(getContent())) {
            // Read time grows with length: 40 characters give 6 + 40/4 = 16.
            setReadTime(6 + getContent().length() / 4);
        }
    }

    public String getEncryptStr() {
        return encryptStr;
    }

    public void setEncryptStr(String encryptStr) {
        this.encryptStr = encryptStr;
    }

    /**
     * Must run before getSendData for the send map to carry ciphertext instead of plain text.
     */
    public void encryptContent(String password){
        setEncryptStr(ChatSecure.encrypt(getContent(), password));
    }

    /**
     * Decrypts the current content in place, not encryptStr; if the result is empty, the content
     * is kept unchanged.
     */
    public void decryptContent(String password){
        String dec = ChatSecure.decrypt(getContent(), password);
        if(!TextUtils.isEmpty(dec))
            setContent(dec);
    }

    public String getEngContent() {
        return engContent;
    }

    public void setEngContent(String engContent) {
        this.engContent = engContent;
    }

    @Override
    public int getItemType() {
        // 10 marks a received row and 11 a sent row; convertItem tests for 10 to skip the
        // send-state views.
        if(isRecv()){
            return 10;
        }else{
            return 11;
        }
    }

    @Override
    public Map<String, Object> getSendData(){
        Map<String, Object> map = new HashMap<>();

        getToUser().initSendJsonData(map, false);
        getFromUser().initSendJsonData(map, true);
        map.put("tag", getTag());
        map.put("typechat", getChatType());
        map.put("typefile", getMsgType());
        map.put("burning", getLevel());
        map.put("bubble", getBubble());
        map.put("at", getExtras() == null ? "" : getExtras());

        // The "content" key is left out entirely when the content is empty.
        if(!TextUtils.isEmpty(getContent()))
            map.put("content", TextUtils.isEmpty(encryptStr) ? getContent() : encryptStr);

        return map;
    }

    /**
     * Stores the raw "content" column in encryptStr, then decrypts whatever content the base
     * constructor set, using the sender's password.
     */
    public TextMsg(Cursor cursor){
        super(cursor);
        setEncryptStr(cursor.getString(cursor.getColumnIndex("content")));
        decryptContent(ChatSecure.getDecryptPassword(getFromUser().getUid()));

        // For uid "200000", "a####b" becomes content "a" and engContent "b"; without a second
        // part, engContent stays unset.
        if("200000".equals(getFromUser().getUid())){
            if(getContent().contains("####")){
                String temp[] = getContent().split("####");
                setContent(temp[0]);
                if(temp.length > 1) {
                    setEngContent(temp[1]);
                }
            }
        }

        if(!TextUtils.isEmpty(getContent())) {
            setReadTime(6 + getContent().length() / 4);
        }
    }

    @Override
    public ContentValues initContentValues(ContentValues values) {
        super.initContentValues(values);
        // Writes the current content to the same "content" column that the cursor constructor
        // reads back.
        values.put("content", getContent());
        return values;
    }

    @Override
    public int getBubbleBgViewId() {
        return R.id.tv_chatcontent;
    }

    @Override
    public int getBubbleTextViewId() {
        return R.id.tv_chatcontent;
    }

    @Override
    public void convertItem(final ChatMsgAdapter adapter, Context context, final BaseViewHolder helper, BaseChatMsg msg){
        final TextMsg textMsg = (TextMsg)msg;
        TextView contentvv = helper.getView(R.id.tv_chatcontent);
        // The destroy indicator is visible only for burning messages.
        helper.setGone(R.id.chat_talk_msg_destroy, textMsg.getLevel() != 0);
        helper.getView(R.id.tv_chatcontent).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapter.showVerPop(v, textMsg, helper.getAdapterPosition());
                return true;
            }
        });

        // Burning messages skip the double-tap handler and the URL span rewriting.
        if(textMsg.getLevel() != 0) {
            convertBurnItem(adapter, context, helper, textMsg);
        }else{
            helper.addOnClickListener(R.id.addone);
            setItemContent(context, contentvv, textMsg);
            registerTextClickEvent(context, contentvv, textMsg);
        }
        helper.setGone(R.id.addone, false);

        // Both views are hidden first so a recycled row keeps no stale state; send state 2 shows
        // the progress bar and 0 shows the status icon.
        if (helper.getItemViewType() != 10) {
            helper.setGone(R.id.pb_sending, false);
            helper.setGone(R.id.msg_status, false);
            switch (msg.getSendState()) {
                case 2:
                    helper.setGone(R.id.pb_sending, true);
                    break;
                case 0:
                    helper.setGone(R.id.msg_status, true);
                    break;
            }
            helper.addOnClickListener(R.id.msg_status);
        }

        // Messages from uid "200000" are not clickable; the others are clickable, and are disabled
        // when the message type is 11 or 7.
        if (msg.getFromUser().getUid().equals("200000")) {
            contentvv.setClickable(false);
        } else {
            contentvv.setClickable(true);
        }
        if (!"200000".equals(msg.getFromUser().getUid())) {
            if (msg.getMsgType() == 11 || msg.getMsgType() == 7) {
                contentvv.setEnabled(false);
            } else {
                contentvv.setEnabled(true);
            }
        }
    }

    /**
     * A received message is marked read state 2 and passed to burnMsg only on its first render;
     * later renders just restart the BurnManager display on the same view. Sent messages keep the
     * indicator shown.
     */
    public void convertBurnItem(final ChatMsgAdapter adapter, final Context context, BaseViewHolder helper,final TextMsg msg){
        helper.setText(R.id.tv_chatcontent, EmojiUtil.getExpressionString(context, msg.getContent(), ""));
        if(msg.isRecv()) {
            TextView burnTV = helper.getView(R.id.chat_talk_msg_destroy);
            burnTV.setVisibility(View.VISIBLE);
            if (msg.getReadState() != 2) {
                msg.setReadState(2);
                BurnManager.getInstance().startBurn(msg, burnTV, context);
                ChatMessageManager.getIns().burnMsg(msg);
            }else{
                BurnManager.getInstance().startBurn(msg, burnTV, context);
            }
        }else{
            helper.setGone(R.id.chat_talk_msg_destroy, true);
        }
    }

    /**
     * Detects a double tap by storing the last click time as a view tag.
     */
    private void registerTextClickEvent(final Context context, View holder,final TextMsg messageInfo) {
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag(R.id.check_double_click) != null) {
                    long duration = System.currentTimeMillis() - (long) v.getTag(R.id.check_double_click);
                    // A second click within 350 ms opens ShowBigTextActivity; for an invalid
                    // message type, the activity gets a string resource instead of the content.
                    if (duration < 350) {
                        String content = messageInfo.getContent();
                        Intent it = new Intent(context, ShowBigTextActivity.class);
                        it.putExtra("content", content);
                        if (!MessageInfo.isValidMessageType(messageInfo.getMsgType()))
                            it.putExtra("content", context.getString(R.string.not_suport_msg_type_please_ipdate_app));
                        it.putExtra("typefile", messageInfo.getMsgType());
                        context.startActivity(it);
                    }
                }
                // Updated on every click, so with taps at 0, 200 and 400 ms, the second and third
                // taps each open the activity.
                v.setTag(R.id.check_double_click, System.currentTimeMillis());
            }
        });
    }

    private void setItemContent(final Context context, TextView contentvv, final TextMsg msg){
        if("200000".equals(msg.getFromUser().getUid()) ){
            if(BMapApiApp.getInstance().getLocalLanguage().equals("en-us")){
                contentvv.setText(EmojiUtil.getExpressionString(context,
                        TextUtils.isEmpty(msg.getEngContent()) ? msg.getContent() : msg.getEngContent(), ""));
            }else{
                contentvv.setText(EmojiUtil.getExpressionString(context,  msg.getContent(), ""));
            }

            // Highlight the text between each pair of "<<^>>" markers and strip the markers
            String test = contentvv.getText().toString();
            if(test.contains("<<^>>")){
                String res = test.replaceAll("<<\\^>>","");

                // Each "<<^>>" marker is five characters long, so the length removed divided by 5
                // counts the markers: "x<<^>>ab<<^>>y" has length 14 and stripped length 4, giving
                // a count of 2.
                int count = (test.length()-res.length())/5;

                if(count >= 2){
                    // An odd count drops the last marker, so only complete pairs are highlighted.
                    count = count%2 == 0 ? count : count-1;
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(res);
                    int start = 0;
                    for(int i=0; i<count; i += 2){

                        if(i+1 >= count){
                            break;
                        }

                        // Searches the marked text, then moves each found index into the stripped
                        // text by subtracting 5 for every marker before it.
                        int fir = i == 0 ? 0 : start + 5;
                        int begin = test.indexOf("<<^>>", fir);
                        // In the example, the first marker is at 1, so spanBegin is 1.
                        int spanBegin = begin==0 ? begin:(begin- i*5);

                        int end = begin + 5;
                        start = test.indexOf("<<^>>", end);
                        // The second marker is at 8, so spanEnd is 8 - 5 = 3, which colours "ab"
                        // in "xaby".
                        int spanEnd = start==0 ? start:(start- (i+1)*5);

                        ForegroundColorSpan foregroundColorSpan_text =
                                new ForegroundColorSpan(ChatMsgAdapter.MARK_TEXT_COLOR);
                        spannableStringBuilder.setSpan(foregroundColorSpan_text, spanBegin,
                                spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    contentvv.setText(spannableStringBuilder);
                }
            }
        }else {
            contentvv.setText(EmojiUtil.getExpressionString(context, msg.getContent(), ""));
        }

        // Replaces each URLSpan with a MyURLSpan over the same range, building on a copy while
        // taking the positions from the original text.
        CharSequence text = contentvv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) contentvv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                style.removeSpan(url);
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentvv.setText(style);
        }
    }
}
