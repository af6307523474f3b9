/*
 * Runs the change-password screen: three fields strip spaces as they are typed, and onClick
 * validates them in a fixed order before modifyPwd sends the old and new password with the user id
 * through LoginModel. The response goes to modifyMessage. On success it clears the saved password
 * for the matching stored account, calls exitLogin(false), rewrites the "remenber_shared"
 * preferences and opens LoginActivity. Every failure is shown through errorDialog. A Handler
 * separately maps message 11121 carrying a ResearchJiaState to a toast and finish, or to an error
 * dialog.
 */
package app.raldelin.io.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.ui.login.LoginActivity;

import com.app.base.dialog.ErrorDia;
import com.app.base.dialog.IDialogListener;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.md5.AESUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;

import java.util.List;

public class ModifyPwdAct extends BaseActivity {

	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;

	private Button mOkBtn;

	/**
	 * Trimmed snapshots taken in onClick; modifyPwd sends the old and new values, and the handler
	 * writes mInputNewPwd into the stored Login.
	 */
	private String mInputOldPwd;
	private String mInputNewPwd;
	private String mInputConfirmPwd;

	private InputMethodManager inputMethodManager;

	/**
	 * Holds the keys isRemenber, username and password, which modifyMessage rewrites after a
	 * successful change.
	 */
	public SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_pwd_view);

		mContext = this;
		mPreferences = getSharedPreferences("remenber_shared", MODE_PRIVATE);

		initTitle();
		initCompent();
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void initTitle() {
		showBack(true);
		setTitleText(R.string.modify_pwd);
	}

	private void initCompent() {
		mOkBtn = (Button) findViewById(R.id.ok);
		mOkBtn.setOnClickListener(this);

		mOldPwdEdit = (EditText) findViewById(R.id.old_pwd);
		mNewPwdEdit = (EditText) findViewById(R.id.new_pwd);
		mConfirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);

		// Removes every space by splitting on " " and joining the pieces, so "ab cd" becomes
		// "abcd" with the cursor put back at start (2). setText fires this watcher again, but the
		// new text has no space, so the second pass changes nothing.
		mOldPwdEdit.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i=0;i<str.length;i++){
						str1 +=str[i];
					}
					mOldPwdEdit.setText(str1);
					mOldPwdEdit.setSelection(start);
				}
			}
		});
		// Same space stripping as the old-password field.
		mNewPwdEdit.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i=0;i<str.length;i++){
						str1 +=str[i];
					}
					mNewPwdEdit.setText(str1);
					mNewPwdEdit.setSelection(start);
				}
			}
		});
		// Same space stripping as the old-password field.
		mConfirmPwdEdit.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i=0;i<str.length;i++){
						str1 +=str[i];
					}
					mConfirmPwdEdit.setText(str1);
					mConfirmPwdEdit.setSelection(start);
				}
			}
		});

	}

	/**
	 * With no network it only posts BASE_MSG_NETWORK_ERROR to the base handler and shows no
	 * progress dialog. Otherwise the progress dialog stays up until modifyMessage has handled the
	 * result.
	 */
	private void modifyPwd() {

		if (!ResearchCommon.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
			return;
		}
		showProgressDialog(getString(R.string.send_request));
		LoginModel.getLoginModel().modifyPassword(
				mInputOldPwd,
				mInputNewPwd,
				ResearchCommon.getUserId(BMapApiApp.getInstance()),
				new MyObserve<HttpResultBean<Login>>(){
					@Override
					public void onResult(HttpResultBean<Login> httpResultBean) {
						super.onResult(httpResultBean);
						modifyMessage(httpResultBean);
						hideProgressDialog();
					}
				}, bindToLifecycle());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The first failing check sets the message, so all three empty checks come before any
		// length check. For example, old "abc" with an empty new field reports the missing new
		// password, not the short old one. Lengths 8 to 20 inclusive pass: 7 or 21 characters
		// fail. Only the new password goes through pswCheck.
		if (v.getId() == R.id.ok) {
			mInputNewPwd = mNewPwdEdit.getText().toString().trim();
			mInputOldPwd = mOldPwdEdit.getText().toString().trim();
			mInputConfirmPwd = mConfirmPwdEdit.getText().toString().trim();

			String errorMsg = null;
			boolean isRight = false;

			if (TextUtils.isEmpty(mInputOldPwd)) {
				errorMsg = mContext.getResources().getString(R.string.please_input_old_new_confirm);
			} else if (TextUtils.isEmpty(mInputNewPwd)) {
				errorMsg = mContext.getResources().getString(R.string.please_input_new_pwd_confirm);
			} else if (TextUtils.isEmpty(mInputConfirmPwd)) {
				errorMsg = mContext.getResources().getString(R.string.please_input_new_confirm_pwd_confirm);
			} else if (mInputOldPwd == null || mInputOldPwd.length() < 8 || mInputOldPwd.length() > 20) {
				errorMsg = mContext.getResources().getString(R.string.password_length_not_less_chan_eight);
			} else if (TextUtils.isEmpty(mInputNewPwd) || mInputNewPwd.length() < 8
					|| mInputNewPwd.length() > 20) {
				errorMsg = mContext.getResources().getString(R.string.password_length_not_less_chan_eight);
			} else if(TextUtils.isEmpty(mInputConfirmPwd) || mInputConfirmPwd.length() < 8
					|| mInputConfirmPwd.length() > 20){
				errorMsg = mContext.getResources().getString(R.string.password_length_not_less_chan_eight);
			} else if (!ResearchCommon.pswCheck(mInputNewPwd)) {
				errorMsg = mContext.getResources().getString(R.string.password_format_Verification_error);
			} else if(mInputNewPwd.equals(mInputOldPwd)) {
				errorMsg = mContext.getResources().getString(R.string.new_old_pwd_not_equalse);
			} else if(!mInputNewPwd.equals(mInputConfirmPwd)) {
				errorMsg = mContext.getResources().getString(R.string.check_pwd_hint);
			} else if (!ResearchCommon.verifyNetwork(ModifyPwdAct.this)) {
				errorMsg = getString(R.string.network_error);
			} else {
				isRight = true;
			}
			if (isRight) {
				modifyPwd();
			} else {
				errorDialog(errorMsg);
			}
		}
	}


	/**
	 * Fixed server texts are swapped for the matching localized resource, and any other non-empty
	 * text is shown as received. A null state or an empty message falls back to a default resource
	 * string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 11121:
					ResearchJiaState modifyState = (ResearchJiaState) msg.obj;
					String showStr = "";
					if (modifyState != null) {
						if (modifyState.code == 0) {

							// Keeps the stored login's password in step with the new one before
							// the screen closes.
							Login modifyne = ResearchCommon.getLoginResult(mContext);
							if (modifyne != null) {
								modifyne.password = mInputNewPwd;
								ResearchCommon.saveLoginResult(mContext, modifyne);
							}

							if(modifyState.errorMsg == null || modifyState.errorMsg.equals("") ){
								showStr = mContext.getResources().getString(R.string.modity_success);
							}else{
								//此处作判断--如果是 修改成功 那么换成指定语言的 反之则为对应的返回值
								if(modifyState.errorMsg.equals("修改成功")){
									showStr = mContext.getResources().getString(R.string.modity_success);
								}else{
									showStr = modifyState.errorMsg;
								}
							}

							ToastUtils.showShort(mContext,showStr);
							finish();
						}else{
							if(modifyState.errorMsg == null || modifyState.errorMsg.equals("")){
								showStr = mContext.getResources().getString(R.string.commit_data_error);
							}else{
								//此处作判断--如果是 旧密码错误 那么换成指定语言的 反之则为对应的返回值
								if(modifyState.errorMsg.equals("旧密码错误")){
									showStr = mContext.getResources().getString(R.string.old_password_error);
								}else{
									showStr = modifyState.errorMsg;
								}
							}
							errorDialog(showStr);
						}
					} else {
						errorDialog(mContext.getResources().getString(R.string.commit_data_error));
					}
					break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	ErrorDia errorDia;

	/**
	 * Each call builds a new ErrorDia and stores it in errorDia. Confirm dismisses the dialog held
	 * in that field, and cancel does nothing.
	 */
	public void errorDialog(String error) {

		errorDia = new ErrorDia(ModifyPwdAct.this, error);
		errorDia.setiDialogListener(new IDialogListener() {

			@Override
			public void onConfirm() {
				errorDia.dismiss();
			}

			@Override
			public void onCancle() {
			}
		});
		errorDia.show();
	}

	@Override
	public void notifyByThemeChanged() {
	}

	/**
	 * Branches on the state code: 0 means success, 1 shows the server message through
	 * runOnUiThread, and anything else shows that message, or commit_data_error when the state is
	 * null.
	 */
	private void modifyMessage( HttpResultBean<Login> httpResultBean){
		if(httpResultBean.getState() != null && httpResultBean.getState().getCode() == 0){
			LoginAccountModule loginAccountModule =  new LoginAccountModule();
			List<LoginAccount> list = loginAccountModule.getAllLoginAccount(this);
			Login login = ResearchCommon.getLoginResult(this);
			if(list != null ){
				// Matches on the phone number of the stored login and stops at the first match, so
				// at most one saved account has its password blanked.
				for(int i= 0;i<list.size();i++){
					LoginAccount loginAccount = list.get(i);
					if(login.phone.equals(loginAccount.getAccount())){
						loginAccount.setPassword("");
						new LoginAccountModule().updateAccount(loginAccount,this);
						break;
					}
				}
			}

			BMapApiApp.getInstance().exitLogin(false);
			// Keeps the current username, marks remember as true and stores the AESUtils output of
			// an empty input under "password", so the login screen starts with no usable password.
			String username = mPreferences.getString("username", "");
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("isRemenber", true);
			editor.putString("username", username);
			editor.putString("password", AESUtils.encrypt("", "password"));
			editor.apply();

			// The toast appears only when the server message equals this locale's success text,
			// and LoginActivity is started either way.
			if (mContext.getResources().getString(R.string.modity_success).equals(httpResultBean.getState().getMsg())) {
				ToastUtils.showShort(mContext,mContext.getResources().getString(R.string.modity_success));
			}
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		}else if(httpResultBean.getState() != null && httpResultBean.getState().getCode() == 1){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					errorDialog(httpResultBean.getState().getMsg());
				}
			});

		}else{
			errorDialog(httpResultBean.getState() != null ? httpResultBean.getState().getMsg()
					: mContext.getResources().getString(R.string.commit_data_error));
		}
	}
}
