/*
 * Adapter for FcmScreenMsgAct's list: each row inflates item_fcm_screen_msg, binds no item data,
 * and only registers content and right as child clicks for the activity's listener.
 */
package app.raldelin.io.fcm;

import androidx.annotation.Nullable;

import app.raldelin.io.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FcmScreenMsgAda extends BaseQuickAdapter<String, BaseViewHolder> {

    public FcmScreenMsgAda(@Nullable List<String> data) {
        super(R.layout.item_fcm_screen_msg, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.right);

    }
}
