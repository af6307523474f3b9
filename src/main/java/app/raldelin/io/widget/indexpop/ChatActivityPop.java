/*
 * Builds a full-width, focusable overlay from an inflated guide layout, picks its content image by
 * the app's current language, and forwards taps to an OnOptionsListener: position 0 for the
 * content image, 1 for the add icon. All of this setup happens in the two-argument constructor;
 * the one-argument constructor leaves the window without content or size.
 * fitPopupWindowOverStatusBar is a separate helper that, by reflection, sets PopupWindow's
 * mLayoutInScreen flag on whatever window it is given.
 */
package app.raldelin.io.widget.indexpop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.ScreenUtils;

import java.lang.reflect.Field;

public class ChatActivityPop extends PopupWindow {
    private View mMenuView;
    private ImageView imageView;



    public ChatActivityPop(Context context) {
        super(context);
    }

    public ChatActivityPop(final Context context, final OnOptionsListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThemeResourceHelper.getInstance(context);
        // The layout is inflated with a null parent, so its root layout_ size attributes are
        // ignored; the window size comes from setWidth and setHeight below instead.
        mMenuView = inflater.inflate(R.layout.new_user_page_chatactivity, null);
        imageView = mMenuView.findViewById(R.id.user_page_content);

        //根据语言加载图片
        String localLanguage = BMapApiApp.getInstance().getLocalLanguage();
        Log.e("语言环境", "ChatActivityPop: " + localLanguage);
        // Only "en-us" and "zh-tw" swap the image; any other value keeps the drawable declared in
        // the layout. The value must not be null, since equals is called on it.
        if (localLanguage.equals("en-us")) { //英文
            imageView.setImageResource(R.drawable.new_user_page_chatactivity_content_icon_en);
        } else if (localLanguage.equals("zh-tw")) { //繁体
            imageView.setImageResource(R.drawable.new_user_page_chatactivity_content_icon_fanti_2x);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap is simply ignored.
                if (listener != null) {
                    listener.onItemClick(v, 0);
                }
            }
        });


        mMenuView.findViewById(R.id.add_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, 1);
                }
            }
        });

        // 设置View到窗口中
        setContentView(mMenuView);
        // Turning clipping off lets the window extend past the screen bounds instead of being
        // pushed inside them.
        setClippingEnabled(false);
        // 设置窗口的宽度
        setWidth(ScreenUtils.getScreenWidth(context));
        // 设置窗口高度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置窗口可获取焦点
        setFocusable(true);
        // 背景透明
        setBackgroundDrawable(new ColorDrawable(0x000000));

    }

    /**
     * Callers tell the tapped element apart only by position; the view passed is the one that was
     * clicked.
     */
    public interface OnOptionsListener {
        void onItemClick(View view , int position);
    }


    /**
     * Only delegates, so placement below the anchor is the framework's default.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

    }



    // 通过反射设置 mLayoutInScreen，使弹窗可覆盖状态栏
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
        // Below Lollipop nothing happens and the window keeps its default layout behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The private field is found by name; if a platform lacks it, NoSuchFieldException
                // is caught and printed and the window is left unchanged.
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
