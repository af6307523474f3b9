/*
 * Lists the users returned by getMatchedUsers. The request is bound to the activity lifecycle and
 * is sent once from onCreate. Code 0 builds the adapter once. Tapping a row opens
 * UserDetailsActivity with a Login, taken from the local UserTable when the uid is stored there
 * and otherwise built from the row's fields.
 */
package app.raldelin.io.ui.near;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.near.TantanHuzanAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.app.base.utils.SlidingLayout;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class TanTanHuzanAct extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private List<NearPerson> datas;
    private TantanHuzanAdapter adapter;

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tatan_huzan);

        initTitle();
        // Sets up the RecyclerView with a linear layout manager before the request, so initAdapter
        // only needs to attach the adapter.
        initView();
        SlidingLayout rootView = new SlidingLayout(this);
        rootView.bindActivity(this);

        sendLocation();
    }

    private void initTitle() {
        showBack(true);
        setTitleText(getTitle().toString());
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Creates and attaches the adapter only when none exists yet. Once an adapter is set, the call
     * leaves the list unchanged.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TantanHuzanAdapter(datas);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Looks the row's uid up in the readable local user table.
                    Login login = (new UserTable(AbsTable.DBType.Readable)).query(TanTanHuzanAct.this.adapter.getItem(position).getUid());
                    if (login == null){
                        login = new Login();
                        // The fallback Login copies uid, nickname, headsmall, sign and gender from
                        // the row.
                        login.uid = TanTanHuzanAct.this.adapter.getItem(position).getUid();
                        login.nickname = TanTanHuzanAct.this.adapter.getItem(position).getNickname();
                        login.headsmall = TanTanHuzanAct.this.adapter.getItem(position).getHeadsmall();
                        login.sign = TanTanHuzanAct.this.adapter.getItem(position).getSign();
                        login.gender = TanTanHuzanAct.this.adapter.getItem(position).getGender();
                        // isfriend is set from status only when status is non-empty. For example,
                        // "1" gives 1, and an empty status leaves the field as it is in a new
                        // Login.
                        if (!TextUtils.isEmpty(TanTanHuzanAct.this.adapter.getItem(position).getStatus())) {
                            login.isfriend = (Integer.valueOf(TanTanHuzanAct.this.adapter.getItem(position).getStatus()));
                        }
                    }

                    Intent intent = new Intent(TanTanHuzanAct.this, UserDetailsActivity.class);
                    // UserDetailsActivity receives the Login under the "user" key.
                    intent.putExtra("user", login);
                    startActivity(intent);
                }
            });
        }

    }

    private void sendLocation() {
        if (ResearchCommon.verifyNetwork(this)) {
            // bindToLifecycle ties the request to this activity's lifecycle. Code 0 stores the
            // list and builds the adapter. A null bean, a null state or any other code shows the
            // server-busy toast. Without a network, only the network-error toast is shown.
            RxUtils.netWorkBindLife(RetrofitHelp.getIns().getAppApi().getMatchedUsers(), this.bindToLifecycle(), new MyObserve<HttpResultBean<List<NearPerson>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearPerson>> bean) {
                    super.onResult(bean);
                    if (bean == null || bean.getState() == null) {
                        ToastUtils.showLong(TanTanHuzanAct.this, TanTanHuzanAct.this.getString(R.string.server_is_busy));
                    } else if (bean.getState().getCode() == 0) {
                        datas = bean.getData();

                        initAdapter();
                    } else {
                        ToastUtils.showLong(TanTanHuzanAct.this, TanTanHuzanAct.this.getString(R.string.server_is_busy));
                    }
                }
            });
        } else {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onClick(View view) {
        // Only super.onClick acts, because the switch has no cases.
        super.onClick(view);
        switch (view.getId()) {
        }
    }
}
