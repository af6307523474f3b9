/*
 * Binds one red packet record row per list entry: the avatar with a default user image, the name,
 * the time, and an amount followed by the currency string resource.
 */
package app.raldelin.io.adapter.chat;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.entity.RedPacketBean;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.BigDecimalUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RedPacketRecordAda extends BaseQuickAdapter<RedPacketBean.ListBean, BaseViewHolder> {

    public RedPacketRecordAda(@Nullable List<RedPacketBean.ListBean> data) {
        super(R.layout.item_red_packet_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketBean.ListBean item) {
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.head_img), item.getRheadsmall(), R.mipmap.default_user);
        helper.setText(R.id.name, TextUtils.isEmpty(item.getRname()) ? "" : item.getRname());
        helper.setText(R.id.time, item.getTimeStr());

        // An empty or null amount shows "0 " plus the suffix. Otherwise the amount is parsed to a
        // double and formatted by BigDecimalUtils.moneyFormat; if parsing fails, as with "abc",
        // the raw text is shown with the suffix instead.
        if (TextUtils.isEmpty(item.getMoney())) {
            helper.setText(R.id.tvMoney, "0 " + mContext.getString(R.string.cny_per));
        } else {
            try {
                helper.setText(R.id.tvMoney, BigDecimalUtils.moneyFormat(Double.valueOf(item.getMoney()), 8) + mContext.getString(R.string.cny_per));
            } catch (Exception e) {
                helper.setText(R.id.tvMoney, item.getMoney() + mContext.getString(R.string.cny_per));
            }
        }
    }
}
