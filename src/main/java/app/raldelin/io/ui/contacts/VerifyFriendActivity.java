/*
 * Lets the user write a verification note and send a friend request to the user passed in the
 * "user" extra, then records the outcome locally. send() checks the note and may prefix a digest
 * tag, then addFriend() posts it through LoginModel. The response updates the matching
 * system-contacts row, the new-friends list and the friend item state. Results are then posted as
 * Messages to mHandler, which shows toasts and closes the activity. mLogin is shared state: the
 * intent sets it, searchUserByID may replace it, and some handler branches change its userType.
 * The handler also has codes for blocking, starring, deleting and searching.
 */
package app.raldelin.io.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.DBHelper;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.mine.UserInfoEntity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.NewFriendItem;
import app.raldelin.io.greendao.SysContacts;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.LoginModel;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;

/**
 * Outcomes of addFriend and searchUserByID arrive as Messages for mHandler's switch on msg.what,
 * so a new outcome needs both a sender and a case there.
 */
public class VerifyFriendActivity extends BaseActivity {
    private Context mContext;
    /**
     * Extra read in onCreate; only whether it is empty matters: any non-empty value makes send()
     * prefix the note with the digest tag.
     */
    String hello_echo;
    /**
     * Target user from the "user" extra; its uid, phone and nickname are read when applying, and a
     * successful searchUserByID overwrites it, so later handler branches see the fetched user.
     */
    private Login mLogin;
    /**
     * When checked, addFriend sends status "3" with the request; unchecked sends an empty status.
     */
    ToggleButton mPermissionBox;
    EditText mVerifyInfo;
    /**
     * Clear-text icon, shown by the TextWatcher whenever the note has at least one character.
     */
    private ImageView imgDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_verify_info_for_add_friend);
        initTitle();
        mContext = this;
        getThemeInfo();
        mPermissionBox = (ToggleButton) findViewById(R.id.checkbox_permission);
        mVerifyInfo = ((EditText) findViewById(R.id.verify_info));
        // Cast without a null check; the send path dereferences mLogin.uid, so the caller must
        // supply this extra.
        mLogin = (Login) getIntent().getSerializableExtra("user");
        hello_echo = getIntent().getStringExtra("hello_echo");
        // Prefills the note from a format string holding the logged-in user's nickname, and puts
        // the cursor at its end so typing appends.
        String info = getString(R.string.verify_friend_my_info,
                ResearchCommon.getLoginResult(mContext).nickname);
        mVerifyInfo.setText(info);
        mVerifyInfo.setSelection(info.length());
        imgDel = (ImageView) findViewById(R.id.delete_image);
        // The listener is added after the prefill, so that setText does not fire it; the icon
        // starts with whatever visibility the layout gives it.
        mVerifyInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: deleting the last character gives length 0 and hides the icon; typing
                // one character shows it again.
                if (s.length() > 0) {
                    imgDel.setVisibility(View.VISIBLE);
                } else {
                    imgDel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.verify_friend);
        TextView titleRightText = getTitleRightText();
        // The title bar's right text acts as the send button; it and sendVerifyInfo both lead to
        // send().
        titleRightText.setText(R.string.send);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with sendVerifyInfo, the activity closes only when the handler receives 11113
                // with arg1 4.
                send();
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {

    }

    //发送加好友验证信息的点击事件.
    public void sendVerifyInfo(View view) {
        // Same path as the title-bar button; validation and the request both happen in send().
        send();
    }

    @Override
    public void back(View view) {
        // Closes without setting a result; only the add-friend success branch in mHandler sets
        // result code 2.
        finish();
    }

    //删除发送验证信息的点击事件.
    public void deleteVerifyInfo(View view) {
        // Setting empty text fires onTextChanged, which hides the icon with GONE; the next line
        // then leaves it INVISIBLE, so it keeps its layout space.
        mVerifyInfo.setText("");
        imgDel.setVisibility(View.INVISIBLE);
    }

    private void send() {
        // The length checks apply to the note as typed, before any prefix is added.
        final String verifyInfo = mVerifyInfo.getText().toString();
        if (verifyInfo == null || verifyInfo.equals("")) {
            ToastUtils.showShort(mContext, mContext.getResources()
                    .getString(R.string.info_cannot_empty));
            return;
        } else if (verifyInfo.length() > 40) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.within_forty));
            return;
        }

        String validInfo = verifyInfo;
        // With a non-empty hello_echo the sent text becomes the 32-character hex digest, "&", then
        // the note, so it can reach 73 characters.
        if (hello_echo != null && !hello_echo.equals("")) {
            String firstInfo = "edgelesschat";
            validInfo = headString(firstInfo) + "&" + verifyInfo;
        }

        addFriend(validInfo);
    }

    /**
     * Returns the MD5 digest of firstInfo's bytes as lowercase hex, or an empty string if any step
     * throws; in that case send() sends "&" followed by the note.
     */
    private String headString(String firstInfo) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(firstInfo.getBytes());
            byte[] messageDigest = md5.digest();
            int value = 0;
            StringBuffer strBuffer = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255. Example: byte -1
                // becomes 255, written "ff".
                value = messageDigest[i];
                if (value < 0) {
                    value += 256;
                }
                // Integer.toHexString drops leading zeros, so values below 16 get a "0" first;
                // byte 10 becomes "0a". With 16 digest bytes the result is 32 characters.
                if (value < 16) {
                    strBuffer.append("0");
                }
                strBuffer.append(Integer.toHexString(value));
            }
            return strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void addFriend(String finallyInfo) {
        // Read before the network check and copied into finalUid so the anonymous observer can use
        // it for the system-contacts lookup.
        String uid = ResearchCommon.getUserId(BMapApiApp.getInstance());
        // Offline: no request is made, and case 11306 shows the network error toast while the
        // activity stays open.
        if (ResearchCommon.verifyNetwork(mContext)) {
            String status = "";
            if (mPermissionBox.isChecked()) {
                status = "3";
            }

            String finalUid = uid;
            // applyFriends takes the target uid, the possibly prefixed note and the status; the
            // observer below turns the reply into local database updates and handler messages.
            LoginModel.getLoginModel().applyFriends(mLogin.uid, finallyInfo, status, new MyObserve<HttpResultBean>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    super.onSubscribe(d);
                    // Shows the progress dialog when the request is subscribed; handler cases
                    // 11306, 11307, 11818 and 11113 call hideProgressDialog.
                    ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG,
                            mContext.getResources().getString(R.string.request_send));
                }

                @Override
                public void onResult(HttpResultBean httpResultBean) {
                    super.onResult(httpResultBean);
                    HttpStateBean mState = httpResultBean.getState();
                    if (mState != null) {
                        final int code = mState.getCode();
                        mState.getMsg();
                        final String errorMsg = mState.getErrorMsg();
                        // Code 0 means the server accepted the request; the errorMsg text then
                        // separates an immediate add from a pending application.
                        if (code == 0) {
                            String strMsg = "";
                            SysContacts syscontacts = DbManager.getInstance().getSyscontacts(finalUid, mLogin.phone);
                            // Only these two exact texts count as an immediate add; any other
                            // text, including null, takes the pending branch.
                            if (errorMsg != null && (errorMsg.equals("添加成功") || errorMsg.equals("Add success"))) {
                                // Fetches the friend's profile asynchronously; on success it
                                // replaces mLogin and posts 11113 with arg1 3, on failure 11818
                                // with arg1 3 followed by finish().
                                searchUserByID(mLogin.uid, 1);
                                if (syscontacts != null) {
                                    // isfriend 1 marks the local contact as a friend; the pending
                                    // branch sets 2.
                                    syscontacts.setIsfriend(1);
                                    DbManager.getInstance().updateSyscontacts(syscontacts);
                                }
                                if (mLogin != null) {
                                    // handleType 0 with a success text for an immediate add,
                                    // against handleType 2 with a waiting text below; colorBgtype
                                    // is 1 in both.
                                    addToDbmanager(mLogin, 0,
                                            "成功添加" + mLogin.getNickname() + "为好友", 1);
                                }
                                // Friend item state 1 here and 2 in the pending branch, matching
                                // the isfriend values set on the contact.
                                changeNewFriend(mLogin.uid, true);
                                // Tells RxBus subscribers that the new-friends list changed.
                                RxBus.getDefault().send(Config.Rx_NOTIFY_NEWFRIENDS_CHANGE);
                                // The server's own success text becomes the toast; the pending
                                // branch uses the localized send_friend_apply_success instead.
                                strMsg = mState.errorMsg;
                            } else {
                                if (mLogin != null) {
                                    addToDbmanager(mLogin, 2,
                                            "等待" + mLogin.getNickname() + "通过验证", 1);
                                }
                                strMsg = mContext.getResources().getString(R.string.send_friend_apply_success);
                                //如果本地通信录有, 就更新
                                if (syscontacts != null) {
                                    syscontacts.setIsfriend(2);
                                    DbManager.getInstance().updateSyscontacts(syscontacts);
                                }

                                changeNewFriend(mLogin.uid, false);
                                RxBus.getDefault().send(Config.Rx_NOTIFY_NEWFRIENDS_CHANGE);
                            }

                            // Both code-0 branches broadcast a local refresh and then post 11113
                            // with arg1 4, whose branch sets result 2 with the uid, toasts strMsg
                            // and finishes.
                            sendLoaclBroad(new Intent("research_refresh_action"));
                            ResearchCommon.sendMsg(mHandler, 11113,
                                    strMsg, 4);
                        } else {
                            // Non-zero code: 11818 with arg1 4; with no usable server text the
                            // handler falls back to send_friend_apply_failed.
                            Message msg = new Message();
                            msg.what = 11818;
                            msg.arg1 = 4;
                            if (mState != null && errorMsg != null && !errorMsg.equals("")) {
                                msg.obj = errorMsg;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }, bindToLifecycle());
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    /**
     * Maps isAdd to friend item state 1 (added) or 2 (pending) for the given uid.
     */
    private void changeNewFriend(String friend, boolean isAdd) {
        DbManager.getInstance().updateFriendItem(friend, isAdd ? 1 : 2);
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity;
     * its cases show toasts and dialogs, so callbacks post here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted when verifyNetwork fails, from addFriend or searchUserByID.
                case 11306:
                    hideProgressDialog();
                    ToastUtils.showShort(mContext, mContext.getResources()
                            .getString(R.string.network_error));
                    break;
                case 11307:
                    hideProgressDialog();
                    // obj may carry a server message; null or empty falls back to the timeout
                    // string.
                    String timeoutMsg = (String) msg.obj;
                    if (timeoutMsg == null || timeoutMsg.equals("")) {
                        timeoutMsg = BMapApiApp.getInstance().getResources()
                                .getString(R.string.timeout);
                    }
                    ToastUtils.showShort(mContext, timeoutMsg);
                    break;
                case 11121:
                    // Expects a ResearchJiaState in obj; on code 0 the current mLogin is written
                    // to the user table before showProfile.
                    ResearchJiaState mState = (ResearchJiaState) msg.obj;
                    if (mState != null && !mState.equals("")) {
                        if (mState.code == 0) {
                            UserTable table = new UserTable(AbsTable.DBType.Writable);
                            table.update(mLogin);
                            if (mLogin != null) {
                                showProfile();
                            }
                        } else {
                            ToastUtils.showShort(mContext, mState.errorMsg);
                        }
                    } else {
                        ToastUtils.showShort(mContext,
                                mContext.getResources().getString(R.string.focus_user_failed));
                    }
                    break;
                case 51:
                    // On success toggles the star flag: userType 0 becomes 2 and 2 becomes 0, each
                    // with its toast; any other value is saved unchanged.
                    LoginResult result = (LoginResult) msg.obj;
                    if (result == null || result.mState == null) {
                        ToastUtils.showShort(mContext,
                                mContext.getResources().getString(R.string.commit_data_error));
                        // Returning here instead of breaking has the same effect, since the switch
                        // is the last statement of handleMessage.
                        return;
                    } else {
                        if (result.mState.code == 0) {
                            // Obtains the writable database before the UserTable is built.
                            DBHelper.getInstance(mContext).getWritableDatabase();
                            final UserTable table = new UserTable(AbsTable.DBType.Writable);
                            if (mLogin.userType == 0) {
                                mLogin.userType = 2;
                                ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                        .getResources().getString(R.string.set_star_success));
                            } else if (mLogin.userType == 2) {
                                mLogin.userType = 0;
                                ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                        .getResources().getString(R.string.remove_star_success));
                            }
                            table.update(mLogin);
                            sendLoaclBroad(new Intent("research_refresh_action"));
                            showProfile();
                        } else {
                            String mStrMsg = result.mState.errorMsg;
                            if (mStrMsg == null || mStrMsg.equals("")) {
                                mStrMsg = mContext.getResources()
                                        .getString(R.string.commit_data_error);
                            }
                            ToastUtils.showShort(mContext, mStrMsg);
                        }
                    }
                    break;
                case 11112:
                    // Shows the progress dialog with obj as its title.
                    String title = (String) msg.obj;
                    showProgressDialog(title);
                    break;
                case 11818:
                    hideProgressDialog();
                    // arg1 names the failed operation and picks the fallback text used when obj
                    // carries no message.
                    final int type = msg.arg1;
                    String str = (String) msg.obj;
                    if (str != null && !str.equals("")) {
                        // The server's already-friends text is replaced by the localized
                        // You_are_already_friends string; other texts are shown as received.
                        if (str.equals("你们已经是好友了！")) {
                            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.You_are_already_friends));
                            return;
                        } else {
                            ToastUtils.showShort(mContext, str);
                        }
                    } else {
                        if (type == 1) {// 添加黑名单失败.
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.add_block_failed));
                        } else if (type == 2) {// 删除好友失败
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.delete_friend_failed));
                        } else if (type == 3) {// 搜索用户失败
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.no_search_user));
                        } else if (type == 4) {// 加好友失败
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.send_friend_apply_failed));
                        }
                    }
                    break;
                case 11113:
                    hideProgressDialog();
                    // arg1 names the operation that succeeded; 4 comes from addFriend and 3 from
                    // searchUserByID.
                    int type2 = msg.arg1;
                    if (type2 == 1) {// 添加黑名单成功.
                        UserTable blackTable = new UserTable(AbsTable.DBType.Writable);
                        // Toggles blocking: userType 0 becomes 1 and 1 becomes 0; the row is then
                        // saved on a background thread through ThreadExecutor.
                        if (mLogin.userType == 0) {
                            mLogin.userType = 1;
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.add_block_success));
                        } else if (mLogin.userType == 1) {
                            mLogin.userType = 0;
                            ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                    .getResources().getString(R.string.remove_block_success));
                        }
                        ThreadExecutor.doBackground(new Runnable() {
                            @Override
                            public void run() {
                                blackTable.update(mLogin);
                            }
                        });
                        // A local refresh plus a global broadcast carrying uid and the new
                        // user_type let other screens follow the change.
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        Intent intent = new Intent("com.research.intent.action.refresh_ACTION");
                        intent.putExtra("uid", mLogin.uid);
                        intent.putExtra("user_type", mLogin.userType);
                        sendBroadcast(intent);
                        showProfile();
                        hideProgressDialog();
                    } else if (type2 == 2) {// 删除好友成功
                        sendLoaclBroad(new Intent("research_refresh_action"));
                        ToastUtils.showShort(mContext, BMapApiApp.getInstance()
                                .getResources().getString(R.string.delete_friend_success));
                        VerifyFriendActivity.this.finish();
                    } else if (type2 != 4) {// 搜索用户成功
                        if (mLogin != null) {
                            showProfile();
                        } else {
                            String str2 = (String) msg.obj;
                            if (str2 != null && !str2.equals("")) {
                                ToastUtils.showShort(mContext, str2);
                                VerifyFriendActivity.this.finish();
                            }
                        }
                    } else {// 加好友成功
                        // Result code 2 with the target uid reports the request to the caller; obj
                        // is the strMsg built in addFriend.
                        Intent intent = new Intent();
                        intent.putExtra("uid", mLogin.uid);
                        VerifyFriendActivity.this.setResult(2, intent);
                        String deleteMsg = (String) msg.obj;
                        if (deleteMsg != null && !deleteMsg.equals("")) {
                            ToastUtils.showShort(mContext, deleteMsg);
                        }
                        VerifyFriendActivity.this.finish();
                    }
                    break;
            }
        }
    };

    // 搜索用户ID
    private void searchUserByID(String uid, final int type) {
        // Offline: 11306 is posted and the activity finishes at once.
        if (ResearchCommon.verifyNetwork(mContext)) {
            // type 1 looks up by uid and type 2 by the note field's text; any other type does
            // nothing.
            if (type == 1) {
                RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getUserInfo(uid), new SimpleObserver<UserInfoEntity>() {
                    @Override
                    public void onNext(@NonNull UserInfoEntity userInfoEntity) {
                        super.onNext(userInfoEntity);
                        if (userInfoEntity != null && userInfoEntity.getData() != null) {
                            Login login = userInfoEntity.getData();
                            // The fetched user replaces mLogin, so the handler and later database
                            // writes use the server's copy.
                            mLogin = login;
                            Message msg = Message.obtain();
                            msg.what = 11113;
                            msg.arg1 = 3;
                            if (userInfoEntity.getState() != null && userInfoEntity.getState().getMsg() != null) {
                                String result = userInfoEntity.getState().getMsg();
                                msg.obj = result;
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 11818;
                            msg.arg1 = 3;
                            if (userInfoEntity != null && userInfoEntity.getState() != null && userInfoEntity.getState().getMsg() != null) {
                                String result = userInfoEntity.getState().getMsg();
                                msg.obj = result;
                            }
                            mHandler.sendMessage(msg);
                            // finish() runs right after 11818 with arg1 3 is posted.
                            finish();
                        }
                    }
                });

            } else if (type == 2) {
                // Searches by the current note text rather than by the uid argument.
                RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getUserByName(mVerifyInfo.getEditableText().toString()), new SimpleObserver<UserInfoEntity>() {
                    @Override
                    public void onNext(@NonNull UserInfoEntity userInfoEntity) {
                        super.onNext(userInfoEntity);
                        if (userInfoEntity != null && userInfoEntity.getData() != null) {
                            Login login = userInfoEntity.getData();
                            mLogin = login;
                            Message msg = Message.obtain();
                            msg.what = 11113;
                            msg.arg1 = 3;
                            if (userInfoEntity.getState() != null && userInfoEntity.getState().getMsg() != null) {
                                String result = userInfoEntity.getState().getMsg();
                                msg.obj = result;
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 11818;
                            msg.arg1 = 3;
                            if (userInfoEntity != null && userInfoEntity.getState() != null && userInfoEntity.getState().getMsg() != null) {
                                String result = userInfoEntity.getState().getMsg();
                                msg.obj = result;
                            }
                            mHandler.sendMessage(msg);
                            finish();
                        }
                    }
                });

            }
        } else {
            mHandler.sendEmptyMessage(11306);
            finish();
        }
    }

    /**
     * @param handleType 处理状态
     * @param handleInfo 信息
     */
    private void addToDbmanager(Login mLogin, int handleType, String handleInfo, int
            colorBgtype) {
        // The new entry is tied to the logged-in user's uid.
        String myuid = ResearchCommon.getUserId(mContext);
        NewFriendItem nfItem = new NewFriendItem(mLogin.phone, mLogin.uid, mLogin.nickname,
                mLogin.headsmall, handleType, handleInfo, myuid, 1);

        // Calls deleteSyscont with the owner uid and the same handleInfo text before the new entry
        // is saved.
        DbManager.getInstance().deleteSyscont(myuid, handleInfo);
        // colorBgtype is not a constructor argument, so it is set on the item before saving.
        nfItem.colorBgtype = colorBgtype;
        DbManager.getInstance().saveNewFriendItem(nfItem);
    }

    /**
     * Empty, so branches that call it change nothing on screen beyond their own toasts.
     */
    private void showProfile() {

    }
}
