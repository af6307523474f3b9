/*
 * Edits a friend's remark. onCreate reads the friend's uid and current display name, puts the name
 * in the edit box and makes the title's save text the click target. Saving sends the trimmed text
 * to the server. On success the local user row is updated if it exists, and the remark goes back
 * to the caller as the markName extra with RESULT_OK.
 */
package app.raldelin.io.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;

/**
 * 给好友设置备注 (extra fuid, re_name 为现在显示的名字); 成功后返回 markName
 */
public class RemarkActivity extends BaseActivity {

    /**
     * Taken from the fuid extra. It keys both the server request and the local UserTable lookup.
     */
    private String mFuid;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        mFuid = getIntent().getStringExtra("fuid");
        showBack(true);
        setTitleText(R.string.memo_name_information);
        TextView right = getTitleRightText();
        right.setText(R.string.save);
        right.setOnClickListener(this);

        mEditText = findViewById(R.id.et_content);
        // A null name leaves the box empty. Otherwise the caret is placed after the prefilled text
        // so typing appends.
        String name = getIntent().getStringExtra("re_name");
        if (name != null) {
            mEditText.setText(name);
            mEditText.setSelection(name.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The text is trimmed, so whitespace-only input is sent as an empty remark.
        final String remark = mEditText.getText().toString().trim();
        // Without a network the base handler shows the error, nothing is sent and the page stays
        // open.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialog(getString(R.string.send_request));
        RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().remarkFriend(mFuid, remark), bindToLifecycle(),
                new MyObserve<HttpResultBean>() {
                    @Override
                    public void onResult(HttpResultBean result) {
                        hideProgressDialog();
                        // A missing state or a non-zero code shows a toast and keeps the page
                        // open, so the user can retry.
                        if (result.getState() == null || result.getState().getCode() != 0) {
                            ToastUtils.showShort(mContext, result.getState() == null || TextUtils.isEmpty(result.getState().getMsg())
                                    ? getString(R.string.commit_data_error) : result.getState().getMsg());
                            return;
                        }
                        // The local row is changed only when the friend already exists in
                        // UserTable. The result is returned to the caller either way.
                        UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                        Login user = userTable.query(mFuid);
                        if (user != null) {
                            user.remark = remark;
                            userTable.update(user);
                        }
                        Intent data = new Intent();
                        data.putExtra("markName", remark);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
