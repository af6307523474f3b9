/*
 * Shows a list of setting rows that serves two modes chosen by the intent extra "type": 0 is
 * privacy (friend verification switch, blacklist, do-not-disturb list) and 1 is new-message
 * notification (receive switch, voice, vibration). Rows are PrivateOption objects in a
 * RecyclerView driven by PrivateOptionAda. Switch changes reach onCheckedChanged and row taps
 * reach itemClickListener, and both dispatch on the row's command id. Toggles change the cached
 * Login and save it with ResearchCommon.saveLoginResult, some only after a SettingModel request.
 * The doing* flags drop new toggles of the same kind while a request is pending.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.setting.PrivateOption;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.SetGestureActivity;
import app.raldelin.io.lock.StartLockActivity;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.SettingModel;
import app.raldelin.io.ui.chat.ListOfListActivity;
import app.raldelin.io.ui.setting.adapter.PrivateOptionAda;

import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivateSetAct extends BaseActivity {

    /**
     * Default shared preferences; onResume reads the "isLock" key from here.
     */
    private SharedPreferences preferences;


    PrivateOption lockOption;
    /**
     * Command ids stored in each row. They are constant final fields, which lets them serve as
     * case labels in both dispatch switches.
     */
    private final int Cmd_Private_Addfriend_Verify = 101;
    private final int Cmd_Private_Contacts = 102;
    private final int Cmd_Private_Lock = 11;
    private final int Cmd_Private_black_list = 12;
    private final int Cmd_Private_disturb_list = 13;
    private final int Cmd_Msg_Accept_Msg = 201;
    private final int Cmd_Msg_Has_Voice = 202;
    private final int Cmd_Msg_Has_Vibrate = 203;
    private final int Cmd_Msg_Accept_Call = 204;

    RecyclerView recyclerView ;
    PrivateOptionAda optionAda;
    List<PrivateOption> options;
    /**
     * Mode from the intent: 0 or 1. Any other value sets no title and builds no list or adapter.
     */
    private int mType;
    /**
     * Login read once in onCreate; the toggle handlers change this same object and save it back.
     */
    private Login mLogin;

    PrivateOption verifyOption;
    PrivateOption voiceOpt;//声音
    PrivateOption vibOpt;  //震动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mContext = this;
        mType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.act_private);
        mLogin = ResearchCommon.getLoginResult(mContext);
        initCompent();
        SlidingLayout rootLayout = new SlidingLayout(this);
        rootLayout.bindActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the lock row from the "isLock" preference whenever the screen returns. It also
        // sets the state of the third row, so the list must hold at least three rows when
        // lockOption is set.
        if (mType == 0) {
            boolean isLock = preferences.getBoolean("isLock", false);
            Log.d("xsacsdcdscdsc", "isLock: " + isLock);
            if (lockOption != null) {
                lockOption.setValue(isLock ? R.string.is_enabled : R.string.not_enabled);
                options.get(2).setState(isLock);
                if (optionAda != null) {
                    optionAda.notifyDataSetChanged();
                }
            }
        }

    }

    private void initCompent() {
        showBack(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (mType == 0) {
            setTitleText(R.string.private_setting);
            initPrivateData();
        } else if (mType == 1) {
            setTitleText(R.string.new_msg_notify);
            initMsgTipData();
        }
    }

    /**
     * The verification switch is on when verify == 1, and with no login it starts off. The
     * blacklist and do-not-disturb rows are plain entries built with 0.
     */
    private void initPrivateData() {
        options = new ArrayList<>();
        boolean state = false;
        boolean isRecoment = false;
        if (mLogin != null){
            state = mLogin.verify==1;
            isRecoment = mLogin.isTuiJianContact;
        }
        verifyOption = new PrivateOption(R.string.friend_Confirmation, Cmd_Private_Addfriend_Verify, state);
        options.add(verifyOption);
        options.add(new PrivateOption(R.string.black_list, Cmd_Private_black_list, 0));
        options.add(new PrivateOption(R.string.not_disturb_list, Cmd_Private_disturb_list, 0));

        initAdapter();
    }


    /**
     * All flags default to true when there is no login. Voice and vibration rows are always built
     * but added only while receiving is on, so the list is [receive, voice, vibrate] or just
     * [receive]. checkAccpetMsg relies on this order.
     */
    private void initMsgTipData() {
        options = new ArrayList<>();
        boolean state = true;
        boolean isVoice = true;
        boolean isShock = true;
        boolean acceptCall = true;

        if (mLogin != null) {
            state = mLogin.isAcceptNew;
            isVoice = mLogin.isOpenVoice;
            isShock = mLogin.isOpenShake;
            acceptCall = mLogin.isNotifyCall();
        }
        options.add(new PrivateOption(R.string.Receive_new_message_notifications, Cmd_Msg_Accept_Msg, state));

        voiceOpt = new PrivateOption(R.string.voices, Cmd_Msg_Has_Voice, isVoice);
        vibOpt = new PrivateOption(R.string.shock, Cmd_Msg_Has_Vibrate, isShock);

        if (state) {
            options.add(voiceOpt);
            options.add(vibOpt);
        }
        initAdapter();
    }


    /**
     * The adapter is created and attached only once; later calls leave the existing one in place.
     */
    private void initAdapter() {
        if (optionAda == null) {
            optionAda = new PrivateOptionAda(options, new PrivateOptionAda.OnItemChildCheckedChanged() {
                @Override
                public void onCheckedChanged(int pos, boolean nowState) {
                    PrivateOption opt = optionAda.getItem(pos);
                    int cmd = opt.getCmd();
                    // Several cases return early when a switch is turned on while the stored flag
                    // is already on, so nothing is saved or sent for them. Turning a switch off is
                    // never filtered this way.
                    switch (cmd) {

                        case Cmd_Private_Addfriend_Verify://好友验证
                            // A missing login ignores the toggle entirely.
                            if (mLogin == null || (nowState && mLogin.verify == 1)){
                                return;
                            }
                            setVerify(nowState);

                            break;
                        case Cmd_Private_Contacts://通讯录推荐
                            if (nowState && mLogin.isTuiJianContact){
                                return;
                            }
                            mLogin.isTuiJianContact = nowState;
                            ResearchCommon.saveLoginResult(BMapApiApp.getInstance(), mLogin);
                            break;
                        case Cmd_Msg_Accept_Msg:
                            checkAccpetMsg(nowState);
                            break;
                        case Cmd_Msg_Has_Voice:
                            if (nowState && mLogin.isOpenVoice)
                                return;
                            mLogin.isOpenVoice = nowState;
                            ResearchCommon.saveLoginResult(mContext, mLogin);
                            break;
                        case Cmd_Msg_Has_Vibrate:
                            if (nowState && mLogin.isOpenShake)
                                return;
                            mLogin.isOpenShake = nowState;
                            ResearchCommon.saveLoginResult(mContext, mLogin);
                            break;
                        case Cmd_Msg_Accept_Call:
                            checkAccpetCall(nowState);
                            break;
                        default:
                            break;
                    }
                }
            });
            recyclerView.setAdapter(optionAda);
            optionAda.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Only three row ids react to taps. Blacklist and do-not-disturb both open ListOfListActivity
     * with type "blacklist" or "freelist". The lock row opens SetGestureActivity with activityNum
     * 4 when its state is on, and StartLockActivity otherwise.
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            PrivateOption opt = optionAda.getItem(position);
            Log.e("onItemClick", "::" + opt.getCmd() + "," + opt.isState());
            switch (opt.getCmd()){
                case Cmd_Private_black_list:
                    Intent intent = new Intent(PrivateSetAct.this, ListOfListActivity.class);
                    intent.putExtra("type", "blacklist");
                    startActivity(intent);
                    break;
                case Cmd_Private_disturb_list:
                    Intent intent1 = new Intent(PrivateSetAct.this, ListOfListActivity.class);
                    intent1.putExtra("type", "freelist");
                    startActivity(intent1);
                    break;
                case Cmd_Private_Lock://四位手势密码
                    if (opt.isState()) {//开
                        Intent mIntent = new Intent(PrivateSetAct.this, SetGestureActivity.class);
                        mIntent.putExtra("activityNum", 4);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(PrivateSetAct.this, StartLockActivity.class);
                        startActivity(mIntent);
                    }
                    break;
            }
        }
    };

    SettingModel model;


    boolean doingAcceptMsg = false;

    /**
     * Changes isAcceptNew and the rows at once, before the server replies, and saves the login
     * only when the reply code is 0.
     */
    private void checkAccpetMsg(final boolean state) {
        if (doingAcceptMsg){
            return;
        }
        if (mLogin == null || (state && mLogin.isAcceptNew)){
            return;
        }
        doingAcceptMsg = true;

        showProgressDialog("");
        mLogin.isAcceptNew = state;
        if (!state) {
            // Removing index 1 twice drops voice, then vibrate, which has shifted into index 1.
            options.remove(1);
            options.remove(1);
            optionAda.notifyDataSetChanged();
        } else {
            // Inserting vibOpt then voiceOpt at index 1 restores the order [receive, voice,
            // vibrate].
            options.add(1, vibOpt);
            options.add(1, voiceOpt);
            optionAda.notifyDataSetChanged();
        }
        // The second argument is false here and true in checkAccpetCall. The guard flag is cleared
        // only in onNext.
        getModel().setMegPush(state, false, new MyObserve<HttpResultBean>(){
            @Override
            public void onNext(@NonNull HttpResultBean jiaResponse) {
                super.onNext(jiaResponse);
                hideProgressDialog();
                if (jiaResponse!=null && jiaResponse.getState()!=null){
                    int code = jiaResponse.getState().getCode();
                    if (code == 0) {
                        ResearchCommon.saveLoginResult(BMapApiApp.getInstance(), mLogin);
                    }
                }
                doingAcceptMsg = false;
            }
        }, bindToLifecycle());
    }

    boolean doingAcceptCall = false;

    /**
     * Unlike the receive toggle, this one does not skip a repeat of the current state. The login's
     * call-notify flag changes and is saved only after code 0.
     */
    public void checkAccpetCall(final boolean state) {
        if (doingAcceptCall)
            return;
        showProgressDialog("");
        doingAcceptCall = true;
        getModel().setMegPush(state, true, new MyObserve<HttpResultBean>(){
            @Override
            public void onNext(@NonNull HttpResultBean jiaResponse) {
                super.onNext(jiaResponse);
                hideProgressDialog();
                if (jiaResponse!=null && jiaResponse.getState()!=null){
                    int code = jiaResponse.getState().getCode();
                    if (code == 0) {
                        mLogin.setNotifyCall(state);
                        ResearchCommon.saveLoginResult(BMapApiApp.getInstance(), mLogin);
                    }
                }
                doingAcceptCall = false;
            }
        }, bindToLifecycle());
    }

    /**
     * Creates the SettingModel on first use, and every request then shares it.
     */
    private SettingModel getModel() {
        if (model == null)
            model = new SettingModel();
        return model;
    }

    /**
     * Sends 1 or 0 after a network check. Success stores verify and saves the login. Failure
     * resets the switch to the stored value: for example, turning it on while verify is 0 and
     * getting a non-zero code turns the switch back off.
     */
    private void setVerify(final boolean verify) {
        if (doingVerify) {
            return;
        }
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }

        doingVerify = true;
        showProgressDialog(getString(R.string.send_request));
        getModel().setVerify(verify?1:0, new MyObserve<HttpResultBean>(){
            @Override
            public void onResult(@NonNull HttpResultBean tBean) {
                super.onResult(tBean);
                hideProgressDialog();
                if (tBean!=null && tBean.getState()!= null){
                    int code = tBean.getState().getCode();
                    if (code == 0){
                        if (verify) {
                            mLogin.verify = 1;
                        } else {
                            mLogin.verify = 0;
                        }
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.set_successfully));
                        ResearchCommon.saveLoginResult(mContext, mLogin);
                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.setup_failed));
                        if (verifyOption != null) {
                            verifyOption.setState(mLogin.verify == 1);
                            if (optionAda != null) {
                                optionAda.notifyDataSetChanged();
                            }
                        }
                    }
                }
                doingVerify = false;
            }
        }, bindToLifecycle());
    }
    /**
     * Set before the verify request and cleared in onResult, so taps in between return early.
     */
    boolean doingVerify = false;

    @Override
    public void notifyByThemeChanged() {
    }

}
