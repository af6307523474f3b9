/*
 * Builds one grid cell for each entry of ChatBKgndReSource.bkgndSource and gives the adapter the
 * chat uid, the chat type and the current background from the launching intent. The
 * "raldelin.setbackground" receiver is registered at the end of onCreate and removed in onDestroy,
 * so the broadcast only closes the screen while it exists.
 */
package app.raldelin.io.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.R;
import app.raldelin.io.adapter.BackGroudGridViewAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.chatui.ChatBKgndReSource;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.aries.ui.view.title.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of the bundled chat backgrounds. It closes itself when the local broadcast
 * "raldelin.setbackground" arrives.
 */
public class SelectBackgroundMapActivity extends BaseActivity {

	private GridView gview;
	private BackGroudGridViewAdapter mAdapter;
	private List<Object> data_list;
	private TitleBarView mTitleBarView;
	private ThemeResourceHelper mResourceHelper;
	private String strCurrentBkgndUrl;
    List<String> arrImages = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_select_background_map);

		String strUid = getIntent().getStringExtra("uid");
		// The chat type falls back to 100 when the caller leaves out "typechat".
		int ntypeChat= getIntent().getIntExtra("typechat", 100);
        strCurrentBkgndUrl = getIntent().getStringExtra("bkgnd");

		gview = (GridView) findViewById(R.id.gridview);
		getData();
		// Each cell gets its index as text, not an image path: three bundled backgrounds give "0",
		// "1" and "2", which the adapter receives as positions in bkgndSource.
		for (int i = 0; i < ChatBKgndReSource.bkgndSource.length; ++i) {
            arrImages.add(Integer.toString(i));
		}

		
		mAdapter = new BackGroudGridViewAdapter(mContext, arrImages, strUid, ntypeChat,strCurrentBkgndUrl);
		gview.setAdapter(mAdapter);
	
		initComponent();

		registerReceiver();
	}
	
	public List<Object> getData() {
		 return null;
	}
	private void initComponent() {

		mResourceHelper = ThemeResourceHelper.getInstance(this);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitleMainText(R.string.select_background_map);

		mTitleBarView.setLeftTextDrawable(mResourceHelper.getDrawableByAttr(R.attr.title_back_icon,
				 getResources().getDrawable(R.drawable.ic_return_default)));
		mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerReceiver() {

		IntentFilter intentFilter = new IntentFilter("raldelin.setbackground");
		LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, intentFilter);
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			if (intent.getAction().equals("raldelin.setbackground")) {
                finish();
			}
		}
	};

	@Override
	public void notifyByThemeChanged() {

	}

	/**
	 * Only left_btn closes the screen; every other id falls through to default and is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);

	}
}
