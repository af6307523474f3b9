/*
 * Renders TextMessage rows with a received layout for type 1 and a sent layout for type 2, filling
 * in the text, the text color and the bubble background from each item. The sending progress bar
 * and status icon are hidden whenever the layout has them, so these rows never show a delivery
 * state.
 */
package app.raldelin.io.ui.mine.adpters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.raldelin.io.R;
import app.raldelin.io.ui.mine.beans.TextMessage;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TextMessageAdapter  extends BaseMultiItemQuickAdapter<TextMessage, BaseViewHolder> {
    public TextMessageAdapter(List<TextMessage> data) {
        super(data);
        addItemType(1, R.layout.row_received_message);
        addItemType(2, R.layout.row_sent_message);
    }
    @Override
    protected void convert(BaseViewHolder helper, TextMessage item) {
        // The null checks let the same code run on a layout that lacks either indicator view.
        ProgressBar pbProgress = helper.getView(R.id.pb_sending);
        if (pbProgress != null) {
            pbProgress.setVisibility(View.GONE);
        }
        ImageView msgStatus = helper.getView(R.id.msg_status);
        if (msgStatus != null) {
            msgStatus.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_chatcontent, item.getText());
        helper.setTextColor(R.id.tv_chatcontent, item.getTextColor());
        helper.setBackgroundRes(R.id.tv_chatcontent, item.getBackgroundRes());
        final CircleImageView imageView = helper.getView(R.id.iv_userhead);
        // Layout type 1 shows the app logo with no URL; other rows load the item's user icon, with
        // the default contact header as fallback.
        if (item.getLayoutType() == 1) {
            ImgLoadUtils.load(mContext, imageView, null, R.drawable.logo_icon);
        } else {
            ImgLoadUtils.load(mContext, imageView, item.getUserIcon(), R.drawable.contact_default_header);
        }
    }
}
