/*
 * A payment screen with three modes, chosen from the launching Intent: paying for a timeline item
 * (the "type" extra equals TYPE_UNLOCK), transferring to an address ("isTransfer"), or sending a
 * chat money message to a user. initComponent reads the Intent, picks the currency from the app
 * language and fills the recipient header. onClick then sends the pay button to payOrderTimeline
 * when a goods id was supplied, and to checkAndSend otherwise. Both send paths share the lock
 * flag, so a repeated tap is ignored until a result arrives, and both close the screen when the
 * result code is 0.
 */
package app.raldelin.io.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.dialogwindow.BsvSwitchPop;
import app.raldelin.io.utils.BsvMoneyUtil;
import app.raldelin.io.utils.MoneyValueFilter;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ImageToast;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ChatPaylActivity extends BaseActivity {

    ImageView imgHeader;
    EditText etCode, etMoeny;
    TextView tvName, tvTip, tvPay, tvActType, tvMoneyType;
    /**
     * Written inside the Observable in checkAndSend and read later in onNext to show the server's
     * errorMsg when the send fails.
     */
    MessageResult messageResult;
    /**
     * Set from the "isTransfer" extra. It chooses between the address transfer and the chat
     * message in checkAndSend, and picks which empty-amount toast is shown.
     */
    boolean isTransfer = false;
    MessageInfo info;
    /**
     * Recipient profile. It comes from the "toLogin" extra, or from getUserByNet in transfer mode,
     * and stays null until that request succeeds.
     */
    Login toLogin;
    String toUid;
    String addr;
    BsvSwitchPop switchPop;
    /**
     * When true, the currency popup changes the label and filter but leaves the input type of the
     * amount field unchanged.
     */
    boolean isSamsung = false;
    /**
     * One shared filter; every currency change reinstalls what setDigits(2) returns.
     */
    MoneyValueFilter valueFilter = new MoneyValueFilter();
    public static final int TYPE_UNLOCK = 2;
    // 3: CNY, 2: USD
    int moenyType = 3;
    /**
     * Non-empty only when the screen is launched in unlock mode; a non-empty value sends the pay
     * button to payOrderTimeline.
     */
    String timeLineId;
    /**
     * True while a send request is running. Each result handler clears it, and so does
     * getUserByNet's handler.
     */
    boolean lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.e("ChatDetailActivity", "onCreate: ");
        setContentView(R.layout.act_chat_pay);
        initTitle();
        initComponent();
        RxBus.getDefault().register(this);
    }

    private void initComponent() {
        imgHeader = (ImageView) findViewById(R.id.img);
        tvName = (TextView) findViewById(R.id.tvName);
        etMoeny = (EditText) findViewById(R.id.moeny);
        tvMoneyType = (TextView) findViewById(R.id.tvMoney);
        tvPay = (TextView) findViewById(R.id.tvPay);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvActType = (TextView) findViewById(R.id.tvActType);
        tvPay.setOnClickListener(this);
        etCode = (EditText) findViewById(R.id.et_code);

        // Only "zh-cn" keeps CNY; any other language switches the default to USD and relabels the
        // field. Both branches overwrite currentType, so after setup it is always "cny" or "usd",
        // never its declared "bsv".
        String localLanguage = BMapApiApp.getInstance().getLocalLanguage();
        isSamsung = Build.BRAND.equalsIgnoreCase("samsung");
        if ("zh-cn".equals(localLanguage)) {
            moenyType = 3;
            currentType = "cny";
        } else {
            moenyType = 2;
            currentType = "usd";
            tvMoneyType.setText("USD");
        }

        Intent intent = getIntent();
        // Unlock mode shows a fixed price in a disabled field and returns early, so no currency
        // listener or input filter is attached in this mode.
        if (intent.getIntExtra("type", 0) == TYPE_UNLOCK) {
            toLogin = (Login) intent.getSerializableExtra("toLogin");
            toUid = intent.getStringExtra("toId");
            initLogin();
            tvTip.setVisibility(View.GONE);
            tvActType.setText(R.string.ctimeline_pay_money);
            // The "money" extra is in RMB. In USD mode it is shown after converting RMB to satoshi
            // and then to USDT.
            double money = intent.getDoubleExtra("money", 0f);
            if (moenyType == 2) {
                money = BsvMoneyUtil.satoshi2Usdt(BsvMoneyUtil.rmb2Satoshi(money).doubleValue()).doubleValue();
            }

            timeLineId = intent.getStringExtra("goodsId");
            // Concatenation uses Double.toString, so a price of 5 shows as "5.0".
            etMoeny.setText(money + "");
            etMoeny.setEnabled(false);
            return;
        }


        isTransfer = intent.getBooleanExtra("isTransfer", false);
        // In transfer mode only an address is known, so the recipient profile is fetched from the
        // network; otherwise it comes straight from the Intent.
        if (isTransfer) {
            addr = intent.getStringExtra("addr");
            tvTip.setVisibility(View.GONE);
            tvActType.setText(R.string.chat_transfer_pay_moneny);
            getUserByNet();
        } else {
            toLogin = (Login) intent.getSerializableExtra("toLogin");
            toUid = intent.getStringExtra("toId");
            initLogin();
        }
        tvMoneyType.setOnClickListener(this);
        etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});

    }

    /**
     * A null toLogin leaves the header as laid out, and a null nickname shows as an empty name.
     */
    private void initLogin() {
        if (toLogin != null) {
            ImgLoadUtils.loadDefaleId(this, imgHeader, toLogin.headsmall, R.mipmap.default_user);
            tvName.setText(toLogin.nickname != null ? toLogin.nickname : "");
        }
    }

    private void initTitle() {
        showBack(true);
        getTitleBar().setTitleMainText("");
    }

    /**
     * The tapped view is disabled at once and enabled again 600 ms later to absorb double taps;
     * requests that take longer are guarded by lock.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.tvPay:
                if (TextUtils.isEmpty(timeLineId)) {
                    checkAndSend();
                    break;
                } else {
                    payOrderTimeline();
                }
                break;
            case R.id.tvMoney:
                showMorePop(v);
                break;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 600);
    }

    /**
     * Bound to the activity lifecycle. Only a code-0 result with data replaces toLogin and redraws
     * the header; any other result leaves it unchanged.
     */
    private void getUserByNet() {
        RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().getUserInfoByAddr(addr), bindToLifecycle(), new MyObserve<HttpResultBean<Login>>() {
            @Override
            public void onResult(@NonNull HttpResultBean<Login> loginHttpResultBean) {
                super.onResult(loginHttpResultBean);
                if (loginHttpResultBean != null && loginHttpResultBean.getState() != null && loginHttpResultBean.getState().getCode() == 0 && loginHttpResultBean.getData() != null) {
                    toLogin = loginHttpResultBean.getData();
                    initLogin();
                }
                lock = false;
            }
        });
    }


    /**
     * Checks run in this order: empty field, parse, USD conversion, balance, then lock. Validation
     * toasts therefore still appear while a request is running. Commas are removed before parsing,
     * so "1,200.50" becomes 1200.5.
     */
    private void checkAndSend() {
        if (etMoeny.length() < 1) {
            if (isTransfer) {
                ToastUtils.showShort(ChatPaylActivity.this, getString(R.string.chat_transfer_tip));
            } else {
                ToastUtils.showShort(ChatPaylActivity.this, getString(R.string.donate_tip_peleas_input_money));
            }
            return;
        }
        String moeny = etMoeny.getText().toString();
        double moenyFinal = Double.valueOf(moeny.replaceAll(",", ""));
        // In USD mode the amount becomes RMB here, so both the balance check and the value sent
        // use RMB. The text sent is then Double.toString of the converted value.
        if (moenyType == 2) {
            moenyFinal = BsvMoneyUtil.usd2Rmb(moenyFinal);
            moeny = moenyFinal + "";
        }


        // The balance kept by UserCountMsg is compared as RMB.
        if (moenyFinal > Double.valueOf(UserCountMsg.getIns().getRMBMoney())) {
            ImageToast.toast(this, getString(R.string.balance_not_enth));
            return;
        }

        if (lock) {
            return;
        }
        lock = true;
        if (isTransfer) {

            showIosStyleDialogWithNoText();
            // The amount goes out as text, already converted when the currency is USD.
            RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().transferMoney(addr, moeny + ""), bindToLifecycle(), new MyObserve<HttpResultBean>() {
                @Override
                public void onResult(@NonNull HttpResultBean loginHttpResultBean) {
                    super.onResult(loginHttpResultBean);

                    // The dialog is closed and the server message shown only when a state is
                    // present; only code 0 finishes the screen.
                    if (loginHttpResultBean == null || loginHttpResultBean.getState() == null) {

                    } else {
                        dismissIosStyleDialog();
                        ToastUtils.showShort(ChatPaylActivity.this, loginHttpResultBean.getState().getMsg());
                        if (loginHttpResultBean.getState().getCode() == 0) {
                            finish();
                        }
                    }
                    lock = false;
                }
            });


        } else {
            // Builds a chat message from the logged-in user, passing 152 as given. The amount is
            // stored as text in voiceUrl, voicetime is 1, and the recipient is set from toUid plus
            // the optional profile.
            final Login me = ResearchCommon.getLoginResult(mContext);
            final MessageInfo message = MessageInfo.createSendMessage(BMapApiApp.getInstance(), me, 152);
            Log.e("ttt", "mmmm:" + message.voiceUrl);
            message.setBurned(false);
            message.voicetime = 1;
            message.voiceUrl = moenyFinal + "";
            message.toid = toUid;
            if (toLogin != null) {
                message.toname = toLogin.nickname;
                message.tourl = toLogin.headsmall;
            }
            message.typechat = 300;
            showIosStyleDialogWithNoText();
            // The subscribe step calls redpacketTransfer with currentType. On code 0 it marks the
            // returned message sendState 1, inserts it into MessageTable, posts it on RxBus as
            // CHAT_SEND_RED_PACKET_SUCC and emits true; any other result emits false.
            RxUtils.theardWork(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                    messageResult = ResearchCommon.getResearchInfo().redpacketTransfer(message, currentType);
                    if (messageResult != null && messageResult.mState != null && messageResult.mState.code == 0) {
                        info = messageResult.mMessageInfo;
                        info.sendState = 1;
                        MessageTable table = new MessageTable(AbsTable.DBType.Writable);
                        // 插入数据库
                        table.insert(info);
                        RxBus.getDefault().send(Config.RxCode.CHAT_SEND_RED_PACKET_SUCC, info);
                        e.onNext(true);
                    } else {
                        e.onNext(false);
                    }
                    e.onComplete();
                }
            }, new SimpleObserver<Boolean>() {
                // Closes the dialog and clears lock so the user can try again.
                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    dismissIosStyleDialog();
                    lock = false;
                }

                @Override
                public void onNext(@NonNull Boolean aBoolean) {

                    dismissIosStyleDialog();
                    super.onNext(aBoolean);
                    // True finishes the screen. False shows the server's errorMsg when one exists
                    // and clears lock for a retry.
                    if (aBoolean) {
                        finish();
                    } else {
                        if (messageResult != null && messageResult.mState != null) {
                            ToastUtils.showShort(ChatPaylActivity.this, messageResult.mState.errorMsg);
                        }
                        lock = false;
                    }
                }
            });
        }
    }

    /**
     * Currency code passed to redpacketTransfer, kept in step with moenyType by initComponent and
     * the currency popup.
     */
    private String currentType = "bsv";

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * The popup is created on first use and reused. Choosing the current currency does nothing.
     * Switching relabels the field, reinstalls the filter and clears the typed text, so an amount
     * entered in one currency is not sent as the other.
     */
    private void showMorePop(View moreOpe) {
        if (switchPop == null) {
            switchPop = new BsvSwitchPop(this, 10, new BsvSwitchPop.OnOptionsListener() {
                @Override
                public void onItemClick(View view, int type) {
                    if (moenyType == type) {
                        return;
                    }
                    moenyType = type;
                    switch (moenyType) {
                        case 3:
                            tvMoneyType.setText("CNY");
                            etMoeny.setHint("0.00");
                            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});
                            if (!isSamsung) {
                                etMoeny.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                            }
                            currentType = "cny";
                            etMoeny.setText("");
                            break;
                        case 2:
                            tvMoneyType.setText("USD");
                            etMoeny.setHint("0.00");
                            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});
                            if (!isSamsung) {
                                etMoeny.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                            }
                            currentType = "usd";
                            etMoeny.setText("");
                            break;
                    }
                }
            });
        }
        switchPop.showAsDropDown(moreOpe);
    }


    /**
     * Unlike the other requests, this one uses RxUtils.netWork without bindToLifecycle. The dialog
     * is shown and lock set before the call.
     */
    private void payOrderTimeline() {
        if (lock) {
            return;
        }
        showIosStyleDialogWithNoText();
        lock = true;
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().payTimeLine(timeLineId), new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(@NonNull HttpResultBean httpResultBean) {
                super.onResult(httpResultBean);
                lock = false;
                dismissIosStyleDialog();
                // Code 0 posts AFTER_PAY_TIMELINE with the id and returns RESULT_OK with "dataId";
                // other codes toast errorMsg. Both finish the screen, so the caller sees RESULT_OK
                // only on success.
                if (httpResultBean != null && httpResultBean.getState() != null) {
                    if (httpResultBean.getState().getCode() == 0) {
                        RxBus.getDefault().send(Config.RxCode.AFTER_PAY_TIMELINE, timeLineId + "");
                        Intent i = new Intent();
                        i.putExtra("dataId", timeLineId);
                        setResult(Activity.RESULT_OK, i);

                    } else {
                        ToastUtils.showShort(ChatPaylActivity.this, httpResultBean.getState().errorMsg);
                    }
                    finish();
                }
                lock = false;
            }
        });
    }
}
