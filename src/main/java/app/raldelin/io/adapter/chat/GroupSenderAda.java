/*
 * Binds sent group messages: recipient names, a time string from DateUtils, and, by typefile, an
 * image (2 or 8), the voice length (3), emoji-expanded text (1) or plain content. Tapping the
 * content plays a voice message through one VoicePalyManager, created lazily and shared by all
 * rows. The owner calls releaseVoiceManager to stop playback and free it.
 */
package app.raldelin.io.adapter.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.chatui.DateUtils;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.manager.VoicePalyManager;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 * 群发助手的历史列表：每条显示收件人、时间和内容，语音可点击播放
 */
public class GroupSenderAda extends BaseQuickAdapter<MessageInfo, BaseViewHolder> {

    /**
     * Created on the first voice tap; set back to null by releaseVoiceManager.
     */
    private VoicePalyManager voicePalyManager;

    public GroupSenderAda(@Nullable List<MessageInfo> data) {
        super(R.layout.item_group_sender, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MessageInfo item) {
        helper.setText(R.id.group_send_to, item.toname);
        // Date reads item.time as epoch milliseconds.
        helper.setText(R.id.group_send_time, DateUtils.getTimestampString(new Date(item.time)));
        ImageView image = helper.getView(R.id.group_send_img);
        // 图片和表情显示图片，语音显示时长，其他显示文字
        if (item.typefile == 2 || item.typefile == 8) {
            // setGone's flag means visible, so the image is shown and the text hidden.
            helper.setGone(R.id.group_send_img, true);
            helper.setGone(R.id.group_send_content, false);
            // Uses the small image URL when present, else fileUrl, with a placeholder while it
            // loads.
            ImgLoadUtils.loadDefaleId(mContext, image, item.imgUrlS != null ? item.imgUrlS : item.fileUrl, R.drawable.image_progresstext_chat);
        } else {
            helper.setGone(R.id.group_send_img, false);
            helper.setGone(R.id.group_send_content, true);
            if (item.typefile == 3) {
                // For example, voicetime 5 shows the chat_voice string followed by 5".
                helper.setText(R.id.group_send_content, mContext.getString(R.string.chat_voice) + " " + item.voicetime + "\"");
            } else if (item.typefile == 1) {
                helper.setText(R.id.group_send_content, EmojiUtil.getExpressionString(mContext, item.content, ""));
            } else {
                helper.setText(R.id.group_send_content, item.content);
            }
        }
        // Every row gets a listener, but only voice items act on it. Binding again replaces the
        // listener, so a recycled row plays its own item.
        helper.getView(R.id.group_send_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.typefile == 3) {
                    getVoicePalyManager().palyVoiceMessage(false, item, null, item.id);
                }
            }
        });
    }

    private VoicePalyManager getVoicePalyManager() {
        if (voicePalyManager == null) {
            // Both callbacks are empty, so rows are not redrawn when playback stops or updates.
            voicePalyManager = new VoicePalyManager(mContext, new VoicePalyManager.OnVoicePlayListener() {
                @Override
                public void onVoiceStop() {
                }

                @Override
                public void update() {
                }
            });
        }
        return voicePalyManager;
    }

    /**
     * A second call does nothing, and the next voice tap creates a new manager.
     */
    public void releaseVoiceManager() {
        if (voicePalyManager != null) {
            voicePalyManager.stopPlayVoice();
            voicePalyManager.releaseRes();
            voicePalyManager = null;
        }
    }
}
