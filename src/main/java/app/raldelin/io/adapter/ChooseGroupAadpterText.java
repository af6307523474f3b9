/*
 * Binds Session rows into a picker list. The name text is sized from the device font-size setting,
 * and the first avatar is loaded as a circle. Up to five bordered circular avatars are stacked in
 * a PileLayout. Avatars come from the comma-separated heading, or from the logged-in user's own
 * small avatar when heading is empty. The label appends the number of avatar entries to the
 * session name.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.image.ImgLoadUtils;
import com.app.base.widget.PileLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChooseGroupAadpterText extends BaseQuickAdapter<Session, BaseViewHolder> {
    private LayoutInflater mInflater;
    private List<Session> mData;
    private Context mContext;

    public ChooseGroupAadpterText(int layoutResId, @Nullable List<Session> data, Context mContext) {
        super(layoutResId, data);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, Session item) {
        // Setting values 0 to 3 map to 14, 16, 18 and 20 sp. Any other value leaves the text size
        // as it already was on this view.
        int i = getFontSize();
        TextView mTextView = helper.getView(R.id.text_group_name);
        switch (i) {
            case 0:
                mTextView.setTextSize(14);
                break;
            case 1:
                mTextView.setTextSize(16);
                break;
            case 2:
                mTextView.setTextSize(18);
                break;
            case 3:
                mTextView.setTextSize(20);
                break;
        }

        // A heading of "a,b,c" gives three entries. An empty heading gives a one-entry array
        // holding the current user's headsmall.
        String[] urls;
        if (!TextUtils.isEmpty(item.heading)) {
            urls = item.heading.split(",");
        } else {
            urls = new String[]{ResearchCommon.getLoginResult(mContext).headsmall};
        }
        ImgLoadUtils.loadCircle(mContext, (ImageView) helper.getView(R.id.image_creator), urls[0], R.drawable.contact_default_header);

        PileLayout mPileLayout = helper.getView(R.id.pile_layout);
        // Views are cleared first because a recycled holder still carries the previous row's
        // avatars.
        mPileLayout.removeAllViews();
        // Caps the pile at five. Eight entries produce five stacked images.
        int c = urls.length < 5 ? urls.length : 5;
        mPileLayout.removeAllViews();
        for (int j = 0; j < c; j++) {
            ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.combine_item_image, mPileLayout, false);
            ImgLoadUtils.loadCircleWidthBorder(mContext, iv, urls[j], 2, Color.WHITE, R.drawable.contact_default_header);
            mPileLayout.addView(iv);
        }
        // The count uses every entry, not the capped number. Eight entries label "Team(8)" while
        // the pile shows five.
        helper.setText(R.id.text_group_name, item.name + "(" + urls.length + ")");
    }

    /**
     * Reads the app-wide device preference again on every bind, so a changed setting applies to
     * rows bound afterwards.
     */
    private int getFontSize() {
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }
}
