/*
 * Represents one voice chat message, built locally from a user pair, from server JSON, or from a
 * database row. Its content string holds either a JSON object with "time" and "url" or plain text,
 * and parsing it fills the duration and the remote address. The same content decides whether an
 * upload is needed and is sent as is once it is JSON. When bound to a list row, the message sizes
 * its bubble by duration, shows unread and burn markers, downloads audio for received messages,
 * and keeps the play animation in step with the adapter's current voice.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.entity.MorePicture;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchParameters;
import app.raldelin.io.utils.CommonUtil;

import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceMsg extends BaseChatFileMsg {
    /**
     * Remote audio address from the "url" key; it is the download source, and the local file name
     * is derived from it.
     */
    private String voiceUrl;
    /**
     * Duration in seconds, shown with a trailing quote mark; it drives bubble width and read time.
     */
    private int voiceTime;

    public VoiceMsg(int type, ChatUserBean fromUser, ChatUserBean toUser) {
        super(type, fromUser, toUser);
        // Type 3 marks a voice message and is also sent as "typefile" in both payloads.
        setMsgType(3);
    }

    public VoiceMsg(JsonObject jsonData) {
        super(jsonData);

        // A missing or non-object "voice" member is swallowed, leaving duration 0 and no URL.
        try {
            JsonObject voiceObj = jsonData.get("voice").getAsJsonObject();
            parseJsonData(voiceObj.toString());
        } catch (Exception ignored) {
        }
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String url) {
        this.voiceUrl = url;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int time) {
        this.voiceTime = time;
    }

    @Override
    public boolean needUpload() {
        // Content that starts with "{" counts as already uploaded server JSON; null or any other
        // content still needs its file uploaded.
        return getContent() == null || !getContent().startsWith("{");
    }

    @Override
    public void parseJsonData(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (!json.isNull("time"))
                setVoiceTime(json.getInt("time"));
            if (!json.isNull("url"))
                voiceUrl = json.getString("url");
            // The whole JSON string is kept as content so that getSendData and the database row
            // carry it unchanged.
            setContent(jsonStr);
        } catch (Exception ex) {
            this.setContent(jsonStr);
            // For content that is not JSON, the whole string is taken as the duration in seconds
            // when it is a number. Empty or other text leaves the duration unchanged.
            if (jsonStr.matches("\\d+"))
                setVoiceTime(Integer.valueOf(jsonStr));
            Log.e("parseJson->VoiceMsg", "jsonStr:" + jsonStr);
            Log.e("parseJson->VoiceMsg", ex.getMessage());

        }
        // Runs after either branch, so read time is duration plus 10, e.g. a 5-second clip gets
        // 15; on unparsable text it uses whatever duration was already set.
        setReadTime(this.voiceTime + 10);
    }

    @Override
    public ContentValues initContentValues(ContentValues values) {
        super.initContentValues(values);
        values.put("content", getContent());
        // The local file path goes to the extras column, which the cursor constructor reads back.
        values.put("extras", getLocalPath());
        return values;
    }

    @Override
    public Map<String, Object> getSendData() {
        Map<String, Object> param = new HashMap<>();
        getToUser().initSendJsonData(param, false);
        getFromUser().initSendJsonData(param, true);
        param.put("tag", getTag());
        param.put("typechat", getChatType());
        param.put("typefile", getMsgType());
        param.put("burning", getLevel());
        param.put("bubble", getBubble());
        // Once uploaded this is the server JSON string, not a file path.
        param.put("voice", getContent());
        return param;
    }

    public VoiceMsg(Cursor cursor) {
        super(cursor);
        // The local path is restored before parsing, after super(cursor) has filled the content.
        setLocalPath(cursor.getString(cursor.getColumnIndex("extras")));
        setExtras(getLocalPath());

        parseJsonData(getContent());
    }

    @Override
    public ResearchParameters getSendFileData() {
        ResearchParameters params = new ResearchParameters();
        params.add("tag", getTag());
        params.add("typefile", "" + getMsgType());

        List<MorePicture> pl = new ArrayList<>();
        // Exactly one file, taken from the local path, is posted under the "file_upload" name
        // together with the duration as text.
        pl.add(new MorePicture("file_upload", getLocalPath()));

        params.addPicture("pic", pl);
        params.add("voicetime", String.valueOf(getVoiceTime()));
        return params;
    }

    @Override
    public int getItemType() {
        // View type 12 is the received layout and 13 the sent one; the adapter must register
        // layouts under these numbers.
        return isRecv() ? 12 : 13;
    }

    @Override
    public void convertItem(final ChatMsgAdapter adapter, final Context mContext, final BaseViewHolder helper, BaseChatMsg item) {
        final VoiceMsg msg = (VoiceMsg) item;

        TextView chattalk = helper.getView(R.id.chat_talk_msg_destroy);
        // Any non-zero level counts as burn-after-reading and shows the countdown view.
        if (msg.getLevel() != 0) {//阅后即焚是否需要显示
            helper.setGone(R.id.chat_talk_msg_destroy, true);
            Log.d("fdvrfgvrefrgfew", "chattalk_1: " + helper.getLayoutPosition() + true);
        } else {
            helper.setGone(R.id.chat_talk_msg_destroy, false);
            Log.d("fdvrfgvrefrgfew", "chattalk_1: " + helper.getLayoutPosition() + false);

        }

        // Computed once per bind and applied to the icon's layout params so longer clips draw
        // wider.
        int voiceWidth = getVoiceWidth(msg.getVoiceTime(), msg.isRecv());

        helper.setText(R.id.tv_length, msg.getVoiceTime() + "\"");
        ImageView voiceImage = (ImageView) helper.getView(R.id.iv_voice);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) voiceImage.getLayoutParams();
        rlp.width = voiceWidth;
        voiceImage.setLayoutParams(rlp);
        // Listeners are attached on every bind, replacing those of a recycled row when the message
        // has an id.
        registClick(adapter, mContext, helper, msg);

        if (msg.isRecv()) {
            Log.d("qcmojcids", "STATE_UNREAD: " + BaseChatMsg.STATE_UNREAD);
            if (item.getReadState() == BaseChatMsg.STATE_UNREAD)
                helper.setGone(R.id.iv_unread, true);
            else
                helper.setGone(R.id.iv_unread, false);
            // For received rows the burn view visibility is set again from the level, matching the
            // branch above.
            helper.setGone(R.id.chat_talk_msg_destroy, (msg.getLevel() != 0));
            Log.d("fdvrfgvrefrgfew", "chattalk_2: " + helper.getLayoutPosition() + (msg.getLevel() != 0));
            if (item.getReadState() == BaseChatMsg.STATE_UNREAD)
                helper.setBackgroundRes(R.id.chat_talk_msg_destroy, R.drawable.chat_talk_msg_destroy_time_close);
            // received messages that are not yet stored locally must be downloaded first
            if (msg.isRecv() && item.getSendState() != 1) msg.setSendState(4);


            helper.setGone(R.id.pb_sending, false);
            if (item.getSendState() == 4) {
                helper.setGone(R.id.pb_sending, true);
                File dir = CommonUtil.getAudioPath(mContext);
                // The file name comes from the URL, and auto-rename is off, so the same URL always
                // maps to the same file in the audio directory; auto-resume lets a partial file
                // continue.
                String path = FeatureFunction.generator(msg.getVoiceUrl());
                final String absolutFilePath = new File(dir, path).getAbsolutePath();
                RequestParams params = new RequestParams(msg.getVoiceUrl());
                params.setAutoResume(true);
                params.setAutoRename(false);
                params.setSaveFilePath(absolutFilePath);
                params.setCancelFast(true);
                params.setSslSocketFactory(BMapApiApp.getSSLContext(mContext).getSocketFactory());
                // The request is issued from the bind itself, so state 4 stays until onSuccess
                // runs and each bind before that starts the download again.
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        helper.setGone(R.id.pb_sending, false);
                        // Marks the message stored and unread, writes it to the chat table off the
                        // main thread, then rebinds the row so the unread marker and playback
                        // reflect the new state.
                        msg.setSendState(1);
                        msg.setReadState(BaseChatMsg.STATE_UNREAD);
                        RxUtils.netWork(new ObservableOnSubscribe() {
                            @Override
                            public void subscribe(ObservableEmitter e) throws Exception {
                                new ChatMsgTable(AbsTable.DBType.Writable).update(msg);
                            }
                        }, new SimpleObserver());
                        adapter.notifyItemChanged(helper.getLayoutPosition());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only the spinner is hidden; state stays 4, so the next bind retries and
                        // clicks still show the downloading toast.
                        helper.setGone(R.id.pb_sending, false);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                    }
                });
            } else {
                helper.setGone(R.id.pb_sending, false);
            }
            // A read state of 3 is turned into 2 here, so the burn check below treats both the
            // same.
            if (msg.getReadState() == 3) {
                msg.setReadState(2);
            }
            // When a burn message is already in state 2, binding restarts the countdown on the
            // row's view, so a scrolled-off row resumes counting when shown again.
            if (getLevel() > 0 && (msg.getReadState() == 2)) {
                Log.d("fdvrfgvrefrgfew", "chattalk_3: " + helper.getLayoutPosition() + "red");


                chattalk.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                chattalk.setVisibility(View.VISIBLE);
                BurnManager.getInstance().startBurn(msg, chattalk, mContext);

            }
        }

        // The bubble drawable must be set before the animation check, because setImageResource
        // replaces the drawable being started or stopped.
        bubbleVoiceMessage(adapter, helper, msg);
        ImageView voicePlay = (ImageView) helper.getView(R.id.iv_voice);
        // The adapter decides by id and position whether this row is playing; every drawable set
        // by bubbleVoiceMessage is cast to AnimationDrawable, so each must be an animation list.
        if (adapter.isCurentVoicePlay(msg.getId(), helper.getLayoutPosition())) {
            AnimationDrawable ad = (AnimationDrawable) voicePlay.getDrawable();
            ad.start();
        } else {
            AnimationDrawable ad = (AnimationDrawable) voicePlay.getDrawable();
            ad.selectDrawable(0);
            ad.stop();
        }
    }

    private void bubbleVoiceMessage(ChatMsgAdapter adapter, BaseViewHolder helper, VoiceMsg msg) {
        if (msg.isRecv()) {
            // Received messages use their own bubble name: empty or "lanse" selects the default
            // animation, any other name the bubble variant.
            if (TextUtils.isEmpty(msg.getBubble()) || "lanse".equals(msg.getBubble()))
                helper.setImageResource(R.id.iv_voice, R.drawable.anim_btn_audio_play1);
            else
                helper.setImageResource(R.id.iv_voice, R.drawable.anim_btn_voice_bubble_play1);
        } else {
            // Sent messages ignore the message's bubble and use the adapter's current bubble, with
            // null, empty or "lanse" giving the default icon.
            if (adapter.getBubble() == null) {
                helper.setImageResource(R.id.iv_voice, R.drawable.voice_to_icon);
            } else {
                if (TextUtils.isEmpty(adapter.getBubble().getName()) || "lanse".equals(adapter.getBubble().getName()))
                    helper.setImageResource(R.id.iv_voice, R.drawable.voice_to_icon);
                else
                    helper.setImageResource(R.id.iv_voice, R.drawable.anim_btn_voice_bubble_play2);
            }
        }
    }

    private void registClick(final ChatMsgAdapter adapter, final Context context, final BaseViewHolder helper, final VoiceMsg msg) {
        // Without an id no listeners are attached, so the row cannot be played or long-pressed.
        if (msg.getId() != null) {
            View view_contain_audio = helper.getView(R.id.rl_voice);

            view_contain_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only state 1 plays; state 4 shows a downloading toast, state 2 a sending
                    // toast, and other states do nothing.
                    if (msg.getSendState() == 1) {
                        // On the first play of a received burn message the indicator switches,
                        // state becomes 2, the countdown starts and the manager is told to burn
                        // it; later clicks in state 2 skip this and just play.
                        if (msg.isRecv() && msg.getLevel() > 0 && msg.getReadState() != 2) {
                            Log.d("xcsdcdscdscsdc", "clickLevel: " + msg.getLevel());
                            Log.d("xcsdcdscdscsdc", "clickReadState: " + msg.getReadState());
                            helper.setBackgroundRes(R.id.chat_talk_msg_destroy, R.drawable.chat_talk_msg_destroy_time);
                            Log.d("fdvrfgvrefrgfew", "chattalk_4: " + helper.getLayoutPosition() + "startburn");
                            msg.setReadState(2);

                            Log.d("xcsdcdscdscsdc", "clickReadState2: " + msg.getReadState());
                            BurnManager.getInstance().startBurn(msg, (TextView) helper.getView(R.id.chat_talk_msg_destroy), context);
                            ChatMessageManager.getIns().burnMsg(msg);
                        }
                        adapter.playVoice(helper, msg);
                    } else if (msg.getSendState() == 4) {
                        ToastUtils.showShort(context, context.getString(R.string.Is_download_voice_click_later));
                    } else if (msg.getSendState() == 2) {
                        ToastUtils.showShort(context, context.getString(R.string.request_send));
                    }
                }
            });
            view_contain_audio.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapter.showVerPop(v, msg, helper.getAdapterPosition());
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /**
     * Width in dp grows 2 per second from 80: 1s gives 80, 10s gives 80+9*2=98, 60s gives 198,
     * anything over 60 jumps to 220, and 0 or less stays 80. Received bubbles are 20 dp narrower,
     * and the result is converted to pixels.
     */
    private int getVoiceWidth(int voiceTime, boolean isRecv) {
        int width = 80;

        int limit = 60;
        int minWidth = 80;
        int maxWidth = 220;
        int disdd = 2;

        if (voiceTime >= 1 && voiceTime <= limit) width = minWidth + (voiceTime - 1) * disdd;
        else if (voiceTime > limit) width = maxWidth;

        if (isRecv) width -= 20;
        return FeatureFunction.dip2px(BMapApiApp.getInstance(), width);
    }

    @Override
    public int getBubbleBgViewId() {
        // The voice container is the view the base class styles as the bubble background.
        return R.id.rl_voice;
    }

    @Override
    public int getBubbleTextViewId() {
        // The duration label is the bubble's text view for the base class's styling.
        return R.id.tv_length;
    }

}
