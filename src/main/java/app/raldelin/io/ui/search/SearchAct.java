/*
 * Lets the user type a query in the title bar and lists matching users and chat sessions read from
 * local tables, opening a chat screen when a result is tapped. Each text change starts a worker
 * thread in getSearchData that posts message 38 to mHandler twice: first with null to clear the
 * list, then with the combined results. The handler runs on the main thread, where it refills
 * mSearchList and calls updateListView, which creates the adapter once and afterwards only
 * notifies it. loadData reads intent extras that decide whether user rows are searched and what
 * page value is forwarded to the chat screen.
 */
package app.raldelin.io.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.MainSearchAdapter;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MainSearchEntity;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SearchAct extends BaseActivity implements AdapterView.OnItemClickListener {

  private List<MainSearchEntity> mUserList = new ArrayList();
  /**
   * Backing list handed to the adapter; the same instance is cleared and refilled, so the adapter
   * sees each new result set without being replaced.
   */
  private List<MainSearchEntity> mSearchList = new ArrayList();
  private MainSearchAdapter mAdapter;
  private String mToId;
  /**
   * 0 (also the default when the extra is absent) makes the search include the user table as well
   * as sessions; any other value limits results to sessions.
   */
  private int mIsHide;
  /**
   * Forwarded unchanged to ChatActivity as the "from_page" extra.
   */
  private int mFromPage;
  private int mChatTyp;
  /**
   * These views exist only after initView inflates the search layout into the title bar, which
   * runs after ButterKnife.bind, so they are assigned by findViewById there.
   */
  EditText searchcontent1;
  ImageView imgDel;
  TextView icReturn;
  @BindView(R.id.contact_list)
  ListView contactList;
  @BindView(R.id.dialog_layout)
  LinearLayout dialogLayout;
  @BindView(R.id.no_value_hint)
  TextView noValueHint;
  TitleBarView titleBar;

  @Override public void notifyByThemeChanged() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_search_main);
    // Must follow setContentView, because the binder looks the views up in the decor view, and
    // precede initView, which uses contactList.
    ButterKnife.bind(this);
    initView();
    loadData();
  }

  public void initView() {
    titleBar = findViewById(R.id.title_bar);
    titleBar.setBackground(ThemeResourceHelper.getInstance(this).getDrawableByAttr(R.attr.title_background,
        getResources().getDrawable(R.color.title_background_color)));

    LinearLayout linearLayout = titleBar.getLinearLayout(Gravity.CENTER);
    // Attaching to the title bar's centre layout puts the search box there, so its child views are
    // looked up through linearLayout rather than the activity.
    getLayoutInflater().inflate(R.layout.layout_search_with_text_cancel, linearLayout, true);
    searchcontent1 = linearLayout.findViewById(R.id.searchcontent);
    imgDel = linearLayout.findViewById(R.id.img_del);
    imgDel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clearing the text also fires afterTextChanged with an empty string, which shows the hint
        // and hides this button.
        searchcontent1.setText("");
        imgDel.setVisibility(View.GONE);
      }
    });
    icReturn = linearLayout.findViewById(R.id.ic_return);
    icReturn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    searchcontent1.addTextChangedListener(new MyTextWatcher() {
      @Override public void afterTextChanged(Editable editable) {
        // Empty text only shows the hint; any non-empty text starts a fresh search thread, one per
        // edit.
        if (editable.toString() != null && !editable.toString().equals("")) {
          imgDel.setVisibility(View.VISIBLE);
          getSearchData(editable.toString());
        } else {
          noValueHint.setVisibility(View.VISIBLE);
          imgDel.setVisibility(View.GONE);
        }
      }
    });

    contactList.setOnItemClickListener(this);
  }

  public void loadData() {
    mIsHide = getIntent().getIntExtra("mIsHide", 0);
    mFromPage = getIntent().getIntExtra("mFromPage", 0);
    mToId = getIntent().getStringExtra("mToId");
    mChatTyp = getIntent().getIntExtra("mChatTyp", 0);
  }

  public Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 38:
          // Old results are cleared and the adapter notified before new ones are added, so a new
          // query replaces rather than extends the list.
          if (mSearchList != null && mSearchList.size() > 0) {
            mSearchList.clear();
            if (mAdapter != null) {
              mAdapter.notifyDataSetChanged();
            }
          }
          // The first message from a search thread carries null, so only the clearing above takes
          // effect; the second carries the result list.
          List<MainSearchEntity> list = (List<MainSearchEntity>) msg.obj;
          if (list != null && list.size() > 0) {
            mSearchList.addAll(list);
            updateListView();
          }
          // Visibility follows the refilled list, e.g. zero results hides the list and shows the
          // hint.
          if (mSearchList != null && mSearchList.size() > 0) {
            contactList.setVisibility(View.VISIBLE);
            noValueHint.setVisibility(View.GONE);
          } else {
            contactList.setVisibility(View.GONE);
            noValueHint.setVisibility(View.VISIBLE);
          }
          break;
        // Hides the progress dialog and shows msg.obj as a long toast when it is a non-empty
        // string.
        case 11113:
          hideProgressDialog();
          String recode = (String) msg.obj;
          if (recode != null && !recode.equals("")) {
            ToastUtils.showLong(SearchAct.this, recode);
          }
          break;
        case 336:
          finish();
          // falls through to show the progress dialog
        case 11112:
          // msg.obj is expected to be a String used as the progress dialog text.
          String tip = (String) msg.obj;
          showProgressDialog(tip);
          break;
      }
    }
  };



  /**
   * 获取搜索数据
   */
  private void getSearchData(final String inputContent) {
    // Database queries run off the main thread; results reach the views only through mHandler.
    new Thread() {
      @Override public void run() {
        ResearchCommon.sendMsg(mHandler, 38, (Object) null);
        // Returns after the clearing message, so empty input leaves the list empty.
        if (inputContent == null || inputContent.equals("")) {
          return;
        }
        List<MainSearchEntity> searchFriendDatas = new ArrayList<>();
        if (inputContent != null && !inputContent.equals("")) {
          // User rows are added before session rows, so users appear first in the list.
          if (mIsHide == 0) {
            List<MainSearchEntity> userinfos =
                new UserTable(AbsTable.DBType.Readable).queryListByInput(inputContent);
            if (userinfos != null && userinfos.size() > 0) {
              searchFriendDatas.addAll(userinfos);
            }
          }
          //会话中的
          List<Session> sessionList =
              new SessionTable(AbsTable.DBType.Readable).queryBySearchRoom(inputContent);
          if (sessionList != null && sessionList.size() > 0) {
            List<MainSearchEntity> tempGroupentity = new ArrayList<>();
            for (Session session : sessionList) {
              // Each session becomes one search entry built from its name, heading and from-id,
              // with the query text stored alongside.
              MainSearchEntity mse = new MainSearchEntity(
                  BMapApiApp.getInstance()
                      .getString(R.string.room_chat_nearly),
                  300,
                  session.name, "",
                  session.heading, 0L, 2, session.getFromId(),
                  inputContent, "");
              mse.nickname = session.name;
              mse.headSmall = session.heading;
              // Content starts empty and is filled only when the session has a last message with
              // non-empty text.
              mse.content = "";
              if (session.mMessageInfo != null && !TextUtils.isEmpty(session.mMessageInfo.content)) {
                // When the last message's sender id equals this fixed id, a string resource is
                // shown instead of the message text.
                if("200000".equals(session.mMessageInfo.getFromId()))
                {
                  mse.content = getString(R.string.endless_assistant);
                }else {
                  mse.content = session.mMessageInfo.content;
                }
              }
              tempGroupentity.add(mse);
            }
            searchFriendDatas.addAll(tempGroupentity);
          }
        }
        //用户数据加入
        ResearchCommon.sendMsg(mHandler, 38,
            searchFriendDatas);
      }
    }.start();
  }

  /**
   * 刷新列表
   */
  private void updateListView() {
    // The adapter is created once around mSearchList itself; later calls only notify it, since the
    // list instance is shared.
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    } else if (mSearchList != null) {
      mAdapter = new MainSearchAdapter(this, mSearchList);
      contactList.setAdapter(mAdapter);
    }
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Entries whose olwerModle is 3 do nothing when tapped.
    if (mSearchList.get(i).olwerModle != 3) {
      Login user = new Login();
      user.uid = mSearchList.get(i).uid;
      //好友设置
      if (mSearchList.get(i).olwerModle == 1) {
        String iName = mSearchList.get(i).remarkname;
        if (iName == null || iName.equals("")) {
          user.nickname = mSearchList.get(i).nickname;
        } else {
          user.nickname = iName;
        }
      } else {
        user.nickname = mSearchList.get(i).nickname;
      }
      user.headsmall = mSearchList.get(i).headSmall;
      user.mIsRoom = mSearchList.get(i).typeChat;
      Intent intent = new Intent(SearchAct.this, ChatActivity.class);
      intent.putExtra("chattype", user.mIsRoom);
      intent.putExtra("userid", user.uid);
      intent.putExtra("nickname", user.nickname);
      intent.putExtra("remark", user.remark);
      intent.putExtra("headsmall", user.headsmall);
      intent.putExtra("data", user);
      intent.putExtra("from_page", mFromPage);
      // For session entries this is the last message text or an empty string.
      intent.putExtra("search_content", mSearchList.get(i).content);
      startActivity(intent);
    }
  }

  /**
   * 隐藏键盘
   */
  private void hideKeyBoard() {
    // getCurrentFocus can be null when no view has focus, so both checks guard the token lookup.
    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
      InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * The activity sees only touches that no view consumed; one such press while no results are
   * shown closes the screen.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (mSearchList == null || mSearchList.size() <= 0) {
        hideKeyBoard();
        finish();
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * Back pressed while no results are shown finishes on key down; default handling still runs
   * afterwards.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        if (mSearchList == null || mSearchList.size() <= 0) {
          finish();
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }
}
