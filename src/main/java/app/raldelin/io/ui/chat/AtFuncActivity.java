/*
 * Shows the members of a group so the user can pick one, and returns the choice to the caller as
 * an activity result. getData reads the group id and any preselected logins from the starting
 * intent. It takes the member list from a process-wide cache or, on a cache miss, fetches it on a
 * background thread and drops the current user. Members get their remark from the local user
 * table, and filter marks those already in the preselected list. Tapping a row returns that login
 * with is_all "1", the all_members view returns is_all "0" with no login, and cancel returns
 * RESULT_CANCELED.
 */
package app.raldelin.io.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.utils.Logger;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ 按钮
 */
public class AtFuncActivity extends BaseActivity {

    private static String TAG = "AtFuncActivity";
    private ListView mListView;

    /**
     * Static, so it is shared by every instance for the life of the process and keyed by group id.
     * getGroupDetail stores a member list here, which lets a later opening of the same group skip
     * the network request.
     */
    private static Map<String, List<Login>> mCacheMap = new HashMap<>();

    /**
     * Rows the adapter shows; getView and getCount read it by position.
     */
    private List<Login> mSourceDateList;
    /**
     * Full member list that filter walks when it marks selections.
     */
    private List<Login> mSourceAllDateList;
    private TextView all_members;
    private TextView titleRightText;

