/*
 * Binds IPCallMoudle items to list rows that show the name and phone. Row taps go to an optional
 * listener set with setClickListener, which receives the tapped item.
 */
package app.raldelin.io.ui.ipphone.adapter;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class IpContactsAdapter extends BaseQuickAdapter<IPCallMoudle, BaseViewHolder> {
    public IpContactsAdapter(int layoutResId, @Nullable List<IPCallMoudle> data) {
        super(layoutResId, data);
        Log.e("IpContactsAdapter", "data: " + data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, IPCallMoudle t) {
        Log.e("IpContactsAdapter", t.Name + "convert: " + t.Phone);
        baseViewHolder.setText(R.id.tv_ipcontacts_rv_item_name, t.Name);
        baseViewHolder.setText(R.id.tv_ipcontacts_rv_item_phone, t.Phone);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still gets
                // taps; while it is null, taps do nothing.
                if (clickListener != null) {
                    clickListener.onClick(t);
                }
            }
        });
    }

    /**
     * Holds at most one listener; each call to setClickListener replaces the previous one.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(IPCallMoudle moudle);
    }
}
