/*
 * Supplies one fragment per page from the given list. Tab titles come from a fixed array of three
 * string resources, indexed by position.
 */
package app.raldelin.io.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.raldelin.io.R;

import java.util.List;

public class GroupViewPagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    List<Fragment> fragments;
    /**
     * getPageTitle reads this array by position, so the fragment list must have at most three
     * entries. Otherwise titling a later page throws ArrayIndexOutOfBoundsException.
     */
    int pageTitleRes[] ={R.string.room_chat, R.string.group_assistant,R.string.group_assistant};

    public GroupViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mContext = context;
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

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(pageTitleRes[position]);
    }
}
