package app.raldelin.io.adapter.near;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.NearPerson;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Binds NearPerson items to the item_tantan layout; the list passed in may be null.
 */
public class NearPersonTantanAdapter extends BaseQuickAdapter<NearPerson, BaseViewHolder> {

    public NearPersonTantanAdapter(@Nullable List<NearPerson> data) {
        super(R.layout.item_tantan, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearPerson item) {
        Log.e("cdsnucvdbhuyvfdv", "dir: -----");
    }
}
