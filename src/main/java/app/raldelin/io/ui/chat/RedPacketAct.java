/*
 * Collects an amount, an optional share count and a note for a red packet, checks them against the
 * stored balance and sends the packet as a chat message. initComponent reads the intent to choose
 * fiat mode (type 10, USD or CNY with 2 decimals) or coin mode (any other type, 5 decimals), then
 * wires up the watcher, the currency popup and the send button. checkAndSend validates the input,
 * takes the lock field, builds a MessageInfo and hands it to a worker. The worker stores the
 * server reply in messageResult and info. The observer then reads those fields to either finish
 * the screen or show the error and release the lock.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.dialogwindow.BsvSwitchPop;
import app.raldelin.io.utils.BsvMoneyUtil;
import app.raldelin.io.utils.MoneyValueFilter;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ImageToast;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RedPacketAct extends BaseActivity implements View.OnClickListener{

    /**
     * etNum and tvGroupUserCount stay null unless the intent marks the packet as a group one,
     * which is why checkAndSend tests etNum for null before reading it.
     */
    EditText etMoeny,etNum,etDes;
    TextView tvSend,tvSwitch,tvGroupUserCount;
    boolean single=true;
    boolean isArma=true;
    BsvSwitchPop switchPop;

    /**
     * A value of 10 selects fiat mode; the default 9 and any other value select coin mode.
     */
    int cmdType=9;
    String toId="";
    String toName="";
    String toUrl="";
    /**
     * Group member count from the "count" extra, default 1; it caps how many shares may be
     * requested.
     */
    int userCount;

    /**
     * Send is enabled only while the amount field has text, so clearing the field on a currency
     * switch disables it again.
     */
    MyTextWatcher watcher=new MyTextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if(etMoeny.length()>0){
                tvSend.setEnabled(true);
            }else {
                tvSend.setEnabled(false);
            }
        }
    };
    boolean isSamsung=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_red_packet);
        mContext = this;

        initTitle();
        initComponent();
        RxBus.getDefault().send(Config.RxCode.REFRESH_BSV);
        new SlidingLayout(this).bindActivity(this);
    }

    private void initTitle() {
        showBack(true);
    }

    private void initComponent() {
        etMoeny=findViewById(R.id.moeny);
        etDes=findViewById(R.id.des);
        tvSend=findViewById(R.id.tvSend);
        tvSend.setEnabled(false);
        tvSwitch=findViewById(R.id.tvSwitch);

        Intent intent=getIntent();

        cmdType=intent.getIntExtra("type",9);
        single=intent.getBooleanExtra("single",true);
        if(!single){//群红包
            userCount=intent.getIntExtra("count",1);
            tvGroupUserCount=findViewById(R.id.tvUserCount);
            etNum=findViewById(R.id.num);
            tvGroupUserCount.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_Group).setVisibility(View.VISIBLE);
            tvGroupUserCount.setText(getString(R.string.group_user_count,userCount));
        }
        toId=intent.getStringExtra("toId");
        toName=intent.getStringExtra("toName");
        toUrl=intent.getStringExtra("toUrl");

        // Samsung devices get a DigitsKeyListener that accepts digits and a decimal point but no
        // sign; other devices get a signed decimal number input type.
        isSamsung=Build.BRAND.equalsIgnoreCase("samsung");

        if(cmdType==10){//usd/cny
            // Fiat amounts are limited to 2 decimal places through the shared MoneyValueFilter.
            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});
            if(isSamsung){
                etMoeny.setKeyListener(new DigitsKeyListener(false, true));
            }else {
                etMoeny.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
                        InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_CLASS_NUMBER);
            }
            // A Chinese locale starts in CNY (moenyType 3) and any other locale in USD (moenyType
            // 2); getType maps these to "cny" and "usd".
            if("zh-cn".equals(BMapApiApp.getInstance().getLocalLanguage())){
                isArma=false;
                tvSwitch.setText("CNY");
                moenyType=3;
            }else {
                moenyType=2;
                tvSwitch.setText("USD");
            }
        }else {//bsv
            // Coin mode disables the currency row and hides its arrow, so moenyType stays 0,
            // getType returns "bsv" and amounts take up to 5 decimals.
            etMoeny.setHint("0.00000");
            findViewById(R.id.llType).setEnabled(false);
            findViewById(R.id.imgSwitch).setVisibility(View.GONE);
            if(isSamsung){
                etMoeny.setKeyListener(new DigitsKeyListener(false, true));
            }else {
                etMoeny.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
                        InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_CLASS_NUMBER);
            }
            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(5)});
            tvSwitch.setText("BSV");
        }

        etMoeny.addTextChangedListener(watcher);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSend();
            }
        });

        findViewById(R.id.llType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                showMorePop(v,cmdType);
                v.setEnabled(true);
            }
        });
    }

    //显示更多的弹窗
    private void showMorePop(View v,int cmdType) {
        // The popup is built once, with the cmdType of the first call, and reused on later clicks.
        if (switchPop == null) {
            switchPop = new BsvSwitchPop(this, cmdType, new BsvSwitchPop.OnOptionsListener() {
                @Override
                public void onItemClick(View view, int type) {
                    // Picking the current currency changes nothing. Picking a different one resets
                    // the label, the hint and the 2-decimal filter and clears the amount.
                    if (moenyType==type)
                        return;
                    moenyType=type;
                    switch (moenyType){
                        case 3:
                            tvSwitch.setText("CNY");
                            etMoeny.setHint("0.01");
                            etMoeny.setText("");
                            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});
                            break;
                        case 2:
                            tvSwitch.setText("USD");
                            etMoeny.setHint("0.01");
                            etMoeny.setFilters(new InputFilter[]{valueFilter.setDigits(2)});
                            etMoeny.setText("");
                            break;
                    }
                }
            });
        }
        switchPop.showAsDropDown(v);
    }


    private void checkAndSend() {
        // An empty amount is rejected before any parsing; both branches show the same message.
        if(etMoeny.length()<1){
            if(cmdType==9){
                ToastUtils.showShort(this,getString(R.string.redpacket_tip_peleas_input_money));
            }else {
                ToastUtils.showShort(this,getString(R.string.redpacket_tip_peleas_input_money));
            }
            return;
        }
        int num=1;
        // etNum is read only in group mode, so single packets always use a count of 1.
        if(etNum!=null&&etNum.getVisibility()==View.VISIBLE){
            String numText=etNum.getText().toString();
            num=TextUtils.isEmpty(numText)?0:Integer.valueOf(numText);
            // Example: with userCount 5, counts 1 to 4 pass and 5 or more are rejected. When
            // userCount is 1 or less, only the lower bound of 1 is checked. An empty field counts
            // as 0 and fails.
            if(num<1){
                ToastUtils.showShort(this,getString(R.string.redpacket_tip_num));
                return;
            }else if(userCount>1&&num>=userCount){
                ToastUtils.showShort(this,getString(R.string.redpacket_max_num)+"-1");
                return;
            }
        }
        Double money=Double.valueOf(etMoeny.getText().toString());
        // Only USD amounts are converted with BsvMoneyUtil.usd2Rmb before the balance check; CNY
        // and coin amounts are compared as entered against the RMB balance from UserCountMsg.
        if(moenyType==2){
            money=BsvMoneyUtil.usd2Rmb(money);
        }

        if (money > Double.valueOf(UserCountMsg.getIns().getRMBMoney())) {
            ImageToast.toast(this, getString(R.string.balance_not_enth));
            return;
        }
        // The lock stops a second tap from sending again while a request is in flight. It is
        // released only on failure or error, because success finishes the activity.
        if(lock)
            return;
        lock=true;
        final int count=num;

        Login loginResult = ResearchCommon.getLoginResult(mContext);
        final MessageInfo message = MessageInfo.createSendMessage(BMapApiApp.getInstance(),loginResult, 150);

        if(etDes.length()<1){
            message.content=getString(R.string.red_packet_hint);
        }else {
            message.content=etDes.getText().toString();
        }
        tvSend.setEnabled(false);
        // voicetime carries the share count and voiceUrl the amount as text. For example, a count
        // of 3 and an amount of 12.5 give voicetime 3 and voiceUrl "12.5"; for USD input, voiceUrl
        // holds the converted value.
        message.voicetime=count;
        message.voiceUrl=money+"";
        Log.e("ttt","mmmm:"+message.voiceUrl);
        message.setBurned(false);
        message.toid = toId;
        message.toname = toName;
        message.tourl = toUrl;
        // typechat is 100 for a single chat and 300 for a group.
        message.typechat=single? 100:300;
        RxUtils.theardWork(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The request sends the currency code from getType. Only a reply with state code 0
                // is saved to MessageTable, with send and read state set to 1, and announced on
                // the RxBus.
                messageResult=ResearchCommon.getResearchInfo().sendRedPacketMessage(message,getType());
                if (messageResult != null
                        && messageResult.mState != null
                        && messageResult.mState.code == 0) {
                    info = messageResult.mMessageInfo;
                    info.sendState = 1;
                    info.readState = 1;
                    new MessageTable(AbsTable.DBType.Writable).insert(info);
                    RxBus.getDefault().send(Config.RxCode.CHAT_SEND_RED_PACKET_SUCC,info);
                    emitter.onNext(true);
                }else {
                    emitter.onNext(false);
                }
                emitter.onComplete();
            }
        }, new SimpleObserver<Boolean>() {
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                tvSend.setEnabled(true);
                lock=false;
            }

            @Override
            public void onNext(@NonNull Boolean aBoolean) {
                super.onNext(aBoolean);
                if(aBoolean){

                    finish();
                }else {
                    // The server's error text is shown only when a state came back; a null result
                    // just re-enables the button.
                    if(messageResult!=null&&messageResult.mState!=null){
                        ToastUtils.showShort(RedPacketAct.this,messageResult.mState.errorMsg);
                    }
                    tvSend.setEnabled(true);
                    lock=false;
                }
            }
        });
    }
    /**
     * Both fields are written by the worker and read by the observer's onNext.
     */
    MessageResult messageResult;
    MessageInfo info;
    /**
     * Returns "usd" when fiat mode has moenyType 2, "cny" for any other fiat selection, and "bsv"
     * in coin mode.
     */
    private String getType() {
        if(cmdType==10){
            return moenyType==2?"usd":"cny";
        }else {
            return "bsv";
        }
    }

    MoneyValueFilter valueFilter=new MoneyValueFilter();
    /**
     * 2 means USD and 3 means CNY; the value stays 0 in coin mode.
     */
    int moenyType=0;
    boolean lock=false;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void notifyByThemeChanged() {

    }
}
