// Stand-in for UIWidget (not served here): an iOS-style sheet at the bottom of the screen: an optional title and the
// items on one white card, the cancel button on another; an item tap calls the listener with its position.
package com.aries.ui.widget.action.sheet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.widget.BasisDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UIActionSheetDialog extends BasisDialog<UIActionSheetDialog> {

    public UIActionSheetDialog(Context context) {
        super(context);
    }

    public interface OnItemClickListener {
        void onClick(BasisDialog dialog, View itemView, int position);
    }

    public static class ListIOSBuilder {
        private final Context context;
        private final List<CharSequence> items = new ArrayList<>();
        private CharSequence title, cancel;
        private int itemsColor = 0xFF007AFF, cancelColor = 0xFF007AFF;
        private int cancelMarginTop;
        private OnItemClickListener listener;

        public ListIOSBuilder(Context context) {
            this.context = context;
        }

        public ListIOSBuilder addItem(int resId) {
            items.add(context.getText(resId));
            return this;
        }

        public ListIOSBuilder addItems(CharSequence[] array) {
            items.addAll(Arrays.asList(array));
            return this;
        }

        public ListIOSBuilder addItems(int arrayResId) {
            return addItems(context.getResources().getTextArray(arrayResId));
        }

        public ListIOSBuilder setItemsTextColorResource(int resId) {
            itemsColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public ListIOSBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ListIOSBuilder setCancel(int resId) {
            cancel = context.getText(resId);
            return this;
        }

        public ListIOSBuilder setCancelMarginTop(int px) {
            cancelMarginTop = px;
            return this;
        }

        public ListIOSBuilder setCancelTextColorResource(int resId) {
            cancelColor = context.getResources().getColor(resId, context.getTheme());
            return this;
        }

        public ListIOSBuilder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public UIActionSheetDialog create() {
            final UIActionSheetDialog dialog = new UIActionSheetDialog(context);
            int margin = dp(context, 10);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(margin, 0, margin, margin);

            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackground(card(context, Color.WHITE));
            if (title != null) {
                list.addView(row(title, Color.GRAY, 13));
            }
            for (int i = 0; i < items.size(); i++) {
                if (i > 0 || title != null) {
                    View line = new View(context);
                    line.setBackgroundColor(0xFFDDDDDD);
                    list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                final int position = i;
                TextView item = row(items.get(i), itemsColor, 17);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, v, position);
                        }
                    }
                });
                list.addView(item);
            }
            root.addView(list);

            if (cancel != null) {
                TextView cancelView = row(cancel, cancelColor, 17);
                cancelView.setBackground(card(context, Color.WHITE));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = cancelMarginTop;
                root.addView(cancelView, lp);
            }
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private TextView row(CharSequence text, int color, int sp) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(color);
            tv.setTextSize(sp);
            tv.setGravity(Gravity.CENTER);
            tv.setMinHeight(dp(context, 50));
            return tv;
        }
    }
}
