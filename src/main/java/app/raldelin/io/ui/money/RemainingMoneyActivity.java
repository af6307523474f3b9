/*
 * Shows the account balance, fetched from the app API through RxUtils each time the screen
 * resumes, so the figure is current again after returning from recharging. initView builds a title
 * bar whose themed background is made fully transparent and adds a text entry on its right. It
 * wires that entry and the recharge button to this activity's onClick, which opens
 * TransactionDetailsActivity or RechargeActivity. The back item on the left finishes the screen.
 * The balance TextView is found in initView, which onCreate runs before the first onResume, so the
 * first response always has a view to write to.
 */
package app.raldelin.io.ui.money;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.BalanceEntity;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.ipphone.activity.RechargeActivity;

import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.aries.ui.view.title.TitleBarView;

public class RemainingMoneyActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout layoutLayer;
    private DisplayMetrics mMetric;
    /**
     * Set in onCreate: true only for the exact theme name MyTheme_Night, false for null or any
     * other name.
     */
    private Boolean isBlackTheme = false;
    private TitleBarView titleView;
    private LinearLayout rightMenu;
    private ThemeResourceHelper mResourceHelper;
    private TextView imgMenu;
    private Button rechargeBtn;
    private TextView remaining_money_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining_money);
        // Must run before the first onResume, since getBalance writes into remaining_money_number,
        // which is found here.
        initView();
        String theme = getThemeInfo();
        if (theme !=null && "MyTheme_Night".equals(theme)) {
            isBlackTheme = true;
        } else {
            isBlackTheme = false;
        }
    }

    /**
     * 加载时处理事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume, so the shown balance updates after coming back from
        // RechargeActivity or TransactionDetailsActivity.
        getBalance();
    }

    /**
     * 获取剩余金额
     */
    private void getBalance(){
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getBalance(), new SimpleObserver<BalanceEntity>() {
            @Override
            public void onNext(@NonNull BalanceEntity balanceEntity) {
                super.onNext(balanceEntity);
                // The text changes only for a response with code 0 and a non-null balance; any
                // other response leaves the previous text shown.
                if (balanceEntity!=null && balanceEntity.getState()!=null && balanceEntity.getState().getCode()==0 &&
                            balanceEntity.getData()!=null && balanceEntity.getData().getBalance()!=null){
                    remaining_money_number.setText(balanceEntity.getData().getBalance());
                }
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
    }

    private void initView() {
        layoutLayer = (FrameLayout) findViewById(R.id.layout_layer);

        mMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetric);

        mResourceHelper = ThemeResourceHelper.getInstance(mContext);
        // Takes the drawable from the title_background theme attribute, falling back to the
        // title_background_color resource when the theme does not supply one.
        Drawable titleBackground =
                mResourceHelper.getDrawableByAttr(R.attr.title_background,
                        getResources().getDrawable(R.color.title_background_color));
        titleView = (TitleBarView) findViewById(R.id.title_bar);
        titleView.setBackground(titleBackground);
        // mutate gives this view its own drawable state, so setting alpha 0 makes only this title
        // bar transparent and not other users of the same drawable.
        titleView.getBackground().mutate().setAlpha(0);
        rightMenu = titleView.getLinearLayout(Gravity.RIGHT);
        // Attaches layout_textview inside the right-hand area; its R.id.textview view becomes the
        // transaction details entry handled by onClick.
        LayoutInflater.from(this).inflate(R.layout.layout_textview, rightMenu, true);
        rightMenu.findViewById(R.id.textview).setOnClickListener(this);
        titleView.setDividerVisible(false);
        // The same view that received the click listener above, now given its label and white
        // text.
        imgMenu = (TextView) rightMenu.findViewById(R.id.textview);
        titleView.setLeftTextDrawable(R.drawable.ic_return);
        imgMenu.setText(R.string.transaction_details);
        imgMenu.setTextColor(getResources().getColor(R.color.white));
        titleView.setOnLeftTextClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        rechargeBtn = (Button) findViewById(R.id.recharge);
        rechargeBtn.setOnClickListener(this);

        remaining_money_number = (TextView) findViewById(R.id.remaining_money_number);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's own click handling runs first; ids not matched below are then ignored.
        super.onClick(view);

        switch (view.getId()){
            case R.id.recharge:         // 充值
                Intent intent = new Intent(RemainingMoneyActivity.this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.textview:         //交易明细
                Intent intent1 = new Intent(RemainingMoneyActivity.this, TransactionDetailsActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
