/*
 * Hosts the timeline screen: two SubTimeLineFrag pages in a pager, switched by two title tabs. The
 * header buttons open the user's own list, the posting screen and search. The image-mode toggle is
 * saved to DeviceSpInfo and broadcast on RxBus. initView restores the saved mode before
 * initFragments, so both pages start with it in their "grid" argument. Swiping the pager clicks
 * the matching tab, and clicking a tab moves the pager.
 */
package app.raldelin.io.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.BaseFragPagerAdapter;
import app.raldelin.io.base.view.BaseFrag;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.dialogwindow.SendMovingWayPop;
import app.raldelin.io.ui.find.MyMovingMessageListActivity;
import app.raldelin.io.ui.find.SearchTimeLineAct;
import app.raldelin.io.ui.find.SendMovingActivity;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFrag extends BaseFrag {

    private ViewPager view_pager;
    private TextView titleTab1, titleTab2;
    private ImageView titleMode;
    private boolean imgModeGrid = false;
    /**
     * Index 0 is the type-2 page, and index 1 is the type-1 page, which also receives the current
     * user id.
     */
    List<BaseFrag> fragments = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.frag_main_timeline;
    }

    @Override
    public void initView(View view) {
        // MainActivity's status bar is translucent: the header keeps below it, as the title bars do.
        view.setPadding(0, getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")), 0, 0);
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);
        titleTab1 = (TextView) view.findViewById(R.id.titleTab1);
        titleTab2 = (TextView) view.findViewById(R.id.titleTab2);
        // Tab 1 starts selected to match the pager's default item 0.
        titleTab1.setSelected(true);
        titleTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler disables its view while it runs and re-enables it afterwards.
                view.setEnabled(false);
                changeTitleTab(true);
                view.setEnabled(true);
            }
        });
        titleTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                changeTitleTab(false);
                view.setEnabled(true);
            }
        });

        titleMode = (ImageView) view.findViewById(R.id.imgRight2);

        view.findViewById(R.id.imgLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent(getContext(), MyMovingMessageListActivity.class);
                // Passes the current image mode so the opened list uses the same layout.
                intent.putExtra("imgModeGrid", imgModeGrid);
                startActivity(intent);
                view.setEnabled(true);
            }
        });

        view.findViewById(R.id.imgRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent=new Intent(getContext(), SendMovingActivity.class);
                intent.putExtra("sendMoving","img");
                intent.putExtra("notSelect",true);
                startActivity(intent);
                view.setEnabled(true);
            }
        });

        titleMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                // The view's selected state is flipped through changeImgMode before the send, so
                // the bus carries the new mode. For example, with grid off a click calls
                // changeImgMode(true), and then true is sent.
                changeImgMode(!view.isSelected());
                RxBus.getDefault().send(Config.RxCode.REFRESH_BY_MODE_CHAGE, view.isSelected());
                view.setEnabled(true);
            }
        });
        // The saved mode is restored before initFragments runs, so the page arguments carry it.
        imgModeGrid = DeviceSpInfo.getInstance().getImgMode();
        changeImgMode(imgModeGrid);

        view.findViewById(R.id.rllSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent(getContext(), SearchTimeLineAct.class);
                intent.putExtra("imgModeGrid", imgModeGrid);
                startActivity(intent);
                view.setEnabled(true);
            }
        });
        initFragments();
    }

    private void initFragments() {
        Log.e("isGrid", "isGrid--2---" + imgModeGrid);
        BaseFrag fragmentNearby = new SubTimeLineFrag();
        Bundle bundle = new Bundle();
        // Each page is told its type and the image mode at creation. Later mode changes reach the
        // pages only through the RxBus event.
        bundle.putInt("type", 2);
        bundle.putBoolean("grid", imgModeGrid);
        fragmentNearby.setArguments(bundle);
        fragments.add(fragmentNearby);

        /**
         * 我的动态
         */
        BaseFrag fragmentMy = new SubTimeLineFrag();
        Bundle bundleMy = new Bundle();
        bundleMy.putInt("type", 1);
        bundleMy.putBoolean("grid", imgModeGrid);
        bundleMy.putString("uid", ResearchCommon.getUserId(getContext()));
        fragmentMy.setArguments(bundleMy);
        fragments.add(fragmentMy);

        BaseFragPagerAdapter adapter = new BaseFragPagerAdapter(getContext(), getChildFragmentManager(), fragments);
        view_pager.setAdapter(adapter);
        // A swipe performs a click on the matching tab. That click runs changeTitleTab, whose
        // setCurrentItem targets the page already shown, so no second selection follows.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    titleTab1.performClick();
                } else {
                    titleTab2.performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sets the chosen tab as selected, colours it with the title colour and the other tab gray,
     * then shows page 0 or 1.
     */
    private void changeTitleTab(boolean isTitleTab1) {
        if (isTitleTab1) {
            if (!titleTab1.isSelected()) {
                titleTab1.setSelected(true);
            }
            titleTab1.setTextColor(getResources().getColor(R.color.app_title_color));
            titleTab2.setTextColor(getResources().getColor(R.color.app_gray));
            view_pager.setCurrentItem(0);
        } else {
            if (!titleTab2.isSelected()) {
                titleTab2.setSelected(true);
            }
            titleTab2.setTextColor(getResources().getColor(R.color.app_title_color));
            titleTab1.setTextColor(getResources().getColor(R.color.app_gray));
            view_pager.setCurrentItem(1);
        }

    }

    /**
     * Saves the mode to DeviceSpInfo so the next initView restores it. It also sets the icon: the
     * nine-image icon for grid, the single-image icon otherwise.
     */
    private void changeImgMode(boolean isImgMode) {
        imgModeGrid = isImgMode;
        titleMode.setSelected(isImgMode);
        DeviceSpInfo.getInstance().setImgMode(imgModeGrid);
        titleMode.setImageResource(isImgMode ? R.mipmap.icon_img_mode_nine : R.mipmap.icon_img_mode_single);
    }

    SendMovingWayPop sendMovingWayPop;

    /**
     * 打开发布动态选择界面
     */
    private void toShowSendWay(View view) {
        if (sendMovingWayPop == null) {
            sendMovingWayPop = new SendMovingWayPop(getContext());
        }
        if (!sendMovingWayPop.isShowing()) {
            sendMovingWayPop.show(view);
        }
    }

    @Override
    public void loadData() {
    }
}
