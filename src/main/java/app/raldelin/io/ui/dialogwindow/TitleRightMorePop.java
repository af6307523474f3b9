/*
 * Builds a small drop-down menu from a layout with three entries: add friend, scan and start chat.
 * Each entry's click handler first dismisses the popup and then reports a fixed position code to
 * the optional listener: 0 for scan, 1 for add friend and 2 for chat. The popup wraps its content
 * in both directions and is focusable. It is given a fully transparent drawable, so the menu
 * layout's own look shows through.
 */
package app.raldelin.io.ui.dialogwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.raldelin.io.R;

public class TitleRightMorePop extends PopupWindow {

    private View mMenuView;

    /**
     * The listener may be null, in which case a tap only closes the popup.
     */
    public TitleRightMorePop(Context context, int manage, OnOptionsListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout size is set below on the popup itself as
        // WRAP_CONTENT rather than taken from the layout.
        mMenuView = inflater.inflate(R.layout.pop_title_right_more, null);

        mMenuView.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener can open another screen with
                // the menu already gone.
                dismiss();
                if (listener != null) {
                    // Code 1 is the add-friend entry, matching the listener's documented mapping.
                    listener.onItemClick(v, 1);
                }
            }
        });

        mMenuView.findViewById(R.id.ll_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Code 0 is the scan entry.
                    listener.onItemClick(v, 0);
                }
            }
        });
        mMenuView.findViewById(R.id.ll_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Code 2 is the start-chat entry.
                    listener.onItemClick(v, 2);
                }
            }
        });

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    /**
     * Receives the tapped row view and its position code, so callers switch on the number rather
     * than on view ids.
     */
    public interface OnOptionsListener {
        /**
         * position 0 扫一扫；1 添加好友；2 发起聊天
         *
         * @param view
         * @param position
         */
        void onItemClick(View view, int position);
    }

}
