/*
 * Binds NearPerson items into list rows, choosing one of two row layouts from type when the
 * adapter is built. Type 2 rows show the avatar, a star count, a rate name and the sign. Any other
 * type shows the sign, the avatar and a cost whose currency follows the app's local language. The
 * layout is fixed in the constructor, so convert must always see the same type.
 */
package app.raldelin.io.ui.contacts.fragadapter;

import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.NearPerson;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NearFarAdapter extends BaseQuickAdapter<NearPerson, BaseViewHolder> {

    /**
     * Set once in the constructor; the row layout is already chosen by then, so changing it
     * afterwards would look up views the inflated layout lacks.
     */
    int type=1;
    public NearFarAdapter(@Nullable List<NearPerson> data, int type) {
        // getLayoutId is static because the super call must run before this.type is assigned.
        super(getLayoutId(type), data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, NearPerson item) {
        // A null item leaves the row with whatever the holder showed before.
        if(item==null)return;
        String mOwner = item.getNickname() != null ? item.getNickname() : "";
        helper.setText(R.id.name, mOwner);
        if(type ==2)
        {
            ImgLoadUtils.loadDefaleId(mContext,(ImageView) helper.getView(R.id.head_img), item.getHeadsmall(),R.mipmap.default_user);
            RatingBar ratingBar=helper.getView(R.id.user_grade);
            BMapApiApp.getInstance().getLocalLanguage(mContext);
            int num = item.getStarnum2();
            // This sets how many stars are drawn, not the rating; a starnum2 of 3 draws three
            // stars.
            ratingBar.setNumStars(num);

            helper.setText(R.id.tvRate,item.getRateName()==null?"":item.getRateName());

            helper.setText(R.id.name_content,item.getSign()==null?"":item.getSign());
        } else {
            helper.setText(R.id.name_content,item.getSign()==null?"":item.getSign());
            ImgLoadUtils.loadDefaleId(mContext,(ImageView) helper.getView(R.id.head_img), item.getHeadsmall(),R.mipmap.default_user);
            String language = BMapApiApp.getInstance().getLocalLanguage();
            // A language such as "zh-CN" shows the RMB cost with ¥; any other shows the USD cost
            // with $. A missing cost becomes "0.00", for example "$0.00".
            if(language.startsWith("zh")){
                helper.setText(R.id.near_fire,"¥"+(item.getRmbCost()==null?"0.00":item.getRmbCost()));
            }else{
                helper.setText(R.id.near_fire,"$"+(item.getUsdCost()==null?"0.00":item.getUsdCost()));
            }
        }

    }

    /**
     * Type 2 picks the star layout; 1 and every other value pick the fire layout.
     */
    private static int getLayoutId(int type) {
      if(type == 2){
          return R.layout.near_people_star;
      }else
        return R.layout.near_people_fire;
    }

}
