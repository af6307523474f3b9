/*
 * Lets the user type a search term into a field placed inside the title bar, mirrors the typed
 * text in a tappable tip row, and runs a user search on a background thread when the keyboard
 * search/Enter action fires or the tip row is tapped. findUser sets mIsRequestData so both
 * triggers drop new requests while one is running. The worker thread reports its outcome by
 * posting numbered messages to sHandler, which hides the progress dialog and shows toasts. A
 * single result with a uid opens UserDetailsActivity, several results open SearchResultActivity,
 * and an RxBus finish event tagged "addFirend" closes the screen.
 */
package app.raldelin.io.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.SearchResultActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.UserList;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {
    EditText mSearchText;
    private TitleBarView titleBarView;
    /**
     * Set to true at the start of findUser and reset to false on every exit path of the worker
     * thread and of the no-network branch; the IME action and the tip row both check it to ignore
     * repeated searches.
     */
    private boolean mIsRequestData = false;
    TextView mSearchTextTip;
    View mSearchTip;
    ImageView imgDel;
    /**
     * Holds this activity; the "user does not exist" toast posted from the worker thread in
     * findUser uses it.
     */
    private Context mcontext;

    /**
     * 搜索编辑框内容输入监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps the clear icon and the tip row in step with the field: typing "ab" shows both,
        // with the tip reading "ab", and clearing the field (for example through imgDel) hides
        // both again.
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
                if (s.length() < 1) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(text)) {
                    mSearchTip.setVisibility(View.GONE);
                } else {
                    mSearchTip.setVisibility(View.VISIBLE);
                    mSearchTextTip.setText(text);
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        setContentView(R.layout.search_friend_to_add);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The search layout is inflated into the title bar's centered container, so the EditText
        // and the clear icon must be looked up through bg rather than the activity's own content
        // view.
        LinearLayout bg = titleBarView.getLinearLayout(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.layout_search_with_text_cancel, bg, true);
        mSearchTip = findViewById(R.id.ll02);
        mSearchTip.setOnClickListener(this);
        // The tip row starts hidden and only appears once the watcher sees non-empty text.
        mSearchTip.setVisibility(View.GONE);
        mSearchText = (EditText)
                bg.findViewById(R.id.searchcontent);
        mSearchText.addTextChangedListener(mTextWatcher);
        mSearchText.setCursorVisible(true);
        mSearchText.setFocusable(true);
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.requestFocus();
        imgDel = (ImageView) bg.findViewById(R.id.img_del);
        mSearchTextTip = (TextView) findViewById(R.id.search_text);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter key; the event is null
                // for pure IME actions, so it is null-checked before reading its key code.
                // Returning true consumes the action even when a request is already running.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    toggleSoftInput(false);
                    Editable text = mSearchText.getEditableText();
                    if (text != null) {
                        if (mIsRequestData) {
                            return true;
                        }
                        findUser(text.toString());
                    }
                    return true;
                }
                return false;
            }
        });
        imgDel.setOnClickListener(this);
        toggleSoftInput(true);
        // Registers for RxBus so finshByTag can receive finish events; onDestroy unregisters it.
        RxBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        toggleSoftInput(false);
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    public void back(View view) {
        toggleSoftInput(false);
        finish();
    }

    /**
     * 动态显示或隐藏输入框软键盘
     */
    public void toggleSoftInput(boolean bShow) {
        // Showing uses a forced toggle, while hiding uses mSearchText's window token. Any
        // exception is caught and printed, so keyboard errors cannot escape from lifecycle callers
        // such as onPause and onDestroy.
        try {
            InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (bShow) {
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                mgr.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // img_del empties the field, which through the watcher hides the clear icon and tip row;
        // ll02 is the tip row and runs the same guarded search as the IME action.
        switch (v.getId()) {
            case R.id.img_del:
                mSearchText.setText("");
                break;
            case R.id.ll02:
                toggleSoftInput(false);
                Editable text = mSearchText.getEditableText();
                if (text != null) {
                    if (mIsRequestData) {
                        break;
                    }
                    findUser(text.toString());
                }
                break;
        }
    }

    /**
     * handler主要是Toast提示信息
     */
    Handler sHandler = new Handler() {
        // The Handler is built during field initialization on the main thread, so these branches
        // run on the UI thread even when findUser posts from its worker thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112:
                    String str = (String) msg.obj;
                    showProgressDialog(str);
                    break;
                case 11113:
                    hideProgressDialog();
                    break;
                case 11306:
                    hideProgressDialog();
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.network_error));
                    break;
                // Shows msg.obj, falling back to the timeout string when it is null or empty.
                case 11307: {
                    hideProgressDialog();
                    String dataMsg = (String) msg.obj;
                    if (dataMsg == null || dataMsg.equals("")) {
                        dataMsg = BMapApiApp.getInstance().getResources()
                                .getString(R.string.timeout);
                    }
                    ToastUtils.showShort(mContext, dataMsg);
                }
                break;
                case 11818:
                    hideProgressDialog();
                    String dataMsg = (String) msg.obj;
                    // A message equal to the fixed server text is replaced by the
                    // can_not_make_friends_with_yourself resource, other non-empty text is shown
                    // as is, and null or empty text (as from sendEmptyMessage) shows load_error.
                    if (dataMsg != null && !dataMsg.equals("") && dataMsg.equals("不能添加自己为好友")) {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.can_not_make_friends_with_yourself));
                    } else if (dataMsg != null && !dataMsg.equals("") && !dataMsg.equals("不能添加自己为好友")) {
                        ToastUtils.showShort(mContext, dataMsg);
                    } else {
                        ToastUtils.showShort(mContext, BMapApiApp.getInstance().getResources()
                                .getString(R.string.load_error));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 搜索用户
     */
    private void findUser(final String strType) {
        // Raised before the network check; the worker thread or the no-network branch lowers it
        // again.
        mIsRequestData = true;
        if (ResearchCommon.verifyNetwork(mContext)) {
            new Thread() {
                public void run() {

                    try {
                        // The raw field text is passed on without trimming; this call blocks,
                        // which is why it runs on a separate thread.
                        UserList userList = ResearchCommon.getResearchInfo().search_number(strType, 1);

                        if (userList != null) {
                            // A state code of 0 is the success path: hide the dialog first, then
                            // branch on the number of users returned.
                            if (userList.mState != null && userList.mState.code == 0) {
                                //数据请求成功
                                // 隐藏加载对话框
                                sHandler.sendEmptyMessage(11113);
                                if (userList.mUserList != null && userList.mUserList.size() > 0) {
                                    // Exactly one match with a non-empty uid opens its details
                                    // directly; an empty uid toasts through runOnUiThread because
                                    // this code runs off the UI thread.
                                    if (userList.mUserList.size() == 1) {
                                        //返回单个用户结果，直接跳转到用户详情见面
                                        if (userList.mUserList.get(0).uid != null && !userList.mUserList.get(0).uid.equals("")) {
                                            Intent intentNext = new Intent(mContext, UserDetailsActivity.class);
                                            intentNext.putExtra("user", userList.mUserList.get(0));
                                            mContext.startActivity(intentNext);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtils.showShort(mcontext, mcontext.getResources().getString(R.string.the_user_does_not_exist));
                                                }
                                            });
                                        }
                                    } else {
                                        //返回多个用户结果，跳转到用户列表界面
                                        Intent intent = new Intent();
                                        // Two or more matches hand the whole UserList and the
                                        // original search text to the result list screen.
                                        intent.setClass(mContext, SearchResultActivity.class);
                                        intent.putExtra("user_list", userList);
                                        intent.putExtra("searchContent", strType);
                                        startActivity(intent);
                                    }
                                } else {
                                    //无结果
                                    Message msg = new Message();
                                    msg.what = 11818;
                                    if (userList.mState.errorMsg != null && !userList.mState.errorMsg.equals("")) {
                                        msg.obj = userList.mState.errorMsg;
                                    } else {
                                        msg.obj = BMapApiApp.getInstance().getResources()
                                                .getString(R.string.no_search_user);
                                    }
                                    sHandler.sendMessage(msg);
                                }
                                mIsRequestData = false;
                            } else {
                                //请求错误（code 有返回值）
                                Message msg = new Message();
                                msg.what = 11818;
                                if (userList.mState != null && userList.mState.errorMsg != null && !userList.mState.errorMsg.equals("")) {
                                    msg.obj = userList.mState.errorMsg;
                                } else {
                                    msg.obj = BMapApiApp.getInstance().getResources().getString(R.string.load_error);
                                }
                                sHandler.sendMessage(msg);
                                mIsRequestData = false;
                            }

                        } else {
                            // A null response sends an empty 11818 message, which the handler
                            // turns into load_error.
                            sHandler.sendEmptyMessage(11818);
                            mIsRequestData = false;
                        }
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        // A ResearchException from the request becomes an 11307 message carrying
                        // the timeout string.
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = BMapApiApp.getInstance().getResources()
                                .getString(R.string.timeout);
                        sHandler.sendMessage(msg);
                        mIsRequestData = false;
                    }
                }
            }.start();
        } else {
            // With no network no thread is started; 11306 toasts network_error and the flag is
            // cleared right away.
            sHandler.sendEmptyMessage(11306);
            mIsRequestData = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        toggleSoftInput(false);
    }

    /**
     * Delivered on the main thread; only the tag "addFirend" (case-insensitive) finishes the
     * screen, and every other tag is ignored.
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void finshByTag(String tag) {
        if ("addFirend".equalsIgnoreCase(tag)) {
            finish();
        }
    }
}
