/*
 * Lists greeting conversations and friend-request records together, lets the user accept pending
 * requests, and opens either the greeting handler or the person's profile when a row is tapped.
 * onCreate builds the adapter over the shared mData list, clears the new-friend badge, registers
 * with RxBus and calls refresh. refresh fills mData from the greeting store and from two
 * new-friend queries. accept sends the agree call, stores the user locally as a friend, updates
 * the request record and announces the change; that announcement comes back to refresh through the
 * Rx_NOTIFY_NEWFRIENDS_CHANGE subscription. The RxBus registration made in onCreate is paired with
 * the unregister in onDestroy.
 */
package app.raldelin.io.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.NewFriendItem;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.nearperson.act.GreetHandleActivity;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.utils.NearDBUtils;
import app.raldelin.io.storage.sp.UserCountMsg;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友: 打招呼的会话 (点开 GreetHandleActivity) 和好友请求/添加记录。
 * 请求 (type 3) 可直接接受; 其他行显示已添加 (0, 1) 或等待验证 (2)。点一行看对方资料。
 */
public class NewFriendsActivity extends BaseActivity {

    /**
     * Holds GreetEntity and NewFriendItem objects in one list. Every reader tells them apart with
     * instanceof and casts anything that is not a GreetEntity to NewFriendItem. It is also the
     * adapter's backing list, so it is cleared and refilled in place, never replaced.
     */
    private List<Object> mData = new ArrayList<>();
    private BaseQuickAdapter<Object, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.contact_verfiy_notify);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Greeting rows show their latest entry and no action label. Friend rows choose the label
        // by type: 3 shows accept, 2 shows waiting for verification, and any other value shows
        // already added. Only friend rows register the tv_action child click.
        mAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.item_user_action, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                String head;
                if (item instanceof GreetEntity) {
                    GreetEntity greet = (GreetEntity) item;
                    head = greet.headsmall;
                    helper.setText(R.id.tv_name, greet.name);
                    // A null or empty contentList gives an empty subtitle instead of indexing
                    // size() - 1 = -1.
                    helper.setText(R.id.tv_sub, greet.contentList == null || greet.contentList.isEmpty()
                            ? "" : greet.contentList.get(greet.contentList.size() - 1).content);
                    helper.setText(R.id.tv_action, "");
                } else {
                    NewFriendItem friend = (NewFriendItem) item;
                    head = friend.headsmall;
                    helper.setText(R.id.tv_name, friend.name);
                    helper.setText(R.id.tv_sub, friend.contactName);
                    helper.setText(R.id.tv_action, friend.type == 3 ? R.string.accept
                            : friend.type == 2 ? R.string.screens_wait_verify : R.string.has_added);
                    helper.addOnClickListener(R.id.tv_action);
                }
                ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.img_head), head, R.drawable.contact_default_header);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mData directly, which is valid because the adapter was
                // built over the same list.
                Object item = mData.get(position);
                if (item instanceof GreetEntity) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", (GreetEntity) item);
                    startActivity(new Intent(mContext, GreetHandleActivity.class).putExtra("data", bundle));
                } else {
                    startActivity(new Intent(mContext, UserDetailsActivity.class).putExtra("user", toLogin((NewFriendItem) item)));
                }
            }
        });
        // Only friend rows register tv_action, so the cast here holds. Only type 3 triggers
        // accept; taps on the "waiting" or "added" labels do nothing.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                NewFriendItem friend = (NewFriendItem) mData.get(position);
                if (friend.type == 3) {
                    accept(friend);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Opening the page counts as reading the new requests. The stored count is cleared and 0
        // is sent on CONTACT_TIP so badges elsewhere reset. This happens before register(this), so
        // this activity does not receive its own 0.
        String uid = ResearchCommon.getUserId(mContext);
        UserCountMsg.getIns().clearNewFriendCount(uid);
        RxBus.getDefault().send(Config.RxCode.CONTACT_TIP, 0);
        RxBus.getDefault().register(this);
        refresh();
    }

    /**
     * Prefers the stored UserTable row for friend.uid. When there is none, it builds a Login from
     * the request's name, verify flag, avatar and phone, so the profile page always gets a
     * non-null user.
     */
    private Login toLogin(NewFriendItem friend) {
        Login user = new UserTable(AbsTable.DBType.Readable).query(friend.uid);
        if (user == null) {
            user = new Login(friend.uid, friend.name, 0, friend.verify, friend.headsmall);
            user.phone = friend.phone;
        }
        return user;
    }

    /**
     * Returns early without a network, before any dialog is shown. The request is bound to the
     * lifecycle, so it ends with the activity.
     */
    private void accept(final NewFriendItem friend) {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialog(getString(R.string.send_request));
        LoginModel.getLoginModel().agreeFriends(friend.uid, new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean result) {
                hideProgressDialog();
                // A missing state or any non-zero code counts as failure. The server message is
                // shown when present, otherwise commit_data_error, and nothing is written locally.
                if (result.getState() == null || result.getState().getCode() != 0) {
                    ToastUtils.showShort(mContext, result.getState() == null || TextUtils.isEmpty(result.getState().getMsg())
                            ? getString(R.string.commit_data_error) : result.getState().getMsg());
                    return;
                }
                // On success the user is written as a friend (isfriend = 1) and the request record
                // for this uid is updated. Two local broadcasts then tell other screens to reload,
                // and Rx_NOTIFY_NEWFRIENDS_CHANGE re-runs refresh here so the row's label changes.
                Login user = toLogin(friend);
                user.isfriend = 1;
                new UserTable(AbsTable.DBType.Writable).insert(user, 0);
                DbManager.getInstance().updateFriendItem(friend.uid, 1);
                sendLoaclBroad(new Intent("research_refresh_action"));
                sendLoaclBroad(new Intent("raldelin_refresh_new_friends").putExtra("userid", friend.uid));
                RxBus.getDefault().send(Config.Rx_NOTIFY_NEWFRIENDS_CHANGE);
            }
        }, bindToLifecycle());
    }

    /**
     * Clears first so that repeated calls do not duplicate rows. The order is fixed: sorted
     * greetings first, then getNewFriendItems, then getNewFriendItems2.
     */
    @Subscribe(code = Config.Rx_NOTIFY_NEWFRIENDS_CHANGE, threadMode = ThreadMode.MAIN)
    public void refresh() {
        mData.clear();
        mData.addAll(NearDBUtils.getInstence().init(this).getListBySort());
        mData.addAll(DbManager.getInstance().getNewFriendItems());
        mData.addAll(DbManager.getInstance().getNewFriendItems2());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads after a greeting has been handled on another screen.
     */
    @Subscribe(code = Config.RX_UPDATE_LV_BY_ADD_SUCCESS, threadMode = ThreadMode.MAIN)
    public void onGreetHandled() {
        refresh();
    }

    @Subscribe(code = Config.RxCode.CONTACT_TIP, threadMode = ThreadMode.MAIN)
    public void onNewRequest(Integer count) {
        // Only positive counts act. For example, a count of 2 clears the stored count, re-sends 0
        // and reloads, while a count of 0 does nothing. The 0 sent here fails this check, so the
        // re-broadcast does not recurse.
        if (count != null && count > 0) {
            // 在本页时新的请求即为已读
            UserCountMsg.getIns().clearNewFriendCount(ResearchCommon.getUserId(mContext));
            RxBus.getDefault().send(Config.RxCode.CONTACT_TIP, 0);
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no Rx event reaches a destroyed activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
