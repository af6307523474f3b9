/*
 * Binds ItemOption entries to explore rows, showing each item's name as text. It also uses
 * getImage_path as the background of the row image, which must be a drawable resource id because
 * setBackgroundRes takes one.
 */
package app.raldelin.io.ui.main.fragment.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.fragment.ItemOption;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ExploreAdapter extends BaseQuickAdapter<ItemOption, BaseViewHolder> {
    private Context context;
    public ExploreAdapter(Context context, @Nullable List<ItemOption> data) {
        super(R.layout.explore_other_item, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemOption item) {
        helper.setText(R.id.explore_other_text,item.getName());
        helper.setBackgroundRes(R.id.explore_other_image,item.getImage_path());

    }

}
