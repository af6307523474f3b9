/*
 * Lists the users from the "user_list" extra under a title taken from "searchContent", and opens
 * UserDetailsActivity for the user tapped. The same mUserList feeds both the ChooseContactAda rows
 * and the click lookup, so a row's position and the user it opens always match.
 */
package app.raldelin.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.adapter.ChooseContactAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.UserList;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 搜索到多个用户时的结果列表 (extra user_list, 标题为搜索的内容), 点一行看资料
 */
public class SearchResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(getIntent().getStringExtra("searchContent"));

        // Declared final so the anonymous click listener below can read it.
        final UserList userList = (UserList) getIntent().getSerializableExtra("user_list");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChooseContactAda adapter = new ChooseContactAda(userList.mUserList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                // position indexes the same list that was handed to the adapter.
                intent.putExtra("user", userList.mUserList.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
