/*
 * An ImageView that layers freehand pen strokes, mosaic strokes, a crop frame and draggable text
 * over the shown image, and can crop the whole composite into a new image. onTouchEvent routes
 * each gesture by the current EditType to the stroke handler or to CutDrawer or TextDrawer. onDraw
 * paints the image, then the saved and in-progress strokes, then the crop overlay (Cut mode only),
 * then the text. Mosaic strokes need the pixelated copy that MosaicDrawer builds whenever
 * setImageBitmap runs. Cropping snapshots the view, cuts out the frame area and sets that as the
 * new image, which starts a fresh pixelation.
 */
package app.raldelin.io.imageEditor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.raldelin.io.dionsegijn.pixelate.OnPixelateListener;
import app.raldelin.io.dionsegijn.pixelate.Pixelate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 该类主要实现了裁剪，钢笔（可选颜色及线宽），马赛克功能
 */
public class ImageEditor extends ImageView {

    /**
     * Matrix has no branch in onTouchEvent or setEditType, so in that mode touches are consumed
     * and ignored.
     */
    public enum EditType {
        Lines, Cut, Text, Matrix
    }

    private EditType mEditType = EditType.Lines;
    /**
     * Finished strokes in drawing order; each is a copy holding its own PaintAttr, so later pen
     * changes don't restyle it.
     */
    private List<MyPath> mPathList = new ArrayList<>();
    private Paint mPaint;
    /**
     * The stroke being drawn; its mAttr also serves as the live pen, returned by getPaintAttr and
     * read for the color of new text.
     */
    private MyPath mCurrPath;
    /**
     * Last accepted touch point, used as the control point of the next quadratic segment.
     */
    private float mX, mY;
    /**
     * A move shorter than 4 px on both axes is ignored: from (10,10) to (12,13) adds nothing,
     * while to (15,11) adds a segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private MosaicDrawer mMosaicDrawer = new MosaicDrawer();
    private CutDrawer mCutDrawer = new CutDrawer();
    private TextDrawer mTextDrawer = new TextDrawer();
    private OnDrawableChangedListener mOnDrawableChangedListener;
    private String TAG = "图形绘制";

    public ImageEditor(Context context) {
        super(context);
        init();
    }

    public ImageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCurrPath = new MyPath();
        // This paint strokes the pen lines, is passed to every saveLayer call and is copied into
        // the crop paint by initCutRect.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Replaces the pen of the in-progress stroke only; saved strokes keep the values copied when
     * they were finished.
     */
    public void setPaintAttr(PaintAttr attr) {
        mCurrPath.mAttr = attr;
        invalidate();
    }

    public void setOnDrawableChangedListener(OnDrawableChangedListener listener) {
        mOnDrawableChangedListener = listener;
    }

    public PaintAttr getPaintAttr() {
        return mCurrPath.mAttr;
    }

    /**
     * Turns off the crop size label and outline before the snapshot, so buildDrawingCache, which
     * redraws the view, leaves them out of the cropped result. The cache is copied because
     * destroyDrawingCache frees the original.
     */
    @Override
    public Bitmap getDrawingCache() {
        mCutDrawer.setDrawText(false);
        mMosaicDrawer.release();
        setDrawingCacheEnabled(true);
        //构建绘制缓存
        buildDrawingCache();
        Bitmap cache = super.getDrawingCache();
        //拷贝出新的内存空间 保存在新的（cache）
        cache = Bitmap.createBitmap(cache);
        //clean
        setDrawingCacheEnabled(false);
        destroyDrawingCache();
        return cache;
    }

    /**
     * 裁剪
     */
    public void cut() {
        // Crops to the current frame; meaningful after setEditType(Cut) has set the frame up.
        mCutDrawer.cut();
    }

    /**
     * 添加文字
     */
    public void addText(String text) {
        // The new item starts at the view center and becomes the item that Text-mode drags move.
        mTextDrawer.addText(text);
        invalidate();
    }

