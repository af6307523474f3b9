/*
 * Lists the current user's SysContacts records from DbManager. Each row shows the person's
 * relation: already added, waiting for verification, or an add action. A row tap opens
 * UserDetailsActivity, and an action tap opens VerifyFriendActivity unless they are already a
 * friend. The activity registers on RxBus so contact-sync and friend-change events reload the list
 * from the database. It also requests READ_CONTACTS to trigger a fresh sync, and unregisters in
 * onDestroy.
 */
package app.raldelin.io.ui.contacts;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.SysContacts;

import com.app.base.Config;
import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录中已注册的人 (主界面同步到本地的 SysContacts): 已是好友、等待验证, 或点"添加"发好友请求
 */
public class ContactActivity extends BaseActivity {

    /**
     * refresh clears and refills this same list in place, so the adapter keeps its reference.
     */
    private List<SysContacts> mData = new ArrayList<>();
    private BaseQuickAdapter<SysContacts, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.chat_contacts);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<SysContacts, BaseViewHolder>(R.layout.item_user_action, mData) {
            @Override
            protected void convert(BaseViewHolder helper, SysContacts item) {
                ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.img_head), item.getHeadsmall(), R.drawable.contact_default_header);
                // Both text lines fall back to the phone number when the nickname or phone-book
                // name is empty.
                helper.setText(R.id.tv_name, TextUtils.isEmpty(item.getNickname()) ? item.getPhone() : item.getNickname());
                helper.setText(R.id.tv_sub, TextUtils.isEmpty(item.getPhonename()) ? item.getPhone() : item.getPhonename());
                // isfriend 1 shows has_added, 2 shows wait-for-verify, and any other value shows
                // add_friend.
                helper.setText(R.id.tv_action, item.getIsfriend() == 1 ? R.string.has_added
                        : item.getIsfriend() == 2 ? R.string.screens_wait_verify : R.string.add_friend);
                // A tap on tv_action goes to the child-click listener instead of opening the user
                // details.
                helper.addOnClickListener(R.id.tv_action);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(mContext, UserDetailsActivity.class).putExtra("user", toLogin(mData.get(position))));
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SysContacts item = mData.get(position);
                // Only isfriend 1 is ignored. A pending (2) contact also opens the verify screen
                // again.
                if (item.getIsfriend() != 1) {
                    startActivity(new Intent(mContext, VerifyFriendActivity.class).putExtra("user", toLogin(item)));
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Registered before refresh and before the permission request, so a sync-completed event
        // sent in response is not missed.
        RxBus.getDefault().register(this);
        // The stored contacts are shown at once, before any new sync finishes.
        refresh();
        // 有读通讯录的权限时, 让主界面重新读取手机通讯录并同步 (完成后 13035)
        new RxPermissions(this).request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // If permission is denied, no resync is requested and the list keeps showing what
                // is already stored.
                if (granted) {
                    RxBus.getDefault().send(Config.CODE_GET_SYS_CONTACTS_AGAIN);
                }
            }
        });
    }

    private Login toLogin(SysContacts item) {
        // Uses the Login constructor's field order. The phone is not among its arguments, so it is
        // copied afterwards.
        Login user = new Login(item.getUid(), item.getNickname(), item.getIsfriend(), item.getVerify(), item.getHeadsmall());
        user.phone = item.getPhone();
        return user;
    }

    /**
     * 13035: 通讯录同步完成; 13008: 好友关系变了 (请求已发出或已通过)
     */
    @Subscribe(code = Config.CODE_UpDATE_SYS_CONTACT_ACT, threadMode = ThreadMode.MAIN)
    public void refresh() {
        mData.clear();
        // Scoped to the logged-in user's id, so contacts synced under another account are not
        // shown.
        mData.addAll(DbManager.getInstance().getSyscontacts(ResearchCommon.getUserId(mContext)));
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(code = Config.Rx_NOTIFY_NEWFRIENDS_CHANGE, threadMode = ThreadMode.MAIN)
    public void onFriendsChanged() {
        // Friend-change events reuse the same full reload from the database.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so later events no longer reach this finished
        // screen.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
