/*
 * A full-screen dialog that pages through one timeline item's pictures in a ViewPager, with a
 * "n/total" counter, dot indicators and a download progress ring on each page. The constructor
 * picks the picture list and starting index from the item. onCreate then runs initView (lock
 * overlay, counter, adapter), initCricle (dots) and setListener (page changes, dismiss cleanup) in
 * that order, because the later two use views and the pager that initView looks up. Pages load
 * full images only when the item is free or the page qualifies, and show a blurred preview
 * otherwise. A long press on a loaded page snapshots it, tries a ZXing QR decode and offers a
 * popup entry that passes the snapshot to the callback. Decoded bitmaps are cached per URL in
 * imgBits, which page rendering, snapshots and dismiss cleanup all share.
 */
package app.raldelin.io.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.append.RGBLuminanceSource;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.utils.Logger;
import app.raldelin.io.widget.CircleProgressBar;
import app.raldelin.io.widget.PhotoView;
import app.raldelin.io.widget.PhotoViewAttacher;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.gildeprogess.ProgressInterceptor;
import com.app.base.image.gildeprogess.ProgressListener;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page-change listener so that onPageSelected can keep selectPosition, the dots
 * and the counter in step.
 */
public class PicDiaLogTest extends Dialog implements ViewPager.OnPageChangeListener {

    private Context mContext;
    /**
     * Last snapshot taken in showPopWindow. On dismiss it is recycled only if it is not one of the
     * imgBits values, which may still be set on a PhotoView.
     */
    private Bitmap mBitmap = null;
    private PictureLongClickCallBack longCilckCallBack;
    /**
     * When true, long-press handlers are attached and onPageSelected calls
     * longCilckCallBack.pageSelected without a null check, so a callback must then be supplied.
     */
    private Boolean isLongClick = false;
    private List<Picture> picList;
    /**
     * Index of the page on screen. notifyCircle reads the old value before onPageSelected
     * overwrites it.
     */
    private int selectPosition;
    /**
     * Stays true when item is null; otherwise initView sets it from isMine()/isFree(). When false,
     * most pages get a blurred preview instead of the full image.
     */
    boolean free = true;
    private LinearLayout llLuck;
    /**
     * Cache from URL to decoded bitmap, filled once per URL by the non-GIF file load.
     * getViewBitmap returns an entry from here instead of taking a fresh snapshot.
     */
    Map<String, Bitmap> imgBits;
    int pro = 0;
    private FrameLayout parent_framelayout;
    private TextView textPage;
    private PhotoViewPager viewPager;
    private LinearLayout circleView_layout;
    /**
     * Dot size and side margin in pixels, computed in initCricle from the screen width.
     */
    private int circleViewWidth, circleViewMargin;
    private PopWindow pop;
    /**
     * Text of the last QR code found by showPopWindow. Null means the popup gets no QR entry.
     */
    private String codeMsg = null;
    private Result result;

    TimeLineBean item;

    /**
     * Only reads data here, and `it` must be non-null. When mtype is "17" the list and index come
     * from the nested sharItem, otherwise from the item itself. Views are looked up later, in
     * onCreate.
     */
    public PicDiaLogTest(@NonNull Context context, TimeLineBean it, PictureLongClickCallBack callBack, Boolean isLongClick) {
        super(context, R.style.fullScreen);
        imgBits = new HashMap<>();
        this.longCilckCallBack = callBack;
        if ("17".equals(it.mtype)) {
            this.picList = it.sharItem.listpic;
            this.selectPosition = it.sharItem.picSelected;
            Log.d("vfdhjnhgnghngh","selected1: " + selectPosition);
        } else {
            this.picList = it.listpic;
            this.selectPosition = it.picSelected;
            Log.d("vfdhjnhgnghngh","selected1: " + selectPosition);
        }
        this.mContext = context;
        this.isLongClick = isLongClick;
        item = it;
        Log.d("vfdhjnhgnghngh","selected: " + selectPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since initView and the two calls after it look
        // up views by id in it.
        setContentView(R.layout.activity_albumpictrue);
        initView();
        initCricle();
        setListener();


    }

    @Override
    public void show() {
        // On the first show the pager is still null, because Dialog runs onCreate inside
        // super.show(). Later shows notify the existing adapter before the dialog reappears.
        if (viewPager != null)
        {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        super.show();
    }

    /**
     * Marks the item prepaid and re-runs initView, which recomputes the lock overlay and the free
     * flag and installs a fresh adapter, so every page is rebuilt.
     */
    public void refreshAfterPay(){
        if (item != null) {
            item.prepaid = 1;
            initView();
        }

    }

    private void initView() {
        if (item != null) {
            llLuck = (LinearLayout) findViewById(R.id.llLuck);
            // Own or free items hide the lock bar. Otherwise the bar is shown and a tap on it asks
            // the callback to start payment.
            if (item.isMine() || item.isFree()) {
                llLuck.setVisibility(View.GONE);
                free = true;
            } else {
                llLuck.setVisibility(View.VISIBLE);
                free = false;
                llLuck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (longCilckCallBack != null)
                            longCilckCallBack.onToPayLock();
                    }
                });
            }
        }

