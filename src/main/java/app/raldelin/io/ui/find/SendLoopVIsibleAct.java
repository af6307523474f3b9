/*
 * Lets the user pick who can see a post from four modes, plus which contacts are excluded for the
 * exclude-selected-friends mode, and returns the choice to the caller. Adapter rows 0 to 3 map to
 * modes 1 to 4. The incoming "visible" extra (default 1) preselects a mode, and for mode 3 the
 * incoming ids and names are restored. Tapping row 2 opens AddPersonActivity, whose returned user
 * list LoopDataUtils turns into id and name strings. Done returns the mode, plus the ids and names
 * when needed, with RESULT_OK.
 */
package app.raldelin.io.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.SendVisibleAda;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.business.find.LoopDataUtils;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.AddPersonActivity;

import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendLoopVIsibleAct extends BaseActivity {


    RecyclerView recyclerView;
    SendVisibleAda sendAuthAda;
    private FrameLayout layout_layer;

    private Intent resultData;
    LoopDataUtils loopDataUtils;
    /**
     * 可见范围uids
     */
    private String ids;
    /**
     * 可见范围名
     */
    private String names;
    /**
     * Last list returned by the person picker; it is non-null after any picker result, even an
     * empty one, which makes onDone include ids and names.
     */
    private List<Login> users;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sendloop_auth);
        layout_layer = (FrameLayout)findViewById(R.id.layout_layer);
        showBackWithText(true);

        final List<String> authStrs = new ArrayList<>();

        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null){
            titleBarView.setRightText(R.string.done);
            titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDone();
                }
            });
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendAuthAda = new SendVisibleAda(authStrs);
        resultData = new Intent();

        setTitleText(R.string.watch_area);
        authStrs.add(getString(R.string.public_auth));
        authStrs.add(getString(R.string.All));
        authStrs.add(getString(R.string.Exclude_selected_firends));
        authStrs.add(getString(R.string.Just_me));

        recyclerView.setAdapter(sendAuthAda);

        // Defaults to 1, the first (public) row, when the caller passes no mode.
        int visibaleModel  = getIntent().getIntExtra("visible", 1);


        // Only mode 3 carries a user selection, so ids and names are restored from the extras in
        // that case alone and shown on the row.
        if (visibaleModel == 3) {
            ids = getIntent().getStringExtra("users");
            names = getIntent().getStringExtra("usersName");
            sendAuthAda.setVisibleIds(names);
        }

        sendAuthAda.setCheckPos(visibaleModel);

        sendAuthAda.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 2 is mode 3; the picker is opened with the current ids so earlier selections
                // carry over, and request code 110 ties its answer to onActivityResult.
                if (position == 2) {
                    Intent intent = new Intent(SendLoopVIsibleAct.this,AddPersonActivity.class);
                    if (!TextUtils.isEmpty(ids)){
                        intent.putExtra("uids", ids);
                    }
                    intent.putExtra("type",7);
                    startActivityForResult(intent,110);
                }
                // The check moves at once, before the picker has answered.
                sendAuthAda.setCheckPos(position+1); //Item0-3对应可见模式1-4
            }
        });

        getThemeInfo();
    }

    private void onDone() {
        if (sendAuthAda != null){
            int mode = sendAuthAda.getCheckPos();
            // A fresh intent is built here, so only the mode and, where applicable, the users are
            // returned.
            resultData = new Intent();
            resultData.putExtra("visible",mode);
            // Users are attached for mode 3 or whenever the picker has answered; for example,
            // choosing mode 1 after a picker visit still returns ids and names.
            if (mode == 3 || users != null) {
                resultData.putExtra("users",ids);
                resultData.putExtra("usersName",names);
            }
            setResult(RESULT_OK, resultData);

        }
        finish();
    }

    private void initVisibleIds(List<Login> users) {
        this.users = users;
        // A null or empty list resets ids and names to empty strings and clears the row text.
        if (users != null && users.size() > 0) {
            names = getLoopDataUtils().initVisibleNames(users);
            ids = getLoopDataUtils().initVisibleIds(users);
            if (sendAuthAda != null) {
                sendAuthAda.setVisibleIds(names);
            }
        } else {
            ids = "";
            names="";
            if (sendAuthAda != null) {
                sendAuthAda.setVisibleIds(names);
            }
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    private LoopDataUtils getLoopDataUtils() {
        if (loopDataUtils == null){
            loopDataUtils = new LoopDataUtils();
        }
        return loopDataUtils;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer with data from the request-110 picker updates the selection;
        // cancelling keeps the earlier ids and names.
        if (requestCode == 110 && resultCode == RESULT_OK && data != null){
            List<Login> users = (List<Login>) data.getSerializableExtra("userlist");
            initVisibleIds(users);

        }

    }

    @Override
    public void notifyByThemeChanged() {
    }


}
