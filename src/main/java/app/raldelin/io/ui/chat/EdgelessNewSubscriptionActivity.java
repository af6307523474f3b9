/*
 * Shows one subscribed account's profile (name, id, description, avatar) and a toggle for whether
 * its messages are received. The account id comes from the "chatname" extra. initData first fills
 * the view from the local UserTable, then fetches details from the server, saves them to UserTable
 * and SessionTable, and redraws from the table. Tapping the toggle sends the new state to the
 * server, and on code "0" writes it into both tables.
 */
package app.raldelin.io.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.toast.ToastUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class EdgelessNewSubscriptionActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private LinearLayout mLeftBtn;
    private TextView tv_function;
    private ToggleButton toggleButton;
    private TextView edgeless_name;//公众号名
    private TextView edgeless_number;//公众号的id
    private ImageView edgeless_head;
    private String pid; //此页面的pid
    /**
     * The uid of the cached profile, used as the key for table updates in setGetMsg; it stays null
     * until showList finds a row.
     */
    private String sessionId;
    /**
     * A single instance, filled in getNetMsg and passed to its observer.
     */
    private Session session;
    String toChatUsername;//公众号的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edgless_give_message);
        mContext = this;
        String themeName = getThemeInfo();
        if(themeName != null){
            // Under the night theme an extra overlay layer is made visible.
            if("MyTheme_Night".equals(themeName)){
                findViewById(R.id.layout_layer).setVisibility(View.VISIBLE);
            }
        }

        toChatUsername = getIntent().getStringExtra("chatname");
        initComponent();
        initData();
        initTitle();
    }

    private void initTitle(){
        showBack(true);
        setTitleText(R.string.edgeless_service);
    }

    private void initData(){
        // A missing "chatname" loads nothing and leaves pid null.
        if (toChatUsername != null) {
            showList();
            getNetMsg(toChatUsername);
            pid=toChatUsername;
        }
    }

    private void initComponent(){
        edgeless_name = (TextView) findViewById(R.id.edgeless_name);
        edgeless_number = (TextView) findViewById(R.id.edgeless_number);
        tv_function = (TextView) findViewById(R.id.tv_function_content);
        edgeless_head = (ImageView) findViewById(R.id.edgeless_head);
        toggleButton = (ToggleButton) findViewById(R.id.top_chat_btn);
        toggleButton.setOnClickListener(this);
        session = new Session();
    }
    /**
     * A missing row leaves the layout defaults. The toggle is checked only when isGetMsg is 1.
     */
    private void showList(){
        UserTable userTable = new UserTable(AbsTable.DBType.Readable);
        Login login = userTable.query(toChatUsername);
        if (login != null) {
            edgeless_name.setText(login.name);
            edgeless_number.setText(login.uid);
            tv_function.setText(login.sign);
            ImgLoadUtils.loadCircle(mContext,edgeless_head,login.headsmall,R.drawable.logo_edgeless_team);
            if(login.isGetMsg == 1){
                toggleButton.setChecked(true);
            }else{
                toggleButton.setChecked(false);
            }
            sessionId = login.uid;
        }
    }

    /**
     * Saves the server profile to UserTable, then emits the filled session and updates
     * SessionTable with 100 as given. The observer redraws through showList, which reads the
     * stored row back.
     */
    private void getNetMsg(final String paid) {
        RxUtils.netWork(new ObservableOnSubscribe<Session>() {
            @Override
            public void subscribe(ObservableEmitter<Session> emitter) throws Exception {
                LoginResult result = ResearchCommon.getResearchInfo().getPaccountsDetail(paid);
                new UserTable(AbsTable.DBType.Writable).insert(result.mLogin,0);
                if(result.mLogin != null) {
                    session.name = result.mLogin.name;
                    session.isgetmsg = result.mLogin.isGetMsg;
                    session.heading = result.mLogin.headsmall;
                    session.setFromId(result.mLogin.uid);
                    emitter.onNext(session);
                    new SessionTable(AbsTable.DBType.Writable).update(session,100);
                }
            }
        },  new MyObserve<Session>() {
            @Override
            public void onNext(@NonNull Session session) {
                super.onNext(session);
                if(session!=null){
                    showList();
                }
            }

        });
    };


    /**
     * The server replies with JSON holding "code" and "msg". Code "0", compared as a string,
     * writes the new state into both tables under sessionId; the "msg" text is shown in either
     * case.
     */
    private void setGetMsg(final String paid,final int isgetmsg) {
        RxUtils.netWork(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                JSONObject object = ResearchCommon.getResearchInfo().setPaccountsGetMsg(paid, isgetmsg);
                if (object.getString("code").equals("0")) {
                    new SessionTable(AbsTable.DBType.Writable).updateisgetmsg(sessionId, isgetmsg);
                    new UserTable(AbsTable.DBType.Writable).updateIsGetMsg(sessionId, isgetmsg);
                }
                ToastUtils.showShort(mContext, object.getString("msg"));
            }

        }, new MyObserve<JSONObject>() {

            @Override
            public void onNext(@NonNull JSONObject jsonObject) {
                super.onNext(jsonObject);
            }
        });
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_chat_btn:
                int check;
                // A ToggleButton flips its state before its click listener runs, so isChecked
                // already holds the new choice: 1 to receive, 0 to stop.
                if (toggleButton.isChecked()) {
                    check = 1;
                } else {
                    check = 0;
                }
                setGetMsg(pid,check);
                break;

        }
    }

    /**
     * When nothing has focus the view is null and nothing happens.
     */
    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }


    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
