/*
 * Multi-select friend picker. All users from UserTable are listed, and those whose uid appears in
 * the comma-separated uids extra start selected. Tapping a row toggles Login.isSelected and
 * updates the count on the title's right button. Confirming with a type other than 5 returns the
 * selected list. Type 5 needs at least two people, then creates a group, fetches the first page of
 * the group list, stores it, and broadcasts a refresh.
 */
package app.raldelin.io.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.ChooseContactAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.entity.SetRobotEntity;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 从好友中选多人。type 5: 用选中的人建群, 刷新群列表;
 * type 7: 选动态的可见范围, 返回 userlist (uids 为已选的, 逗号分隔)
 */
public class AddPersonActivity extends BaseActivity {

    /**
     * Also the default when no type extra is given, so a bare launch creates a group.
     */
    private static final int TYPE_CREATE_GROUP = 5;

    private int mType;
    /**
     * Shared by reference with the adapter. Selection state lives in each Login's isSelected
     * field, not in the adapter.
     */
    private List<Login> mUsers = new ArrayList<>();
    private ChooseContactAda mAdapter;
    private TextView mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mType = getIntent().getIntExtra("type", TYPE_CREATE_GROUP);
        showBack(true);
        setTitleText(R.string.select_contact);
        mRightBtn = getTitleRightText();
        mRightBtn.setOnClickListener(this);

        String uids = getIntent().getStringExtra("uids");
        // Matching is exact string comparison with no trimming. "12,34" preselects uids 12 and 34,
        // but "12, 34" would only match " 34" for the second entry.
        List<String> checked = TextUtils.isEmpty(uids) ? new ArrayList<String>() : Arrays.asList(uids.split(","));
        for (Login login : new UserTable(AbsTable.DBType.Readable).queryList()) {
            login.isSelected = checked.contains(login.uid);
            mUsers.add(login);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChooseContactAda(mUsers) {
            @Override
            protected void convert(BaseViewHolder helper, Login login) {
                super.convert(helper, login);
                // setGone(id, true) makes the checkbox visible. It is refreshed from isSelected on
                // every bind.
                helper.setGone(R.id.checkperson, true);
                CheckBox check = helper.getView(R.id.checkperson);
                check.setChecked(login.isSelected);
                // The checkbox is not clickable, so the row click is the only way to toggle. That
                // keeps isSelected the single source of truth.
                check.setClickable(false);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mUsers directly because the adapter holds the same list.
                mUsers.get(position).isSelected = !mUsers.get(position).isSelected;
                mAdapter.notifyDataSetChanged();
                showCount();
            }
        });
        recyclerView.setAdapter(mAdapter);
        showCount();
    }

    private ArrayList<Login> getSelected() {
        // Recomputed by scanning all users on every call, so the count and the result always match
        // the current flags.
        ArrayList<Login> list = new ArrayList<>();
        for (Login login : mUsers) {
            if (login.isSelected) {
                list.add(login);
            }
        }
        return list;
    }

    private void showCount() {
        int count = getSelected().size();
        // With 3 selected the button reads the ok string followed by "(3)". With none it reads
        // just the ok string.
        mRightBtn.setText(count == 0 ? getString(R.string.ok) : getString(R.string.ok) + "(" + count + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        ArrayList<Login> selected = getSelected();
        if (mType != TYPE_CREATE_GROUP) {
            // Any type other than 5 returns immediately, even when nothing is selected.
            setResult(RESULT_OK, new Intent().putExtra("userlist", selected));
            finish();
        } else if (selected.size() < 2) {
            // At least two people must be picked. The current user is not in the list but leads
            // the group name.
            ToastUtils.showShort(mContext, getString(R.string.screens_select_two));
        } else {
            createGroup(selected);
        }
    }

    /**
     * 建群 (群名为成员的昵称), 成功后重新取第一页群列表存入本地, 通知群列表刷新
     */
    private void createGroup(List<Login> selected) {
        // With no network, the request is never sent and the base handler shows the network error.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // Example: the current user "Ann" picking "Bo" and "Cy" gives the name "Ann,Bo,Cy". The
        // uids become "u1,u2" with no leading comma, because a separator is only added once the
        // builder is non-empty.
        StringBuilder name = new StringBuilder(ResearchCommon.getLoginResult(mContext).nickname);
        StringBuilder uids = new StringBuilder();
        for (Login login : selected) {
            name.append(",").append(login.nickname);
            uids.append(uids.length() > 0 ? "," : "").append(login.uid);
        }
        showProgressDialog(getString(R.string.send_request));
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().createRoom(name.toString(), uids.toString())
                .flatMap(new Function<SetRobotEntity, ObservableSource<RoomList>>() {
                    @Override
                    public ObservableSource<RoomList> apply(SetRobotEntity entity) {
                        // The createRoom response is ignored. The chain just fetches group list
                        // page "1" after creation succeeds, and a failure in either call ends in
                        // onError.
                        return RetrofitHelp.getIns().getAppApi().getRoomList("1");
                    }
                }), new SimpleObserver<RoomList>() {
            @Override
            public void onNext(@NonNull RoomList roomList) {
                super.onNext(roomList);
                hideProgressDialog();
                // Stored only when the list is present, but the refresh event and finish happen
                // either way.
                if (roomList.mRoomList != null) {
                    new RoomTable(AbsTable.DBType.Writable).insert(roomList.mRoomList);
                }
                RxBus.getDefault().send(Config.Rx_NOTIFY_REFRESH_COMMON_GROUP_LIST);
                finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                hideProgressDialog();
                // Shown for a failed create and for a failed list fetch alike.
                ToastUtils.showShort(mContext, getString(R.string.create_group_failed));
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
