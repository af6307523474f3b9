/*
 * Shows one red packet's summary above a list of its records. initComponent first fills a
 * RedPacketBean from the intent extras and installs the adapter with two headers. getData then
 * requests the record from the server and, when the reply has state code 0 and data, passes it
 * through initAdapter again. The headers are inflated once and their views are updated in place on
 * each pass, so the intent data stays on screen until a valid reply replaces it.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.RedPacketRecordAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.RedPacketBean;
import app.raldelin.io.storage.sp.UserCountMsg;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.BigDecimalUtils;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;

import java.math.BigDecimal;

public class RedPacketRecordAct extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    String id;
    final int TYPE_BSV = 0;
    final int TYPE_USD = 1;
    final int TYPE_CNY = 2;
    int type = TYPE_BSV;
    /**
     * These cache the USD and CNY rates from UserCountMsg and are reloaded whenever they are null
     * or not positive.
     */
    Double rate, chRate;
    /**
     * Multiplier of 1e-8 that turns satoshi into coins; for example, "150000000" becomes 1.5.
     */
    private BigDecimal decimal = new BigDecimal(0.00000001);
    private BigDecimal decimal2 = new BigDecimal(100000000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_red_packet_record);
        mContext = this;

        initTitle();
        initComponent();
        new SlidingLayout(this).bindActivity(this);
    }

    private void initTitle() {
        showBack(true);
        getTitleBar().setDividerVisible(false);
        getTitleBar().setTitleMainText("");
        RxBus.getDefault().send(Config.RxCode.REFRESH_BSV);
    }

    private void changeTitle() {
        // Runs after every initAdapter call, colouring the title bar red with white back text.
        getTitleBar().setBgColor(Color.parseColor("#EF5742"));
        getTitleBar().setLeftTextColor(Color.parseColor("#FFFFFF"));
        ((TitleBarView) findViewById(R.id.title_bar)).setLeftTextDrawable(R.drawable.ic_return);
    }

    private void initComponent() {
        Intent intent = getIntent();
        id = getIntent().getStringExtra("rid");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RedPacketBean bean = new RedPacketBean();
        bean.setId(id);
        bean.setContent(intent.getStringExtra("des"));
        bean.setCountmoney(intent.getStringExtra("money"));
        bean.setCountnum(intent.getStringExtra("count"));
        bean.setName(intent.getStringExtra("name"));
        bean.setHeadsmall(intent.getStringExtra("imgUrl"));
        initAdapter(bean);

        getData();
    }

    View head1, head2;
    RedPacketRecordAda ada;
    TextView tvMoney, tvDes, tvDes2, tvWhos, tvMoneyShow2;
    ImageView imgHead;

    private View getHead1(RedPacketBean bean) {
        // Views are looked up only on first inflation; later calls refill the same header.
        if (head1 == null) {
            head1 = LayoutInflater.from(this).inflate(R.layout.header_red_packet_record, null);
            imgHead = head1.findViewById(R.id.img);
            tvWhos = head1.findViewById(R.id.tvWhos);
            tvMoneyShow2 = head1.findViewById(R.id.tvMoneyShow2);
            tvDes = head1.findViewById(R.id.tvDes);
            tvMoney = head1.findViewById(R.id.tvMoney);
        }
        if (bean != null) {
            // An empty content or name keeps whatever the header already shows, so intent values
            // survive a server reply that leaves them out.
            if (!TextUtils.isEmpty(bean.getContent())) {
                tvDes.setText(bean.getContent());
            }
            ImgLoadUtils.loadDefaleId(imgHead.getContext(),imgHead, bean.getHeadsmall(), R.mipmap.default_user);
            if (!TextUtils.isEmpty(bean.getName())) {
                tvWhos.setText(getString(R.string.red_packet_whos, bean.getName()));
            }
            try {
                // countmoney is in satoshi; shown in coins with 8 decimals, like the rows. An amount
                // that cannot be parsed is shown raw.
                tvMoney.setText(BigDecimalUtils.moneyFormat(new BigDecimal(bean.getCountmoney()).multiply(decimal).doubleValue(), 8));
            } catch (Exception e) {
                tvMoney.setText("" + bean.getCountmoney());
            }
            // Without a currency, the converted line stays hidden. For "cny" or "usd" (compared
            // case-insensitively), it shows the fiat value followed by CNY or USD.
            if (TextUtils.isEmpty(bean.getCurrency())) {
                return head1;
            }
            boolean visble = "cny".equalsIgnoreCase(bean.getCurrency());

            visble = visble || "usd".equalsIgnoreCase(bean.getCurrency());
            if (visble) {
                tvMoneyShow2.setText(getMoney(bean.getCountmoney(), "usd".equalsIgnoreCase(bean.getCurrency())) + ("usd".equalsIgnoreCase(bean.getCurrency()) ? "USD" : "CNY"));
                tvMoneyShow2.setVisibility(View.VISIBLE);
            }
        }
        return head1;
    }

    private String getMoney(String money, boolean isUsd) {
        try {
            // Example: "150000000" with a USD rate of 200 gives 1.5 × 200 = 300, formatted with 2
            // decimals. A rate that cannot be read leaves getRate returning null, the unboxing
            // throws, and the method returns "0.00", just as it does for an unparsable amount.
            double d = new BigDecimal(money).multiply(decimal).doubleValue();
            return BigDecimalUtils.moneyFormat(new BigDecimal(d).multiply(new BigDecimal((isUsd ? getRate() : getChainRate()).doubleValue())).doubleValue(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }

    private Double getRate() {
        if (rate == null || rate <= 0) {
            try {
                // A value that fails to parse sets the cache back to null, so the next call tries
                // again.
                rate = Double.valueOf(UserCountMsg.getIns().getHUilv());
            } catch (Exception e) {
                rate = null;
            }
        }
        return rate;
    }

    private Double getChainRate() {
        if (chRate == null || chRate <= 0) {
            try {
                chRate = Double.valueOf(UserCountMsg.getIns().getHUCny());
            } catch (Exception e) {
                chRate = null;
            }
        }
        return chRate;
    }

    private View getHead2(RedPacketBean bean) {
        if (head2 == null) {
            head2 = LayoutInflater.from(this).inflate(R.layout.header_red_packet_record2, null);
            tvDes2 = head2.findViewById(R.id.tvDes);

        }
        if (bean != null) {
            // Shows the share count from countnum inside the red_packet_des22 text.
            tvDes2.setText(getString(R.string.red_packet_des22, bean.getCountnum()));
        }
        return head2;
    }

    private void initAdapter(RedPacketBean bean) {
        // The first call creates the adapter with head1 above head2; later calls only refresh the
        // headers and replace the list.
        if (ada == null) {
            ada = new RedPacketRecordAda(bean.getList());
            ada.addHeaderView(getHead1(bean));
            ada.addHeaderView(getHead2(bean));
            recyclerView.setAdapter(ada);
        } else {
            getHead1(bean);
            getHead2(bean);
            ada.setNewData(bean.getList());
        }
        changeTitle();
    }

    private void getData() {
        // The call is bound to the activity lifecycle. A failed call or a non-zero state code
        // leaves the intent-based header as it was.
        RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().redRacketRecord(id, 1, 1),
                bindToLifecycle(), new MyObserve<HttpResultBean<RedPacketBean>>() {
                    @Override
                    public void onResult(HttpResultBean<RedPacketBean> bean) {
                        super.onResult(bean);
                        if (bean != null && bean.getState() != null && bean.getState().getCode() == 0) {
                            if (bean.getData() != null) {
                                initAdapter(bean.getData());
                            }
                        }
                    }
                });
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {

    }
}
