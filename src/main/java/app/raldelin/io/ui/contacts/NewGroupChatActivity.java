/*
 * Shows the user's groups in two tabs, a group list and a group assistant, with a sliding tab
 * strip over a ViewPager. The tab text size follows the app's font-size setting. The activity
 * subscribes to the RxBus while it exists and closes itself when a finish broadcast names it.
 */
package app.raldelin.io.ui.contacts;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.GroupViewPagerAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.contacts.fragments.GroupAssistantFragment;
import app.raldelin.io.ui.contacts.fragments.GroupListFragment;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.SlidingLayout;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class NewGroupChatActivity extends BaseActivity {
    private ThemeResourceHelper resourceHelper;
    private TitleBarView mtTitleBarView;
    private List<Fragment> fragments = new ArrayList<>();
    private GroupViewPagerAdapter adapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private MessageInfo mForMsg;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_tab_new_group_chat_activity1);
        SlidingLayout slidingLayout = new SlidingLayout(this);
        slidingLayout.bindActivity(this);
        initTitle();
        initView();
        // initView must run before initData, because initData uses the tab layout and pager that
        // initView looks up.
        initData();
        // Registering here and unregistering in onDestroy limits finish broadcasts to this
        // activity's lifetime.
        RxBus.getDefault().register(this);

    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitle() {
        showBack(true);
        resourceHelper = ThemeResourceHelper.getInstance(this);
        mtTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mtTitleBarView.setTitleMainText(R.string.groups);
    }

    private void initData() {
        mTabLayout.setVisibility(View.VISIBLE);
        GroupListFragment groupListFragment = new GroupListFragment();
        fragments.add(groupListFragment);
        GroupAssistantFragment groupAssistantFragment = new GroupAssistantFragment();
        fragments.add(groupAssistantFragment);
        adapter = new GroupViewPagerAdapter(this, getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        setShowTextViewSize(this.getFontSize());
        // The tab strip is bound after the adapter is set, so it takes its tabs from the pager's
        // two pages.
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Maps the font-size setting to a tab text size that grows by 2 per step from 14: 0 gives 14,
     * 1 gives 16, 2 gives 18 and 3 gives 20. Any other value leaves the tab layout's current size
     * unchanged.
     */
    private void setShowTextViewSize(int fontSize) {
        if (fontSize == 0) {
            mTabLayout.setTextsize(14f);
        } else if (fontSize == 1) {
            mTabLayout.setTextsize(16f);
        } else if (fontSize == 2) {
            mTabLayout.setTextsize(18f);
        } else if (fontSize == 3) {
            mTabLayout.setTextsize(20f);
        }
    }

    private void initView() {
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH)
    public void RxFinsh(String content) {
        if("NewGroupChatActivity".equalsIgnoreCase(content)){
            finish();
        }
    }
}
