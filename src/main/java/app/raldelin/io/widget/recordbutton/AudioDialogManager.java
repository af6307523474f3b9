/*
 * Manages the voice-recording prompt dialog. It shows the dialog, switches between a recording
 * hint and a cancel hint, swaps a volume image by level, and closes the dialog with a toast when a
 * recording is too short or too long. showRecordingDialog must run first, because it creates the
 * dialog and looks up the views the other methods change. Every other method checks that the
 * dialog is showing before touching those views. Any dismissal abandons audio focus through
 * AudioOptionUtil.
 */
package app.raldelin.io.widget.recordbutton;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.utils.AudioOptionUtil;

import com.app.base.utils.toast.ToastUtils;

public class AudioDialogManager {

    private ImageView voiceImg;

    /**
     * Created anew by each showRecordingDialog call; only dimissDialog sets it back to null.
     */
    private Dialog mDialog;
    private Context mContext;

    public AudioDialogManager(Context context) {
        this.mContext = context;
    }


    LinearLayout cancel, voice_layout;
    TextView tvCancle;

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext, R.style.DialogPrompt);
        mDialog.setContentView(R.layout.chat_voice_dialog);
        voiceImg = (ImageView) mDialog.findViewById(R.id.chat_voice);
        voice_layout = (LinearLayout) mDialog.findViewById(R.id.voice_layout);
        voice_layout.setVisibility(View.VISIBLE);
        cancel = (LinearLayout) mDialog.findViewById(R.id.voice_layout_cancel);
        cancel.setVisibility(View.GONE);
        tvCancle = (TextView) mDialog.findViewById(R.id.voice_prompt_textview);
        tvCancle.setBackgroundColor(Color.parseColor("#00000000"));
        // Outside touches don't close the dialog; the caller ends it through the methods below.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal path (tooShort, tooLarge and dimissDialog), so audio
                // focus is released whenever the prompt goes away.
                AudioOptionUtil.getInstence().abandonAudioFocus();
            }
        });
        mDialog.show();
    }

    /**
     * 把当前提示改为录音
     */
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            // Restores the recording view and hides the cancel view, undoing wantToCancel.
            voice_layout.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            tvCancle.setBackgroundColor(Color.parseColor("#00000000"));
            tvCancle.setText(R.string.finger_cancle_send);
        }
    }

    /**
     * 把当前提示改为取消
     */
    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            voice_layout.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            tvCancle.setText(R.string.cancle_send);
            tvCancle.setBackgroundColor(Color.parseColor("#55ff0000"));
        }
    }

    /**
     * 录音时间太短时提示并关闭dialog
     */
    public void tooShort() {
        // The toast shows even when no dialog is open; this dismissal leaves mDialog non-null,
        // while dimissDialog clears it.
        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.record_time_too_short));
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 录音时间太长时提示并关闭dialog
     */
    public void tooLarge() {
        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.record_time_too_long));
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 隐藏dialog
     */
    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 根据音量值更新图片
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // Maps level to one of seven images in steps of 700. Anything below 700, including
            // negative values, gives amp1, and from 700 on each pair of steps shares an image. For
            // example, 1500 falls in 1400 to 2100 and gives amp2, 3600 gives amp4, and 7700 or
            // more gives amp7.
            if (level < 700) {
                voiceImg.setImageResource(R.drawable.amp1);
            } else if (700 <= level && level < 1400) {
                voiceImg.setImageResource(R.drawable.amp2);
            } else if (1400 <= level && level < 2100) {
                voiceImg.setImageResource(R.drawable.amp2);
            } else if (2100 <= level && level < 2800) {
                voiceImg.setImageResource(R.drawable.amp3);
            } else if (2800 <= level && level < 3500) {
                voiceImg.setImageResource(R.drawable.amp3);
            } else if (3500 <= level && level < 4200) {
                voiceImg.setImageResource(R.drawable.amp4);
            } else if (4200 <= level && level < 4900) {
                voiceImg.setImageResource(R.drawable.amp4);
            } else if (4900 <= level && level < 5600) {
                voiceImg.setImageResource(R.drawable.amp5);
            } else if (5600 <= level && level < 6300) {
                voiceImg.setImageResource(R.drawable.amp5);
            } else if (6300 <= level && level < 7000) {
                voiceImg.setImageResource(R.drawable.amp6);
            } else if (7000 <= level && level < 7700) {
                voiceImg.setImageResource(R.drawable.amp6);
            } else {
                voiceImg.setImageResource(R.drawable.amp7);
            }
        }
    }

}
