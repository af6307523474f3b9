/*
 * Serves a caller-supplied list of fragments to a ViewPager, where page N shows fragments.get(N).
 * The list is kept by reference, not copied, so after changing it the pager only sees the change
 * once notifyDataSetChanged is called on this adapter.
 */
package app.raldelin.io.ui.mine.adpters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按给定的顺序翻页显示这些 Fragment
 */
public class PersonalPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PersonalPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
