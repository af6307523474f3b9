/*
 * Screen where the user edits a short greeting to another user and sends it to the server.
 * onCreate runs initTitle and init, which read the target user ("user") and the "hello_echo" flag
 * from the Intent and prefill the editor with text that includes the current user's nickname. The
 * title's send button calls send(), which checks the text, shows a progress dialog and, when
 * hello_echo is non-empty, calls greetFriends. On a zero result code, greetFriends stores the
 * greeting locally, updates the target user's row and closes the screen. The mHandler field maps
 * integer message codes to toasts and to local changes of the target user's state.
 */
package app.raldelin.io.nearperson.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.DBHelper;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.nearperson.entity.ContentEntitiy;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.enumtype.GreetType;
import app.raldelin.io.nearperson.utils.NearDBUtils;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 搜人 打招呼界面
 */
public class NearPersonSendHello extends BaseActivity implements View.OnClickListener {

    /**
     * The layout must be set before initTitle and init, because both look up views and init reads
     * the editor it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearperson_sendhello);
        context = this;
        initTitle();
        init();
    }

    private TextView titleRight;
    private EditText send_hello_edittext;
    /**
     * Extra passed by the caller; send() only contacts the server when this is non-null and
     * non-empty.
     */
    private String hello_echo;
    private ImageView imgDel;

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.say_hello);
        titleRight = getTitleRightText();
        titleRight.setText(R.string.send);
        // The button is disabled only while send() runs. Because the request in greetFriends is
        // asynchronous, the button is enabled again as soon as the request is dispatched, not when
        // the reply arrives.
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                send();
                v.setEnabled(true);
            }
        });
    }

    private void init() {
        // The caller must pass a Login under "user", since the next lines dereference it straight
        // away. It is the person being greeted and is later written to UserTable.
        mLogin = (Login) getIntent().getSerializableExtra("user");
        // The logged-in user's data; its nickname labels the entry stored after a successful send.
        currentLogin = ResearchCommon.getLoginResult(BMapApiApp.getInstance());
        Log.e("打招呼界面", "init: " + mLogin.toString());
        hello_echo = getIntent().getStringExtra("hello_echo");
        send_hello_edittext = (EditText) findViewById(R.id.send_hello_edittext);
        // Prefills the editor from a format string holding the current nickname and puts the
        // cursor after the last character, so typing appends to it.
        String d = getString(R.string.verify_friend_my_info, ResearchCommon.getLoginResult(mContext).nickname);
        send_hello_edittext.setText(d);
        send_hello_edittext.setSelection(d.length());
        imgDel = (ImageView) findViewById(R.id.img_del);
        imgDel.setOnClickListener(this);

        // Keeps the clear icon visible only while the editor has text; clearing the text also
        // fires this watcher.
        send_hello_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    imgDel.setVisibility(View.VISIBLE);
                } else {
                    imgDel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Only the clear icon is handled here; any other id falls through to the base class handling
     * done first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_del:
                if (send_hello_edittext.getText().length() != 0) {
                    send_hello_edittext.setText("");
                    imgDel.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Returns the MD5 digest of src's bytes (platform default charset) as lowercase hex. Each byte
     * is made unsigned and padded to two digits, so 16 bytes always give 32 characters; for
     * example byte -1 becomes 255, written as "ff", and byte 10 becomes "0a". If the digest
     * throws, the method returns an empty string.
     */
    private String headString(String src) {
        StringBuffer buf = new StringBuffer("");
        String str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes());
            byte[] b = md5.digest();

            int i;

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed; adding 256 maps -128..-1 onto 128..255 before hex
                // conversion.
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 would otherwise give one hex digit and break the fixed width.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            str = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Rejects empty text and text longer than 40 UTF-16 chars with a toast and no request. A
     * 40-char text passes; a 41-char text is refused.
     */
    private void send() {
        String content = send_hello_edittext.getText().toString();
        if (null == content || content.equals("")) {
            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.info_cannot_empty));
            return;
        }

        if (content.length() > 40) {
            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.within_forty));
            return;
        }
        // The progress dialog is requested before the hello_echo check, through the base class
        // handler.
        ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.request_send));
        if (hello_echo == null || hello_echo.equals("")) {
        } else {
            // The server receives "<32 hex chars>&<text>", while the plain text is passed on
            // separately so only it is stored locally.
            String mMD5String = headString("edgelesschat");
            String sendMsg = mMD5String + "&" + content;
            greetFriends(mLogin.uid, sendMsg, content);
        }
    }

    /**
     * searchID is the target uid; sendMsg goes to the server and noScert is what the local
     * greeting record keeps.
     */
    private void greetFriends(String searchID, String sendMsg, final String noScert) {
        // Without a network only an error message is posted to the base handler and no request is
        // made.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        LoginModel.getLoginModel().greetFriends(ResearchCommon.getUserId(NearPersonSendHello.this), searchID, sendMsg, "",

                new MyObserve<HttpResultBean>() {
                    @Override
                    public void onResult(HttpResultBean httpResultBean) {
                        super.onResult(httpResultBean);
                        if (httpResultBean != null) {
                            HttpStateBean state = httpResultBean.getState();
                            int code = state.getCode();
                            String errorMsg = state.getErrorMsg();
                            state.getMsg();
                            if (code == 0) {
                                // Builds a one-entry history: a SEND item with the plain text, the
                                // sender's nickname and the current time in milliseconds as a
                                // string.
                                ArrayList<ContentEntitiy> conList = new ArrayList<>();
                                ContentEntitiy contentEntitiy = new ContentEntitiy();
                                contentEntitiy.type = GreetType.getStringByEnum(GreetType.SEND);
                                contentEntitiy.content = noScert;
                                contentEntitiy.name = currentLogin.nickname;
                                contentEntitiy.time = System.currentTimeMillis() + "";
                                conList.add(contentEntitiy);
                                // The record is keyed by the target's uid and copies the target's
                                // profile fields. header holds the current user's id.
                                GreetEntity greetEntity = new GreetEntity();
                                greetEntity.uid = mLogin.getUid();
                                greetEntity.name = mLogin.nickname;
                                greetEntity.email = mLogin.email;
                                greetEntity.phone = mLogin.phone;
                                greetEntity.headsmall = mLogin.headsmall;
                                greetEntity.header = ResearchCommon.getUserId(NearPersonSendHello.this);
                                greetEntity.msgTime = System.currentTimeMillis() + "";
                                greetEntity.contentList = conList;

                                Log.e("打招呼结果", "run: " + greetEntity.toString());
                                // Persists the record through NearDBUtils, which must be
                                // initialised with this context before updateEntity is called.
                                NearDBUtils.getInstence().init(NearPersonSendHello.this).updateEntity(greetEntity);
                                UserTable table = new UserTable(AbsTable.DBType.Writable);
                                table.update(mLogin);
                                if (mLogin != null) {
                                    showProfile();
                                }
                                ToastUtils.showLong(mContext, getString(R.string.greet_success));
                                finish();
                            } else {
                                ToastUtils.showLong(mContext, errorMsg);
                            }
                            // Hides the dialog after both the success and the error-code paths; a
                            // null result only shows a toast.
                            mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                        } else {
                            ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.focus_user_failed));
                            return;
                        }
                    }
                }, bindToLifecycle());
    }

    private void showProfile() {
    }

    @Override
    public void notifyByThemeChanged() {
    }

    private Context context;
    private Login mLogin;
    private Login currentLogin;

    /**
     * Handles results posted as Messages: msg.what picks the case, and msg.obj or msg.arg1 carries
     * the text or the sub-type.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Star toggle result. On code 0 userType flips 0 to 2 or 2 to 0; any other value
                // stays unchanged but is still saved and broadcast.
                case 51:
                    LoginResult loginResult = (LoginResult) msg.obj;
                    if (loginResult == null || loginResult.mState == null) {
                        ToastUtils.showLong(mContext, R.string.commit_data_error);
                        return;
                    }
                    if (loginResult.mState.code == 0) {
                        DBHelper.getInstance(mContext).getWritableDatabase();
                        UserTable userTable = new UserTable(AbsTable.DBType.Writable);
                        if (mLogin.userType == 0) {
                            mLogin.userType = 2;
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.set_star_success));
                        } else if (mLogin.userType == 2) {
                            mLogin.userType = 0;
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.remove_star_success));
                        }
                        userTable.update(mLogin);
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        showProfile();
                    } else {
                        // An empty server error text falls back to the generic commit error
                        // string.
                        String stateError = loginResult.mState.errorMsg;
                        if (stateError == null || stateError.equals("")) {
                            stateError = mContext.getResources().getString(R.string.commit_data_error);
                        }
                        ToastUtils.showLong(mContext, stateError);
                    }
                    break;

                // Greeting result. Code 0 saves the target user, shows success and closes the
                // screen; any other code shows the server's error text.
                case 11121:
                    ResearchJiaState mResearchJia = (ResearchJiaState) msg.obj;
                    if (mResearchJia == null || mResearchJia.equals("")) {
                        ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.focus_user_failed));
                        return;
                    }
                    if (mResearchJia.code == 0) {

                        UserTable table = new UserTable(AbsTable.DBType.Writable);

                        table.update(mLogin);

                        if (mLogin != null) {

                            showProfile();
                        }
                        ToastUtils.showLong(mContext, getString(R.string.greet_success));
                        NearPersonSendHello.this.finish();
                    } else {
                        ToastUtils.showLong(mContext, mResearchJia.errorMsg);
                    }
                    break;
                case 11112:// 显示progressdialog
                    String loading = (String) msg.obj;
                    showProgressDialog(loading);
                    break;

                // Success reply; arg1 says which action it answers: 1 block, 2 delete friend, 4
                // greeting, anything else shows the profile.
                case 11113: // 请求成功后的返回
                    hideProgressDialog();
                    final int type = msg.arg1;
                    // Block toggle flips userType 0 to 1 or 1 to 0. The row is saved on a
                    // background thread, while both broadcasts are sent at once with the new
                    // userType.
                    if (type == 1) {// 拉黑(1:拉黑进来 2:删除好友进来)
                        final UserTable table = new UserTable(AbsTable.DBType.Writable);

                        if (mLogin.userType == 0) {
                            mLogin.userType = 1;
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.add_block_success));
                        } else if (mLogin.userType == 1) {
                            mLogin.userType = 0;
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.remove_block_success));
                        }
                        ThreadExecutor.doBackground(new Runnable() {

                            @Override
                            public void run() {
                                table.update(mLogin);
                            }
                        });
                        Intent intent = new Intent("research_refresh_action");
                        sendLoaclBroad(intent);
                        Intent mIntent = new Intent("com.research.intent.action.refresh_ACTION");
                        mIntent.putExtra("uid", mLogin.uid);
                        mIntent.putExtra("user_type", mLogin.userType);
                        sendBroadcast(mIntent);
                        showProfile();
                    } else if (type == 2) {// 删除好友
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.delete_friend_success));
                        finish();
                    } else if (type == 4) {//打招呼进来
                        Intent data = new Intent();
                        data.putExtra("uid", mLogin.uid);
                        NearPersonSendHello.this.setResult(2, data);
                        String noScert = (String) msg.obj;
                        if (noScert == null || noScert.equals("")) {
                        } else {
                            ToastUtils.showLong(mContext, noScert);
                        }
                        finish();
                    } else {

                        // With no target user, the screen closes only when a non-empty message is
                        // present to show.
                        if (mLogin != null) {

                            showProfile();
                        } else {
                            String noScert = (String) msg.obj;
                            if (noScert == null || noScert.equals("")) {
                            } else {
                                ToastUtils.showLong(mContext, noScert);
                                finish();
                            }
                        }

                    }
                    break;

                case 11306: // 网络未连接或发送数据异常
                    hideProgressDialog();
                    ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.network_error));
                    break;

                // A missing or empty timeout text falls back to the app's timeout string.
                case 11307: // 超时
                    hideProgressDialog();
                    String timeout = (String) msg.obj;
                    if (timeout == null || timeout.equals("")) {
                        timeout = BMapApiApp.getInstance().getResources().getString(R.string.timeout);
                    }
                    ToastUtils.showLong(mContext, timeout);
                    break;

                // A non-empty server text always wins. Otherwise arg1 from 1 to 4 picks a fixed
                // failure message, and any other arg1 shows nothing.
                case 11818: // 服务器返回错误，有错误码代号
                    hideProgressDialog();
                    final int error = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    if (errorMsg == null || errorMsg.equals("")) {
                        if (error == 1) {// 拉黑
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.add_block_failed));
                        } else if (error == 2) {// 删除好友
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.delete_friend_failed));
                        } else if (error == 3) {// 根据UUID查找用户
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.no_search_user));
                        } else if (error == 4) {// 发送好友申请
                            ToastUtils.showLong(mContext, BMapApiApp.getInstance().getResources().getString(R.string.send_friend_apply_failed));
                        }
                    } else {
                        ToastUtils.showLong(mContext, errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
