/*
 * Shows bill entries in a swipe-to-delete list, with each row's name, time and amount. The
 * amount's sign sets its colour. The adapter forwards taps on a row and on its delete button to
 * the adapter's child-click listener. It keeps the swipe layout of the last row it bound, so
 * closeSwipe closes only that row's menu.
 */
package app.raldelin.io.ui.money;

import android.graphics.Color;

import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.ipphone.entity.BillEntity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;

public class TransactionDetilsAdapter extends BaseQuickAdapter<BillEntity.BillBean,BaseViewHolder> {

    /**
     * 左滑删除
     */
    private SwipeMenuLayout swipeMenuLayout;

    public TransactionDetilsAdapter( int layoutResId, @Nullable ArrayList<BillEntity.BillBean> datas) {
        super(layoutResId, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillEntity.BillBean item) {
        helper.setText(R.id.transition_type,item.getName());
        helper.setText(R.id.transition_time,item.getCtime());
        helper.setText(R.id.transition_number,item.getMoney());
        // An amount such as "+12.00" is shown in a fixed blue. Any other amount uses the theme's
        // text colour, or black when the theme has none.
        if(item.getMoney().startsWith("+")){
            helper.setTextColor(R.id.transition_number,Color.parseColor("#FF7499E9"));
        }else{
            helper.setTextColor(R.id.transition_number,ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color, Color.BLACK));
        }
        // Both ids are registered so the adapter's item-child click listener can tell a tap on the
        // row from a tap on its delete button.
        helper.addOnClickListener(R.id.transaction_ll);
        helper.addOnClickListener(R.id.item_btn_delete);
        // This is overwritten on every bind, so it holds only the most recently bound row's
        // layout, not the one the user swiped.
        swipeMenuLayout=helper.getView(R.id.transaction_swipe_layout);
    }

    //关闭侧滑
    public void closeSwipe(){
        if(swipeMenuLayout!=null){
            swipeMenuLayout.quickClose();
        }
    }
}
