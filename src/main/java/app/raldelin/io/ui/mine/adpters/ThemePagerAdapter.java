/*
 * Pages through theme preview images given as drawable resource ids, inflating one preview view
 * per page. The page object returned from instantiateItem is the view itself, which
 * isViewFromObject compares by identity and destroyItem removes from the container.
 */
package app.raldelin.io.ui.mine.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.raldelin.io.R;

import com.app.base.image.ImgLoadUtils;

import java.util.List;

public class ThemePagerAdapter extends PagerAdapter {
    private Context context;
    private List<Integer> imageResData;

    public ThemePagerAdapter(Context context, List<Integer> imageResData) {
        this.context = context;
        this.imageResData = imageResData;
    }

    @Override
    public int getCount() {
        return imageResData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_theme_preview, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        // position lies within 0 to getCount() - 1, so the list lookup matches the number of pages
        // reported.
        ImgLoadUtils.load(context, imageView, imageResData.get(position).intValue());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed, so notifyDataSetChanged
        // rebuilds all pages from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
