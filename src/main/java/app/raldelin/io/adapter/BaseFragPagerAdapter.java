package app.raldelin.io.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.raldelin.io.base.view.BaseFrag;

import java.util.List;

/**
 * 按给定的顺序翻页显示这些 BaseFrag
 */
public class BaseFragPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFrag> fragments;

    public BaseFragPagerAdapter(Context context, FragmentManager fm, List<BaseFrag> fragments) {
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
