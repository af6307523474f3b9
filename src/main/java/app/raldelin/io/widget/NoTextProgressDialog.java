/*
 * A loading dialog that uses the notext_progress_dialog layout with the given theme and dismisses
 * itself as soon as its window loses focus, for example when another window comes on top.
 */
package app.raldelin.io.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.raldelin.io.R;

public class NoTextProgressDialog extends Dialog {
    private TextView mMessageView;

    public NoTextProgressDialog(Context context) {
        this(context, "");
    }

    public NoTextProgressDialog(Context context, String message) {
        this(context, R.style.loading_dialog, message);
    }

    public NoTextProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        this.setContentView(R.layout.notext_progress_dialog);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (!hasFocus) {
            dismiss();
        }

    }
}
