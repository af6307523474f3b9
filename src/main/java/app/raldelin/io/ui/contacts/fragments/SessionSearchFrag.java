/*
 * Searches the sessions cached under "ChooseSession" as the user types, lists the matches and
 * reports the chosen session over the RxBus. Each text change or search key runs searchData, which
 * filters the cached list locally, then asks SearchModel for server results and passes either set
 * to updateListView. mLastQuery makes sure only the reply to the newest query is shown. hideClose
 * sends a session on Config.Rx_Frag_Act_SessionSearch, and the "showKey" action (also run on
 * resume) clears the field and reopens the keyboard for the next use.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.ChooseSessionAda;
import app.raldelin.io.base.view.BaseAppFrag;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.contacts.SearchModel;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.base.TempCache;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SessionSearchFrag extends BaseAppFrag {


    @Override
    protected int getContentViewId() {
        return R.layout.pop_selectsession_search;
    }

    @BindView(R.id.searchcontent)
    EditText searchcontent;
    @BindView(R.id.img_del)
    ImageView imgDel;
    @BindView(R.id.ic_return)
    TextView icReturn;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created on first use by getSearchModel.
     */
    SearchModel searchModel;
    ChooseSessionAda mAdapter;
    /**
     * Reloaded from the cache on every searchData call; item clicks look up the picked session
     * here and append it when it is absent.
     */
    List<Session> mSessionList;
    /**
     * The adapter is built over this exact instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<Session> mSearchList = new ArrayList<Session>();
    // Query text of the most recent searchData call; replies for any other query are ignored.
    private String mLastQuery;


    @BindView(R.id.rl)
    LinearLayout rl;

    /**
     * Set by hideClose so that emptying the field does not start a new search; "showKey" sets it
     * back to false.
     */
    boolean isClear = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view exists so actNotifyFragChange can receive Rx_Frag_DO_UI
        // events; onDestroyView removes the registration.
        RxBus.getDefault().register(this);
        // Kept so the keyboard can be hidden after a search key press.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private InputMethodManager imm;

    @Override
    public void initView(View view) {

        searchcontent.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Skips searching while the field is being emptied by hideClose or by the
                // "showKey" reset.
                if (isClear) return;
                String name = searchcontent.getText().toString();
                searchData(name);

            }
        });
        searchcontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the Search or Send action, or a hardware Enter key; both branches return
                // true, so the key is consumed even when the empty field only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (searchcontent.getText().toString().length() == 0) {//当system获取到的字符为空时
                        Toast.makeText(getActivity(), getResources().getString(R.string.vlaue_is_null), Toast.LENGTH_SHORT).show();
                    } else {
                        String name = searchcontent.getText().toString();
                        searchData(name);
                        imm.hideSoftInputFromWindow(searchcontent.getWindowToken(), 0); //强制隐藏键盘
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @OnClick({R.id.img_del, R.id.ic_return, R.id.rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_del:
                // Setting empty text fires afterTextChanged, so searchData runs with an empty
                // query and empties the result list.
                searchcontent.setText("");
                imgDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.ic_return:
                // Leaving without a choice still notifies the listener, sending a blank new
                // Session instead of null.
                hideClose(new Session());
                break;
            case R.id.rl:
                hideClose(new Session());
                break;
        }
    }


    private void searchData(String name) {
        // Recorded before the request so late replies to earlier queries can be recognised and
        // dropped.
        mLastQuery = name;
        if (mSearchList != null || mSessionList.size() != 0) {
            // Old results go first, so the local filter starts from an empty list.
            mSearchList.clear();
        }
        // Read again on each call so the latest cached sessions are used.
        mSessionList = (List<Session>) TempCache.getCache().getCache("ChooseSession");
        if (null == mSessionList) mSessionList = new ArrayList<>();

        // An empty query hides the delete icon, shows an empty list and sends no request.
        if (TextUtils.isEmpty(name)) {
            imgDel.setVisibility(View.INVISIBLE);
            updateListView();
            return;
        }
        imgDel.setVisibility(View.VISIBLE);

        // The id list starts with the user's own id; each matching session of type 100 appends
        // ",fromId", e.g. user "7" with two such matches "12" and "30" gives "7,12,30".
        StringBuffer stringBuffer = new StringBuffer(ResearchCommon.getUserId(BMapApiApp.getInstance()));
        for (int i = 0; i < mSessionList.size(); i++) {
            String name2 = mSessionList.get(i).name;
            // Case-insensitive substring match: query "Ab" matches the name "lab"; sessions with
            // null or empty names never match.
            if (name2 != null && !name2.equals("") && name2.toLowerCase().contains(name.toLowerCase())) {
                mSearchList.add(mSessionList.get(i));

                if (mSessionList.get(i).type == 100) {
                    stringBuffer.append(",");
                    stringBuffer.append(mSessionList.get(i).getFromId());
                }
            }
        }
        // The list is only refreshed when this reply or its error arrives, not right after local
        // filtering.
        getSearchModel().getSearchUserOrSession(name, stringBuffer.toString(), new SimpleObserver<List<Session>>() {
            @Override
            public void onNext(@NonNull List<Session> sessions) {
                super.onNext(sessions);
                // Example: typing "a" then "ab" sets mLastQuery to "ab", so a late reply for "a"
                // is ignored.
                if (!name.equals(mLastQuery)) return;
                // A null or empty reply keeps the local matches; a non-empty one replaces them.
                if (sessions != null && sessions.size() > 0) {
                    mSearchList.clear();
                    mSearchList.addAll(sessions);
                }
                updateListView();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                if (!name.equals(mLastQuery)) return;
                // On failure the local matches are shown.
                updateListView();
            }
        });

    }


    private void updateListView() {
        // First call sets up the layout manager, adapter, empty view and click handling; later
        // calls only notify the adapter, which still holds mSearchList.
        if (null == mAdapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (null != mSessionList)
                mAdapter = new ChooseSessionAda(mSearchList);
            mAdapter.bindToRecyclerView(recyclerView);
            mAdapter.setEmptyView(R.layout.empty_search);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Searches mSessionList for a session with the same fromId so that the
                    // listener receives that cached instance, marked isShow, instead of the
                    // result-list copy.
                    Session temp = mAdapter.getItem(position);
                    boolean find = false;
                    for (Session session : mSessionList) {
                        if (session.getFromId().equals(temp.getFromId())) {
                            session.isShow = true;
                            find = true;
                            temp = session;
                            break;
                        }
                    }
                    // A session not in the cached list is marked isShow and appended to it before
                    // being sent.
                    if (!find) {
                        temp.isShow = true;
                        mSessionList.add(temp);
                    }
                    hideClose(temp);

                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (null != recyclerView)
            recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {

    }

    private void hideClose(Session session) {
        // Must be set before setText so the resulting afterTextChanged does not start a search.
        isClear = true;
        searchcontent.setText("");
        RxBus.getDefault().send(Config.Rx_Frag_Act_SessionSearch, session);
    }


    private SearchModel getSearchModel() {
        if (searchModel == null) {
            searchModel = new SearchModel();
        }

        return searchModel;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("frag", "resume");
        // Each resume runs the same reset as a "showKey" event.
        actNotifyFragChange("showKey");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
    }

    @Subscribe(code = Config.Rx_Frag_DO_UI)
    public void actNotifyFragChange(final String action) {
        if ("showKey".equalsIgnoreCase(action)) {

            if (searchcontent != null) {
                // Cleared while isClear may still be true from hideClose, so this clearing starts
                // no search; searching is enabled again just below.
                searchcontent.setText("");
            }
            isClear = false;
            recyclerView.setVisibility(View.GONE);
            if (searchcontent != null) {
                searchcontent.requestFocus();
                KeyboardUtils.showSoftInput(getActivity(), searchcontent);
            }

        }
    }
}
