/*
 * A dialog whose only content is a spinning ProgressBar, styled by the theme resource passed to
 * the constructor.
 */
package app.raldelin.io.animation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 下载表情包时的加载框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set in onCreate, so the spinner appears the first time the dialog is
        // shown and fills the whole dialog.
        setContentView(new ProgressBar(getContext()));
    }
}
