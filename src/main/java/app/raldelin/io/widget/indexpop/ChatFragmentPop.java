/*
 * Builds a focusable guide overlay containing a title bar and a language-specific guide image,
 * sized to the screen width and the full activity height, and forwards taps to an
 * OnOptionsListener. The title bar takes its status-bar light mode from the theme's isLightMode
 * attribute, shows the app name as left text (with a debug suffix when ResearchInfo.debug is set)
 * and carries an add image action on the right. Tapping the guide image reports position 0; the
 * add action and the right text both report position 1. fitPopupWindowOverStatusBar sets
 * PopupWindow's mLayoutInScreen flag by reflection on the window it is given.
 */
package app.raldelin.io.widget.indexpop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.ScreenUtils;

import com.aries.ui.view.title.TitleBarView;

import java.lang.reflect.Field;

public class ChatFragmentPop extends PopupWindow {
    private View mMenuView;
    private ImageView new_page_iv;
    private TitleBarView mTitleBarView;


    public ChatFragmentPop(Context context) {
        super(context);
    }

    public ChatFragmentPop(final Context context, final OnOptionsListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThemeResourceHelper.getInstance(context);
        // A null parent means the root's layout_ size attributes are ignored; the size comes from
        // setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.new_user_page_chatfragment, null);
        mTitleBarView = mMenuView.findViewById(R.id.title_bar);

        // The array holds a single attribute, so index 0 is isLightMode; true is used when the
        // theme does not define it. The array is recycled only after this read, because reading a
        // recycled TypedArray fails.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.isLightMode});
        mTitleBarView.setStatusBarLightMode(typedArray.getBoolean(0, true));
        typedArray.recycle();
        // The plain name is set first and overwritten only in debug builds, so release builds show
        // just the app name.
        mTitleBarView.setLeftText(R.string.ochat_app_name);
        if (ResearchInfo.debug) {
            mTitleBarView.setLeftText(context.getString(R.string.ochat_app_name) + context.getString(R.string.debug_version));
        }
        mTitleBarView.setLeftTextSize(17);

        // ImageAction is an inner class of TitleBarView, so it must be created through this title
        // bar instance; its tap reports position 1.
        mTitleBarView.addRightAction(mTitleBarView.new ImageAction(context.getResources().getDrawable(R.drawable.ic_add_night), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, 1);
                }
            }
        }));
        new_page_iv = mMenuView.findViewById(R.id.new_page_iv);


        //根据语言加载图片
        String localLanguage = BMapApiApp.getInstance().getLocalLanguage();
        Log.e("语言环境", "ChatFragmentPop: " + localLanguage);
        // Only "en-us" and "zh-tw" swap the image; any other language keeps the layout's drawable.
        // A null language would throw here, since equals is called on it.
        if (localLanguage.equals("en-us")) { //英文
            new_page_iv.setImageResource(R.drawable.new_user_page_chatfragment_content_icon_en);
        } else if (localLanguage.equals("zh-tw")) { //繁体
            new_page_iv.setImageResource(R.drawable.new_user_page_chatfragment_content_icon_fanti_2x);
        }


        new_page_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 belongs only to the guide image; a null listener makes the tap a
                // no-op.
                if (listener != null) {
                    listener.onItemClick(v, 0);
                }
            }
        });


        // This reports the same position 1 as the add action, so the listener cannot tell the
        // right text and the add icon apart by position.
        mTitleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, 1);
                }
            }
        });

        // 设置View到窗口中
        setContentView(mMenuView);
        // With clipping off, the window may extend past the screen edges.
        setClippingEnabled(false);
        // 设置窗口的宽度
        setWidth(ScreenUtils.getScreenWidth(context));
        // 设置窗口高度
        setHeight(ScreenUtils.getFullActivityHeight(context) );
        // 设置窗口可获取焦点
        setFocusable(true);
        // 背景透明
        setBackgroundDrawable(new ColorDrawable(0x000000));

    }

    public interface OnOptionsListener {
        void onItemClick(View view , int position);
    }


    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }


    // 通过反射设置 mLayoutInScreen，使弹窗可覆盖状态栏
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
        // Before Lollipop the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // A missing field raises NoSuchFieldException, which is caught and printed,
                // leaving the window unchanged.
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(needFullScreen);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
