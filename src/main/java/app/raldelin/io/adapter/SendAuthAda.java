/*
 * Shows strings as rows with a check image visible only on rows equal to the selected string;
 * changing the selection redraws all rows.
 */
package app.raldelin.io.adapter;

import androidx.annotation.Nullable;

import app.raldelin.io.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SendAuthAda extends BaseQuickAdapter<String, BaseViewHolder> {

    private String checkStr = "";

    public SendAuthAda(@Nullable List<String> data) {
        super(R.layout.item_sendloop_auth, data);
    }

    public void setCheckStr(String item) {
        this.checkStr = item;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_title, item);
        // The check uses equals, so if the list holds duplicate strings, every matching row is
        // checked.
        helper.setVisible(R.id.img_check, checkStr.equals(item));
    }

}
