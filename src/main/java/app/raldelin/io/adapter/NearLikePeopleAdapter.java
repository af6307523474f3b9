/*
 * Binds a list of strings to rows inflated from the near_people_neartofar layout; BaseQuickAdapter
 * inflates each row and calls convert with its item.
 */
package app.raldelin.io.adapter;

import androidx.annotation.Nullable;

import app.raldelin.io.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NearLikePeopleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public NearLikePeopleAdapter(@Nullable List<String> data) {
        super(R.layout.near_people_neartofar, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Every row shows the same fixed name, because the item string is never read.
        helper.setText(R.id.name, "张三");
    }

}
