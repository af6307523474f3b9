/*
 * Draws a vertical index bar whose top slot is an "↑" button and whose remaining slots show the
 * entries of mIndexDatas, by default the fixed A–Z and "#" list. Touches are mapped to a slot,
 * which updates selectedIndex and calls the pressed listener. The default listener, installed in
 * init, positions and shows a popup text, scrolls the bound LinearLayoutManager to the first
 * source item with that tag, and passes the tag to the suspension decoration. When the gesture
 * ends it hides the popup and redraws the RecyclerView decorations. Call setNeedRealIndex and
 * setSourceDatasAlreadySorted before setmSourceDatas, because setmSourceDatas fills the index list
 * from the data helper and setNeedRealIndex replaces that list.
 */
package app.raldelin.io.widget.indexbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.global.FeatureFunction;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.helper.IIndexBarDataHelper;
import com.mcxtzhang.indexlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WithTopIndexBar extends View {
    private static final String TAG = "zxt/IndexBar";



    /**
     * Default index labels, used through Arrays.asList when isNeedRealIndex is false, so that list
     * is fixed-size and backed by this array.
     */
    public static String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private List<String> mIndexDatas;

    private IIndexBarDataHelper mDataHelper;

    /**
     * Receives the slot index and its tag on each press or move, and a single end call when any
     * other touch action arrives.
     */
    public interface onIndexPressedListener {
        void onIndexPressed(int index, String text);

        void onMotionEventEnd();
    }

    private onIndexPressedListener mOnIndexPressedListener;


    // 需要建立索引的源数据
    private List<? extends BaseIndexPinyinBean> mSourceDatas;


    /************************************* 可配置属性 ***********************************************/
    private int mPressedBackground;
    private int mTextSize;
    private int mTextColor;
    /**
     * 内部是否需要实现对mSourceDatas数据的A~Z的真正索引
     * 如果不真正实现 只是简单显示A~Z列表的话，isNeedRealIndex=false，
     * 如果真正实现，需通过 getBaseIndexTag这个方法获取该实体的tag(索引)
     * <p>
     * 此属性默认为false。
     * <p>
     * 连带着isSourceDatasAlreadySorted为true时，该条目的意思是：mSourceDatas已经按A~Z排好序了。
     */
    private boolean isNeedRealIndex;


    /**************************************************************************************************/

    private int mHeaderViewCount;


    private Paint mPaint;
    /**
     * Slot 0 is the "↑" button and slot k (k ≥ 1) is mIndexDatas.get(k - 1); it starts at 0, so
     * the arrow is drawn as selected until the first touch.
     */
    private int selectedIndex;
    /**
     * Last tag sent to onIndexPressed; it is re-sent to the decoration when the gesture ends.
     */
    private String touchTag = "";

    private int mWidth, mHeight;

    // 按下时提示文字的顶部外边距
    private int textMarginTop = 0;

    /**
     * Height of one slot, computed as the inner height divided by (entries + 1); it stays 0 until
     * onSizeChanged or initSourceDatas computes it.
     */
    private int mGapHeight;

    private LinearLayoutManager mLayoutManager;
    private MyNewSuspensionDecoration mySuspensionDecoration;

    /**
     * Pushes the current selection colour into the decoration so that the bar and the sticky
     * headers highlight with the same colour.
     */
    public void setMySuspensionDecoration(MyNewSuspensionDecoration decoration) {
        decoration.setSelectedColor(mPressedBackground);
        this.mySuspensionDecoration = decoration;

    }

    private RecyclerView mRecycler;

    /**
     * Without a bound RecyclerView, setSelectedIndex skips updating the decoration and
     * onMotionEventEnd skips redrawing it.
     */
    public void bindRecycler(RecyclerView recycler) {
        mRecycler = recycler;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        // Index 0 (the arrow) has no label, so only k > 0 maps to a tag; for example, k = 3 gives
        // "C" in the default list.
        if (i > 0) {
            String tag = mIndexDatas.get(i - 1);
            if (mySuspensionDecoration != null) {
                if (mRecycler != null) {
                    mySuspensionDecoration.setSelectedTag(tag);
                    mRecycler.invalidateItemDecorations();
                }
            }
        }
        invalidate();
    }

    public WithTopIndexBar(Context context) {
        this(context, null);
    }

    public WithTopIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getHeaderViewCount() {
        return mHeaderViewCount;
    }

    /**
     * This count is added to every position that getPosByTag returns, so headers placed above the
     * source items are skipped when scrolling.
     */
    public WithTopIndexBar setHeaderViewCount(int headerViewCount) {
        Log.e(TAG,"setHeaderViewCount: "+headerViewCount);
        mHeaderViewCount = headerViewCount;
        return this;
    }

    private boolean isSourceDatasAlreadySorted;

    public boolean isSourceDatasAlreadySorted() {
        return isSourceDatasAlreadySorted;
    }

    public WithTopIndexBar setSourceDatasAlreadySorted(boolean sourceDatasAlreadySorted) {
        isSourceDatasAlreadySorted = sourceDatasAlreadySorted;
        return this;
    }

    public IIndexBarDataHelper getDataHelper() {
        return mDataHelper;
    }

    public WithTopIndexBar setDataHelper(IIndexBarDataHelper dataHelper) {
        mDataHelper = dataHelper;

        return this;
    }

    public WithTopIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mPressedBackground = Color.BLACK;
        mTextColor = Color.BLACK;
        // Values from the library's IndexBar styleable override the 16sp size and black background
        // set above; attributes that are not present keep those defaults.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IndexBar, defStyleAttr, 0);
               int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
           int attr = ta.getIndex(i);
           // 1: 文字大小, 0: 按下时的背景色
           if (attr == 1) {
               mTextSize = ta.getDimensionPixelSize(attr, mTextSize);
           }else if (attr == 0) {
               mPressedBackground = ta.getColor(attr, mPressedBackground);
           }
       }
               ta.recycle();
        // isNeedRealIndex is still false here, so the bar starts with the fixed A–Z and "#" list.
        initIndexDatas();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(Color.BLACK);
        // Installed as the default listener; replacing it through setmOnIndexPressedListener also
        // removes the popup, scrolling and decoration updates below.
        setmOnIndexPressedListener(new onIndexPressedListener() {
            @Override
            public void onIndexPressed(int index, String tag) {
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(GONE);
                }
                if (mPressedShowTextView != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPressedShowTextView.getLayoutParams();
                    // Centres the popup on the pressed slot, for example gap 40, index 2 and popup
                    // height 100 give 80 − 30 = 50, so the popup centre (100) matches the slot
                    // centre (80 + 20); top padding is not included.
                    textMarginTop = mGapHeight * index
                            - (mPressedShowTextView.getHeight() - mGapHeight) / 2;
                    params.topMargin = textMarginTop;
                    mPressedShowTextView.setLayoutParams(params);
                    mPressedShowTextView.setVisibility(VISIBLE);
                    mPressedShowTextView.setFillColor(mPressedBackground);
                    mPressedShowTextView.setText(tag);

                }
                touchTag = tag;

                Log.e("bgrthdeewfde", "touchTag: " + touchTag );

                if (mLayoutManager != null) {
                    // The arrow always scrolls to adapter position 0, which includes any header
                    // views.
                    if (tag.equals("↑")) {
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        // Returns -1 when no source item carries the tag, for example a letter
                        // with no entries in the default list, and the list then stays where it
                        // is.
                        int position = getPosByTag(tag);
                        Log.e("滑动", "onIndexPressed: " + position);
                        if (position != -1) {
                            mLayoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                }

                if (mySuspensionDecoration != null) {
                    mySuspensionDecoration.setSelectedTag(tag);
                }

            }

            @Override
            public void onMotionEventEnd() {
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                Log.e("onMotionEventEnd", "touchTag: "+touchTag );
                if (mySuspensionDecoration != null) {
                    mySuspensionDecoration.setSelectedTag(touchTag);
                }
                // Redraws the bar only when the final tag matches a source item.
                if (getPosByTag(touchTag) != -1) {
                    invalidate();
                }

                if (mRecycler != null) {
                    mRecycler.invalidateItemDecorations();
                }

            }
        });
        mDataHelper = new MyIndexBarDataHelperImpl();
    }

    /**
     * The natural size is the widest label by (tallest label + 5dp) times (entries + 1) slots,
     * where the extra slot is the arrow; for example, 27 entries with 30px items give 28 × 30 =
     * 840px. EXACTLY uses the parent's size, AT_MOST caps the natural size, and UNSPECIFIED keeps
     * it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = 0;
        int measuredWidth = 0;
        Rect mTextBound = new Rect();

        for (int i = 0; i < mIndexDatas.size(); i++) {
            String s = mIndexDatas.get(i);
            mPaint.getTextBounds(s, 0, s.length(), mTextBound);
            measuredWidth = Math.max(mTextBound.width(), measuredWidth);
            // 单个字符的高度
            int itemHeight = mTextBound.height() + FeatureFunction.dp2px(getContext(), 5);
            measuredHeight = Math.max(itemHeight, measuredHeight);

        }
        measuredHeight = (mIndexDatas.size() + 1) * measuredHeight;

        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                measuredWidth = width;
                break;
            case View.MeasureSpec.AT_MOST:
                measuredWidth = Math.min(measuredWidth, width);
                break;
            default:
                break;

        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = height;
                break;
            case View.MeasureSpec.AT_MOST:
                measuredHeight = Math.min(measuredHeight, height);
                break;
            default:
                break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int topPadding = getPaddingTop();

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Baseline offset that centres text vertically in a slot, since fontMetrics.top is
        // negative; for example, gap 40, top −30 and bottom 8 give (40 − 8 + 30) / 2 = 31.
        int buttonOffset = (int) ((mGapHeight - fontMetrics.bottom - fontMetrics.top) / 2);
        // 绘制手动置顶按钮
        if (selectedIndex == 0) {
            // 绘制选中状态的背景
            mPaint.setColor(mPressedBackground);
            // The highlight circle has a radius of (textSize + 3dp) / 2 and is centred in slot 0.
            canvas.drawCircle(mWidth / 2, mGapHeight / 2 + topPadding, (mPaint.getTextSize() + FeatureFunction.dp2px(getContext(), 3)) / 2, mPaint);
            mPaint.setColor(Color.WHITE);
            // 绘制文字
            canvas.drawText("↑", mWidth / 2 - mPaint.measureText("↑") / 2, buttonOffset + topPadding, mPaint);
        } else {
            mPaint.setColor(mTextColor);
            // 绘制文字
            canvas.drawText("↑", mWidth / 2 - mPaint.measureText("↑") / 2, buttonOffset + topPadding, mPaint);
        }

        // 绘制列表按钮
        for (int i = 0; i < mIndexDatas.size(); i++) {
            String text = mIndexDatas.get(i);

            Paint.FontMetrics fontMetrics2 = mPaint.getFontMetrics();
            int textOffset = (int) ((mGapHeight - fontMetrics2.bottom - fontMetrics2.top) / 2);
            if (selectedIndex == 0) {
                // 列表没有选中的项目
                // 绘制文字
                mPaint.setColor(mTextColor);
                // Entry i is drawn in slot i + 1, because slot 0 belongs to the arrow.
                canvas.drawText(text, mWidth / 2 - mPaint.measureText(text) / 2, mGapHeight * (i + 1) + topPadding + textOffset, mPaint);

            } else {
                // 列表有选中项
                if (i == selectedIndex - 1) {
                    // 绘制选中状态的背景
                    mPaint.setColor(mPressedBackground);
                    // The highlight circle is centred in the slot of the selected entry,
                    // selectedIndex − 1 in list terms.
                    canvas.drawCircle(mWidth / 2, (i + 1) * mGapHeight + topPadding + mGapHeight / 2, (mPaint.getTextSize() + FeatureFunction.dp2px(getContext(), 3)) / 2, mPaint);
                    mPaint.setColor(Color.WHITE);
                    // 绘制文字
                    canvas.drawText(text, mWidth / 2 - mPaint.measureText(text) / 2, (i + 1) * mGapHeight + topPadding + textOffset, mPaint);

                } else {
                    // 绘制未被选中的文字
                    mPaint.setColor(mTextColor);
                    canvas.drawText(text, mWidth / 2 - mPaint.measureText(text) / 2, mGapHeight * (i + 1) + topPadding + textOffset, mPaint);

                }

            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("时间","刚刚按下: "+System.currentTimeMillis());
            // ACTION_DOWN has no break and falls through, so the first touch selects and scrolls
            // just like a move.
            case MotionEvent.ACTION_MOVE:
                // Truncation maps Y to a slot, for example padding 10, gap 40 and y = 95 give 85 /
                // 40 = 2, which is "B" by default. Negative fractions truncate toward 0, and
                // values past the last slot are clamped to mIndexDatas.size().
                int index =(int)((event.getY() - getPaddingTop()) / mGapHeight);
                if (index <= 0) {
                    index = 0;
                } else if (index >= mIndexDatas.size()+1) {
                    index = mIndexDatas.size();
                }
                // 回调文字
                setSelectedIndex(index);
                if (mOnIndexPressedListener != null) {
                    if (index > -1 && index <= mIndexDatas.size()) {
                        if (index == 0 ) {
                            mOnIndexPressedListener.onIndexPressed(index, "↑");
                        } else {
                            mOnIndexPressedListener.onIndexPressed(index, mIndexDatas.get(index -1 ));
                        }

                    }
                }
                break;
            // UP, CANCEL and every other unmasked action value end the gesture here.
            default:
                // 其他事件均视为触摸结束
                setBackgroundResource(android.R.color.transparent);
                if (mOnIndexPressedListener != null) {
                    mOnIndexPressedListener.onMotionEventEnd();
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // With a real index and no source data yet the list is empty, so the gap is left for
        // initSourceDatas to compute.
        if (mIndexDatas != null && !mIndexDatas.isEmpty()) {
            computeGapHeight();
        }
    }


    public onIndexPressedListener getmOnIndexPressedListener() {
        return mOnIndexPressedListener;
    }

    public void setmOnIndexPressedListener(onIndexPressedListener mOnIndexPressedListener) {
        this.mOnIndexPressedListener = mOnIndexPressedListener;
    }

    private MyPopText mPressedShowTextView;

    public WithTopIndexBar setmPressedShowTextView(MyPopText mPressedShowTextView) {
        this.mPressedShowTextView = mPressedShowTextView;
        return this;
    }

    public WithTopIndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    /**
     * Replaces mIndexDatas, so calling this after setmSourceDatas discards the index that was
     * filled from the data.
     */
    public WithTopIndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        initIndexDatas();
        return this;
    }

    /**
     * The real-index branch needs a growable ArrayList, because getSortedIndexDatas fills it
     * later.
     */
    private void initIndexDatas() {
        if (isNeedRealIndex) {
            mIndexDatas = new ArrayList<>();
        } else {
            mIndexDatas = Arrays.asList(INDEX_STRING);
        }
    }

    private void sortData() {
    }

    public WithTopIndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        initSourceDatas();
        return this;
    }

    /**
     * Null or empty source data returns early and leaves the index list and gap unchanged.
     */
    private void initSourceDatas() {
        if (mSourceDatas == null || mSourceDatas.isEmpty()) {
            return;
        }

        if (!isSourceDatasAlreadySorted) {
            //将mSourceDatas按拼音A-Z进行升序排序
            try {
                // Exceptions from sorting are only logged, and the code then goes on to build the
                // index from the data as it is.
                mDataHelper.sortSourceDatas(mSourceDatas);
            } catch (Exception e ){
                Log.e("Exception","initSourceDatas:"+e.getMessage());
            }
        } else {
            //将mSourceDatas转换为拼音
            mDataHelper.convert(mSourceDatas);
            //将mSourceDatas的index填充(即设置每个实体的字母索引到对象中)
            mDataHelper.fillInexTag(mSourceDatas);
        }
        //取出得到"真正的"索引

        if (isNeedRealIndex) {
            // The slot count changes once the index is filled, so the gap is recomputed; before
            // layout mHeight is still 0, and onSizeChanged recomputes it later.
            mDataHelper.getSortedIndexDatas(mSourceDatas,mIndexDatas);
            computeGapHeight();

        }
    }

    private void computeGapHeight() {
        // Integer division, for example 880px with no padding and 27 entries gives 880 / 28 = 31px
        // per slot.
        mGapHeight = (mHeight - getPaddingTop() - getPaddingBottom()) / (mIndexDatas.size()+1);
    }

    /**
     * Linear search returning the first item whose tag is equal to the given tag, offset by the
     * header count, for example a match at i = 4 with one header gives 5. Null or empty data or an
     * empty tag gives -1.
     */
    public int getPosByTag(String tag) {
        if (mSourceDatas == null || mSourceDatas.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                return i + getHeaderViewCount();
            }
        }

        return -1;
    }

    public List<String> getIndexData() {
        return mIndexDatas;
    }


    /**
     * Sets the unselected text colour and the highlight colour, and forwards the highlight colour
     * to the decoration if one is bound.
     */
    public void setTextColor(int textColor, int SelectColor) {
        this.mTextColor = textColor;
        this.mPressedBackground=SelectColor;
        if (mySuspensionDecoration != null) {
            mySuspensionDecoration.setSelectedColor(SelectColor);
        }
        invalidate();
    }

}
