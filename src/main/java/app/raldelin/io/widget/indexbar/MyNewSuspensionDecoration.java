/*
 * Reserves a title strip above every list item whose suspension tag differs from the previous
 * item's and paints the tag there. In onDrawOver it also paints the first visible item's tag
 * pinned at the top of the list. Tags are looked up in mDatas by adapter position, so the list
 * given to the constructor or setmDatas must follow the adapter's order. The title whose tag
 * equals selectedTag is painted in selectedColor instead of grey. setSelectedTag, setSelectedColor
 * and releaseColor only change state; nothing here requests a redraw.
 */
package app.raldelin.io.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * 列表的字母分组标题, 当前组的标题悬停在顶部; 索引条选中的字母用选中色显示
 */
public class MyNewSuspensionDecoration extends RecyclerView.ItemDecoration {
    private static final int TITLE_TEXT_COLOR = 0xFF999999;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final int paddingLeft;
    private List<? extends BaseIndexPinyinBean> mDatas;
    private int colorTitleBg = 0xFFEEEEEE;
    private int mTitleHeight;
    /**
     * Starts as the normal grey, so selecting a tag changes nothing visible until setSelectedColor
     * is called.
     */
    private int selectedColor = TITLE_TEXT_COLOR;
    private String selectedTag;

    public MyNewSuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // Title height and left inset are in dp, and the text size is in sp via scaledDensity.
        mTitleHeight = (int) (30 * density);
        paddingLeft = (int) (15 * density);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The setters return this so calls can be chained; the new values apply on the next layout or
     * draw.
     */
    public MyNewSuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        return this;
    }

    public MyNewSuspensionDecoration setColorTitleBg(int color) {
        colorTitleBg = color;
        return this;
    }

    public MyNewSuspensionDecoration setmTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
        return this;
    }

    /**
     * size is applied as raw pixels, unlike the sp-based size set in the constructor.
     */
    public MyNewSuspensionDecoration setTitleFontSize(int size) {
        paint.setTextSize(size);
        return this;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setSelectedTag(String tag) {
        selectedTag = tag;
    }

    /**
     * 取消选中字母的颜色
     */
    public void releaseColor() {
        selectedTag = null;
    }

    private String tagAt(int position) {
        // Null when there is no data and for positions outside the list, including
        // RecyclerView.NO_POSITION (-1).
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position).getSuspensionTag();
    }

    private boolean startsGroup(int position) {
        String tag = tagAt(position);
        // Item 0 always starts a group; after that, a tag change from the previous item starts
        // one. For example, tags A, A, B give titles at positions 0 and 2.
        return tag != null && (position == 0 || !tag.equals(tagAt(position - 1)));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Pushes the item down by mTitleHeight so onDraw has room to paint its title above it.
        outRect.set(0, startsGroup(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                // The title sits directly above the item: its bottom is the child's top minus the
                // child's top margin.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - mTitleHeight, tagAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String tag = tagAt(position);
        if (tag == null) {
            return;
        }
        // Normally pinned at the list's top padding.
        int top = parent.getPaddingTop();
        // 下一组的标题把悬停标题推上去
        if (!tag.equals(tagAt(position + 1)) && first.getBottom() < mTitleHeight + top) {
            top = first.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, tag);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        paint.setColor(colorTitleBg);
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, paint);
        // An empty or null selectedTag never matches, so every title stays grey.
        paint.setColor(!TextUtils.isEmpty(selectedTag) && selectedTag.equals(tag) ? selectedColor : TITLE_TEXT_COLOR);
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        // The baseline is the strip's vertical centre plus half the measured glyph height, which
        // roughly centres the text in the strip.
        c.drawText(tag, parent.getPaddingLeft() + paddingLeft, top + mTitleHeight / 2f + bounds.height() / 2f, paint);
    }
}