        viewPager = (PhotoViewPager) findViewById(R.id.photoview_viewpager);
        circleView_layout = (LinearLayout) findViewById(R.id.circleView_layout);
        parent_framelayout = (FrameLayout) findViewById(R.id.parent_framelayout);
        textPage=(TextView)findViewById(R.id.text_page);
        // If picList is null, size() throws and the method returns here, before the counter text
        // and the adapter are set.
        try {

            if (picList.size() > 1) {
                textPage.setVisibility(View.VISIBLE);
            } else {
                textPage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            return;
        }
        Log.d("vfdhjnhgnghngh","selectPosition: "+selectPosition);
        // The counter is 1-based: selectPosition 2 with five pictures reads "3/5".
        textPage.setText((selectPosition+1)+"/"+picList.size());
        textPage.bringToFront();
        viewPager.setAdapter(new myPicAdapter());
        // Must follow setAdapter, since the pager needs pages to jump to. Passing false jumps
        // without a scroll animation.
        viewPager.setCurrentItem(selectPosition, false);

    }

    /**
     * Builds one dot per picture, and only when there are at least two pictures. On a 1080 px wide
     * screen each dot is 1080/60 = 18 px square, with 9 px margins left and right. The dot at
     * selectPosition gets the selected drawable.
     */
    private void initCricle() {

        if (picList == null || picList.size() < 2) {
            return;
        }
        DisplayMetrics localDisplayMetrics = mContext.getResources().getDisplayMetrics();
        circleViewWidth = localDisplayMetrics.widthPixels / 60;
        circleViewMargin = circleViewWidth / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(circleViewWidth, circleViewWidth);
        layoutParams.setMargins(circleViewMargin, 0, circleViewMargin, 0);
        for (int i = 0; i < picList.size(); i++) {
            ImageView childview = new ImageView(mContext);
            childview.setLayoutParams(layoutParams);
            if (selectPosition == i) {
                childview.setImageResource(R.drawable.circle_new_d);
            } else {
                childview.setImageResource(R.drawable.circle_new_n);
            }
            circleView_layout.addView(childview);
        }
    }

    private void notifyCircle(int position) {
        // With fewer than two pictures no dots exist, so there is nothing to update.
        if (picList.size()<2) return;
        try {
            ((ImageView) circleView_layout.getChildAt(selectPosition)).setImageResource(R.drawable.circle_new_n);
            ((ImageView) circleView_layout.getChildAt(position)).setImageResource(R.drawable.circle_new_d);
        } catch (Exception e) {
            e.fillInStackTrace();
        }


    }

