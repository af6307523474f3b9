/*
 * Lists option strings with a check image on the row matching a one-based selected position, and
 * gives the row at layout position 2 an arrow and a text of visible ids that can be refreshed on
 * its own.
 */
package app.raldelin.io.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.raldelin.io.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SendVisibleAda extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * One-based: checkPos 3 ticks the row at layout position 2, and the default -1 ticks none.
     */
    private int checkPos = -1;
    private String visibleIds;

    public SendVisibleAda(@Nullable List<String> data) {
        super(R.layout.item_sendloop_visible, data);
    }

    public void setVisibleIds(String visibleIds) {
        this.visibleIds = visibleIds;
        // Only row 2 shows these ids, so only that row is rebound.
        notifyItemChanged(2);
    }

    public int getCheckPos() {
        return checkPos;
    }

    public void setCheckPos(int checkPos) {
        this.checkPos = checkPos;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_title, item);
        helper.setVisible(R.id.img_check, checkPos == helper.getLayoutPosition() + 1);
        helper.setGone(R.id.img_jt, helper.getLayoutPosition() == 2);
        helper.setGone(R.id.tv_users, helper.getLayoutPosition() == 2);
        if (helper.getLayoutPosition() == 2) {
            helper.setText(R.id.tv_users, TextUtils.isEmpty(visibleIds) ? "" : visibleIds);
        }
    }
}
