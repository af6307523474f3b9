/*
 * Shows a list of pictures in one of two ways: as a looping swipeable pager with dot indicators,
 * or, in grid mode, as one full image or a grid of square thumbnails. setMode picks the mode, and
 * setImageUrl fills the shared imageUrl list. In pager mode it pads the list with a copy of the
 * last picture in front and a copy of the first at the end, inflates one page per entry, and
 * builds one dot per real picture. When scrolling settles on a padded copy, the page callbacks
 * jump silently to its real twin, which makes the pager loop. When free is false, most pictures
 * load blurred, and clicks, long clicks and selections are reported by index to a
 * PageOnChangedCallBack.
 */
package app.raldelin.io.newactivity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.image.SquareImageView;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class PictrueViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private ArrayList<View> pageList;
    private ViewPager viewPager;

    /**
     * Dot size and spacing, derived from the screen width in init.
     */
    private int circleViewWidth, circleViewMargin, imageViewWidth;
    private LinearLayout circleLayout;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams circleParams, imageParams;

    private int WindowWidthPixels;
    private MyTypePagerAdapter adapter;
    GridImgAda ada;
    private FrameLayout flSingle;
    private ImageView imgSigle;
    private GridView gridView;
    private boolean grid = false;

    /**
     * Pager position, not the picture index. It starts at 1, the first real page, and is set from
     * the selected index when a looping page list is built.
     */
    int currentIndex = 1;
    /**
     * Child index of the dot enabled last, so onPageSelected can disable it on the next change.
     */
    int oldPosition = 0;
    /**
     * Zero-based real picture index of the current page; the dot at this index is the highlighted
     * one.
     */
    private int selected;

    /**
     * Pictures as displayed, shared with both adapters. In pager mode with more than one picture
     * the list is padded with the two loop copies; in grid mode it is unpadded.
     */
    private List<Picture> imageUrl = new ArrayList<Picture>();
    boolean free = true;
    /**
     * First picture of the last list with more than one entry. Pages whose URL equals it load
     * unblurred even when free is false.
     */
    private Picture firstPic = null;

    /***
     * 用于页面图片点击和长按回调事件
     */
    public interface PageOnChangedCallBack {
        public abstract void onLongClick(int position);

        public abstract void onClick(int position);

        public abstract void pageSelected(int position);
    }

    private PageOnChangedCallBack pageCallBack;
    private Context glideContext;
    /**
     * Selects the rounded ImageView in each page instead of the plain one.
     */
    private boolean isRoundRect;


    public PictrueViewPager(Context context) {
        this(context, null);
    }

    public PictrueViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictrueViewPager(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PictrueViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    private void init() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.userinfo_pictrue_layout, this);

        gridView = (GridView) findViewById(R.id.grid);
        flSingle = (FrameLayout) findViewById(R.id.flSingle);
        imgSigle = (ImageView) findViewById(R.id.imgSigle);
        circleLayout = (LinearLayout) findViewById(R.id.userinfo_pictrue_circle);
        viewPager = (ViewPager) findViewById(R.id.userinfo_pictrue_viewpager);
        viewPager.addOnPageChangeListener(this);

        WindowWidthPixels = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives 18 px dots with 4 px side margins, because of
        // integer division.
        circleViewWidth = WindowWidthPixels / 60;
        circleViewMargin = circleViewWidth / 4;
        imageViewWidth = WindowWidthPixels - FeatureFunction.dip2px(mContext, 40);

        circleParams = new LinearLayout.LayoutParams(circleViewWidth, circleViewWidth);
        circleParams.setMargins(circleViewMargin, 0, circleViewMargin, 0);

        imageParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
    }

    /***
     * 更改小圆圈状态
     *
     * @param oldIndex
     * @param newIndex
     */
    private void showSelectorCircle(int oldIndex, int newIndex) {
        // In pager mode, fewer than 4 entries means a single picture, so there are no dots to
        // update.
        if (imageUrl.size() < 4) {
            return;
        }
        // An index with no dot gives a null child; the resulting NullPointerException is caught
        // and printed.
        try {
            ImageView oldCircle = (ImageView) circleLayout.getChildAt(oldIndex);
            oldCircle.setImageResource(R.drawable.circle_new_n);

            ImageView newCircle = (ImageView) circleLayout.getChildAt(newIndex);
            newCircle.setImageResource(R.drawable.circle_new_d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 创建pageList
     */
    private void makePageList() {
        // Reuses the list, so earlier pages are dropped before the new ones are added.
        if (pageList != null) {
            pageList.clear();
        } else {
            pageList = new ArrayList<View>();
        }

        for (int i = 0; i < imageUrl.size(); i++) {
            // Pages are only inflated here; the adapter fills them with images when the pager
            // instantiates them.
            View view = inflater.inflate(R.layout.userinfo_pictrue_page_item, null);
            pageList.add(view);
        }

        // With padding, real picture `selected` sits at pager position selected + 1. For example,
        // with [A,B,C] padded to [C,A,B,C,A], selected 2 opens on the real C at position 3.
        if (imageUrl.size() > 3) {
            currentIndex = selected + 1;
        }
        makeCircleView(selected);
        // A new adapter is built each time, so setCurrentItem must follow setAdapter to land on
        // the intended page.
        adapter = new MyTypePagerAdapter(mContext, pageList, imageUrl);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        initPager();
    }

    /***
     * 创建小圆圈
     *
     * @param selected
     */
    private void makeCircleView(int selected) {
        circleLayout.removeAllViews();
        if (imageUrl.size() < 4) {
            return;
        }

        // One dot per real picture, leaving out the two padded copies; for example, 5 entries give
        // 3 dots.
        for (int i = 0; i < imageUrl.size() - 2; i++) {
            ImageView circle = new ImageView(mContext);
            circle.setLayoutParams(circleParams);

            if (selected == i) {
                circle.setImageResource(R.drawable.circle_new_d);
            } else {
                circle.setImageResource(R.drawable.circle_new_n);
            }
            circleLayout.addView(circle);
        }
    }

    /**
     * Must be called before setImageUrl, which reads grid, and only once the view has layout
     * params, which this method changes.
     */
    public void setMode(Boolean grid) {
        this.grid = grid;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (grid) {
            lp.height = LayoutParams.WRAP_CONTENT;
        } else {
            // The non-grid height is screen width minus 30 dp, which gives a near-square pager.
            lp.height = (int) (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 30));
        }
        PictrueViewPager.this.setLayoutParams(lp);
    }


    /**
     * list must hold at least one picture, because its last and first entries are read without a
     * check. parpos is the real index to open on.
     */
    public void setImageUrl(List<Picture> list, int parpos, boolean free) {
        this.free = free;
        if (imageUrl != null) {
            imageUrl.clear();
        }

        if (grid) {
            setImageUrlGrid(list, parpos);
            return;
        }
        List<Picture> temp = new ArrayList<Picture>();
        // Builds [last, all pictures, first]; for example, [A,B,C] becomes [C,A,B,C,A], so swiping
        // past either end reaches a copy first.
        temp.add(list.get(list.size() - 1));//0
        if (list.size() > 1) {
            firstPic = list.get(0);
        }
        for (int i = 0; i < list.size(); i++) {
            temp.add(list.get(i));
        }
        temp.add(list.get(0));
        // A single picture gives [A,A,A]. Only one entry is kept, so there are no dots, no padding
        // and no looping.
        if (temp.size() == 3) {
            imageUrl.add(temp.get(0));
        } else {
            imageUrl.addAll(temp);
        }
        gridView.setVisibility(View.GONE);
        imgSigle.setVisibility(View.GONE);
        flSingle.setVisibility(View.VISIBLE);

        selected = parpos;
        if (imageUrl != null && imageUrl.size() > 0) {
            makePageList();//创建pageList
        }
    }

    /**
     * Grid mode keeps the list unpadded: one picture shows full size, and more pictures go to a
     * grid of square thumbnails.
     */
    private void setImageUrlGrid(List<Picture> list, int parpos) {
        if (imageUrl != null) {
            imageUrl.clear();
        }
        List<Picture> temp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            temp.add(list.get(i));
        }
        imageUrl.addAll(list);

        selected = parpos;
        flSingle.setVisibility(View.GONE);
        if (imageUrl != null && imageUrl.size() > 0) {
            if (list.size() == 1) {
                gridView.setVisibility(View.GONE);
                imgSigle.setVisibility(View.VISIBLE);
                // A count of 1 makes loadImg blur this image unless free is true.
                loadImg(imgSigle, imageUrl.get(0).originUrl, 0, 1);
            } else {
                imgSigle.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                initGridAda();
            }
        }
    }


    public void setPageChangedCallBack(PageOnChangedCallBack pageCallBack) {
        this.pageCallBack = pageCallBack;
    }

    public void setIsRoundRect(boolean isRoundRect) {
        this.isRoundRect = isRoundRect;
    }

    /**
     * Gets the tag stored on the page at the position.
     *
     * @param position the position
     * @return the tag of the page
     */
    public Object getShowBitmap(int position) {
        // Only round-rect mode sets the tag, to the page's rounded ImageView. The position indexes
        // the padded list.
        return pageList.get(position).getTag();
    }

    /***
     * 数量大于3时启用第一个小圆圈
     */
    public void initPager() {
        // Runs after makeCircleView has rebuilt the dots, so child 0 exists when there are more
        // than 3 entries.
        if (imageUrl.size() > 3) {
            circleLayout.getChildAt(0).setEnabled(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        //(目的为了实现循环滑动)
        if (position == 0 && imageUrl.size() > 3) {
            // State 0 is SCROLL_STATE_IDLE. Once the swipe settles on a copy, onPageSelected has
            // already pointed currentIndex at the copy's real twin, and this jump without
            // animation hides the switch.
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        //(目的为了实现循环滑动)
        if (imageUrl.size() > 3) {
            //适配器数量更新
            if (position == 0) {
                Log.d("nbduvbfudvfd", "1");
                // Position 0 holds the copy of the last picture, whose twin is at count - 2; for
                // example, count 5 gives 3. Dots and selected are updated only when the silent
                // jump selects the real page.
                currentIndex = adapter.getCount() - 2;

            } else if (position == adapter.getCount() - 1) {
                Log.d("nbduvbfudvfd", "2");
                // The last position holds the copy of the first picture, whose real page is
                // position 1.
                currentIndex = 1;
            } else {
                Log.d("nbduvbfudvfd", "3");
                currentIndex = position;

                // Pager position p shows real picture p - 1. pageCallBack must be set by now, or
                // the call below throws.
                showSelectorCircle(selected, position - 1);
                selected = position - 1;
                pageCallBack.pageSelected(selected);
            }
            //游标状态更新
            if (circleLayout != null) {
                // The enabled state is tracked separately from the dot images that
                // showSelectorCircle swaps.
                if (circleLayout.getChildAt(oldPosition) != null) {
                    circleLayout.getChildAt(oldPosition).setEnabled(false);
                }
                if (circleLayout.getChildAt(currentIndex - 1) != null) {
                    circleLayout.getChildAt(currentIndex - 1).setEnabled(true);
                }
            }
            oldPosition = currentIndex - 1;
        }
    }


    /**
     * Grid adapter over the unpadded imageUrl list. Recycled cells are reused and reloaded on
     * every getView.
     */
    class GridImgAda extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrl == null ? 0 : imageUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrl == null ? null : imageUrl.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SquareImageView(getContext());
            }
            ImageView image = (ImageView) convertView;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            loadImg(image, imageUrl.get(position).originUrl, position, getCount());
            return convertView;
        }
    }


    private void initGridAda() {

        ada = new GridImgAda();
        gridView.setAdapter(ada);
    }

    /**
     * && binds before ||, so the test is free || (count > 1 && position <= 0). With free false,
     * only position 0 of a multi-picture grid loads sharp: for example, count 4 at position 2
     * loads blurred, and a single image (count 1) is blurred too.
     */
    private void loadImg(ImageView iv, String imgUrl, final int position, int count) {
        if (free || count > 1 && position <= 0) {
            if (imgUrl.endsWith(".gif")) {
                iv.setBackgroundColor(mContext.getResources().getColor(R.color.gif_friend_color));
                ImgLoadUtils.loadGifId(mContext, iv, imgUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
            } else {
                ImgLoadUtils.loadDefaleId(mContext, iv, imgUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
            }

        } else {
            ImgLoadUtils.loadBlurImageTimeLine(mContext, iv, imageUrl.get(position).originUrl, R.drawable.default_charge_img);
        }

        // A click reports pageSelected before onClick, both with the unpadded index.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageCallBack.pageSelected(position);
                pageCallBack.onClick(position);
            }
        });
    }


    /**
     * Pages come pre-inflated from makePageList, one per imageUrl entry, and are reused here
     * rather than created. The page count is the size of that list.
     */
    public class MyTypePagerAdapter extends PagerAdapter {

        private ArrayList<View> list;
        private Context mContext;
        private List<Picture> imageUrl;

        public MyTypePagerAdapter(Context context, ArrayList<View> list, List<Picture> imageUrl) {
            this.list = list;
            this.mContext = context;
            this.imageUrl = imageUrl;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; it stays in the list and is filled again if it is
            // instantiated again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final View view = list.get(position);
            ImageView image = view.findViewById(R.id.userinfo_imageview);
            final ImageView imageRound = view.findViewById(R.id.userinfo_round_imageview);
            Log.e("instantiateItem", "---------:" + position);

            if (!isRoundRect) {
                image.setVisibility(View.VISIBLE);
                imageRound.setVisibility(View.GONE);
                // A null URL skips the free and GIF checks, because equals and endsWith need a
                // non-null URL.
                if (imageUrl.get(position).originUrl == null) {
                    ImgLoadUtils.loadDefaleId(mContext, image, imageUrl.get(position).originUrl, R.drawable.image_progresstext,
                            R.drawable.image_progresstext_error);
                } else {
                    // Loads unblurred when free is true, or when this page's URL equals the first
                    // picture's URL, which covers both the real first page and its copy at the
                    // end.
                    if (free || firstPic != null && firstPic.originUrl.equals(imageUrl.get(position).originUrl)) {
                        if (imageUrl.get(position).originUrl.endsWith(".gif")) {
                            ImgLoadUtils.loadGifId(mContext, image, imageUrl.get(position).originUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
                        } else {
                            ImgLoadUtils.loadDefaleId(mContext, image, imageUrl.get(position).originUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
                        }
                    } else {
                        ImgLoadUtils.loadBlurImageTimeLine(mContext, image, imageUrl.get(position).originUrl, R.drawable.default_charge_img);
                    }
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the real picture index when the list is padded.
                        pageCallBack.onClick(imageUrl.size() > 3 ? position - 1 : position);
                    }
                });
                image.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pageCallBack.onLongClick(imageUrl.size() > 3 ? position - 1 : position);
                        return true;
                    }
                });
            } else {
                image.setVisibility(View.GONE);
                imageRound.setVisibility(View.VISIBLE);
                // Round mode shows the error drawable directly for a null picture or an empty URL.
                if (imageUrl.get(position) == null || TextUtils.isEmpty(imageUrl.get(position).originUrl)) {
                    imageRound.setImageResource(R.drawable.image_progresstext_error);
                } else {
                    if (free || firstPic != null && firstPic.originUrl.equals(imageUrl.get(position).originUrl)) {
                        if (imageUrl.get(position).originUrl.endsWith(".gif")) {
                            ImgLoadUtils.loadGifId(mContext, imageRound, imageUrl.get(position).originUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
                        } else {
                            ImgLoadUtils.loadDefaleId(mContext, imageRound, imageUrl.get(position).originUrl, R.drawable.image_progresstext, R.drawable.image_progresstext_error);
                        }
                    } else {
                        ImgLoadUtils.loadBlurImageTimeLine(mContext, imageRound, imageUrl.get(position).originUrl, R.drawable.default_charge_img);
                    }
                }
                imageRound.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the real picture index: position - 1 when padded, else position.
                        // The leading copy reports -1.
                        pageCallBack.onClick(imageUrl.size() > 3 ? position - 1 : position);
                    }
                });

                imageRound.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        pageCallBack.onLongClick(imageUrl.size() > 3 ? position - 1 : position);
                        return true;
                    }
                });

                // Lets getShowBitmap hand the rounded ImageView to callers.
                view.setTag(imageRound);

            }

            // The view itself is returned as the page key, which matches the identity test in
            // isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

}
