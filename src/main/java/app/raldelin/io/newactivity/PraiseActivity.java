/*
 * Shows the users who praised one timeline item, which is passed as the serializable extra
 * "LoopItem", and opens UserDetailsActivity for a tapped row. Each praise entry is first looked up
 * in the local user table, so friends appear with their stored profile. An entry with no local
 * match falls back to a Login built from the praise's own uid, nickname and avatar. The users list
 * is built once in onCreate and shared by the adapter and the click listener, so a row position is
 * also an index into it.
 */
package app.raldelin.io.newactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.ChooseContactAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态的点赞列表 (extra LoopItem), 点一行看这个人的资料
 */
public class PraiseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.screens_praise_title);

        TimeLineBean item = (TimeLineBean) getIntent().getSerializableExtra("LoopItem");
        final List<Login> users = new ArrayList<>();
        // One readable table handle serves every lookup in the loop below.
        UserTable userTable = new UserTable(AbsTable.DBType.Readable);
        // A missing extra or a null praise list leaves the screen with an empty list instead of
        // failing.
        if (item != null && item.praiselist != null) {
            for (CommentUser praise : item.praiselist) {
                // 好友用本地资料 (带备注); 自己的本地记录只有 uid, 用点赞里的资料
                Login user = userTable.query(praise.uid);
                // A local row with an empty nickname counts as missing, so the praise's nickname
                // and headsmall are shown instead.
                users.add(user != null && !TextUtils.isEmpty(user.nickname) ? user : new Login(praise.uid, praise.nickname, 0, 0, praise.headsmall));
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChooseContactAda adapter = new ChooseContactAda(users);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                // The adapter shows this same list, so position picks the exact Login displayed in
                // that row.
                intent.putExtra("user", users.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Theme changes need no extra handling on this screen.
     */
    @Override
    public void notifyByThemeChanged() {
    }
}
