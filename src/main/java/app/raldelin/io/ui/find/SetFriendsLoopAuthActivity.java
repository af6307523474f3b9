/*
 * Shows one switch for hiding a friend's moments. The starting state is read from the fauth1
 * column of the row for this friend and the current login. Toggling calls setAuth, which sends "1"
 * or "0" to the server and writes the same value to that row only after success. With no network
 * or a failed request, resetSwitch puts the switch back. RESULT_OK tells the caller the setting
 * changed.
 */
package app.raldelin.io.ui.find;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.setting.PrivateOption;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.setting.adapter.PrivateOptionAda;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对一个好友 (extra entity) 的朋友圈权限: 不看他的朋友圈。
 * 保存在服务器 (type 1 不看 / 0 看), 本地记在 UserTable.fauth1, 朋友圈列表只显示 fauth1=0 的好友
 */
public class SetFriendsLoopAuthActivity extends BaseActivity {

    /**
     * Friend from the entity extra. Its uid keys both the server call and the local row.
     */
    private Login mUser;
    private PrivateOption mOption;
    private PrivateOptionAda mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.screens_loop_auth_title);
        mUser = (Login) getIntent().getSerializableExtra("entity");

        // The switch starts on only when fauth1 is 1. Any other stored value, or no row, starts it
        // off.
        mOption = new PrivateOption(R.string.screens_hide_their_moments, 0, getFauth() == 1);
        List<PrivateOption> options = new ArrayList<>();
        options.add(mOption);
        mAdapter = new PrivateOptionAda(options, new PrivateOptionAda.OnItemChildCheckedChanged() {
            @Override
            public void onCheckedChanged(int pos, boolean nowState) {
                setAuth(nowState);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Filters by both the friend uid and the current login id, so rows stored for other accounts
     * are not read. A missing row returns 0, and the cursor is closed in finally even on return.
     */
    private int getFauth() {
        Cursor cursor = new UserTable(AbsTable.DBType.Readable).getDataBase().query(UserTable.TABLE_NAME,
                new String[]{UserTable.COLUMN_FAUTH1}, UserTable.COLUMN_UID + "=? AND " + UserTable.COLUMN_LOGIN_ID + "=?",
                new String[]{mUser.uid, ResearchCommon.getUserId(this)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * hide is the switch's new state, so !hide is the state to restore on failure.
     */
    private void setAuth(final boolean hide) {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            resetSwitch(!hide);
            return;
        }
        showProgressDialog(getString(R.string.send_request));
        RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().setFriendCircleAuth(hide ? "1" : "0", mUser.uid), bindToLifecycle(),
                new MyObserve<HttpResultBean>() {
                    @Override
                    public void onResult(HttpResultBean result) {
                        hideProgressDialog();
                        // The local row is written only after the server accepts. For example,
                        // hide = true sends "1" and stores 1; hide = false sends "0" and stores 0.
                        if (result.getState() != null && result.getState().getCode() == 0) {
                            ContentValues values = new ContentValues();
                            values.put(UserTable.COLUMN_FAUTH1, hide ? 1 : 0);
                            new UserTable(AbsTable.DBType.Writable).getDataBase().update(UserTable.TABLE_NAME, values,
                                    UserTable.COLUMN_UID + "=? AND " + UserTable.COLUMN_LOGIN_ID + "=?",
                                    new String[]{mUser.uid, ResearchCommon.getUserId(mContext)});
                            setResult(RESULT_OK);
                        } else {
                            ToastUtils.showShort(mContext, result.getState() == null || TextUtils.isEmpty(result.getState().getMsg())
                                    ? getString(R.string.setup_failed) : result.getState().getMsg());
                            resetSwitch(!hide);
                        }
                    }
                });
    }

    /**
     * Updates the option model and redraws the whole adapter, which holds this single option.
     */
    private void resetSwitch(boolean state) {
        mOption.setState(state);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
