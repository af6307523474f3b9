/*
 * Lists provinces from the list passed in the intent extra chinaBeanList and listens on RxBus
 * while alive. When the close code arrives naming this activity, it passes the finish notice on
 * for EditAdressActivity and then finishes itself.
 */
package app.raldelin.io;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import app.raldelin.io.adapter.ProvinceAdapter;
import app.raldelin.io.base.BaseActivity;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.Config;

import java.util.ArrayList;

public class ProvinceActivity extends BaseActivity {

	private ListView mListView;
	private ProvinceAdapter mProvinceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		
		mListView = (ListView) findViewById(R.id.lv_province);

		initTitle();

		// 获取传过来的list集合
		ArrayList list = (ArrayList) getIntent().getSerializableExtra("chinaBeanList");

		if (mProvinceAdapter == null) {
			mProvinceAdapter = new ProvinceAdapter(list,this);
		}
		mListView.setAdapter(mProvinceAdapter);
		
		// This registration is paired with the unregister in onDestroy, so events stop once the
		// screen is gone.
		RxBus.getDefault().register(this);
	}

	private void initTitle() {
		showBack(true);
		setTitleText(R.string.area);
	}

	@Override
	public void notifyByThemeChanged() {

	}
	
	@Override
	protected void onDestroy() {
		RxBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(
			code = 13007,
			threadMode = ThreadMode.MAIN)
	public void actClose(String sendClass) {
		// Only a sender string equal to ProvinceActivity closes this screen. The notice is sent on
		// first so the edit-address screen finishes as well.
		if (!TextUtils.isEmpty(sendClass) && "ProvinceActivity".equals(sendClass)) {
			RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH,"EditAdressActivity");
			finish();
		}
	}
}
