/*
 * Adapter that binds each SubPubMsgBean to the item_msg_public_sub layout, showing its title and
 * loading its image URL.
 */
package app.raldelin.io.adapter.chat;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.msgbean.SubPubMsgBean;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SubPubMsgAda extends BaseQuickAdapter<SubPubMsgBean, BaseViewHolder> {
    public SubPubMsgAda(@Nullable List<SubPubMsgBean> data) {
        super(R.layout.item_msg_public_sub, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubPubMsgBean item) {
        // A null title is shown as empty text, so a recycled row never keeps the previous item's
        // title.
        helper.setText(R.id.tv, item.getTitle() == null ? "" : item.getTitle());
        ImgLoadUtils.load(mContext, (ImageView) helper.getView(R.id.img), item.getImg_url(), R.drawable.image_progresstext_error_chat);
    }
}
