/*
 * Binds each NearPerson to one item_tantan row, filling in the name, a gender icon, the formatted
 * distance and the avatar. The base adapter calls convert once for each position it binds.
 */
package app.raldelin.io.adapter.near;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.CommonUtil;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NearPersonTantanAdapter extends BaseQuickAdapter<NearPerson, BaseViewHolder> {

    public NearPersonTantanAdapter(@Nullable List<NearPerson> data) {
        super(R.layout.item_tantan, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearPerson item) {
        // A null entry returns early, so the recycled row keeps whatever the previous binding put
        // there.
        if (item == null) return;
        helper.setText(R.id.tvName, item.getNickname() == null ? "" : item.getNickname());
        // setGone with true shows the view, so the icon appears only for a non-empty gender; the
        // image is set either way, and any value other than "1" (null included) gets sex_woman.
        helper.setGone(R.id.gender, !TextUtils.isEmpty(item.getGender()));
        helper.setImageResource(R.id.gender, "1".equals(item.getGender()) ? R.drawable.sex_man : R.drawable.sex_woman);
        // A null distance shows empty text; any other value is formatted by
        // CommonUtil.conversionDis.
        helper.setText(R.id.tvDistance, item.getDistance() == null ? "" : CommonUtil.conversionDis(item.getDistance()));
        // The default_user image is used as the fallback when the avatar is missing or fails to
        // load.
        ImgLoadUtils.loadDefaleId(mContext, helper.getView(R.id.img), item.getHeadsmall(), R.mipmap.default_user);
    }
}
