/*
 * Binds each NearPerson to one item_timeline_tantan_sub row. Gender picks the icon and the
 * background colour of both the sex badge and the interest label. The item's interest number is
 * mapped to a label from the interest_options string array, which is read once and cached. Clicks
 * on like and not_like are routed to the adapter's child-click listener.
 */
package app.raldelin.io.adapter.near;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.CommonUtil;

import com.app.base.image.ImgLoadUtils;
import com.aries.ui.view.radius.RadiusLinearLayout;
import com.aries.ui.view.radius.RadiusTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TimeLineTantanAdapter extends BaseQuickAdapter<NearPerson, BaseViewHolder> {

    public TimeLineTantanAdapter(@Nullable List<NearPerson> data) {
        super(R.layout.item_timeline_tantan_sub, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NearPerson item) {
        // A null entry returns early, leaving the recycled row unchanged.
        if (item == null) return;
        helper.setText(R.id.tvName, item.getNickname() == null ? "" : item.getNickname());
        RadiusLinearLayout rllSex = helper.getView(R.id.rllSex);
        RadiusTextView tvInterest = helper.getView(R.id.tvInterest);
        // "1" selects icon_nv with famale_bg. Any other value, null included, selects icon_nan
        // with theme_main_color; both badge and label are recoloured each time so recycled rows
        // never keep the old colour.
        if ("1".equals(item.getGender()) ) {
            helper.setImageResource(R.id.gender, R.drawable.icon_nv);
            rllSex.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.famale_bg));
            tvInterest.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.famale_bg));
        } else {
            helper.setImageResource(R.id.gender, R.drawable.icon_nan);
            rllSex.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.theme_main_color));
            tvInterest.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.theme_main_color));
        }
        helper.setText(R.id.tvDistance, item.getDistance() == null ? "" : CommonUtil.conversionDis(item.getDistance()));
        ImgLoadUtils.loadDefaleId(mContext, helper.getView(R.id.img), item.getHeadsmall(), R.mipmap.default_user);
        // Registering these ids lets the base adapter pass taps on them to its item-child click
        // listener.
        helper.addOnClickListener(R.id.like);
        helper.addOnClickListener(R.id.not_like);
        // Negative values hide the label. Values up to 5 index the array directly, 6 shows the
        // last entry, and higher values shift down by one. With an eight-entry array, 6 shows
        // index 7 and 7 shows index 6.
        int interest = item.getInterestInt();
        if(interest < 0 ){
            tvInterest.setVisibility(View.GONE);
        }else {
            // Set visible first so a row hidden on an earlier binding reappears; it may be hidden
            // again if the index is out of range.
            tvInterest.setVisibility(View.VISIBLE);
            // Values at or past the array length hide the label, which keeps every lookup below
            // within bounds.
            if(interest < getStringArr().length ){
                if(interest < 6 ){
                    helper.setText(R.id.tvInterest, getStringArr()[interest]);
                }else if( interest == 6) {
                    helper.setText(R.id.tvInterest, getStringArr()[getStringArr().length-1]);
                }else {
                    helper.setText(R.id.tvInterest, getStringArr()[interest-1]);
                }
            }else{
                helper.setGone(R.id.tvInterest, false);
            }
        }
    }

    /**
     * Filled lazily from mContext on first use and reused for every later binding.
     */
    String[] arr;
    private String[] getStringArr(){
        if(arr == null ){
            arr = mContext.getResources().getStringArray(R.array.interest_options);
        }
        return arr;
    }

}
