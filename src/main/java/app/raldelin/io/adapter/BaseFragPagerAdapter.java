/*
 * Pages through the given BaseFrag list in order by handing it to PersonalPagerAdapter as a list
 * of Fragment.
 */
package app.raldelin.io.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.raldelin.io.base.view.BaseFrag;
import app.raldelin.io.ui.mine.adpters.PersonalPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按给定的顺序翻页显示这些 BaseFrag
 */
public class BaseFragPagerAdapter extends PersonalPagerAdapter {

    public BaseFragPagerAdapter(Context context, FragmentManager fm, List<BaseFrag> fragments) {
        // A new ArrayList is needed because a List<BaseFrag> is not a List<Fragment> in Java
        // generics. The copy is taken here, so later changes to the caller's list don't reach the
        // pager.
        super(fm, new ArrayList<Fragment>(fragments));
    }
}
