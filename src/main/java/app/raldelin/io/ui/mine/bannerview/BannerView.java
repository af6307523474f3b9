/*
 * Shows an auto-advancing image carousel. A ViewPager fills this layout, and its adapter reports
 * Integer.MAX_VALUE pages, mapping each page to an image URL by position modulo the list size, so
 * swiping never reaches an end. A Handler drives playback: it advances one page and re-posts the
 * same message after mDelay milliseconds. Touching the pager clears that queue, and lifting the
 * finger starts it again. Attaching to a window restarts the loop, and detaching drops every
 * pending message.
 */
package app.raldelin.io.ui.mine.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;

import com.app.base.image.ImgLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView  extends RelativeLayout {

    private Context mContext;
    private ViewPager mViewPager;
    private BannerViewAdapter mAdapter;

    private List<String> data = new ArrayList<>();
    public static final int MSG_START_PLAY = 1;
    public static final int MSG_STOP_PLAY = 2 ;
    /**
     * Static, so startPlay on any BannerView changes the interval for every instance.
     */
    public static int mDelay = 3000;

    private Handler mHandler;

    public BannerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeMessages(MSG_START_PLAY);
        mHandler.sendEmptyMessageDelayed(MSG_START_PLAY,mDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void initView() {
        mViewPager = new ViewPager(mContext);
        LayoutParams params = new LayoutParams(-1,-1);
        mViewPager.setLayoutParams(params);

        // Placeholder entry keeps data non-empty, so the modulo in instantiateItem has a nonzero
        // divisor before setPagerData is called.
        data.add("");

        mAdapter = new BannerViewAdapter(data,mContext);

        mViewPager.setAdapter(mAdapter);
        // start in the middle of the virtually endless page range
        mViewPager.setCurrentItem(1073741823);

        addView(mViewPager);

        // MSG_START_PLAY reschedules itself, so one queued message keeps the carousel running
        // until MSG_STOP_PLAY or detaching clears the queue.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what){
                    case MSG_START_PLAY:
                        // Because the pager starts near the middle of the range, this never runs
                        // out of pages; e.g. from page 1073741823 with three URLs it moves to page
                        // 1073741824, which is index 1.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                        mHandler.sendEmptyMessageDelayed(MSG_START_PLAY,mDelay);
                        break;
                    case MSG_STOP_PLAY:
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                }

                return true;
            }
        });

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        startPlay(mDelay);
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works while
                // playback pauses on ACTION_DOWN and resumes on ACTION_UP.
                return false;
            }
        });

        // Posts the first advance at construction; onAttachedToWindow removes and re-posts it, so
        // attaching does not queue a second loop.
        startPlay(3000);

    }

    /**
     * Refills the same list object the adapter holds, so the adapter reads the new URLs; the list
     * must hold at least one entry, because pages index it by position modulo size.
     */
    public void setPagerData(List<String> list){
        data.clear();
        data.addAll(list);
        if(mAdapter!=null)
            mAdapter.notifyDataSetChanged();
    }

    public class BannerViewAdapter extends PagerAdapter{

        List<String> data;
        Context context;

        public BannerViewAdapter(List<String> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Effectively endless page count; the real content repeats every data.size() pages.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }



        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // For example, position 1073741823 with three URLs gives index 0, and with one URL
            // every position gives 0.
            int index = position%data.size();
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImgLoadUtils.load(context, imageView,data.get(index), R.drawable.animation_page_default);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public void startPlay(int delay){
        mDelay = delay;
        // Does not remove an already queued MSG_START_PLAY; the touch listener calls stopPlay
        // before it.
        mHandler.sendEmptyMessageDelayed(MSG_START_PLAY,mDelay);
    }

    public void stopPlay(){
        // The stop is queued rather than run now; once handled, it clears every message pending at
        // that moment.
        mHandler.sendEmptyMessage(MSG_STOP_PLAY);
    }


}
