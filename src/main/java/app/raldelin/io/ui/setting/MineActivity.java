/*
 * Shows the signed-in user's profile header and a fixed menu of five settings entries, each
 * leading to another screen. The header is filled from the stored login result at creation. A
 * broadcast receiver keeps it current by reloading the avatar or setting a new nickname. The
 * activity registers with RxBus and the receiver in onCreate and drops both in onDestroy. An RxBus
 * event with the notify-change-UI code rebuilds the menu adapter, and menu taps are dispatched by
 * each option's cmd value rather than by row position.
 */
package app.raldelin.io.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.setting.SettingOption;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.SetGestureActivity;
import app.raldelin.io.lock.StartLockActivity;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.main.fragment.adapter.MineAdapter;
import app.raldelin.io.ui.mine.EditProfileActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.SlidingLayout;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity {
    private TextView mAppName, mPhoneNum;
    private LinearLayout layout_bg;
    private ImageView mHeader;
    private LinearLayout message_item;

    private List<SettingOption> optionList;
    private MineAdapter mineAdapter;
    private RecyclerView recyclerView;
    private Context mParentContext;
    private SharedPreferences preferences;
    /**
     * Handles the actions added in register: refresh reloads the avatar from the current login
     * result, falling back to default_user, and update sets the name from the intent's nickname
     * extra. The show and hide friends-loop actions fall into an empty branch.
     */
    BroadcastReceiver mReBoradCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("raldelin_show_new_friends_loop")
                    || action.equals("raldelin_hide_new_friends_loop")) {
            } else if (action.equals("raldelin_action_refresh_chat_head_url")) {
                ImgLoadUtils.loadDefaleId(mParentContext, mHeader, ResearchCommon.getLoginResult(
                        mParentContext).headsmall, R.mipmap.default_user);
            } else if (action.equals("raldelin_update_nickname")) {
                String nickname = intent.getStringExtra("nickname");
                mAppName.setText(nickname);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_tab_header_2);
        RxBus.getDefault().register(this);
        // mParentContext must be set before register and the login lookup below, because both use
        // it.
        mParentContext = this;
        showBack(true);
        setTitleText(R.string.main_tab4);
        layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
        recyclerView = (RecyclerView) findViewById(R.id.fragement_mine_recyclerview);
        mPhoneNum = (TextView) findViewById(R.id.mine_extra);
        mAppName = (TextView) findViewById(R.id.mine_name);
        mHeader = (ImageView) findViewById(R.id.circle);
        message_item =(LinearLayout)findViewById(R.id.message_item);
        message_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mParentContext,EditProfileActivity.class);
                startActivity(intent);
            }
        });
        // Registered against mParentContext, which is this activity, and unregistered in onDestroy
        // through the same context.
        register();

        Login info = ResearchCommon.getLoginResult(mParentContext);
        // With no stored login, the name, ID and avatar views keep whatever the layout gives them.
        if (info != null) {
            mAppName.setText(info.nickname);
            mPhoneNum.setText("ID: " + info.uid);
            ImgLoadUtils.loadDefaleId(mParentContext, mHeader, info.headsmall, R.mipmap.default_user);
        }
        // initData must run before initAdapter, because the adapter wraps optionList.
        initData();
        initAdapter();
        preferences = PreferenceManager.getDefaultSharedPreferences(mParentContext);
        new SlidingLayout(this).bindActivity(this);
    }

    private void initAdapter() {
        mineAdapter = new MineAdapter(optionList);
        // Overriding canScrollVertically turns off vertical scrolling for this list's layout
        // manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mParentContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setAdapter(mineAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        mineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from optionList, the same list given to the adapter, and routed
                // by its cmd, so reordering rows in initData does not change where each one leads.
                SettingOption settingOption = optionList.get(position);
                switch (settingOption.getCmd()) {
                    case 1:
                        Intent settingIntent = new Intent(mParentContext, SettingAct.class);
                        startActivity(settingIntent);
                        break;
                    // Cmd 2 and cmd 3 open the same PrivateSetAct; only cmd 2 adds a type extra of
                    // 1.
                    case 2:
                        Intent iNotify = new Intent(mParentContext, PrivateSetAct.class);
                        iNotify.putExtra("type", 1);
                        startActivity(iNotify);
                        break;
                    case 3:
                        Intent iPrivace = new Intent(mParentContext, PrivateSetAct.class);
                        startActivity(iPrivace);
                        break;
                    case 4:
                        startActivity(new Intent(mParentContext, DataBaseAct.class));
                        break;
                    case 5:

                        // Marks setIsBack before opening either screen. When a lock is already
                        // set, the gesture screen opens with activityNum 4; otherwise the lock
                        // start screen opens.
                        DeviceSpInfo spInfo = new DeviceSpInfo();
                        spInfo.setIsBack(true);
                        if (spInfo.getLock()) {
                            Intent intent = new Intent(mParentContext, SetGestureActivity.class);
                            intent.putExtra("activityNum", 4);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mParentContext, StartLockActivity.class);
                            startActivity(intent);
                        }
                        break;

                }
            }
        });
    }

    private static final int album = 1;
    private static final int favorite = 2;
    private static final int expression = 3;
    private static final int theme = 4;
    private static final int setting = 5;

    /**
     * Only the avatar refresh and nickname actions are subscribed here.
     */
    private void register() {
        IntentFilter itf = new IntentFilter();
        itf.addAction("raldelin_action_refresh_chat_head_url");
        itf.addAction("raldelin_update_nickname");
        mParentContext.registerReceiver(mReBoradCast, itf);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the RxBus register and the receiver registration done in
        // onCreate; mReBoradCast is assigned when the activity is constructed.
        RxBus.getDefault().unregister(this);
        if (mReBoradCast != null) {
            mParentContext.unregisterReceiver(mReBoradCast);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the menu in display order with cmd values 1 to 5, each row carrying its own left icon
     * and the same right arrow drawable.
     */
    private void initData() {
        optionList = new ArrayList<>();
        optionList.add(new SettingOption(R.string.mine_account_setting, getResources().getDrawable(R.mipmap.mine_account), mParentContext.getDrawable(R.drawable.list_right_img), 1));
        optionList.add(new SettingOption(R.string.mine_notify_setting, getResources().getDrawable(R.mipmap.mine_notify), mParentContext.getDrawable(R.drawable.list_right_img), 2));
        optionList.add(new SettingOption(R.string.mine_privace_setting, getResources().getDrawable(R.mipmap.mine_privace), mParentContext.getDrawable(R.drawable.list_right_img), 3));
        optionList.add(new SettingOption(R.string.mine_database, getResources().getDrawable(R.mipmap.mine_database), mParentContext.getDrawable(R.drawable.list_right_img), 4));
        optionList.add(new SettingOption(R.string.mine_screen, getResources().getDrawable(R.mipmap.mine_screen), mParentContext.getDrawable(R.drawable.list_right_img), 5));
    }

    /**
     * Each event builds a new MineAdapter over the current optionList and attaches a fresh click
     * listener to it.
     */
    @Subscribe(code = Config.Rx_NOTIFY_CHANGE_UI)
    public void notifyUi() {
        initAdapter();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