    /**
     * 设置操作类型-------线条/裁剪/文字
     */
    public void setEditType(EditType editType) {
        //不是同一种类型操作了，则执行该方法，否则跳过
        if (mEditType != editType) {
            // Entering Cut resets the frame to 70% of the view around its center: a 1000x800 view
            // gives (150,120)-(850,680). Setting the same type again keeps the existing frame.
            mEditType = editType;
            switch (mEditType) {
                case Cut:
                    mCutDrawer.initCutRect(new RectF(0, 0, getWidth(), getHeight()));
                    break;
            }
            //执行onDraw();
            invalidate();
        }
    }

    /**
     * Order sets the stacking: text goes last, so the crop dimming never covers it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e(TAG, "onDraw: " );
        //绘制线条和马赛克
        drawLinesPath(canvas);
        //绘制 裁剪框
        drawCutRect(canvas);
        //绘制文字
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        Log.e(TAG, "drawText: " );
        mTextDrawer.drawText(canvas);
    }

    private void drawCutRect(Canvas canvas) {
        Log.e(TAG, "drawCutRect: " + mEditType);
        if (mEditType == EditType.Cut)
            mCutDrawer.drawCutRect(canvas);
    }


    /**
     * Each saved stroke is drawn with its own copied attr, so mosaic and pen strokes can alternate
     * in one list.
     */
    private void drawLinesPath(Canvas canvas) {
        Log.e(TAG, "drawLinesPath: "+mPathList.size() );
        //当前笔的属性
        PaintAttr attr = mCurrPath.mAttr;
        //遍历所有画笔
        for (MyPath path : mPathList) {
            //如果当前笔固定属性不为空
            if (path.mAttr != null) attr = path.mAttr;
            //判断笔的类型，1表示马赛克
            boolean isMosaic = attr.mDrawType == PaintAttr.TypeMosaic;
            //画马赛克
            if (isMosaic) {
                //绘制马赛克
                mMosaicDrawer.drawMosaic(canvas, path);
            } else {//画笔
                //设置笔的颜色
                mPaint.setColor(attr.mColor);
                //设置笔的宽度
                mPaint.setStrokeWidth(attr.mStrokeWidth);
                //画图形，传入  画布 笔
                canvas.drawPath(path, mPaint);
            }
        }
        // The in-progress stroke follows the live pen, so a change to color or type restyles it
        // mid-gesture. After ACTION_UP it has been reset and draws nothing.
        PaintAttr attr1 = mCurrPath.mAttr;
        boolean isMosaic = attr1.mDrawType == PaintAttr.TypeMosaic;
        if (isMosaic) {
            mMosaicDrawer.drawMosaic(canvas, mCurrPath);
        } else {
            mPaint.setColor(attr1.mColor);
            mPaint.setStrokeWidth(attr1.mStrokeWidth);
            canvas.drawPath(mCurrPath, mPaint);
        }
    }

    /**
     * Undo works only in Lines mode and drops the newest saved stroke, pen or mosaic alike.
     */
    public void removeLastLine() {
        if (mEditType == EditType.Lines && !mPathList.isEmpty()) {
            mPathList.remove(mPathList.size() - 1);
            invalidate();
        }
    }

