/*
 * Searches users by name as the user types. Each text change runs searchData, which asks
 * SearchModel and fills mSearchList for ChooseContactAda. Tapping a result, the return button or
 * the rl area sends a Login on the RxBus under Rx_Frag_Act_LoginSearch; the two controls send a
 * new Login. The fragment listens on the bus from onCreateView until onDestroyView. A "showKey"
 * event, also raised on every resume, resets the field, hides the list and opens the keyboard.
 * isClear blocks searches from the moment a result is sent until the next reset.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.ChooseContactAda;
import app.raldelin.io.base.view.BaseAppFrag;
import app.raldelin.io.entity.Login;
import app.raldelin.io.module.contacts.SearchModel;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchFrag extends BaseAppFrag {


    SearchModel searchModel;


    @BindView(R.id.searchcontent)
    EditText searchcontent;
    @BindView(R.id.img_del)
    ImageView imgDel;
    @BindView(R.id.ic_return)
    TextView icReturn;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl)
    LinearLayout rl;

    /**
     * Cleared and refilled in place; after the first build, updateListView only calls
     * notifyDataSetChanged and never hands over a new list.
     */
    private List<Login> mSearchList = new ArrayList<Login>();
    /** Number of the latest search; replies to earlier searches are ignored. */
    private int mSearchSeq = 0;
    ChooseContactAda mAdapter;

    /**
     * Set by hideClose before it empties the field, so that text change does not start a search.
     * Only a "showKey" event sets it back to false.
     */
    boolean isClear = false;

    @Override
    protected int getContentViewId() {

        return R.layout.pop_selectsession_search;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view is built so actNotifyFragChange can receive Rx_Frag_DO_UI
        // events; onDestroyView unregisters it.
        RxBus.getDefault().register(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void initView(final View view) {

        searchcontent.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isClear) {
                    return;
                }

                // Every edit starts a new search, including one that empties the field.
                searchData(searchcontent.getText().toString());
            }
        });
    }

    @OnClick({R.id.img_del, R.id.ic_return, R.id.rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_del:
                // Emptying the text fires afterTextChanged, which runs searchData("") and clears
                // the list unless isClear is set.
                searchcontent.setText("");
                imgDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.ic_return:
                hideClose(new Login());
                break;
            case R.id.rl:
                hideClose(new Login());
                break;
        }
    }


    private void searchData(final String name) {
        // Typing "a" and then "ab" gives seq 1 and then 2. If the reply for 1 arrives after 2 has
        // started, it no longer matches mSearchSeq and is dropped. An empty query also raises the
        // number, so any pending reply is discarded.
        final int seq = ++mSearchSeq;
        if (mSearchList != null) {
            mSearchList.clear();
        }

        if (TextUtils.isEmpty(name)) {
            imgDel.setVisibility(View.INVISIBLE);
            updateListView();
        } else {
            imgDel.setVisibility(View.VISIBLE);
            getSearchModel().getSearchUser(name, new SimpleObserver<List<Login>>() {
                @Override
                public void onNext(@NonNull List<Login> users) {
                    super.onNext(users);
                    if (seq != mSearchSeq) {
                        return;
                    }
                    // A null or empty reply leaves the list cleared, so the adapter's empty view
                    // is shown.
                    if (users != null && users.size() > 0) {
                        mSearchList.addAll(users);
                    }
                    updateListView();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    if (seq != mSearchSeq) {
                        return;
                    }
                    // On failure the list stays as cleared when the search began, and the empty
                    // view is shown.
                    updateListView();
                }
            });
        }
    }

    @Override
    public void loadData() {

    }


    private void updateListView() {
        // The layout manager and adapter are built on the first call only; later calls just
        // refresh the shared list.
        if (mAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter = new ChooseContactAda(mSearchList);
            mAdapter.bindToRecyclerView(recyclerView);
            mAdapter.setEmptyView(R.layout.empty_search);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    Login item = mAdapter.getItem(position);
                    hideClose(item);
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Shown again here because the "showKey" reset hides the list with GONE.
        if(recyclerView != null){ recyclerView.setVisibility(View.VISIBLE); }
    }


    private void hideClose(Login item) {
        // Must come before setText so the text watcher skips the change that clearing causes.
        isClear = true;
        searchcontent.setText("");
        RxBus.getDefault().send(Config.Rx_Frag_Act_LoginSearch, item);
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
        // Each resume resets the screen through the same handler the bus uses.
        actNotifyFragChange("showKey");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
    }


    @Subscribe(code = Config.Rx_Frag_DO_UI)
    public void actNotifyFragChange(String showkey) {
        // Only "showKey" is acted on, in any letter case; other strings are ignored.
        if ("showKey".equalsIgnoreCase(showkey)) {
            if (searchcontent != null) {
                searchcontent.setText("");
            }
            isClear = false;
            recyclerView.setVisibility(View.GONE);
            // 输入框获取焦点
            if (searchcontent != null) {
                searchcontent.requestFocus();
                KeyboardUtils.showSoftInput(getActivity(), searchcontent);
            }

        }
    }
}
