/*
 * Shows a swipeable preview of one app theme as four screenshot drawables in a ViewPager. onCreate
 * reads the initial theme index from the arguments, and onCreateView fills data for it and builds
 * the pager. changeRes later refills data and swaps in a fresh adapter. Neighbouring pages are
 * shrunk and faded by ZoomOutPageTransformer, and touches anywhere in the surrounding container
 * are passed to the pager.
 */
package app.raldelin.io.ui.mine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.ui.mine.adpters.ThemePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends Fragment {

    private View view;

    private ViewPager mViewPager;
    /**
     * Drawable resource ids of the preview pages for the current theme.
     */
    private List<Integer> data = new ArrayList<>();
    private ThemePagerAdapter adapter;
    private LinearLayout container;

    private int selectedPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set; a missing key gives theme index 0.
        selectedPosition = args.getInt("selectedPosition");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_theme,container,false);
        initData(selectedPosition);
        initView();

        return view;
    }

    private void  initData(int k){

        // Cleared first, so switching themes replaces the pages instead of appending; indices 0 to
        // 4 each add four previews, and any other k leaves data empty, so the pager shows no
        // pages.
        data.clear();

        switch (k){
            case 0: {
                data.add(R.drawable.theme_preview_chat);
                data.add(R.drawable.theme_preview_contacts);
                data.add(R.drawable.theme_preview_find);
                data.add(R.drawable.theme_preview_mine);
                break;
            }
            case 1:{
                data.add(R.drawable.theme_preview_orange_chat);
                data.add(R.drawable.theme_preview_orange_contacts);
                data.add(R.drawable.theme_preview_orange_find);
                data.add(R.drawable.theme_preview_orange_mine);
                break;
            }
            case 2:{
                data.add(R.drawable.theme_preview_ice_chat);
                data.add(R.drawable.theme_preview_ice_contacts);
                data.add(R.drawable.theme_preview_ice_find);
                data.add(R.drawable.theme_preview_ice_mine);
                break;
            }
            case 3:{
                data.add(R.drawable.theme_preview_simple_chat);
                data.add(R.drawable.theme_preview_simple_contacts);
                data.add(R.drawable.theme_preview_simple_find);
                data.add(R.drawable.theme_preview_simple_mine);
                break;
            }
            case 4:{
                data.add(R.drawable.theme_preview_night_chat);
                data.add(R.drawable.theme_preview_night_contacts);
                data.add(R.drawable.theme_preview_night_find);
                data.add(R.drawable.theme_preview_night_mine);
                break;
            }
            default:break;
        }
    }

    private void initView(){
        container = view.findViewById(R.id.container);
        mViewPager = view.findViewById(R.id.view_pager);
        adapter = new ThemePagerAdapter(getContext(),data);
        mViewPager.setAdapter(adapter);
        // Keeps two pages on each side alive, so the neighbours that the transformer scales and
        // fades already exist when they come into view.
        mViewPager.setOffscreenPageLimit(2);
        // A 10 dp gap between pages, converted to pixels for the current screen density.
        mViewPager.setPageMargin(FeatureFunction.dp2px(getContext(), 10.0f));

        // Passing true makes the pager draw pages from last to first.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Forwarding the container's events lets swipes outside the pager's own bounds
                // still move it; the coordinates stay relative to the container.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Builds a new adapter instead of notifying the old one, so every page is recreated with the
     * new drawables. Before onCreateView only data is refilled, and onCreateView then refills it
     * again from selectedPosition.
     */
    public void changeRes(int k){
        initData(k);
        if(mViewPager!=null)
            mViewPager.setAdapter(new ThemePagerAdapter(getContext(),data));
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer{

        /**
         * Neighbours one page away end at 95% size and half opacity.
         */
        private static final float MIN_SCALE = 0.95f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);

            } else if (position >= -1 && position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                view.getId();
                // Shrinks linearly from full size at 0 to MIN_SCALE at plus or minus 1; e.g.
                // position 0.5 gives max(0.95, 1 - 0.05 * 0.5) = 0.975.
                float scaleFactor = Math.max(MIN_SCALE, 1 - (1 - MIN_SCALE) * Math.abs(position));

                // At 0.5 this gives max(0.5, 1 - 0.25) = 0.75; at plus or minus 1 both factors
                // reach the off-screen values, so there is no jump at that boundary.
                float alphaFactor = Math.max(MIN_ALPHA, 1 - MIN_ALPHA * Math.abs(position));

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                view.setAlpha(alphaFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);

            }

        }
    }

}
