/*
 * Shows a centered loading dialog with one line of text, which the back key can cancel but a touch
 * outside cannot. When a DialogKeyBack is set, every key press goes to it and its result replaces
 * the default key handling.
 */
package app.raldelin.io.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.listener.DialogKeyBack;

public class CustomProgressDialog extends Dialog {
    private TextView mMessageView;
    private DialogKeyBack keyBack;

    public void setKeyBack(DialogKeyBack keyBack) {
        this.keyBack = keyBack;
    }

    public CustomProgressDialog(Context context) {
        this(context, "");
    }

    public CustomProgressDialog(Context context, String message) {
        this(context, R.style.loading_dialog, message);
    }

    public CustomProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        this.setContentView(R.layout.custom_progress_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mMessageView = (TextView) findViewById(R.id.tipTextView);
        // The message is applied only if the layout provides tipTextView, so the constructor still
        // completes without that view.
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * 设置提示信息
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is skipped whenever a handler is set, the built-in back-key cancel runs
        // only when no handler is set.
        if (keyBack != null) {
            return keyBack.onKeyBack(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }
}
