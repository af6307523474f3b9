/*
 * Static helpers that start Glide loads from a URL string or resource id into an ImageView or a
 * caller-supplied Target. Each helper builds its own RequestOptions for placeholder and error
 * drawables, disk cache strategy and an optional transformation (circle crop, bordered circle,
 * rounded corners or blur). Every load goes through Glide.with(context), so it is bound to that
 * context's lifecycle and runs asynchronously, except getBitMapByUrl, which blocks on the result.
 * Most methods return quietly when the context or the view or target is null; the blur helpers
 * check nothing. Two initMultiImg helpers hand ready drawables to a CompositionAvatarView by
 * index.
 */
package com.app.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.app.base.image.glidetrans.GlideCircleWithBorder;
import com.app.base.image.glidetrans.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImgLoadUtils {

    /**
     * Only Glide's default options apply: no placeholder, no error image and default disk caching.
     * A null imgUrl is passed to Glide as a null model and ends in Glide's failure path.
     */
    public static void load(Context context, ImageView imageView, String imgUrl) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context)
                .load(imgUrl)
                .into(imageView);
    }

    /**
     * defId serves as both placeholder and error image. dontAnimate makes Glide decode a static
     * image even from an animated source, and AUTOMATIC lets Glide choose what to write to disk
     * based on where the data came from.
     */
    public static void load(Context context, ImageView imageView, String imgUrl, int defId) {
        if (context == null || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same options as the int overload, but the drawable is passed directly, so one Drawable
     * instance is shown both while loading and after a failure.
     */
    public static void load(Context context, ImageView imageView, String imgUrl, Drawable defId) {
        if (context == null || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * No placeholder or error is set, so the view shows nothing while loading and nothing after a
     * failure.
     */
    public static void loadDefaleId(Context context, ImageView imageView, String imgUrl) {
        if (context == null || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same options as load(context, imageView, imgUrl, defId).
     */
    public static void loadDefaleId(Context context, ImageView imageView, String imgUrl, int defId) {
        if (context == null || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Loads a drawable resource id instead of a URL; the resource still goes through Glide's
     * decoding and caching.
     */
    public static void loadDefaleId(Context context, ImageView imageView, int imgId, int defId) {
        if (context == null || imageView == null) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgId)
                .apply(options)
                .into(imageView);
    }

    /**
     * dontAnimate is left out here, so an animated source can decode as an animated drawable.
     * RESOURCE writes only the decoded, transformed result to disk.
     */
    public static void loadGifId(Context context, ImageView imageView, String imgUrl, int defId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }


                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    /**
     * The caller's listener is attached as a raw type. Its boolean returns decide whether Glide
     * still updates the view itself.
     */
    public static void loadGifId(Context context, ImageView imageView, String imgUrl, int defId, RequestListener error) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context)
                .load(imgUrl)
                .listener(error)
                .apply(options)
                .into(imageView);
    }


    /**
     * A value of 0 is treated as "no drawable", so placeholder and error are each set only when
     * nonzero. For example, defaultId 0 with a real errorId shows nothing while loading and shows
     * errorId on failure.
     */
    public static void loadGifId(Context context, ImageView imageView, String imgUrl, int defaultId, int errorId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // A freshly built RequestOptions is not locked, so these calls change it in place and
        // their results need no reassignment.
        if(defaultId != 0){
             options.placeholder(defaultId);

        }
        if(errorId != 0){
            options.error(errorId);
        }
        options.priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * asGif restricts decoding to GIF data, so a source that is not a GIF fails and shows defId.
     */
    public static void loadGifIds(Context context, ImageView imageView, String imgUrl, int defId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .asGif()
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Placeholder and error images are separate here; the other options match the single-id
     * overload.
     */
    public static void loadDefaleId(Context context, ImageView imageView, String imgUrl, int defId, int erroId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(erroId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }



    /**
     * The result arrives as a Drawable in the raw Target. The placeholder and error drawables are
     * handed to the target's load-started and load-failed callbacks.
     */
    public static void loadDefaleToTarget(Context context, String imgUrl, int defId, Target traget) {
        if (context == null || traget == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .asDrawable()
                .load(imgUrl)
                .apply(options)
                .into(traget);
    }


    /**
     * Same options as the loadDefaleId overload that takes separate placeholder and error ids.
     */
    public static void load(Context context, ImageView imageView, String imgUrl, int defId, int erroId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(erroId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * CircleCrop scales and crops the loaded image to a circle that fits the target size.
     * Placeholder and error images are shown untransformed.
     */
    public static void loadCircle(Context context, ImageView imageView, String imgUrl, int defId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .transform(new CircleCrop())
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }


    /**
     * GIF decoding with fitCenter. No error image is set, so on failure Glide falls back to the
     * placeholder.
     */
    public static void loadDrawableToGifTarget(Context context, String imgUrl, int defId, Target traget){
        Log.d("vfdvbhdfvdfvf","loadDrawableToGifTarget");
        if (context == null || traget == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .fitCenter()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .asGif()
                .load(imgUrl)
                .apply(options)
                .into(traget);
    }




    /**
     * asFile delivers the source data as a File to the target and skips the memory cache. The
     * placeholder and error ids still reach the target's callbacks.
     */
    public static void loadDefaleToFileTarget(Context context, String imgUrl, int defId, Target traget) {
        if (context == null || traget == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .asFile()
                .load(imgUrl)
                .apply(options)
                .into(traget);
    }


    /**
     * A File request like loadDefaleToFileTarget, but with separate placeholder and error ids.
     */
    public static void loadGifToFileTarget(Context context, String imgUrl, int defId, int erroId, Target traget) {
        if (context == null || traget == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(erroId)
                .dontAnimate()
                .fitCenter()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .asFile()
                .load(imgUrl)
                .apply(options)
                .into(traget);
    }

    /**
     * Bitmap request into a typed target, so the target receives a decoded Bitmap rather than a
     * Drawable.
     */
    public static void loadDefaleToBitmapTarget(Context context, String imgUrl, int defId, Target<Bitmap> traget) {
        if (context == null || traget == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .apply(options)
                .into(traget);
    }

    /**
     * No options are applied; this performs the same call as load(context, imageView, imgUrl).
     */
    public static void loadDefaleToGifTarget(Context context, String imgUrl, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }

        Glide.with(context)
                .load(imgUrl)
                .into(imageView);
    }



    /**
     * The context, border width and colour are passed as given to GlideCircleWithBorder, and defId
     * is used for both placeholder and error.
     */
    public static void loadCircleWidthBorder(Context context, ImageView imageView, String imgUrl, int borderWidth, int boderColor, int defId) {
        if (context == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(defId)
                .error(defId)
                .dontAnimate()
                .transform(new GlideCircleWithBorder(context, borderWidth, boderColor))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * An exception thrown while starting the load, for instance when Glide.with rejects a
     * destroyed activity, is logged here instead of reaching the caller.
     */
    public static void load(Context context, ImageView imageView, int drawable) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            Glide.with(context)
                    .load(drawable)
                    .into(imageView);
        } catch (Exception e) {
            Log.e("ImgLoadUtils", "load:" + e.getMessage());
        }

    }

    /**
     * Nothing is checked for null before calling Glide. BlurTransformation(30, 2) blurs with
     * radius 30 after downsampling by 2, and ALL writes both the source data and the blurred
     * result to disk.
     */
    public static void loadBlurImage(Context context, ImageView imageView, String imgUrl, int defId) {
        RequestOptions options = new RequestOptions()
                .transform(new BlurTransformation(30, 2))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defId);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);

    }

    /**
     * Same as loadBlurImage, but with a stronger blur radius of 50.
     */
    public static void loadBlurImageTimeLine(Context context, ImageView imageView, String imgUrl, int defId) {
        RequestOptions options = new RequestOptions()
                .transform(new BlurTransformation(50, 2))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defId);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);

    }



    /**
     * The blurred result is delivered as a Bitmap to the raw target; like the other blur helpers,
     * this checks nothing for null.
     */
    public static void loadBlurImageTimeLineTraget(Context context, String imgUrl,
                                                   int defId, Target traget) {
        RequestOptions options = new RequestOptions()
                .transform(new BlurTransformation(50, 2))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defId);
        Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .apply(options)
                .into(traget);

    }

    /**
     * No error image and no disk cache strategy are set, so Glide's default caching applies and a
     * failed load falls back to the placeholder.
     */
    public static void loadCircleWithNoError(Context context,ImageView imageView,String imgUrl,int placeHolder){
        if(context == null || imageView == null){
            return;
        }
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .transform(new CircleCrop())
                .placeholder(placeHolder);
        Glide.with(context)
                .load(imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("glide","filed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("glide","resourceReady");
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    /**
     * Only context and imgUrl are checked. A null URL is logged and the view is left untouched,
     * rather than showing the placeholder or error image.
     */
    public static void loadRoundImage(Context context,ImageView imageView,String imgUrl,int raSize,int placeHolder,int errorImg){
        if(context == null){
            return;
        }
        if(imgUrl == null ){
            Log.e("glideutil","loadRoundImage url null");
            return;
        }
        RequestOptions options =  getDefaultOption(placeHolder);
        // Starts from the shared defaults; errorImg then replaces the placeholder-based error
        // image, and RoundedCorners takes raSize as the corner radius in pixels.
        options.centerCrop()
                .transform(new RoundedCorners(raSize))
                .error(errorImg);
        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Shared defaults: the placeholder doubles as the error image, with no animation, normal
     * priority and automatic disk caching. A new instance is built on each call, so callers may
     * change it freely.
     */
    private static RequestOptions getDefaultOption(int placeHolder){
        RequestOptions options = new RequestOptions()
                .placeholder(placeHolder)
                .error(placeHolder)
                .dontAnimate()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        return options;
    }


    /**
     * placeHolder also serves as the error image.
     */
    public static void loadRoundImage(Context context,ImageView imageView,String imgUrl,int raSize ,int placeHolder){
        loadRoundImage(context,imageView,imgUrl,raSize,placeHolder,placeHolder);

    }

    /**
     * Reads keys 1 through size() in order, so a map keyed 1, 2, 3 adds three drawables at indexes
     * 1 to 3. For any key in that range that is absent, get returns null and null is passed to
     * addDrawable.
     */
    public static void initMultiImg(Map<Integer,Drawable> outPutDrawable, CompositionAvatarView headIconLayout){
        if(headIconLayout == null || outPutDrawable == null || outPutDrawable.size()<=0){
            return;
        }
        for (int i = 1; i <=outPutDrawable.size() ; i++) {
            headIconLayout.addDrawable(i,outPutDrawable.get(i));
        }
    }


    /**
     * A null drawable is skipped; the index is passed through as given.
     */
    public static void initMultiImg(int index,Drawable avatarDrawable, CompositionAvatarView headIconLayout ){
        if(headIconLayout == null || avatarDrawable == null){
            return;
        }
        headIconLayout.addDrawable(index,avatarDrawable);

    }


    /**
     * Blocks on the future's get until Glide finishes, so it has to run off the main thread, where
     * Glide rejects a blocking get. The image is requested at 500 by 500 pixels with
     * GlideRoundTransform(6). A failed load (ExecutionException) or an interruption prints the
     * stack trace and returns null.
     */
    public static Drawable  getBitMapByUrl(Context context,String url,int placeHolder) {
        Drawable drawable;
        RequestOptions options = new RequestOptions()
                .placeholder(placeHolder)
                .error(placeHolder)
                .dontAnimate()
                .transform(new GlideRoundTransform(6))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        try {
            drawable = Glide.with(context)
                    .asDrawable()
                    .apply(options)
                    .load(url)
                    .into(500,500)
                    .get();
            return drawable;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
