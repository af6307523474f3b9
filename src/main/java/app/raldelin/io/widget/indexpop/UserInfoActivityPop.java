/*
 * Shows a two-step guide overlay that mimics a title bar with a pen (edit) button and a grid
 * button, and forwards taps to an OnOptionsListener. In step one new_page_iv is shown with the pen
 * visible and the grid button hidden. Tapping that image switches to step two inside the class,
 * without telling the listener: the pen and the image are hidden and the grid button and
 * new_page_grid appear. A pen tap reports position 0 and a tap on new_page_grid reports position
 * 1. Window sizing and the reflection helper match the other pops in this package.
 */
package app.raldelin.io.widget.indexpop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.ScreenUtils;

import com.aries.ui.view.title.TitleBarView;

import java.lang.reflect.Field;

public class UserInfoActivityPop extends PopupWindow {
    private View mMenuView;
    private TitleBarView mTitleBarView;
    private ImageView new_page_iv;
    private ImageView new_page_grid;
    private ImageView pen;
    private ImageView gride;
    private ImageView search;
    private LinearLayout rightMenu;


    public UserInfoActivityPop(Context context) {
        super(context);
    }

    public UserInfoActivityPop(final Context context, final OnOptionsListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThemeResourceHelper.getInstance(context);
        mMenuView = inflater.inflate(R.layout.new_user_page_userinfo, null);
        //标题栏
        mTitleBarView =  mMenuView.findViewById(R.id.title_bar);
        // layout_search_and_edit is inflated into this container below, so the search, pen and
        // grid views are looked up in rightMenu rather than in mMenuView.
        rightMenu = mTitleBarView.getLinearLayout(5);
        //第一步
        new_page_grid = mMenuView.findViewById(R.id.new_page_grid);

        // attachToRoot is true, so the inflated views are added directly as children of rightMenu.
        LayoutInflater.from(context).inflate(R.layout.layout_search_and_edit,rightMenu,true);
        search = rightMenu.findViewById(R.id.search_btn);
        // INVISIBLE rather than GONE keeps the search button's space, so the pen and grid stay
        // where the real title bar would place them.
        search.setVisibility(View.INVISIBLE);

        pen = rightMenu.findViewById(R.id.right_btn);
        pen.setVisibility(View.VISIBLE);
        pen.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_edit));
        // The pen gets an equal 7dp padding on every side, converted to pixels by dp2px; the grid
        // below uses 6dp.
        pen.setPadding(
                FeatureFunction.dp2px(context,7),
                FeatureFunction.dp2px(context,7),
                FeatureFunction.dp2px(context,7),
                FeatureFunction.dp2px(context,7)
        );
        gride = rightMenu.findViewById(R.id.imgGrid);
        gride.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_img_single_nor));
        gride.setPadding(
                FeatureFunction.dp2px(context,6),
                FeatureFunction.dp2px(context,6),
                FeatureFunction.dp2px(context,6),
                FeatureFunction.dp2px(context,6)
        );
        // The grid button starts hidden and is revealed only by the step-one tap handler.
        gride.setVisibility(View.INVISIBLE);
        // A transparent text colour hides the title bar's text while keeping its layout space.
        mTitleBarView.setTextColor(Color.TRANSPARENT);


        //第一步说明
        new_page_iv = mMenuView.findViewById(R.id.new_page_iv);

        //根据语言加载图片
        String localLanguage = BMapApiApp.getInstance().getLocalLanguage();
        Log.e("语言环境", "UserInfoActivityPop: " + localLanguage);
        // Both steps' images are chosen here; for any language other than these two, both keep the
        // drawables from the layout.
        if (localLanguage.equals("en-us")) { //英文
            new_page_iv.setImageResource(R.drawable.first_friend_send_en);
            new_page_grid.setImageResource(R.drawable.first_friend_guide_en);
        } else if (localLanguage.equals("zh-tw")) { //繁体
            new_page_iv.setImageResource(R.drawable.first_friend_send_fanti);
            new_page_grid.setImageResource(R.drawable.first_friend_guide_fanti);
        }

        // This is the same view already held in pen, looked up again; its tap reports position 0.
        rightMenu.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v,0);
                }
            }
        });

        new_page_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen becomes INVISIBLE so its slot stays reserved, while new_page_iv becomes
                // GONE and frees its space for new_page_grid. Repeat taps cannot happen once the
                // image is gone.
                pen.setVisibility(View.INVISIBLE);
                gride.setVisibility(View.VISIBLE);
                new_page_grid.setVisibility(View.VISIBLE);
                new_page_iv.setVisibility(View.GONE);
            }
        });


        //第二步说明
        new_page_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 is only reachable after step one, because new_page_grid is revealed
                // in the step-one handler.
                if (listener != null) {
                    listener.onItemClick(v, 1);
                }
            }
        });


        // Hiding the divider keeps the mock title bar from showing a separator line.
        mTitleBarView.setDividerVisible(false);
        mTitleBarView.setTitleMainText(R.string.timeline);



        // 设置View到窗口中
        setContentView(mMenuView);
        // With clipping off, the overlay may extend past the screen edges.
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


    /**
     * Only delegates to PopupWindow, so positioning below the anchor is the framework default.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    // 通过反射设置 mLayoutInScreen，使弹窗可覆盖状态栏
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // If the private field is not found, NoSuchFieldException is caught and printed
                // and the window keeps its normal layout.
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