    /**
     * Logins passed in under "loginList". It is null when the extra is absent, and filter then
     * does nothing.
     */
    private ArrayList<Login> mReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_func_activity);
        mSourceDateList = new ArrayList<>();
        mSourceAllDateList = new ArrayList<>();
        initTitle();
        mListView = (ListView) findViewById(R.id.friendlistView);
        all_members = (TextView) findViewById(R.id.all_members);
        mListView.setAdapter(mBaseAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        // Runs after the adapter is set, so a cache hit can notify the adapter straight away.
        getData();
        all_members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller tells this result apart from a row tap by is_all "0" and the absence
                // of a login; -1 is the value of RESULT_OK.
                intent.putExtra("is_all", "0");
                setResult(-1, intent);
                finish();
            }
        });
    }

    private void initTitle() {
        showBack(true);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                // Returns with no data.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    };


    private BaseAdapter mBaseAdapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A ViewHolder is created and stored as the tag only for a newly inflated row;
            // recycled rows reuse the holder from their tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.at_func_atcivity_item, parent, false);

                holder.mIcon = (ImageView) convertView.findViewById(R.id.headIcon);
                holder.mName = (TextView) convertView.findViewById(R.id.headTitle);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.headCheckbox);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Login login = mSourceDateList.get(position);

            Logger.e("User:", "" + login.toString());

            final ViewHolder finalHolder = holder;
            // A new listener is set on every bind, so a recycled row always answers for the
            // position it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalHolder != null) {
                        Login login1 = mSourceDateList.get(position);
                        Logger.d(TAG, "login1" + login1);
                        // Reuses the starting intent so its extras, such as groupid, go back with
                        // the result along with the chosen login and is_all "1".
                        Intent intent = getIntent();
                        if (intent == null) {
                            intent = new Intent();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("login", login1);
                        bundle.putString("is_all", "1");
                        intent.putExtras(bundle);
                        setResult(-1, intent);
                        finish();
                    }
                }
            });

            // Shows the local remark when one is set, otherwise the member's nickname.
            if (TextUtils.isEmpty(login.remark)) {
                holder.mName.setText(login.nickname);
            } else {
                holder.mName.setText(login.remark);
            }

            ImgLoadUtils.loadDefaleId(mContext, holder.mIcon, login.headsmall, R.drawable.contact_default_header);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mSourceDateList.size();
        }
    };

    private class ViewHolder {
        ImageView mIcon;
        TextView mName;
        CheckBox mCheckBox;
    }

    private void getData() {

        String groupid = getIntent().getStringExtra("groupid");
        // Read before the groupid check so that filter can use it; the cast assumes the extra is
        // an ArrayList.
        mReminder = (ArrayList<Login>) getIntent().getSerializableExtra("loginList");
        if (TextUtils.isEmpty(groupid)) {
            return;
        }

        List<Login> list = mCacheMap.get(groupid);

        if (list != null && !list.isEmpty()) {
            UserTable userTable = new UserTable(AbsTable.DBType.Readable);
            for (int i = 0; i < list.size(); i++) {
                Login login = userTable.query(list.get(i).uid);
                // Clears the remark first, so a remark since removed from the local table does not
                // stay on the cached object, which every later opening shares.
                list.get(i).remark = null;
                if (login != null && !TextUtils.isEmpty(login.remark)) {
                    list.get(i).remark = login.remark;
                    Log.e("remarc", "" + login.remark);
                }
            }
            mSourceAllDateList.addAll(list);
            mSourceDateList.addAll(mSourceAllDateList);
            filter();
            mBaseAdapter.notifyDataSetChanged();
            return;
        } else {
            // The progress dialog is shown only on a cache miss; getGroupDetail hides it.
            ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
        }

        getGroupDetail(groupid);
    }

    /**
     * Runs the request on a new thread and hands the result to the UI thread through
     * runOnUiThread. Timeout and network failures are posted to mBaseHandler as messages instead.
     */
    private void getGroupDetail(final String groupid) {
        new Thread() {
            public void run() {

                if (ResearchCommon.verifyNetwork(mContext)) {

                    try {
                        final Room mRoom = ResearchCommon.getResearchInfo().getRommInfoById(groupid);
                        // Hidden as soon as the request returns, before the result is checked.
                        hideProgressDialog();
                        // The room counts as loaded only when its state code is 0. Any other code,
                        // or a missing room or state, shows the load_number_error toast and leaves
                        // the list empty.
                        if (mRoom != null && mRoom.state != null && mRoom.state.code == 0) {
                            UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                            // Holds the index of the current user. If the uid occurs more than
                            // once, only the last match is removed. For example, members [A, me,
                            // B] give i = 1 and leave [A, B].
                            int i = -1;
                            for (int j = 0; j < mRoom.mUserList.size(); j++) {
                                if (mRoom.mUserList.get(j).uid.equals(ResearchCommon.getUserId(mContext))) {
                                    i = j;
                                } else {
                                    Login login = userTable.query(mRoom.mUserList.get(j).uid);
                                    mRoom.mUserList.get(j).remark = null;
                                    if (login != null && !TextUtils.isEmpty(login.remark)) {
                                        mRoom.mUserList.get(j).remark = login.remark;
                                        Log.e("remarc", "" + login.remark);
                                    }
                                }
                            }

                            // drop the current user from the list
                            if (i != -1) {
                                // Removal waits until after the loop so that indices stay valid
                                // while scanning.
                                mRoom.mUserList.remove(i);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The lists change on the UI thread, where the adapter reads
                                    // them.
                                    mSourceAllDateList.addAll(mRoom.mUserList);
                                    mSourceDateList.clear();
                                    mSourceDateList.addAll(mSourceAllDateList);

                                    // Caches the same list object the adapter shows, not a copy,
                                    // so later changes to mSourceDateList also change the cache
                                    // entry.
                                    mCacheMap.put(groupid, mSourceDateList);

                                    filter();

                                    mBaseAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.load_number_error));
                                }
                            });
                        }
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        // Any ResearchException from the request ends in a timeout message.
                        ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(R.string.timeout));
                    }

                } else {
                    // No request is made without a network.
                    mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
                }
            }

            ;
        }.

                start();
    }

    //过滤用户。
    private void filter() {
        // With no preselected list, the isSelected flags keep whatever values they already had.
        if (mReminder == null) {
            return;
        }

        // Each member is first reset, then set true only when its uid equals some uid in
        // mReminder. For example, reminder uids {2} over members {1, 2, 3} select only member 2.
        // The cost is members times reminders.
        for (Login login : mSourceAllDateList) {
            login.isSelected = false;
            for (Login login1 : mReminder) {
                if (login1.uid.equals(login.uid)) {
                    login.isSelected = true;
                    break;
                }
            }
        }
    }

    //获取选中的。
    private ArrayList<Login> getSelectAtLogin() {
        // Collects members whose isSelected flag is set, in list order; the result is empty if
        // none are set.
        ArrayList<Login> reminder = new ArrayList<>();
        for (Login login : mSourceDateList) {
            if (login.isSelected) {
                reminder.add(login);
            }
        }

        return reminder;
    }

    //确认
    private void onConfirm() {

        // Returned under "loginList", the same key that getData reads when the activity starts.
        ArrayList<Login> reminder = getSelectAtLogin();

        Logger.d(TAG, "reminder" + reminder);

        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("loginList", reminder);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
