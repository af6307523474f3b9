/*
 * Binds NearGroupBean items into list rows, picking the layout from type at construction the same
 * way as the person adapter. Type 2 rows show a star count and a USD balance. Other types show the
 * group's distance, converted from kilometres into a metre or kilometre string. Both branches load
 * the avatar and nickname first.
 */
package app.raldelin.io.ui.contacts.fragadapter;

import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.adapter.near.bean.NearGroupBean;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class NearGroupAdapter extends BaseQuickAdapter<NearGroupBean, BaseViewHolder> {

    int type=1;
    /**
     * Formats with one fractional digit, for example 12.345 becomes "12.3". Both string helpers
     * share this instance.
     */
    DecimalFormat numFormat = new DecimalFormat("0.0");
    public NearGroupAdapter(@Nullable List<NearGroupBean> data, int type) {
        super(getLayoutId(type), data);
        this.type = type;
    }

    /**
     * Treats dis as kilometres and converts it to metres. "0.25" gives 250 and "250.0m". "2.5"
     * gives 2500, which is not under 1000, so it becomes "2.5km". "0.0004" gives 0.4, which is
     * below 1, so it becomes "1m". Any text that fails to parse becomes just "m".
     */
    public String conversionDis(String dis) {

        try {
            double ddd = Double.parseDouble(dis);
            ddd = ddd * 1000;
            if(ddd < 1000) {
                if(ddd < 1){
                    return "1m";
                }
                return numFormat.format(ddd) + "m";
            }
            return numFormat.format(ddd / 1000) + "km";
        } catch(Exception e) {
            return  "m";
        }
    }
    /**
     * Reads usm as a number and appends "USD", so "3.456" becomes "3.5USD". Text that fails to
     * parse gives "0USD".
     */
    public String formatMoney(String usm)
    {
        try {
            double ddd = Double.parseDouble(usm);

            return numFormat.format(ddd) + "USD";
        } catch(Exception e) {
            return  "0USD";
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NearGroupBean item) {
        if(item==null)return;
        ImgLoadUtils.loadDefaleId(mContext,(ImageView) helper.getView(R.id.head_img), item.getHeadsmall(),R.mipmap.default_group);
        String mOwner = item.getNickname() != null ? item.getNickname() : "";
        helper.setText(R.id.name, mOwner);

        if(type ==2)
        {
            RatingBar ratingBar=helper.getView(R.id.user_grade);
            int num = item.getStarnum2();
            ratingBar.setNumStars(num);
            // The balance is appended as received, without numFormat, so "12.5" shows "12.5USD". A
            // null balance shows "0USD".
            helper.setText(R.id.tvRate,item.getUsdBlance()==null?"0USD":item.getUsdBlance()+"USD");
        } else {
            // A null distance shows empty text instead of the "m" that conversionDis returns for
            // bad input.
            helper.setText(R.id.near_distance,item.getDistance()==null?"":conversionDis(item.getDistance()));
        }

    }

    private static int getLayoutId(int type) {
        if(type == 2){
            return R.layout.near_people_star;
        }else
        return R.layout.near_people_neartofar;
    }

}
