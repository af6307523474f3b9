/*
 * Builds a menu of text rows anchored to the bottom of the screen, one row per string in the given
 * list, and reports which row was tapped through PopWindowClickCallBack. The constructor inflates
 * the layout and adds the rows right away. showPopWindow later wraps that same view in a new
 * PopupWindow and shows it. A row tap calls click with the row's index and then dismisses that
 * window, and each dismissal reaches dissmiss, so showPopWindow must run before any row can be
 * tapped.
 */
package app.raldelin.io.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.theme.ThemeResourceHelper;

import java.util.ArrayList;

/**
 * 泡泡窗口
 */
public class PopWindow extends PopupWindow {

    private View mMenuView;
    private Context mContext;
    private ArrayList<String> itemList;//根据大小来绘制窗口
    private PopWindowClickCallBack callBack;//点击的回调
    /**
     * The window that is actually shown; showPopWindow creates it, not the superclass constructor,
     * and it stays null until then.
     */
    private PopupWindow popWindow;
    private LinearLayout layout;


    public PopWindow(Context context, ArrayList<String> itemList, PopWindowClickCallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.itemList = itemList;
        this.mContext = context;
        init();
    }

    /**
     * 菜单的点击
     */
    public interface PopWindowClickCallBack {
        /**
         * 点击
         *
         * @param view    当前的view
         * @param chilidx 子菜单的index
         */
        void click(View view, int chilidx);

        /**
         * 消失
         */
        void dissmiss();
    }

    /**
     * 显示泡泡
     */
    public void showPopWindow(View view) {
        popWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setAnimationStyle(R.style.mystyle);
        // Focusable lets the window take key events, so the back key can dismiss it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
        popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                callBack.dissmiss();
            }
        });
    }

    public boolean getIsShowing() {
        // Returns false before the first showPopWindow, since no window exists yet.
        if (popWindow == null) return false;

        return popWindow.isShowing();
    }

    //初始化
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_window, null);
        layout = (LinearLayout) mMenuView.findViewById(R.id.linear_layout);
        // 菜单项沿用布局中文字的颜色
        TextView forProgress = (TextView) mMenuView.findViewById(R.id.text_mode);
        int color = forProgress.getCurrentTextColor();
        // 每项高度为屏幕高度的1/12
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Example: a 1920-pixel-tall screen gives rows 160 pixels high with 80 pixels of left
        // padding.
        int height = dm.heightPixels / 12;
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                TextView tv = new TextView(mContext);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                tv.setPadding(height / 2, 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(itemList.get(i));
                tv.setTextColor(color);
                tv.setBackground(ThemeResourceHelper.getInstance(mContext).getDrawableByAttr(R.attr.theme_page_bg_color, mContext.getResources().getDrawable(R.drawable.pop_item_notheme)));
                // Copied into a final local so that each listener keeps its own row index rather
                // than the loop variable.
                final int position = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.click(v, position);
                        popWindow.dismiss();
                    }
                });
                layout.addView(tv);
            }
        }
    }

}
