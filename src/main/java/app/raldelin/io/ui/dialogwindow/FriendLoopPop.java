/*
 * Long-press menu shown below a given view, offering copy plus optional favorite and delete items.
 * The constructor keeps the context and the anchor and builds the layout; show() opens it as a
 * drop-down under that anchor. Taps on items report a numeric action to OnOptionsListener, while
 * taps on the root area close the pop-up.
 */
package app.raldelin.io.ui.dialogwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.raldelin.io.R;

public class FriendLoopPop extends PopupWindow {

    private View mRootView;
    OnOptionsListener listener;

    public interface OnOptionsListener {
        /**
         * action is 1 for copy, 2 for favorite and 3 for delete.
         */
        void onClick(int action);
    }

    private Context context;
    private View dropView;

    /**
     * favorite and delete decide whether those items and their separator lines are shown; copy is
     * always shown.
     */
    public FriendLoopPop(Context context, View v, boolean favorite, boolean delete) {
        this.context = context;
        this.dropView = v;

        init(favorite, delete);
    }

    /**
     * With no listener set, item taps do nothing.
     */
    public void setListener(OnOptionsListener listener) {
        this.listener = listener;
    }

    private void init(boolean favorite, boolean delete) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.userinfo_content_longclick_dialog2, null);
        setFocusable(true);
        // A non-null background, together with focusable and outside-touchable, is what lets the
        // pop-up close on back or on a tap outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.e("pop", "pop:" + mRootView.getHeight());
        // Taps on the root view or the inner root container close the pop-up; item taps only call
        // the listener and leave closing to it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.findViewById(R.id.favorite_line).setVisibility(favorite ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.favorite).setVisibility(favorite ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.delete_line).setVisibility(delete ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.delete).setVisibility(delete ? View.VISIBLE : View.GONE);

        mRootView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(1);
            }
        });
        mRootView.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onClick(2);
            }
        });
        mRootView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onClick(3);
            }
        });
        //测量popwindow的高度
        mRootView.measure(0, 0);
    }

    public void show() {
        showAsDropDown(dropView);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Log.e("Build.VERSION", "" + Build.VERSION.SDK_INT);
        // From API 24 the height is set to the space between the anchor's visible bottom and the
        // screen bottom, e.g. a 1920-pixel-high screen and an anchor ending at 600 give 1320.
        if (Build.VERSION.SDK_INT >= 24) {  /*适配android 7.0的Popwindow*/
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);

            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
