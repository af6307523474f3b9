/*
 * Lets the user choose whether a post may be forwarded and returns that choice to the caller. The
 * incoming "forward" extra preselects Allowed or Not allowed. Tapping a row updates the check mark
 * and writes "forward" into resultData, and the title bar's Done returns resultData with
 * RESULT_OK.
 */
package app.raldelin.io.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.SendAuthAda;
import app.raldelin.io.base.BaseActivity;

import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendLoopAuthAct extends BaseActivity {


    RecyclerView recyclerView;
    SendAuthAda sendAuthAda;
    private FrameLayout layout_layer;

    private Intent resultData;

    private Boolean isShareTo = true;
    /**
     * True only while row 0 (Allowed) is selected; false when the caller passes no "forward"
     * extra.
     */
    private Boolean canForword = false;  //是否可转发,默认不可


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sendloop_auth);
        layout_layer = findViewById(R.id.layout_layer);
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

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendAuthAda = new SendAuthAda(authStrs);
        // resultData is filled in as rows are tapped, so it carries "forward" only once a row has
        // been clicked.
        resultData = new Intent();

        setTitleText(R.string.jurisdiction);
        // Row order matters: position 0 is Allowed and position 1 Not allowed, which the click
        // handler relies on to set canForword.
        authStrs.add(getString(R.string.allowed));
        authStrs.add(getString(R.string.not_allowed));

        canForword = getIntent().getBooleanExtra("forward", false);
        // The preselection is matched by string, so it uses the same resources as the row labels.
        sendAuthAda.setCheckStr(canForword ? getString(R.string.allowed) : getString(R.string.not_allowed));

        recyclerView.setAdapter(sendAuthAda);

        sendAuthAda.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                sendAuthAda.setCheckStr(sendAuthAda.getItem(position));
                canForword = position == 0; //可转发
                resultData.putExtra("forward", canForword);
            }
        });
        getThemeInfo();
    }


    private void onDone() {
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
