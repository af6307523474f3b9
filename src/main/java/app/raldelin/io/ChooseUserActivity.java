/*
 * Lets the user pick friends from the local user table, then acts in one of three ways chosen by
 * the intent extras. In card mode a single tap returns that friend as the "user" result. Otherwise
 * taps toggle check marks and the title's OK button runs confirm. confirm either opens the chat
 * screen with the picked users for group sending, or broadcasts the forwarded message to them for
 * background delivery. A search fragment appears in an overlay container and reports its pick
 * through the RxBus subscriber searchResult, which is why the activity registers with RxBus in
 * onCreate and unregisters in onDestroy.
 */
package app.raldelin.io;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.adapter.ChooseContactAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.fragments.ContactsSearchFrag;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 从好友中选人。三种用法：
 * forward_msg 不为空：把消息转发给选中的好友（由MainActivity在后台发送）；
 * jumpfrom 为 10：群发助手，选好人后进入聊天界面编辑要群发的消息；
 * isCard 为 true：选一个好友作为名片，结果 user 返回给聊天界面。
 */
public class ChooseUserActivity extends BaseActivity {

    /**
     * Selection state lives in each Login's isSelected flag, not in the adapter, so this list is
     * the only source getSelected reads.
     */
    private List<Login> mUsers = new ArrayList<Login>();
    private UserAda mAdapter;
    private TextView mRightBtn;
    private View mSearchContainer;
    /**
     * Created on the first search tap and reused afterwards.
     */
    private ContactsSearchFrag mSearchFrag;
    private MessageInfo mForMsg;
    /**
     * Only the value 10 is checked, and in confirm it takes priority over a forwarded message.
     */
    private int mJumpFrom;
    private boolean isCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user);
        RxBus.getDefault().register(this);
        mForMsg = (MessageInfo) getIntent().getSerializableExtra("forward_msg");
        mJumpFrom = getIntent().getIntExtra("jumpfrom", 0);
        isCard = getIntent().getBooleanExtra("isCard", false);

        showBack(true);
        setTitleText(R.string.select_contact);
        mRightBtn = getTitleRightText();
        mRightBtn.setText(R.string.ok);
        mRightBtn.setTextColor(Color.parseColor("#898989"));
        // The button is hidden in card mode, where a row tap returns at once and there is nothing
        // to confirm.
        mRightBtn.setVisibility(isCard ? View.GONE : View.VISIBLE);
        mRightBtn.setOnClickListener(this);

        mSearchContainer = findViewById(R.id.ll_contanier);
        findViewById(R.id.layout_search).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A readable database is enough because this list is only read.
        mUsers.addAll(new UserTable(AbsTable.DBType.Readable).queryList());
        // Every row starts unchecked, whatever flag the loaded objects carried.
        for (Login login : mUsers) {
            login.isSelected = false;
        }
        mAdapter = new UserAda(mUsers);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mUsers directly, which works because the adapter was built on
                // this same list.
                select(mUsers.get(position));
            }
        });
    }

    /**
     * 名片模式点一下直接返回，其他模式切换勾选
     */
    private void select(Login login) {
        // Card mode returns the tapped friend as the result and closes, without touching the check
        // state.
        if (isCard) {
            Intent intent = new Intent();
            intent.putExtra("user", login);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Toggles the flag, redraws the whole list and relabels the button. For example, with two
        // friends checked it reads OK(2) in black; with none it reads plain OK in the color set in
        // onCreate.
        login.isSelected = !login.isSelected;
        mAdapter.notifyDataSetChanged();
        int count = getSelected().size();
        mRightBtn.setText(count == 0 ? getString(R.string.ok) : getString(R.string.ok) + "(" + count + ")");
        mRightBtn.setTextColor(count == 0 ? Color.parseColor("#898989") : Color.BLACK);
    }

    /**
     * Walks the whole list on each call, so the result follows mUsers order, not the order of
     * taps.
     */
    private ArrayList<Login> getSelected() {
        ArrayList<Login> list = new ArrayList<Login>();
        for (Login login : mUsers) {
            if (login.isSelected) {
                list.add(login);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_search) {
            // The fragment is created and attached only once; later taps just show the container
            // again.
            if (mSearchFrag == null) {
                mSearchFrag = new ContactsSearchFrag();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_contanier, mSearchFrag);
                transaction.commitAllowingStateLoss();
            }
            mSearchContainer.setVisibility(View.VISIBLE);
            // Sends the "showKey" code over RxBus to the fragment side.
            RxBus.getDefault().send(Config.Rx_Frag_DO_UI, "showKey");
        } else if (v == mRightBtn) {
            confirm();
        }
    }

    private void confirm() {
        ArrayList<Login> selected = getSelected();
        // With nothing checked, the button does nothing.
        if (selected.isEmpty()) {
            return;
        }
        // The group-sending branch wins when both it and a forwarded message are present; with
        // neither, confirm does nothing.
        if (mJumpFrom == 10) {
            // 群发助手：进入聊天界面编辑消息，发送时交回群发助手
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chattype", 100);
            intent.putExtra("userid", "mass_200006");
            intent.putExtra("nickname", getString(R.string.group_assistant));
            // The whole selected list travels in the intent as a serializable extra, so Login
            // objects must be serializable.
            intent.putExtra("groupSenderUis", selected);
            startActivity(intent);
            finish();
        } else if (mForMsg != null) {
            ArrayList<String> uids = new ArrayList<String>();
            ArrayList<String> types = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> heads = new ArrayList<String>();
            for (Login login : selected) {
                uids.add(login.uid);
                // Every picked friend is sent with chat type 100, and the four lists stay
                // index-aligned per recipient.
                types.add("100");
                names.add(login.nickname);
                heads.add(login.headsmall);
            }
            Intent intent = new Intent("edgelsschat.sendmsg.background");
            intent.putStringArrayListExtra("uids", uids);
            intent.putStringArrayListExtra("chattypes", types);
            intent.putStringArrayListExtra("names", names);
            intent.putStringArrayListExtra("headurls", heads);
            intent.putExtra("message", mForMsg);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ToastUtils.showShort(this, getString(R.string.forward_success));
            // Only the session picker is asked to close here, unlike the card flow, which also
            // names the group picker.
            RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ChooseSessionActivity");
            finish();
        }
    }

    /**
     * 搜索页选中（或返回）后的结果，uid 为空表示只关闭搜索页
     */
    @Subscribe(code = Config.Rx_Frag_Act_LoginSearch, threadMode = ThreadMode.MAIN)
    public void searchResult(Login login) {
        // Always hides the keyboard and the overlay first, so a null login just closes the search.
        KeyboardUtils.hideSoftInput(this);
        mSearchContainer.setVisibility(View.GONE);
        if (login == null || login.uid == null) {
            return;
        }
        for (Login user : mUsers) {
            if (login.uid.equals(user.uid)) {
                // In card mode any match returns at once. Otherwise a found friend is only
                // checked, never unchecked, so picking an already checked friend leaves it
                // checked. A uid that is not in mUsers changes nothing.
                if (isCard || !user.isSelected) {
                    select(user);
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search overlay instead of leaving the screen.
        if (mSearchContainer.getVisibility() == View.VISIBLE) {
            searchResult(null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering to a finished
        // activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 好友行，显示勾选框（名片模式不显示）
     */
    private class UserAda extends ChooseContactAda {

        UserAda(List<Login> data) {
            super(data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Login login) {
            super.convert(helper, login);
            // setGone with !isCard keeps the box visible except in card mode.
            helper.setGone(R.id.checkperson, !isCard);
            CheckBox check = helper.getView(R.id.checkperson);
            check.setChecked(login.isSelected);
            // The box only mirrors isSelected; taps go to the row listener, which toggles the
            // flag.
            check.setClickable(false);
        }
    }
}
