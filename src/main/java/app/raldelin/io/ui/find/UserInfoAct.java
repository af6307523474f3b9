/*
 * Shows the user profile passed as the serializable extra "user" as a vertical list of label/value
 * rows handed to UserInfoOptionAda. initData builds the rows once from onCreate: always four, in
 * the order nickname, address, sex and contact.
 */
package app.raldelin.io.ui.find;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.user.UserInfoOptionAda;
import app.raldelin.io.adapter.user.bean.UserInfoOption;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfoAct extends BaseActivity {
	@Override
	public void notifyByThemeChanged() {

	}

	RecyclerView recyclerView;

	Login user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo);

		showBack(true);
		setTitleText("");

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		initData();
	}

	private void initData() {


		user = (Login) getIntent().getSerializableExtra("user");

		List<UserInfoOption> dataList = new ArrayList<>();
		// A missing extra gives four rows with null values.
		if (user == null) {
			dataList.add(new UserInfoOption(getString(R.string.nickname), null));
			dataList.add(new UserInfoOption(getString(R.string.addr), null));
			dataList.add(new UserInfoOption(getString(R.string.sex), null));
			dataList.add(new UserInfoOption(getString(R.string.email), null));
		} else {
			dataList.add(new UserInfoOption(getString(R.string.nickname), user.nickname));

			// Defaults to the incompletely text; province and city are joined with no separator,
			// so "A" and "B" give "AB", and a city without a province is not shown.
			UserInfoOption addr = new UserInfoOption(getString(R.string.addr), getString(R.string.incompletely));
			if (!TextUtils.isEmpty(user.provinceid)) {
				if (!TextUtils.isEmpty(user.cityid)) {
					addr.setValue(user.provinceid + user.cityid);
				} else {
					addr.setValue(user.provinceid);
				}
			}
			dataList.add(addr);


			UserInfoOption gender = new UserInfoOption(getString(R.string.sex), getString(R.string.incompletely));

			// Only "0" and "1" map to a sex label; null or any other value keeps the incompletely
			// text.
			if (user.gender != null) {

				if (user.gender.equals("0")) {
					gender.setValue(getString(R.string.man));
				} else if (user.gender.equals("1")) {
					gender.setValue(getString(R.string.femal));
				}
			}
			dataList.add(gender);


			UserInfoOption email = new UserInfoOption(getString(R.string.email), user.phone);
			if (user.phone != null && user.phone.contains("@")) {
				email.setKey(getString(R.string.profile_email));
			} else {
				email.setKey(getString(R.string.phone));
			}
			dataList.add(email);
		}

		recyclerView.setAdapter(new UserInfoOptionAda(dataList));
	}
}
