/*
 * Binds payment history records to list rows. It shows an income or expense icon and colour, a
 * title chosen by record type, the amount in a currency picked by locale, and the time. A record
 * counts as income only when its pay type is exactly "1". Income titles insert the first nickname
 * (getFnickname) and expense titles the second (getTnickname). A null nickname shows as "- -".
 */
package app.raldelin.io.ui.money;

import android.graphics.Color;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TransactionRecordAdapter extends BaseQuickAdapter<BsvHistory, BaseViewHolder> {

    public TransactionRecordAdapter(List<BsvHistory> data) {
        super(R.layout.bsv_history_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BsvHistory item) {
        // A null pay type, or any value other than "1", is treated as an expense.
        boolean isAdd=item.getPay_type()!=null&&item.getPay_type().equals("1");
        if(isAdd){
         //收入
            helper.setImageResource(R.id.imgAdd, R.drawable.pay_record_add);
            helper.setTextColor(R.id.tvPrice, Color.parseColor("#E6BD1A"));
            // Income types 1 to 4 fill the title with the other party's nickname. Types 5 and 7
            // use fixed strings, and any other type falls back to the generic income title.
            switch (item.getType()){
                case "1":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_1,item.getFnickname()==null?"- -":item.getFnickname()));
                    break;
                case "2":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_2,item.getFnickname()==null?"- -":item.getFnickname()));
                    break;
                case "3":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_3,item.getFnickname()==null?"- -":item.getFnickname()));
                    break;
                case "4":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_4,item.getFnickname()==null?"- -":item.getFnickname()));
                    break;
                case "5":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_5));
                    break;
                case "7":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_7));
                    break;
                default:
                    helper.setText(R.id.tvTitle,R.string.income);
                    break;
            }
        }else{
            //支出
            helper.setImageResource(R.id.imgAdd, R.drawable.pay_record_jian);
            helper.setTextColor(R.id.tvPrice, Color.parseColor("#333333"));
            // There is no case "5" here, so an expense of type 5 gets the generic expense title.
            switch (item.getType()){
                case "1":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.expense_1,item.getTnickname()==null?"- -":item.getTnickname()));
                    break;
                case "2":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.expense_2,item.getTnickname()==null?"- -":item.getTnickname()));
                    break;
                case "3":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.expense_3,item.getTnickname()==null?"- -":item.getTnickname()));
                    break;
                case "4":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.expense_4,item.getTnickname()==null?"- -":item.getTnickname()));
                    break;
                case "7":
                    helper.setText(R.id.tvTitle,mContext.getString(R.string.income_7));
                    break;
                default:
                    helper.setText(R.id.tvTitle,R.string.expenses);
                    break;
            }
        }
        // The app's language prefix chooses the currency. For example, "zh-CN" shows the RMB
        // amount labelled "RMB", while "en" shows the USD amount labelled "USD".
        if (BMapApiApp.getInstance().getLocalLanguage().startsWith("zh")) {
            helper.setText(R.id.tvPer, "RMB");
            helper.setText(R.id.tvPrice, item.getRmbMoney());
        } else {
            helper.setText(R.id.tvPer, "USD");
            helper.setText(R.id.tvPrice, item.getUSDMoney());
        }
        helper.setText(R.id.tvTime,item.getTimeStr());
    }

}
