/*
 * Menu screen for choosing where a chat background comes from. onCreate reads the uid, the chat
 * type (default 100) and the current background URL from the launching intent. A click forwards
 * the same three extras to either the local picker or the internet picker. A local broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. It closes this screen whenever
 * the action "raldelin.setbackground" is sent through the app's LocalBroadcastManager, even while
 * a picker is in front.
 */
package app.raldelin.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.ui.chat.SelectBackgroundMapActivity;
import app.raldelin.io.ui.chat.SelectBackgroundMapActivityInternet;

public class SetChatBackgroundActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These defaults hold only until onCreate reads the intent. getStringExtra returns null when
     * the extra is missing, so strUid can become null.
     */
    private String strUid = "";
    /**
     * 100 is used when the intent has no "typechat" extra. The value is passed through to the
     * pickers unchanged.
     */
    private int nTypeChat = 100;
    private String strCurrentbkgndUrl;
    private LinearLayout mselect_background_map;
    private LinearLayout mselect_background_map_internet;
    /**
     * Finishes this screen when a local "raldelin.setbackground" broadcast arrives.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("raldelin.setbackground")) {
                Log.e("SetChatBackgroundAct","收到广播");
                // Finishing removes this menu from the back stack, so leaving the picker returns
                // to the screen that opened the menu.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the inherited mContext field at this activity.
        mContext = this;
        setContentView(R.layout.activity_set_chat_background);
        initTitle();
        strUid = getIntent().getStringExtra("uid"); //传递uid
        nTypeChat = getIntent().getIntExtra("typechat",100);
        strCurrentbkgndUrl = getIntent().getStringExtra("bkgnd");
        initComponent();
        // The receiver stays registered for the whole lifetime of the activity, including while a
        // picker activity covers it.
        registerReceiver();
    }

    @Override
    public void notifyByThemeChanged() {
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.chat_background);
    }

    private void initComponent(){
        mselect_background_map = (LinearLayout) findViewById(R.id.select_background_map);
        mselect_background_map_internet = (LinearLayout) findViewById(R.id.select_background_map_internet);
        mselect_background_map.setOnClickListener(this);
        mselect_background_map_internet.setOnClickListener(this);
    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("raldelin.setbackground");
        // LocalBroadcastManager delivers only broadcasts sent through the same manager within this
        // app's process, not system-wide broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver,intentFilter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both branches send identical extras; only the target picker class differs.
            case R.id.select_background_map: {
                Intent intent = new Intent(this, SelectBackgroundMapActivity.class);
                intent.putExtra("typechat",nTypeChat);
                intent.putExtra("uid",strUid);
                intent.putExtra("bkgnd",strCurrentbkgndUrl);
                startActivity(intent);
            }
            break;
            case R.id.select_background_map_internet: {
                Intent intent = new Intent(this, SelectBackgroundMapActivityInternet.class);
                intent.putExtra("typechat",nTypeChat);
                intent.putExtra("uid",strUid);
                intent.putExtra("bkgnd",strCurrentbkgndUrl);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the manager would keep holding the receiver and, through it, the destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }
}
