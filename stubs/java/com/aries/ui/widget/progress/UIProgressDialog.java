// Stand-in for UIWidget (not served here): a loading dialog: a spinner and an optional message on a dark rounded card.
package com.aries.ui.widget.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aries.ui.widget.BasisDialog;

public class UIProgressDialog extends BasisDialog<UIProgressDialog> {

    private TextView mMessage;

    public UIProgressDialog(Context context) {
        super(context);
    }

    /** The dialog has no title row: a title given here is shown as its message. */
    @Override
    public void setTitle(CharSequence title) {
        mMessage.setText(title);
        mMessage.setVisibility(title == null || title.length() == 0 ? TextView.GONE : TextView.VISIBLE);
    }

    public static class WeBoBuilder {
        private final Context context;
        private CharSequence message;
        private int textColor = Color.WHITE;
        private float textSize = 14;
        private int minWidth, minHeight, padding;
        private boolean cancelable = true, canceledOnTouchOutside = true;

        public WeBoBuilder(Context context) {
            this.context = context;
        }

        public WeBoBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public WeBoBuilder setTextColor(int color) {
            textColor = color;
            return this;
        }

        /** In sp. */
        public WeBoBuilder setTextSize(float size) {
            textSize = size;
            return this;
        }

        public WeBoBuilder setMinWidth(int px) {
            minWidth = px;
            return this;
        }

        public WeBoBuilder setMinHeight(int px) {
            minHeight = px;
            return this;
        }

        public WeBoBuilder setPadding(int px) {
            padding = px;
            return this;
        }

        public WeBoBuilder setCancelable(boolean flag) {
            cancelable = flag;
            return this;
        }

        public WeBoBuilder setCanceledOnTouchOutside(boolean flag) {
            canceledOnTouchOutside = flag;
            return this;
        }

        public UIProgressDialog create() {
            UIProgressDialog dialog = new UIProgressDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setMinimumWidth(minWidth);
            root.setMinimumHeight(minHeight);
            root.setPadding(padding, padding, padding, padding);
            root.setBackground(card(context, 0xCC000000));
            root.addView(new ProgressBar(context));
            dialog.mMessage = new TextView(context);
            dialog.mMessage.setTextColor(textColor);
            dialog.mMessage.setTextSize(textSize);
            dialog.mMessage.setGravity(Gravity.CENTER);
            dialog.mMessage.setPadding(0, dp(context, 8), 0, 0);
            root.addView(dialog.mMessage);
            dialog.setTitle(message);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