    /**
     * Smooths input: each accepted move adds a quadratic curve whose control point is the previous
     * touch and whose end is the midpoint to the new touch. From (0,0) a move to (10,4) adds
     * quadTo(0,0,5,2).
     */
    private void handleEditTypeLine(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrPath.moveTo(x, y);
                mX = x;
                mY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    mCurrPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Ends the curve at the last accepted point, since quadTo segments stop at
                // midpoints.
                mCurrPath.lineTo(mX, mY);
                // Saves a copy because mCurrPath is reused; reset clears only the geometry, so
                // mAttr carries over to the next stroke.
                mPathList.add(new MyPath(mCurrPath));
                mCurrPath.reset();
                invalidate();
                break;
        }
    }

    private void handleEditTypeCut(MotionEvent e) {
        mCutDrawer.onTouch(e);
    }

    private void handleEditTypeText(MotionEvent e) {
        mTextDrawer.onTouch(e);
    }

    /**
     * Always returns true so the view keeps getting the MOVE and UP events of a gesture it has
     * started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (mEditType) {
            case Lines:
                handleEditTypeLine(e);
                break;
            case Cut:
                handleEditTypeCut(e);
                break;
            case Text:
                handleEditTypeText(e);
                break;
        }
        return true;
    }

    /**
     * 回收bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Returns null if the Uri can't be opened or the stream can't be decoded.
     */
    public static Bitmap getBitmapByUri(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes to one fixed cache file at JPEG quality 100, so each call replaces the image behind
     * any Uri returned earlier.
     */
    public static Uri getUriByBitmap(Context context, Bitmap bitmap) {
        Uri uri = null;
        File file = new File(context.getCacheDir(), "bitmap_dst.jpg");
        if (file.exists()) file.delete();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        uri = Uri.fromFile(file);
        return uri;
    }

    public static Uri getUriByDrawable(Resources resources, int resId) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + resources.getResourcePackageName(resId)
                        + '/' + resources.getResourceTypeName(resId)
                        + '/' + resources.getResourceEntryName(resId));
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Lets the host react each time a new drawable is set.
        if (mOnDrawableChangedListener != null)
            mOnDrawableChangedListener.onDrawableChanged(getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        // Decodes first, so URI images also pass through setImageBitmap and get a mosaic source.
        setImageBitmap(getBitmapByUri(getContext(), uri));
    }

    //override the method setImageBitmap
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Every new bitmap triggers a new pixelated copy, so mosaic strokes always sample the
        // current image.
        super.setImageBitmap(bitmap);
        mMosaicDrawer.make(bitmap);
    }

    /**
     * 裁剪
     */
    private class CutDrawer {
        /**
         * Dim color for the area outside the frame; mCutPaint is set up again in each initCutRect.
         */
        private int mAreaColor = 0xDB404040;
        private int mCutColor = Color.GREEN;
        private int mTextColor = Color.RED;
        private Paint mCutPaint = new Paint();
        private RectF mCutRectF = new RectF();
        /**
         * Bounds the frame moves within; after a crop it becomes the old frame rect.
         */
        private RectF mFullRectF = new RectF();
        private PointF mTouchPoint = new PointF();
        /**
         * Turns both the size label and the red outline on or off.
         */
        private boolean mDrawText = true;

        /**
         * Scales the given rect by 0.7 about its center into the frame. After a crop it is called
         * with the old frame, so a 700x560 frame centered at (500,400) becomes a 490x392 frame at
         * (255,204)-(745,596).
         */
        private void initCutRect(RectF screenRect) {
            float scale = 0.7f;
            Matrix matrix = new Matrix();
            mDrawText = true;
            mCutPaint.set(mPaint);
            mCutPaint.setTextAlign(Paint.Align.CENTER);
            mCutPaint.setTextSize(40);
            mFullRectF.set(screenRect);
            matrix.postScale(scale, scale, mFullRectF.centerX(), mFullRectF.centerY());
            matrix.mapRect(mCutRectF, mFullRectF);
        }

        private void setDrawText(boolean draw) {
            mDrawText = draw;
            invalidate();
        }

        /**
         * Sorts the varargs array (a new array per call) and takes the smallest; max takes the
         * largest.
         */
        private float min(float... va) {
            Arrays.sort(va);
            return va[0];
        }

        private float max(float... va) {
            Arrays.sort(va);
            return va[va.length - 1];
        }

        //根据点选的位置不同，来不断的改变裁剪对象的位置坐标
        private void updateRect(float x, float y) {
            // Whichever edge lies on the touch's side of the frame center follows the touch. With
            // center (500,400), a touch at (900,300) sets right=900 and top=300.
            if (x >= mCutRectF.centerX()) mCutRectF.right = x;
            else mCutRectF.left = x;

            if (y >= mCutRectF.centerY()) mCutRectF.bottom = y;
            else mCutRectF.top = y;

            // Clamping keeps right and bottom 10 px inside the full rect, and left and top at
            // least 10 in view coordinates; a touch at x=5 on the left gives left=10.
            int padding = 10;
            mCutRectF.left = max(padding, mCutRectF.left);
            mCutRectF.right = min(mFullRectF.right - padding, mCutRectF.right);
            mCutRectF.top = max(padding, mCutRectF.top);
            mCutRectF.bottom = min(mFullRectF.bottom - padding, mCutRectF.bottom);
        }

        //画裁剪框
        private void drawCutRect(Canvas canvas) {
            //新建与画布等大的图层
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
            //画宽高度
            if (mDrawText) {
                // The label is drawn before clipping, so it stays visible inside the frame.
                mCutPaint.setColor(mTextColor);
                mCutPaint.setStyle(Paint.Style.FILL);
                canvas.drawText((int) mCutRectF.width() + "x" + (int) mCutRectF.height(), mCutRectF.centerX(), mCutRectF.centerY(), mCutPaint);
            }
            //裁剪图
            canvas.clipRect(mFullRectF);
            // Clips to the full area minus the frame, so drawColor dims only the outside;
            // clipOutRect on API 26+, an XOR region op on older versions.
            if (Build.VERSION.SDK_INT >= 26) {
                canvas.clipOutRect(mCutRectF);
            } else {
                canvas.clipRect(mCutRectF, Region.Op.XOR);
            }
            //将裁剪框以外的区域画成半透明的灰色
            canvas.drawColor(mAreaColor);

            //画框，这里增加了框的红色线框
            if (mDrawText) {
                // The outline is drawn under the same clip, so only the part of the stroke outside
                // the frame's interior shows.
                mCutPaint.setColor(Color.RED);
                mCutPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(mCutRectF, mCutPaint);
            }
            // Composites the layer opened by saveLayer back onto the canvas.
            canvas.restoreToCount(saveCount);
        }

        /**
         * 用 缩小/放大 的方法 实现裁剪  参数：裁剪前图片
         */
        public Bitmap resizeImage(Bitmap bitmap) {
            //按裁剪框截取图片
            Bitmap cropped = Bitmap.createBitmap(bitmap, (int) mCutRectF.left, (int) mCutRectF.top, (int) mCutRectF.width(), (int) mCutRectF.height());
            // The frame is in view coordinates, which match the view-sized drawing cache. The crop
            // is then stretched back by view size over crop size per axis: a 700x560 crop from a
            // 1000x800 view scales by about 1.43 and comes out about 1000x800.
            int newWidth = cropped.getWidth();
            int newHeight = cropped.getHeight();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth = (float) width / newWidth;
            float scaleHeight = (float) height / newHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(cropped, 0, 0, newWidth, newHeight, matrix, true);
        }

        //进行裁剪后  刷新
        private void cut() {
            //获取当前绘制的内容
            Bitmap drawingCache = ImageEditor.this.getDrawingCache();
            // Strokes and text are cleared after the new image is set because they are already
            // baked into it; the frame shrinks to 70% of the old one.
            if (drawingCache != null) {
                Bitmap bitmap = resizeImage(drawingCache);
                if (bitmap != null) {
                    ImageEditor.this.setImageBitmap(bitmap);
                    //重置布局
                    ImageEditor.this.setScaleType(ScaleType.CENTER_INSIDE);
                    initCutRect(mCutRectF);
                    recycleBitmap(drawingCache);
                    mPathList.clear();
                    mTextDrawer.mTextList.clear();
                }
            }
        }

        /**
         * DOWN only records the point; moves past the tolerance and the final UP move the frame.
         */
        private boolean onTouch(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchPoint.set(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(x - mTouchPoint.x);
                    float dy = Math.abs(y - mTouchPoint.y);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        mTouchPoint.set(x, y);
                        updateRect(x, y);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    updateRect(x, y);
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Holds text items; only the most recently added one (mItem) follows drags, and earlier items
     * stay put.
     */
    private class TextDrawer {
        List<TextItem> mTextList = new ArrayList<>();
        private TextItem mItem;
        /**
         * Center alignment makes each item's x its horizontal center and its y the baseline.
         */
        Paint mTextPaint = new TextPaint();
        private PointF mTouchPoint = new PointF();

        TextDrawer() {
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(70);
        }

        private boolean onTouch(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // mTouchPoint starts at (0,0) and DOWN doesn't set it, so the first move
                    // usually passes the tolerance and the item jumps to the finger.
                    float dx = Math.abs(x - mTouchPoint.x);
                    float dy = Math.abs(y - mTouchPoint.y);
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        mTouchPoint.set(x, y);
                        if (mItem != null) {
                            mItem.x = x;
                            mItem.y = y;
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            return true;
        }

        private void addText(String text) {
            mItem = new TextItem(text);
            // Color is taken from the pen when the text is added; later pen changes don't recolor
            // it.
            mItem.mTextColor = mCurrPath.mAttr.mColor;
            mTextList.add(mItem);
        }

        private void drawText(Canvas canvas) {
            for (TextItem item : mTextList) {
                item.draw(canvas, mTextPaint);
            }
        }

        class TextItem {
            int mTextColor = 0xFF000000;
            /**
             * Integer division picks the start point: a 1081 px wide view gives x=540.
             */
            float x = getWidth() / 2;
            float y = getHeight() / 2;
            String mText;

            TextItem(String text) {
                mText = text;
            }

            void draw(Canvas canvas, Paint paint) {
                // The paint is shared by all items, so each sets its own color right before
                // drawing.
                paint.setColor(mTextColor);
                canvas.drawText(mText, x, y, paint);
            }
        }
    }

    /**
     * 马赛克
     */
    private class MosaicDrawer implements OnPixelateListener {
        /**
         * Mosaic stroke width is fixed here at 50 and set once in the constructor.
         */
        private float mStrokeWidth = 50;
        /**
         * Passed to Pixelate as the pixelation density.
         */
        private int mDensity = 30;
        private Bitmap mMosaicBitmap;
        private RectF mBitmapRectF = new RectF();
        /**
         * SRC_IN keeps the pixelated bitmap only where the stroke has already painted the layer.
         */
        private PorterDuffXfermode mDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        private Paint mMosaicPaint;

        private MosaicDrawer() {
            mMosaicPaint = new Paint();
            mMosaicPaint.setAntiAlias(true);
            mMosaicPaint.setDither(true);
            mMosaicPaint.setStyle(Paint.Style.STROKE);
            mMosaicPaint.setTextAlign(Paint.Align.CENTER);
            mMosaicPaint.setStrokeCap(Paint.Cap.ROUND);
            mMosaicPaint.setStrokeJoin(Paint.Join.ROUND);
            mMosaicPaint.setStrokeWidth(mStrokeWidth);
        }

        public void release() {
            recycleBitmap(mMosaicBitmap);
        }

        /**
         * Until onPixelated delivers a result, mMosaicBitmap holds the earlier copy or null, and
         * drawMosaic draws nothing while it is null.
         */
        public void make(Bitmap bitmap) {
            mBitmapRectF.set(getBitmapRect());
            new Pixelate(bitmap).setDensity(mDensity).setListener(this).make();
        }

        @Override
        public void onPixelated(Bitmap bitmap, int density) {
            mMosaicBitmap = bitmap;
            // The image rect is computed again here, so it matches the view at the time the result
            // arrives.
            mBitmapRectF = getBitmapRect();
        }

        private void drawMosaic(Canvas canvas, MyPath path) {
            if (mMosaicBitmap != null) {
                // Steps: open a layer, clip to the image area, paint the stroke shape, then draw
                // the pixelated copy over it with SRC_IN so it shows only under the stroke. The
                // xfermode is cleared so the next call's stroke draws normally.
                int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
                canvas.clipRect(mBitmapRectF);
                canvas.drawPath(path, mMosaicPaint);
                mMosaicPaint.setXfermode(mDuffXfermode);
                canvas.drawBitmap(mMosaicBitmap, null, mBitmapRectF, mMosaicPaint);
                mMosaicPaint.setXfermode(null);
                canvas.restoreToCount(saveCount);
            }
        }

        private RectF getBitmapRect() {
            Drawable drawable = getDrawable();
            if (drawable == null) return new RectF();
            float[] values = new float[9];
            Matrix m = getImageMatrix();
            m.getValues(values);

            // Only scale (indices 0 and 4) and translation (2 and 5) of the image matrix are read.
            float sx = values[0];
            float sy = values[4];
            float x = values[2];
            float y = values[5];

            x += getPaddingLeft();
            y += getPaddingTop();

            int dWidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();
            int aWidth = Math.round(dWidth * sx);
            int aHeight = Math.round(dHeight * sy);

            // Clamps the scaled image to the view. A 2000x1000 drawable scaled 0.5 and shifted
            // (0,150) in a 1000x800 view with no padding gives (0,150)-(1000,650).
            float l = Math.max(x, 0);
            float t = Math.max(y, 0);
            float r = Math.min(l + aWidth, ImageEditor.this.getWidth());
            float b = Math.min(t + aHeight, ImageEditor.this.getHeight());

            return new RectF(l, t, r, b);
        }
    }

    /**
     * Called after every setImageDrawable with the new drawable.
     */
    interface OnDrawableChangedListener {
        void onDrawableChanged(Drawable drawable);
    }

    /**
     * A Path that carries its own pen; the copy constructor copies both the geometry and the attr
     * values.
     */
    private class MyPath extends Path {
        PaintAttr mAttr = new PaintAttr();

        MyPath() {
        }

        MyPath(MyPath path) {
            super(path);
            mAttr.copy(path.mAttr);
        }
    }

    /**
     * An inner class, so its setters can invalidate the owning view. Its constructors are private,
     * so callers get one through getPaintAttr and change it in place.
     */
    public class PaintAttr {
        private int mColor = Color.RED;
        private int mStrokeWidth = 8;
        private int mMosaicWidth = 20;
        /**
         * Selects how drawLinesPath renders: TypeLines (0) strokes with color and width,
         * TypeMosaic (1) reveals the pixelated image.
         */
        private int mDrawType;  //绘制类型--如果为1则绘制马赛克
        static final int TypeLines = 0;
        static final int TypeMosaic = 1;

        private PaintAttr() {
        }

        private PaintAttr(PaintAttr attr) {
            mColor = attr.mColor;
            mStrokeWidth = attr.mStrokeWidth;
            mMosaicWidth = attr.mMosaicWidth;
            mDrawType = attr.mDrawType;
        }

        /**
         * Copies values in place; used by MyPath when a stroke is saved.
         */
        private void copy(PaintAttr attr) {
            mColor = attr.mColor;
            mStrokeWidth = attr.mStrokeWidth;
            mMosaicWidth = attr.mMosaicWidth;
            mDrawType = attr.mDrawType;
        }

        public void setDrawType(int drawType) {
            Log.e("截图设置", "ImageEditor:setDrawType: mDrawType==" + mDrawType + "---" + drawType);

            // Redraws only on a real change; this affects the in-progress stroke and every stroke
            // saved after it.
            if (mDrawType != drawType) {
                mDrawType = drawType;
                invalidate();
            }
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            // Also sets the color of text added afterwards.
            if (mColor != color) {
                mColor = color;
                invalidate();
            }
        }

    }

    /**
     * 过滤器--这是个接口
     */
    public interface Filter {

        /**
         * Interface fields are implicitly public static final; each array is a 4x5 row-major
         * ColorMatrix (20 floats), one row per output R, G, B, A, with an offset in the fifth
         * column.
         */
        float[] colormatrix_heibai = new float[]{
                0.8f, 1.6f, 0.2f, 0, -163.9f,
                0.8f, 1.6f, 0.2f, 0, -163.9f,
                0.8f, 1.6f, 0.2f, 0, -163.9f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_huajiu = new float[]{
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_gete = new float[]{
                1.9f, -0.3f, -0.2f, 0, -87.0f,
                -0.2f, 1.7f, -0.1f, 0, -87.0f,
                -0.1f, -0.6f, 2.0f, 0, -87.0f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_danya = new float[]{
                0.6f, 0.3f, 0.1f, 0, 73.3f,
                0.2f, 0.7f, 0.1f, 0, 73.3f,
                0.2f, 0.3f, 0.4f, 0, 73.3f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_landiao = new float[]{
                2.1f, -1.4f, 0.6f, 0.0f, -71.0f,
                -0.3f, 2.0f, -0.3f, 0.0f, -71.0f,
                -1.1f, -0.2f, 2.6f, 0.0f, -71.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };

        float[] colormatrix_guangyun = new float[]{
                0.9f, 0, 0, 0, 64.9f,
                0, 0.9f, 0, 0, 64.9f,
                0, 0, 0.9f, 0, 64.9f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_menghuan = new float[]{
                0.8f, 0.3f, 0.1f, 0, 46.5f,
                0.1f, 0.9f, 0.0f, 0, 46.5f,
                0.1f, 0.3f, 0.7f, 0, 46.5f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_jiuhong = new float[]{
                1.2f, 0, 0, 0, 0,
                0, 0.9f, 0, 0, 0,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_jiaopian = new float[]{
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };

        float[] colormatrix_huguang = new float[]{
                0.8f, 0, 0, 0, 0,
                0, 1.0f, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_hepian = new float[]{
                1.0f, 0, 0, 0, 0,
                0, 0.8f, 0, 0, 0,
                0, 0, 0.8f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_fugu = new float[]{
                0.9f, 0, 0, 0, 0,
                0, 0.8f, 0, 0, 0,
                0, 0, 0.5f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_fanhuang = new float[]{
                1.0f, 0, 0, 0, 0,
                0, 1.0f, 0, 0, 0,
                0, 0, 0.5f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_chuantong = new float[]{
                1.0f, 0, 0, 0, -10,
                0, 1.0f, 0, 0, -10,
                0, 0, 1.0f, 0, -10,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_jiaopian2 = new float[]{
                0.71f, 0.2f, 0.0f, 0, 60,
                0, 0.94f, 0, 0, 60,
                0, 0, 0.62f, 0, 60,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_ruise = new float[]{
                4.8f, -1.0f, -0.1f, 0, -388.4f,
                -0.5f, 4.4f, -0.1f, 0, -388.4f,
                -0.5f, -1.0f, 5.2f, 0, -388.4f,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_qingning = new float[]{
                0.9f, 0, 0, 0, 0,
                0, 1.1f, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_langman = new float[]{
                0.9f, 0, 0, 0, 63,
                0, 0.9f, 0, 0, 63,
                0, 0, 0.9f, 0, 63,
                0, 0, 0, 1.0f, 0
        };

        float[] colormatrix_yese = new float[]{
                1.0f, 0, 0, 0, -66.6f,
                0, 1.1f, 0.0f, 0, -66.6f,
                0, 0, 1.0f, 0, -66.6f,
                0, 0, 0, 1.0f, 0
        };

        /**
         * Each constant pairs a display name with one of the matrices above, and builds its
         * ColorMatrixColorFilter once, in the constructor.
         */
        enum Format {
            /**
             * No matrix, so mFilter stays null and getFilter returns null for this entry.
             */
            NULL("无", null),
            HEIBAI("黑白", colormatrix_heibai),
            HUAJIU("怀旧", colormatrix_huajiu),
            GETE("哥特", colormatrix_gete),
            DANYA("淡雅", colormatrix_danya),
            LANDIAO("蓝调", colormatrix_landiao),
            GUANGYUN("光晕", colormatrix_guangyun),
            MENGHUAN("梦幻", colormatrix_menghuan),
            JIUHONG("酒红", colormatrix_jiuhong),
            HUGUANG("掠影", colormatrix_huguang),
            HEPIAN("褐片", colormatrix_hepian),
            FUGU("复古", colormatrix_fugu),
            FANHUANG("泛黄", colormatrix_fanhuang),
            CHUANTONG("传统", colormatrix_chuantong),
            JIAOPIAN("胶片1", colormatrix_jiaopian),
            JIAOPIAN2("胶片2", colormatrix_jiaopian2),
            RUISE("锐色", colormatrix_ruise),
            QINGNING("清宁", colormatrix_qingning),
            LANGMAN("浪漫", colormatrix_langman),
            YESE("夜色", colormatrix_yese);

            private String mName;
            private float[] mColor;
            private ColorMatrixColorFilter mFilter;
            /**
             * Lists the constants in declaration order; getSupportFormat returns this same array
             * instance.
             */
            private static Format[] formats = {NULL, HEIBAI, HUAJIU, GETE, DANYA, LANDIAO, GUANGYUN, MENGHUAN, JIUHONG, HUGUANG, HEPIAN, FUGU, FANHUANG, CHUANTONG, JIAOPIAN, JIAOPIAN2, RUISE, QINGNING, LANGMAN, YESE};

            Format(String name, float[] color) {
                mName = name;
                // Skips filter creation when the matrix is null, as for NULL.
                if (color != null) {
                    mColor = color;
                    mFilter = new ColorMatrixColorFilter(new ColorMatrix(mColor));
                }
            }

            public ColorMatrixColorFilter getFilter() {
                return mFilter;
            }

            public String getName() {
                return mName;
            }

            public static Format[] getSupportFormat() {
                return formats;
            }

        }
    }

}
