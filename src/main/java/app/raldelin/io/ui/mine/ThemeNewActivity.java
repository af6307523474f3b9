/*
 * Personalization screen built from two pagers kept in step. The top pager holds the bubble and
 * theme preview fragments and is switched by a tab strip. The bottom pager holds the matching
 * option pickers, and the tab listener moves it to the same index. Choosing a bubble saves it to
 * the "themebubble" preferences and updates the preview; choosing a theme stores a theme name in
 * the app's device settings, reloads the theme and broadcasts the change. notifyByThemeChanged
 * then restyles the title bar, pagers, tabs and both previews. initView must run before
 * initListener, because the listeners attach to option fragments that initView creates.
 */
package app.raldelin.io.ui.mine;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Bubble;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.mine.adpters.PersonalPagerAdapter;
import app.raldelin.io.ui.mine.fragments.BottomOptionFragment;
import app.raldelin.io.ui.mine.fragments.BubbleFragment;
import app.raldelin.io.ui.mine.fragments.ThemeFragment;
import app.raldelin.io.ui.mine.interfaces.OptionClickListener;
import app.raldelin.io.widget.NoscrollViewPage;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ThemeNewActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private SlidingTabLayout mTabLayout;
    private NoscrollViewPage mViewPagerTop;
    private NoscrollViewPage mViewPagerBottom;
    private PersonalPagerAdapter pagerAdapterTop;
    private PersonalPagerAdapter pagerAdapterBottom;
    private List<Fragment> fragments = new ArrayList<>();
    private List<Fragment> optionFragments = new ArrayList<>();

    private BubbleFragment bubbleFragment;//气泡
    private ThemeFragment themeFragment;//主题
    private BottomOptionFragment bubbleOption;//气泡样式
    private BottomOptionFragment themeOption;//主题样式

    /**
     * Filled on first use by getBubbles; dealBubbleSelected indexes it with the picker position.
     */
    List<Bubble> bubbles;
    /**
     * Opened lazily from the "themebubble" preferences file, in initView and again under a null
     * guard in dealBubbleSelected.
     */
    SharedPreferences msp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_new);
        initTitle();
        initView();
        initListener();
    }

    private void initTitle() {
        mTitleBarView = getTitleBar();
        showBack(true);
        setTitleText(R.string.personlity);
    }

    private void initView() {
        mViewPagerTop = findViewById(R.id.view_pager);

        bubbleFragment = new BubbleFragment();
        fragments.add(bubbleFragment);

        themeFragment = new ThemeFragment();
        Bundle themeArgs = new Bundle();
        // The theme preview and the theme picker both start from the index derived from the stored
        // theme name, so they agree when the screen opens.
        themeArgs.putInt("selectedPosition", getCurrentThemeTabPosition());
        themeFragment.setArguments(themeArgs);
        fragments.add(themeFragment);

        pagerAdapterTop = new PersonalPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPagerTop.setAdapter(pagerAdapterTop);

        mTabLayout = findViewById(R.id.tab_layout);
        // Tab titles bind in order, so tab 0 is bubbles and tab 1 is themes, the same order in
        // which the fragments were added.
        mTabLayout.setViewPager(mViewPagerTop, new String[]{getString(R.string.bubble), getString(R.string.theme)});


        //气泡样式选择
        mViewPagerBottom = findViewById(R.id.view_pager_bottom);

        Bundle args;

        args = new Bundle();
        int[] resId1 = new int[]{R.drawable.bubble_option_bg_1, R.drawable.bubble_option_bg_2,
                R.drawable.bubble_option_bg_3, R.drawable.bubble_option_bg_4};
        // The bubble picker gets four images and four titles, which are parallel arrays by index.
        args.putIntArray("resIds", resId1);
        String[] sts = new String[]{getString(R.string.icy_blue), getString(R.string.grey),
                getString(R.string.melon_green), getString(R.string.goden_yellow)};
        args.putStringArray("optionTitles", sts);
        if (msp == null) {
            msp = getSharedPreferences("themebubble", MODE_PRIVATE);
        }
        // Restores the last saved bubble position, or 0 when nothing has been saved yet.
        args.putInt("selectedPosition", msp.getInt("pos", 0));
        args.putBoolean("bubble", true);

        bubbleOption = new BottomOptionFragment();
        bubbleOption.setArguments(args);
        // Bubble options are added first so that bottom page 0 pairs with top tab 0.
        optionFragments.add(bubbleOption);

        //主题样式
        Bundle args2 = new Bundle();
        int[] resId = new int[]{R.drawable.theme_option_bg_1, R.drawable.theme_option_bg_2,
                R.drawable.theme_option_bg_3, R.drawable.theme_option_bg_4,
                R.drawable.theme_option_bg_5};
        args2.putIntArray("resIds", resId);
        String[] sts2 = new String[]{getString(R.string.default_theme),
                getString(R.string.colorful_world), getString(R.string.ice_cream),
                getString(R.string.simple),
                getString(R.string.night_mode)};
        args2.putStringArray("optionTitles", sts2);
        args2.putInt("selectedPosition", getCurrentThemeTabPosition());

        themeOption = new BottomOptionFragment();
        themeOption.setArguments(args2);
        optionFragments.add(themeOption);

        pagerAdapterBottom = new PersonalPagerAdapter(getSupportFragmentManager(), optionFragments);
        mViewPagerBottom.setAdapter(pagerAdapterBottom);
        // Sets the bubble preview from the same stored position the picker was given, so both show
        // the saved choice.
        bubbleFragment.changePreview(msp.getInt("pos", 0));
    }

    /**
     * Rebuilds the list from Bubble.getDefaultBubbleList whenever the cache is null or empty.
     */
    private List<Bubble> getBubbles() {
        if (bubbles == null || bubbles.size() < 1) {
            bubbles = Bubble.getDefaultBubbleList();
        }
        return bubbles;
    }

    private void initListener() {
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Keeps the bottom option pager on the index of the selected top tab, so the order
                // of optionFragments must follow the tab order.
                mViewPagerBottom.setCurrentItem(i);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        bubbleOption.setOptionClickListener(new OptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                // Tapping the option that is already selected returns early, so the preferences
                // are not rewritten for an unchanged choice.
                if (position == bubbleOption.getSelectedPosition()) {
                    return;
                } else {
                    bubbleOption.setSelection(position);
                }
                dealBubbleSelected(position);
            }
        });

        themeOption.setOptionClickListener(new OptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                if (position == themeOption.getSelectedPosition()) {
                    return;
                } else {
                    themeOption.setSelection(position);
                }
                dealThemeSelected(position);
            }
        });
    }

    /**
     * 处理气泡的切换
     */
    private void dealBubbleSelected(int position) {
        bubbleFragment.changePreview(position);

        // The picker position indexes the default bubble list directly, so picker entries and list
        // entries must correspond by index.
        Bubble bubble = getBubbles().get(position);
        if (msp == null) {
            msp = getSharedPreferences("themebubble", MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = msp.edit();
        edit.putString("mbubble", bubble.getName());
        edit.putString("mcolor", bubble.getTextColor());
        edit.putInt("pos", position);
        // Each selection stores name, text colour and position, and clears "mUrl".
        edit.putString("mUrl", "");
        // commit writes synchronously, so the values are saved before the method returns.
        edit.commit();
    }

    private void dealThemeSelected(int position) {

        // Maps picker positions 0 to 4 to theme names, for example 4 to "MyTheme_Night". Any other
        // position stores no name, but the reload and notifications below still run.
        switch (position) {
            case 0:
                switchThemeName("MyTheme_Default");
                break;
            case 1:
                switchThemeName("MyTheme_Orange");
                break;
            case 2:
                switchThemeName("MyTheme_Icecream");
                break;
            case 3:
                switchThemeName("MyTheme_Contracted");
                break;
            case 4:
                switchThemeName("MyTheme_Night");
                break;
        }

        // After the reload, the change goes out through RxBus with Config.Rx_NOTIFY_CHANGE_UI and
        // through the application object's notifyByThemeChanged.
        loadingCurrentTheme();
        RxBus.getDefault().send(Config.Rx_NOTIFY_CHANGE_UI);
        BMapApiApp.getInstance().notifyByThemeChanged();
    }

    /**
     * Inverse of the switch in dealThemeSelected: returns the picker index for the stored theme
     * name, for example "MyTheme_Icecream" gives 2, and 0 when the name is empty or not one of the
     * five.
     */
    public int getCurrentThemeTabPosition() {
        int index = 0;
        String themeName = getThemeInfo();
        if (TextUtils.isEmpty(themeName)) return index;
        switch (themeName) {
            case "MyTheme_Default":
                index = 0;
                break;
            case "MyTheme_Orange":
                index = 1;
                break;
            case "MyTheme_Icecream":
                index = 2;
                break;
            case "MyTheme_Contracted":
                index = 3;
                break;
            case "MyTheme_Night":
                index = 4;
                break;
        }
        return index;
    }

    private void switchThemeName(String themeString) {
        // The theme name is saved in the application's device settings before the current theme is
        // reloaded.
        BMapApiApp.getInstance().getDeviceSpInfo().setCurrentTheme(themeString);

        loadingCurrentTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
        ThemeResourceHelper themeHelper = ThemeResourceHelper.getInstance(this);
        // Reads the isLightMode attribute from the current theme, defaulting to true, to choose
        // the status bar style; the TypedArray is recycled once the value is read.
        TypedArray typedArrayA = obtainStyledAttributes(new int[]{
              R.attr.isLightMode
        });
        boolean isWhiteTheme = typedArrayA.getBoolean(0, true);
        mTitleBarView.setStatusBarLightMode(isWhiteTheme);
        typedArrayA.recycle();

        // Title bar background, text colours, back icon and divider come from theme attributes,
        // and each lookup is given a resource default.
        mTitleBarView.setBackground(themeHelper.getDrawableByAttr(R.attr.title_background, getResources().getDrawable(R.color.title_background_color)));
        mTitleBarView.setTitleMainTextColor(themeHelper.getColorByAttr(R.attr.left_title_text_color, Color.BLACK));
        mTitleBarView.setLeftTextColor(themeHelper.getColorByAttr(R.attr.left_title_text_color, Color.BLACK));
        mTitleBarView.setLeftTextDrawable(themeHelper.getDrawableByAttr(R.attr.title_back_icon, getResources().getDrawable(R.drawable.ic_return_default)));
        mTitleBarView.setDividerBackgroundColor(themeHelper.getColorByAttr(R.attr.theme_divider_color, R.color.theme_divider_color));

        mViewPagerTop.setBackground(themeHelper.getDrawableByAttr(R.attr.theme_page_bg_color, getResources().getDrawable(R.color.theme_page_bg_color)));
        mViewPagerBottom.setBackground(themeHelper.getDrawableByAttr(R.attr.theme_page_bg_color, getResources().getDrawable(R.color.theme_page_bg_color)));

        mTabLayout.setBackground(themeHelper.getDrawableByAttr(R.attr.group_tab_bg_color, getResources().getDrawable(R.color.title_background_color)));
        mTabLayout.setUnderlineColor(themeHelper.getColorByAttr(R.attr.theme_divider_color));
        mTabLayout.setTextUnselectColor(themeHelper.getColorByAttr(R.attr.group_tab_unselected_color));
        mTabLayout.setTextSelectColor(themeHelper.getColorByAttr(R.attr.left_title_text_color));

        // The previews refresh last; the theme preview receives the index of the theme now stored.
        themeFragment.changeRes(getCurrentThemeTabPosition());
        bubbleFragment.changeBackground();
    }

}
