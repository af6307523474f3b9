/*
 * Resolves attributes of the current context's theme into colors, drawables and pixel text sizes,
 * and falls back to caller or built-in defaults when a lookup fails. One lazily created instance
 * is shared. Every later getInstance call replaces its stored context, so results follow whichever
 * context was passed last. Color and drawable lookups go through obtainTypedValue, which resolves
 * the attribute on that context's theme and passes the resulting resource id to ResourcesCompat.
 * Text size and title color read the attribute through obtainStyledAttributes instead.
 */
package app.raldelin.io.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import app.raldelin.io.R;
import app.raldelin.io.utils.Logger;

/**
 * Description:
 * 根据当前主题的属性获取颜色、图片和字号
 */
public class ThemeResourceHelper {
    private static ThemeResourceHelper instance;
    /**
     * Opaque black, returned by the one-argument getColorByAttr when resolution fails.
     */
    private final int DEFAULT_COLOR = Color.parseColor("#FF000000");
    private Context mContext;

    private ThemeResourceHelper(Context context) {
        setContext(context);
    }

    /**
     * The first call creates the instance under a class lock. Later calls only swap in the new
     * context, which also changes the context seen by every other holder of the instance.
     */
    public static ThemeResourceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeResourceHelper.class) {
                if (instance == null) {
                    instance = new ThemeResourceHelper(context);
                }
            }
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * 切换主题
     */
    public void setApplicationTheme(int themeResId) {
        if (!isCurrentContextValid())
            return;

        // Applies the theme to the application context obtained from the stored context, not to
        // the stored context itself.
        getContext().getApplicationContext().setTheme(themeResId);

    }

    /**
     * 获取当前的主题
     */
    public Resources.Theme getCurrentContextTheme() {
        if (!isCurrentContextValid())
            return null;

       return getContext().getTheme();
    }

    /**
     * Throws NullPointerException for a null context and otherwise returns true, so callers either
     * fail with that exception or go on. Only innerGetColorByAttr catches it and returns its
     * default.
     */
    private boolean isCurrentContextValid() {
        if (getContext() == null) {
            throw new NullPointerException(" the context could't be null. ");
        }
        return getContext() != null;
    }


    private TypedValue obtainTypedValue(int attrid) {
        if (!isCurrentContextValid()) {
            return null;
        }
        Resources.Theme theme = getCurrentContextTheme();
        if (theme == null) {
            return null;
        }
        // The finally block returns this value even if resolveAttribute throws, so a failed or
        // unresolved lookup gives an empty TypedValue rather than null.
        TypedValue value = new TypedValue();
        try {
            theme.resolveAttribute(attrid, value, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }
    }


    private int innerGetColorByAttr(int attr, int defaultColor) {
        boolean contextValid;
        try {
            contextValid = isCurrentContextValid();
        } catch (Exception e) {
            Logger.e("ThemeResourceHelper", "innerGetColorByAttr:" + e.getMessage());
            return defaultColor;
        }
        if (!contextValid) {
            return defaultColor;
        }
        TypedValue value = obtainTypedValue(attr);
        if (value == null) {
            return defaultColor;
        }
        try {
            // Reads resourceId, so the attribute must reference a color resource. An inline color
            // value leaves resourceId at 0, the lookup throws, and defaultColor is returned.
            return ResourcesCompat.getColor(getContext().getResources(), value.resourceId, getCurrentContextTheme());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return defaultColor;
    }

    /**
     * 根据透明的属性去获取获取颜色值，可以设置当值没有更改的时候的颜色值。
     */
    public int getColorByAttr(int attrid, int defaultColor) {
        return innerGetColorByAttr(attrid, defaultColor);
    }

    public int getColorByAttr(int attrid) {
        return innerGetColorByAttr(attrid, DEFAULT_COLOR);
    }


    private Drawable innerGetDrawableByAttr(int attrid, Drawable defaultDrawable) {
        if (!isCurrentContextValid()) {
            return defaultDrawable;
        }
        TypedValue value = obtainTypedValue(attrid);
        if (value == null) {
            return defaultDrawable;
        }
        try {
            // As with colors, only a referenced drawable resource resolves; any failure returns
            // defaultDrawable, which may be null.
            Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), value.resourceId, getCurrentContextTheme());
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return defaultDrawable;
    }

    private int innerGetTextSizeByAttr(int attrid) {
        int defaultTextSize;
        // The sp12 dimension in pixels is the starting value and also the fallback when the
        // attribute is absent from the context's theme or reading throws.
        defaultTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.sp12);
        try {
            TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{attrid});
            defaultTextSize = typedArray.getDimensionPixelSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.sp12));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return defaultTextSize;
    }

    public Drawable getDrawableByAttr(int attrid, Drawable defaultDrawable) {
        return innerGetDrawableByAttr(attrid, defaultDrawable);
    }

    public int getTextSizeByAttr(int attrid) {
        return innerGetTextSizeByAttr(attrid);
    }

    /**
     * Reads left_title_text_color from the stored context's theme, uses black when it is unset,
     * and recycles the TypedArray after reading.
     */
    public int getThemeTitleTextColor() {
        int[] attrs = new int[]{R.attr.left_title_text_color};
        TypedArray ta = mContext.obtainStyledAttributes(attrs);
        int textColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
        return textColor;
    }
}
