// Stand-in for UIWidget (not served here): an alert on a white rounded card: title, message, then the negative and
// positive buttons side by side under a divider; a button dismisses the dialog and calls its listener.
package com.aries.ui.widget.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.widget.BasisDialog;

public class UIAlertDialog extends BasisDialog<UIAlertDialog> {

    public UIAlertDialog(Context context) {
        super(context);
    }

    public static class DividerIOSBuilder {
        private final Context context;
        private CharSequence title, message, negative, positive;
        private DialogInterface.OnClickListener negativeListener, positiveListener;
        private int titleColor = Color.BLACK, messageColor = Color.BLACK;
        private int negativeColor = 0xFF007AFF, positiveColor = 0xFF007AFF;
        private int minHeight;

        public DividerIOSBuilder(Context context) {
            this.context = context;
        }

        public DividerIOSBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DividerIOSBuilder setTitleTextColorResource(int resId) {
            titleColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public DividerIOSBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DividerIOSBuilder setMessageTextColorResource(int resId) {
            messageColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public DividerIOSBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            negative = context.getText(resId);
            negativeListener = listener;
            return this;
        }

        public DividerIOSBuilder setNegativeButtonTextColorResource(int resId) {
            negativeColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public DividerIOSBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positive = context.getText(resId);
            positiveListener = listener;
            return this;
        }

        public DividerIOSBuilder setPositiveButtonTextColorResource(int resId) {
            positiveColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public DividerIOSBuilder setMinHeight(int px) {
            minHeight = px;
            return this;
        }

        public UIAlertDialog create() {
            final UIAlertDialog dialog = new UIAlertDialog(context);
            int pad = dp(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackground(card(context, Color.WHITE));
            root.setMinimumWidth(dp(context, 270));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER);
            texts.setPadding(pad, pad, pad, pad);
            texts.setMinimumHeight(minHeight);
            if (title != null) {
                texts.addView(label(title, titleColor, 17));
            }
            if (message != null) {
                texts.addView(label(message, messageColor, 14));
            }
            root.addView(texts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (negative != null || positive != null) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFDDDDDD);
                root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                if (negative != null) {
                    buttons.addView(button(dialog, negative, negativeColor, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                            new LinearLayout.LayoutParams(0, dp(context, 44), 1));
                }
                if (negative != null && positive != null) {
                    View line = new View(context);
                    line.setBackgroundColor(0xFFDDDDDD);
                    buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (positive != null) {
                    buttons.addView(button(dialog, positive, positiveColor, positiveListener, DialogInterface.BUTTON_POSITIVE),
                            new LinearLayout.LayoutParams(0, dp(context, 44), 1));
                }
                root.addView(buttons);
            }
            dialog.setContentView(root);
            return dialog;
        }

        private TextView label(CharSequence text, int color, int sp) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(color);
            tv.setTextSize(sp);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, dp(context, 4), 0, dp(context, 4));
            return tv;
        }

        private TextView button(final UIAlertDialog dialog, CharSequence text, int color,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView tv = label(text, color, 16);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return tv;
        }
    }
}