    private void setListener() {
        viewPager.addOnPageChangeListener(this);
        // Unregisters a progress listener for each picture's originUrl, the same keys
        // initItemViews registered, and drops the snapshot bitmap.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (picList != null && picList.size() > 0) {
                    for (Picture picture : picList) {
                        if (picture != null) {
                            ProgressInterceptor.removeListener(picture.originUrl);
                        }
                    }
                }
                if (mBitmap != null) {
                    // A snapshot that came from the imgBits cache is still in use, so only a fresh
                    // snapshot is recycled.
                    if (!imgBits.containsValue(mBitmap)) {
                        mBitmap.recycle();
                    }
                    mBitmap = null;
                }

            }
        });


    }


    /*************
     * 获取看到的屏幕
     **********************************/
    public Bitmap getViewBitmap(View v, String url) {
        if (!TextUtils.isEmpty(url) && imgBits != null && imgBits.containsKey(url)) {
            Bitmap bit = imgBits.get(url);
            if (bit != null)
                return bit;
        }
        // imageview控件的高宽
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.layout(0, 0, width, height);
        v.draw(canvas);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("cdscdcdsvsdfvfwq","1");
    }

    private void initItemViews(View view, int pos, String url) {
        // A one-element array so the anonymous load callbacks can set it. It turns true only when
        // a load succeeds, and until then long presses do nothing.
        boolean[] isLong = new boolean[]{false};
        Logger.e("initItemViews", "url:" + url);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) view.findViewById(R.id.scaleImageView);
        CircleProgressBar progress = (CircleProgressBar) view.findViewById(R.id.progress);
        // All three image views start hidden. Exactly one of them is made visible later, depending
        // on file type, image shape and lock state.
        scaleImageView.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
        if (isLongClick) {
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.d("vdfmvdfvbdfhyv", "pro: " + pro);
                    if (isLong[0]){
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                            Log.d("cdscdcdsvsdfvfwq","2");
                        }
                        showPopWindow(pos, view.getTag(), view, url);

                    }
                    return true;
                }
            });
        }
        // A tap on the zoomable photo closes the whole dialog.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                dismiss();
            }
        });
        scaleImageView.setPanEnabled(true);
        scaleImageView.setMinimumScaleType(2);
        // An empty URL or the literal text "null" skips loading and goes to the placeholder branch
        // at the end.
        if (!(TextUtils.isEmpty(url)) && !url.equalsIgnoreCase("null")) {
            ProgressInterceptor.addListener(url, new ProgressListener() {
                @Override
                public void onProgress(int progress1) {
                    Logger.d("ProgressInterceptor", "onProgress:" + progress1);
                    // Converts a 0–100 download percentage to degrees for the ring: 50 gives 180.
                    progress.update(progress1 * 360 / 100, "");
                }

                @Override
                public void onFaile() {

                }
            });
            //判断图片是否是gif
            if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                // && binds tighter than ||, so this reads free || (pos == 0 && size > 1). For a
                // locked item with three pictures, page 0 loads fully and pages 1 and 2 are
                // blurred. A locked single-picture item is blurred.
                if (free || pos == 0 && picList.size() > 1) {
                    ImgLoadUtils.loadDrawableToGifTarget(mContext, url, R.drawable.image_progresstext_error_chat, new SimpleTarget<GifDrawable>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            if (progress != null) {
                                progress.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Log.d("vfdvbhdfvdfvf", "onLoadFailed");
                            photoView.setImageDrawable(errorDrawable);
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            Log.d("vfdvbhdfvdfvf", "onStop");
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            Log.d("vfdvbhdfvdfvf", "onResourceReady");
                            // GIFs are not cached in imgBits, so a long-press snapshot of a GIF
                            // page is drawn from the view.
                            isLong[0] = true;
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setImageDrawable(resource);
                            // The GifDrawable only animates after start() is called.
                            resource.start();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            Log.d("vfdvbhdfvdfvf", "onLoadCleared");

                        }
                    });
                } else {
                    ImgLoadUtils.loadBlurImageTimeLine(mContext, img, url, R.drawable.default_charge_img);
                    img.setVisibility(View.VISIBLE);
                }
            } else {
                if (free || pos == 0 && picList.size() > 1) {
                    // Loads to a file rather than a bitmap, so it can be decoded into imgBits and,
                    // for tall images, handed to SubsamplingScaleImageView by URI for tiled
                    // display.
                    ImgLoadUtils.loadDefaleToFileTarget(mContext, url, R.drawable.image_progresstext_error_chat, new SimpleTarget<File>() {
                        @Override
                        public void onStop() {
                            super.onStop();
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            Log.d("cdfuvfduyvfdvdf", "onLoadStarted: ");
                            if (progress != null) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            isLong[0] = true;
                            // Decodes at most once per URL. If decodeFile returns null,
                            // isBigLengthImg returns false and the PhotoView gets a null bitmap.
                            if (!imgBits.containsKey(url) || imgBits.get(url) == null) {
                                imgBits.put(url, BitmapFactory.decodeFile(resource.getAbsolutePath()));
                            }
                            if (progress != null && progress.getVisibility() != View.GONE) {
                                progress.setVisibility(View.GONE);
                            }


                            // Images more than three times taller than wide go to the tiling view,
                            // for example 1000x3001. Others are shown in the PhotoView.
                            if (isBigLengthImg(imgBits.get(url))) {
                                photoView.setVisibility(View.GONE);
                                scaleImageView.setVisibility(View.VISIBLE);
                                scaleImageView.setPanEnabled(true);
                                scaleImageView.setMinimumScaleType(2);
                                scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(0, new PointF(0, 0), 0));

                            } else {
                                scaleImageView.setVisibility(View.GONE);
                                photoView.setImageBitmap(imgBits.get(url));
                                photoView.setVisibility(View.VISIBLE);
                            }


                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            photoView.setImageDrawable(errorDrawable);
                            photoView.setVisibility(View.VISIBLE);
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }

                        }

                    });

                } else {
                    ImgLoadUtils.loadBlurImageTimeLine(mContext, img, url, R.drawable.default_charge_img);
                    img.setVisibility(View.VISIBLE);
                }
            }
            // The tiling view gets the same long-press behaviour as the PhotoView, which is gated
            // on a successful load.
            if (isLongClick) {

                scaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (isLong[0]) {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            showPopWindow(pos, view.getTag(), view, url);


                        }
                        return true;
                    }
                });
            }
            // A tap closes the dialog, matching the photo-tap handler on the PhotoView.
            scaleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();

                }
            });


        } else {
            // Without a usable URL, a viewable page shows an error image, while a locked page
            // still asks loadBlurImageTimeLine for a blurred preview.
            if (free || pos == 0 && picList.size() > 1) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageResource(R.drawable.image_progresstext_error);
            } else {
                ImgLoadUtils.loadBlurImageTimeLine(mContext, img, url, R.drawable.default_charge_img);
                img.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Snapshots the pressed view, runs a QR decode on it and shows a one-entry popup only when a
     * code was found. When no code is found it returns without showing anything. The popup click
     * takes a new bitmap through getViewBitmap and passes it to the callback.
     */
    private void showPopWindow(int pos, Object tag, View view, String url) {
        ArrayList<String> dataList = new ArrayList<>();
        mBitmap = getViewBitmap(view, url);
        if (mBitmap != null) {
            Result result = parseQRcodeBitmap(mBitmap,null);
            if (result != null && !result.equals("")) {
                codeMsg = result.getText();
            } else {
                codeMsg = null;
            }
        }
        if (codeMsg != null) {
            dataList.add(mContext.getResources().getString(R.string.distinguish_qr_code));
        }
        // With no entries, no popup is created, so a long press on an image without a QR code has
        // no visible effect.
        if (dataList.size() <= 0) return;
        //创建并显示popWindow
        pop = new PopWindow(mContext, dataList, new PopWindow.PopWindowClickCallBack() {
            @Override
            public void dissmiss() {

            }

            @Override
            public void click(View v, int position) {
                // The clicked row is matched by its displayed text against the same string
                // resource that was added to dataList.
                if (((TextView) v).getText().toString().equals(mContext.getResources().getString(R.string.distinguish_qr_code))) {
                    longCilckCallBack.distinguishQrCode(pos, getViewBitmap(view, url));
                } else {
                    longCilckCallBack.locationThisMsg();
                }

            }
        });
        pop.showPopWindow(parent_framelayout);


    }

    /**
     * Null counts as not tall. The test is strict, so an exact 3:1 ratio returns false.
     */
    private boolean isBigLengthImg(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height > 3 * width) {
            return true;
        }
        return false;
    }

    /**
     * True only if both strings' text after their last dot is exactly ".gif" in lowercase. "a.gif"
     * with "b.gif" gives true, while "a.GIF" or a string with no dot gives false. A null argument
     * throws.
     */
    private boolean getIsGIFLink(String url, String endurl) {
        String suffix = null;
        String endsuffix = null;
        int i = url.lastIndexOf(".");
        if (i != -1) {
            suffix = url.substring(i);
        }
        int endi = endurl.lastIndexOf(".");
        if (endi != -1) {
            endsuffix = endurl.substring(endi);
        }
        if (!TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(endsuffix) && suffix.equals(".gif") && endsuffix.equals(".gif")) {
            return true;
        } else
            return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();


    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        notifyCircle(i);
        selectPosition = i;
        if (isLongClick) {
            longCilckCallBack.pageSelected(selectPosition);
        }
        textPage.setText((selectPosition+1)+"/"+picList.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The dialog itself calls pageSelected, onToPayLock, distinguishQrCode and locationThisMsg.
     * The remaining methods are part of the contract for implementers.
     */
    public interface PictureLongClickCallBack {
        void sendToFriend(int position, Object tag);

        void locationThisMsg();

        void saveToPhone(Object tag);

        void distinguishQrCode(int pos, Object bitmap);

        void pageSelected(int position);

        void onToPayLock();

        void favorite(int position);
    }

    /**
     * Builds each page fresh from its layout on demand, and the pager discards pages that go out
     * of range.
     */
    private class myPicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the inflated page view itself as the key, so identity
            // comparison is enough here.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and then added to the container explicitly below.
            View view = inflater.inflate(R.layout.activity_albumpictrue_photoview, null);
            initItemViews(view, position, picList.get(position).originUrl);
            container.addView(view);

            return view;
        }

    }

    /**
     * Decodes a QR code from the given bitmap using a UTF-8 character-set hint. Any decode
     * failure, such as no code found, is caught and gives null.
     */
    public Result parseQRcodeBitmap(Bitmap bitmap,String filePath) {
        Result result = null;
        Map<DecodeHintType, Object> hint = new Hashtable<DecodeHintType, Object>();
        hint.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 获取新的大小
        if (bitmap==null) BitmapFactory.decodeFile(filePath, options);
        // Sample size is the source height divided by 400: a 1600 px tall image gives 4. Heights
        // under 400 px give 0, which the next line raises to 1.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0)
            options.inSampleSize = 1; // 防止其值小于或等于0
        options.inJustDecodeBounds = false;
        if (bitmap==null) BitmapFactory.decodeFile(filePath, options);
        // The luminance source, and so the decode, is built from the passed-in bitmap.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
            result = reader.decode(binaryBitmap, hint);
        } catch (Exception e) {
        }
        return result;
    }


}
