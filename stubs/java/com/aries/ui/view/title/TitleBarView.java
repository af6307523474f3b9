// Stand-in for UIWidget (not served here): a title bar built in code: a left text, a main title centred between the
// sides and shortened with "…" when it doesn't fit, a right text and image actions, each side in its own LinearLayout,
// above a thin divider; under a translucent status bar its top padding is the status bar's height. Reads no XML attributes.
package com.aries.ui.view.title;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.util.StatusBarUtil;

public class TitleBarView extends LinearLayout {

    private final FrameLayout mBar;
    private final LinearLayout mLeftLayout, mCenterLayout, mRightLayout;
    private final TextView mLeftTv, mTitleMainTv, mRightTv;
    private final View mDivider;
    private int mRightDrawableWidth = -1, mRightDrawableHeight = -1;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = dp(12);
        mBar = new FrameLayout(context) {
            /** The centre keeps clear of the wider side on both ends, so the title stays centred between them. */
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int side = 0;
                for (View v : new View[]{mLeftLayout, mRightLayout}) {
                    if (v.getVisibility() != GONE) {
                        measureChild(v, widthMeasureSpec, heightMeasureSpec);
                        side = Math.max(side, v.getMeasuredWidth());
                    }
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCenterLayout.getLayoutParams();
                lp.leftMargin = lp.rightMargin = side + dp(8);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mBar.setPadding(pad, 0, pad, 0);
        addView(mBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        mLeftLayout = side(Gravity.START | Gravity.CENTER_VERTICAL);
        mCenterLayout = side(Gravity.CENTER);
        mRightLayout = side(Gravity.END | Gravity.CENTER_VERTICAL);
        mLeftTv = text(16);
        mTitleMainTv = text(18);
        mRightTv = text(16);
        mTitleMainTv.setEllipsize(TextUtils.TruncateAt.END);
        mLeftTv.setCompoundDrawablePadding(dp(4));
        mLeftLayout.addView(mLeftTv);
        mCenterLayout.addView(mTitleMainTv);
        mRightLayout.addView(mRightTv);

        mDivider = new View(context);
        mDivider.setBackgroundColor(0xFFE0E0E0);
        addView(mDivider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
    }

    /** Under a translucent status bar, the status bar's height as top padding keeps the bar's content below it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams window = getRootView().getLayoutParams();
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (window instanceof WindowManager.LayoutParams && id != 0
                && (((WindowManager.LayoutParams) window).flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            setPadding(getPaddingLeft(), getResources().getDimensionPixelSize(id), getPaddingRight(), getPaddingBottom());
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private LinearLayout side(int gravity) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        mBar.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return layout;
    }

    private TextView text(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine(true);
        return tv;
    }

    // ---- left ----

    public TitleBarView setLeftText(CharSequence text) {
        mLeftTv.setText(text);
        return this;
    }

    public TitleBarView setLeftText(int resId) {
        return setLeftText(getResources().getText(resId));
    }

    public TitleBarView setLeftTextColor(int color) {
        mLeftTv.setTextColor(color);
        return this;
    }

    public TitleBarView setLeftTextSize(float sp) {
        mLeftTv.setTextSize(sp);
        return this;
    }

    public TitleBarView setLeftTextDrawable(Drawable drawable) {
        mLeftTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public TitleBarView setLeftTextDrawable(int resId) {
        return setLeftTextDrawable(resId == 0 ? null : getResources().getDrawable(resId, getContext().getTheme()));
    }

    /** Taps anywhere on the left side (its text or anything put there) reach the listener. */
    public TitleBarView setOnLeftTextClickListener(OnClickListener listener) {
        mLeftTv.setOnClickListener(listener);
        mLeftLayout.setOnClickListener(listener);
        return this;
    }

    // ---- title ----

    public TitleBarView setTitleMainText(CharSequence text) {
        mTitleMainTv.setText(text);
        return this;
    }

    public TitleBarView setTitleMainText(int resId) {
        return setTitleMainText(getResources().getText(resId));
    }

    public TitleBarView setTitleMainTextColor(int color) {
        mTitleMainTv.setTextColor(color);
        return this;
    }

    public TitleBarView setTitleMainTextSize(float sp) {
        mTitleMainTv.setTextSize(sp);
        return this;
    }

    // ---- right ----

    public TitleBarView setRightText(CharSequence text) {
        mRightTv.setText(text);
        return this;
    }

    public TitleBarView setRightText(int resId) {
        return setRightText(getResources().getText(resId));
    }

    public TitleBarView setRightTextColor(int color) {
        mRightTv.setTextColor(color);
        return this;
    }

    public TitleBarView setRightTextDrawable(Drawable drawable) {
        if (drawable != null) {
            int w = mRightDrawableWidth > 0 ? mRightDrawableWidth : drawable.getIntrinsicWidth();
            int h = mRightDrawableHeight > 0 ? mRightDrawableHeight : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, w, h);
        }
        mRightTv.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public TitleBarView setRightTextDrawable(int resId) {
        return setRightTextDrawable(resId == 0 ? null : getResources().getDrawable(resId, getContext().getTheme()));
    }

    public TitleBarView setRightTextDrawableWidth(int width) {
        mRightDrawableWidth = width;
        return setRightTextDrawable(mRightTv.getCompoundDrawables()[2]);
    }

    public TitleBarView setRightTextDrawableHeight(int height) {
        mRightDrawableHeight = height;
        return setRightTextDrawable(mRightTv.getCompoundDrawables()[2]);
    }

    public TitleBarView setRightVisible(boolean visible) {
        mRightLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** Taps anywhere on the right side (its text or image actions) reach the listener. */
    public TitleBarView setOnRightTextClickListener(OnClickListener listener) {
        mRightTv.setOnClickListener(listener);
        mRightLayout.setOnClickListener(listener);
        return this;
    }

    public TitleBarView addRightAction(ImageAction action) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(action.drawable);
        if (action.listener != null) {
            iv.setOnClickListener(action.listener);
        }
        iv.setPadding(dp(6), 0, dp(6), 0);
        mRightLayout.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** An image shown on the right; its taps go to its own listener, else to the right-side click listener. */
    public class ImageAction {
        final Drawable drawable;
        final OnClickListener listener;

        public ImageAction(Drawable drawable) {
            this(drawable, null);
        }

        public ImageAction(Drawable drawable, OnClickListener listener) {
            this.drawable = drawable;
            this.listener = listener;
        }
    }

    // ---- whole bar ----

    /** Colour of the left text, the main title and the right text. */
    public TitleBarView setTextColor(int color) {
        mLeftTv.setTextColor(color);
        mTitleMainTv.setTextColor(color);
        mRightTv.setTextColor(color);
        return this;
    }

    public TitleBarView setDividerVisible(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarView setDividerBackgroundColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    public TitleBarView setBgColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public TitleBarView setBgResource(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    /** Height of the bar row in pixels. */
    public TitleBarView setHeight(int height) {
        mBar.getLayoutParams().height = height;
        mBar.requestLayout();
        return this;
    }

    /** Left and right padding of the bar row in pixels. */
    public TitleBarView setOutPadding(int padding) {
        mBar.setPadding(padding, 0, padding, 0);
        return this;
    }

    /** Gravity.LEFT/START: the left layout; RIGHT/END: the right layout; anything else: the centre. */
    public LinearLayout getLinearLayout(int gravity) {
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return h == Gravity.LEFT ? mLeftLayout : h == Gravity.RIGHT ? mRightLayout : mCenterLayout;
    }

    /** Gravity.LEFT/START: the left text; RIGHT/END: the right text; anything else: the main title. */
    public TextView getTextView(int gravity) {
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return h == Gravity.LEFT ? mLeftTv : h == Gravity.RIGHT ? mRightTv : mTitleMainTv;
    }

    /** Gravity.BOTTOM: the divider under the bar; anything else: the layout getLinearLayout gives. */
    public View getView(int gravity) {
        return gravity == Gravity.BOTTOM ? mDivider : getLinearLayout(gravity);
    }

    /** Dark status bar icons when light is true, on the window of the activity that holds this bar. */
    public TitleBarView setStatusBarLightMode(boolean light) {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        StatusBarUtil.setStatusBarLightMode(c instanceof Activity ? ((Activity) c).getWindow().getDecorView() : this, light);
        return this;
    }

    public TitleBarView setStatusBarLightMode(Activity activity, boolean light) {
        StatusBarUtil.setStatusBarLightMode(activity.getWindow().getDecorView(), light);
        return this;
    }
}
