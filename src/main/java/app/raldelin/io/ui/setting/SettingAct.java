/*
 * Shows the settings screen as a list of entries, each tagged with an integer command, and sends
 * each tap to another screen, a dialog or an action according to that command. A version result
 * cached by TaskManager is read when the list is built, and again when the update entry is tapped.
 * A fresh check reports back through RxBus to checkUpdateInfo, which marks the update entry and
 * may show the upgrade dialog. RxBus registration in onCreate is paired with unregistration in
 * onDestroy, so the @Subscribe methods get events only while the activity lives. Logout asks for
 * confirmation, then notifies the server, blanks the stored password of the remembered account and
 * opens the login screen.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.SetAppSizeActivity;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.entity.VersionInfo;
import app.raldelin.io.entity.setting.SettingOption;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.ui.dialogwindow.UpDataDia;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.setting.adapter.SettingOptionAda;
import app.raldelin.io.utils.DownloadAppUtils;
import app.raldelin.io.utils.NotifycationUtils;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

public class SettingAct extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    SettingOptionAda ada;
    List<SettingOption> options;
    SettingOption updateOption;
    VersionInfo mVersion;
    UpDataDia upDataDia;
    /**
     * Command codes carried by each SettingOption; onItemClicked switches on them, so every code
     * used in the list needs a matching case label.
     */
    private final int Opt_Cmd_logout = 5;
    private final int Opt_Cmd_Account = 11;
    private final int Opt_Cmd_New_Msg_Tip = 12;
    private final int Opt_Cmd_MAP = 13;
    private final int Opt_Cmd_Text_Size = 14;
    private final int Opt_Cmd_Privace = 15;
    private final int Opt_Cmd_Notification_Setting = 17;
    private final int Opt_Cmd_Update = 18;
    private final int Opt_Cmd_Facebook = 19;
    private final int Opt_Cmd_Help = 20;
    private final int Opt_Cmd_Allow_BG_Run = 21;
    private final int Opt_Cmd_About = 22;
    private final int Opt_Cmd_Ring = 23;
    private final int Opt_Cmd_LANGUAGE = 24;
    Confirm_Dia confirm_dia;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // mContext is used later by the dialogs and by intents built in listeners.
        mContext = this;
        setContentView(R.layout.setting_tab);
        initTitle();
        initComponent();
        SlidingLayout rootView = new SlidingLayout(this);         // 新建一个可以拖拽的布局
        rootView.bindActivity(this);                                         // 绑定当前 Activity
        // Registers the @Subscribe methods checkUpdateInfo and actClose for bus events.
        RxBus.getDefault().register(this);

    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.setting);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity once it is being
        // torn down.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The option list must exist before initAdapter, because the adapter is built from it.
        initSettingOptions();
        initAdapter();
    }

    private void initAdapter() {
        // The null check keeps the adapter and its click listener from being created twice.
        if (ada == null) {
            ada = new SettingOptionAda(options);
            recyclerView.setAdapter(ada);
            ada.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The row is disabled only while onItemClicked runs synchronously and is
                    // enabled again as soon as that call returns.
                    view.setEnabled(false);
                    onItemClicked(position, ada.getItem(position).getCmd(), ada.getItem(position));
                    view.setEnabled(true);
                }
            });
        }
    }

    /**
     * Codes with no case label do nothing. The position argument is passed through but the switch
     * relies only on cmd and the option.
     */
    private void onItemClicked(int position, int cmd, SettingOption options) {
        switch (cmd) {
            case Opt_Cmd_logout:
                showExitDialog();
                break;
            case Opt_Cmd_Account:
                startActivity(new Intent(this, AccountAct.class));
                break;
            case Opt_Cmd_New_Msg_Tip:
                // The extra type = 1 sets this entry apart from the privacy case, which opens the
                // same activity without it.
                Intent intent = new Intent(mContext, PrivateSetAct.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case Opt_Cmd_LANGUAGE:
                startActivity(new Intent(this, LanguageSettingAct.class));
                break;
            case Opt_Cmd_MAP:
                startActivity(new Intent(this, MapSettingActivity.class));
                break;
            case Opt_Cmd_Text_Size:
                startActivity(new Intent(this, SetAppSizeActivity.class));
                break;
            case Opt_Cmd_Privace:
                startActivity(new Intent(this, PrivateSetAct.class));
                break;
            case Opt_Cmd_Notification_Setting:
                // If notifications are already enabled, the notification settings page opens
                // directly. Otherwise a confirm dialog explains the problem, and confirming opens
                // the same page.
                if (NotifycationUtils.isNotificationEnabled(this)) {
                    NotifycationUtils.toSettingNotifycation(this);
                } else {
                    showPermissions(getString(R.string.tip_no_notification));
                }
                break;
            case Opt_Cmd_Allow_BG_Run:
                showPermissions(getString(R.string.system_permissions_settings));
                break;
            case Opt_Cmd_About:
                startActivity(new Intent(this, AboutAct.class));
                break;
            case Opt_Cmd_Update:
                // Skips a second lookup when the row already shows the tip and the known version
                // says a new one exists. In every other case checkUpgrade runs.
                if (options.isShowTip() && mVersion != null && mVersion.hasNewVersion == 1) {
                    showUpgradeDialog();
                } else {
                    checkUpgrade();
                }
                break;
            case Opt_Cmd_Facebook:
                Intent it = new Intent(this, FeedBackAct.class);
                startActivity(it);
                break;
            case Opt_Cmd_Help:
                String god = ResearchInfo.SERVER_PREFIX;
                // Example: with a Chinese locale the result is SERVER_PREFIX +
                // "/user/api/help?l=zh-cn"; any other locale gets "?l=en-us".
                String url = god+"/user/api/help";
                if (ResearchCommon.isZh(mContext)) {
                    url += "?l=zh-cn";
                } else {
                    url += "?l=en-us";
                }
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", getString(R.string.help));
                startActivity(intent1);
                break;
        }
    }

    /**
     * The order of the adds is the order on screen. The update entry is kept in a field so later
     * check results can switch its tip on.
     */
    private void initSettingOptions() {
        options = new ArrayList<>();
        options.add(new SettingOption(R.string.mine_setting_account, false, Opt_Cmd_Account));
        options.add(new SettingOption(R.string.setting_language,false,Opt_Cmd_LANGUAGE));
        options.add(new SettingOption(R.string.change_map_notify, false, Opt_Cmd_MAP));
        options.add(new SettingOption(R.string.font_size, false, Opt_Cmd_Text_Size));
        options.add(new SettingOption(R.string.message_board_notification, false, Opt_Cmd_Notification_Setting));
        updateOption = new SettingOption(R.string.check_versioin, false, Opt_Cmd_Update);
        HttpResultBean<VersionInfo> nowVersion = TaskManager.getIns().getVersionInfo();
        // A state code of 0 counts as success, and only then is the data read. mVersion can end up
        // null here if the data is null.
        if (nowVersion != null && nowVersion.getState() != null && nowVersion.getState().getCode() == 0) {
            mVersion = nowVersion.getData();
            if (nowVersion.getData() != null) {
                if (nowVersion.getData().hasNewVersion == 1) {
                    updateOption.setShowTip(true);
                }
            }
        }
        options.add(updateOption);
        options.add(new SettingOption(R.string.set_feedback, false, Opt_Cmd_Facebook));
        options.add(new SettingOption(R.string.about_us, false, Opt_Cmd_About));
        options.add(new SettingOption(R.string.screens_logout, false, Opt_Cmd_logout));

    }

    /**
     * Shared by the notification and background-run entries. Confirming opens notification
     * settings and also finishes this screen; cancelling does nothing. Each call replaces
     * confirm_dia with a new dialog.
     */
    private void showPermissions(String s) {
        confirm_dia = new Confirm_Dia(this, s);
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                NotifycationUtils.toSettingNotifycation(SettingAct.this);
                finish();
            }

            @Override
            public void onCancle() {

            }
        });
        confirm_dia.show();
    }

    private boolean doingCheckUpdate = false;

    private void checkUpgrade() {

        // The flag is cleared before the method returns, so it only blocks re-entry during the
        // call itself, not while a network check is still pending.
        if (doingCheckUpdate) return;
        doingCheckUpdate = true;

        // read the cache first
        HttpResultBean<VersionInfo> nowVersion = TaskManager.getIns().getVersionInfo();
        if (nowVersion != null && nowVersion.getState() != null && nowVersion.getState().getCode() == 0) {
            // A cached success result is handled directly with the same logic that handles the bus
            // event.
            checkUpdateInfo(nowVersion);
        } else {
            showProgressDialog("");
            // With no usable cached result, a progress dialog is shown and TaskManager runs the
            // check. checkUpdateInfo, subscribed to Config.RX_CCHEK_UPDATE_INFO, is what hides
            // that dialog.
            TaskManager.getIns().checkUpdate(FeatureFunction.getAppVersionName(this));
        }
        doingCheckUpdate = false;
    }

    @Subscribe(code = Config.RX_CCHEK_UPDATE_INFO)
    public void checkUpdateInfo(HttpResultBean<VersionInfo> nowVersion) {
        // A null result or a null state produces no message; only the progress dialog is hidden.
        if (nowVersion != null && nowVersion.getState() != null) {
            if (nowVersion.getState().getCode() == 0) {
                mVersion = nowVersion.getData();
                // A new version shows the dialog and marks the update row, then refreshes the
                // adapter so the tip appears. No new version shows a toast. A non-zero code shows
                // the server's message.
                if (mVersion != null && mVersion.hasNewVersion == 1) {
                    showUpgradeDialog();
                    if (updateOption != null) {
                        updateOption.setShowTip(true);
                        if (ada != null) ada.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showShort(this, getString(R.string.no_version));
                }
            } else {
                ToastUtils.showShort(this, nowVersion.getState().getMsg());
            }
        }
        // Runs on every path, including the cached path where no progress dialog was shown.
        hideProgressDialog();
    }

    private void showUpgradeDialog() {
        // The dialog is built once, from mVersion as it is at that moment (title e.g. "Raldelin v"
        // + version + the new-version text). Later calls reuse it and only replace the listener.
        if (upDataDia == null) {
            upDataDia = new UpDataDia(this, "Raldelin v" + mVersion.version + " " +
                    mContext.getResources().getString(R.string.new_version), mVersion.discription,
                    mContext.getResources().getString(R.string.check_new_version));
        }
        upDataDia.setiDialogListener(new IDialogListener() {
            @Override
            public void onCancle() {
                // A forced update keeps the dialog open on cancel. Together with
                // setCancelable(false) below, the back key and outside touches cannot dismiss it
                // either.
                if (mVersion == null || !mVersion.isFouceUpdate()) {
                    upDataDia.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                upDataDia.dismiss();
                // Confirming dismisses the dialog and starts the download using the version's URL
                // and version string.
                DownloadAppUtils.getIns()
                        .downloadForAutoInstall(mContext, mVersion.downloadUrl,
                                mVersion.version, "Raldelin" + getString(R.string.upgrade));
            }
        });
        upDataDia.show();
        upDataDia.setCancelable(false);
        upDataDia.setCanceledOnTouchOutside(false);
    }

    private void showExitDialog() {
        confirm_dia = new Confirm_Dia(this, getString(R.string.exit_tip));
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                // doLogout already calls finish, and then finish is called again here.
                doLogout();
                finish();
            }

            @Override
            public void onCancle() {

            }
        });
        confirm_dia.show();

    }

    private void doLogout() {
        // The logout request runs asynchronously. The uid is cleared only in onNext, while the
        // local cleanup below runs at once without waiting for the reply.
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().loginOut(ResearchCommon.getUserId(this)),
                new MyObserve<HttpResultBean>() {
                    @Override
                    public void onNext(@NonNull HttpResultBean httpResultBean) {
                        super.onNext(httpResultBean);
                        ResearchCommon.setUid("");
                    }
                });
        BMapApiApp.getInstance().exitLogin(true);

        // The remembered username defaults to "" when absent. The comparison below then matches
        // only accounts whose account value equals that default.
        SharedPreferences shared = getSharedPreferences("remenber_shared",
                MODE_PRIVATE);
        LoginAccountModule module = new LoginAccountModule();
        List<LoginAccount> loginAccountList = module.getAllLoginAccount(SettingAct.this);

        String tempname = shared.getString("username", "");

        Log.d("dsvdfvdfvdfvdfv", "loginout: " + tempname);

        // Every saved account matching the remembered username has its password blanked, and the
        // whole list is written back. A null list skips the save.
        if (loginAccountList != null) {
            for (int i = 0; i < loginAccountList.size(); i++) {
                if (tempname.equals(loginAccountList.get(i).getAccount())) {
                    loginAccountList.get(i).setPassword("");
                }
            }
            module.saveAllAccount(this, loginAccountList);
        }

        // Marks the session as logged out in ACache, opens the login screen, clears the stored
        // gesture and closes this screen.
        ACache.get(this).put("isLogin_state", false);
        startActivity(new Intent(this, LoginActivity.class));
        DeviceSpInfo.getInstance().clearGesture();
        finish();
    }

    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH , threadMode = ThreadMode.MAIN)
    public void actClose(String actIf){
        // Any non-empty string containing "SettingAct" closes this screen, for example
        // "SettingAct,AboutAct". The contains test already covers the equals test. Null or empty
        // strings are ignored, and the handler runs on the main thread.
        if (!TextUtils.isEmpty(actIf) && (actIf.equals("SettingAct") || actIf.contains("SettingAct"))) {
            finish();
        }
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
