/*
 * Shows the members of the group named by the "groupid" extra, lets the user tick every member
 * except the current user, and returns the ticked members' uids to the caller as a comma-separated
 * "remove" extra. getGroupDetail fetches the room on a background thread, then on the UI thread
 * copies its members into both lists and sets each member's gender field to "0". From then on that
 * field is the row's checked flag, with "1" meaning checked. Row taps and checkbox taps both flip
 * the flag and adjust nCheckCount, which sets the confirm button's color and enabled state.
 */
package app.raldelin.io.ui.contacts;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天设置/删除聊天成员
 *
 */
public class SessionSelectionActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;

    private TextView mRightBtn;

    /**
     * Number of ticked rows, updated by both toggle listeners; 0 greys out and disables the
     * confirm button.
     */
    private int nCheckCount = 0;

    private BaseAdapter mBaseAdapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // The icon and name listeners are attached once per inflated row, so they look up the
            // row's position at click time with getPositionForView instead of capturing position,
            // which would be stale after the view is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.session_selection_listview_item, parent, false);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.user_header);
                holder.mName = (TextView) convertView.findViewById(R.id.user_name);
                holder.mCheckButton = (CheckBox) convertView.findViewById(R.id.checkperson);
                holder.user_item = (LinearLayout) convertView.findViewById(R.id.user_item);
                holder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Login u = mSourceDateList.get(mListView.getPositionForView(view));
                        Intent it = new Intent(mContext, UserDetailsActivity.class);
                        it.putExtra("user", u);
                        startActivity(it);
                    }
                });

                holder.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Login u = mSourceDateList.get(mListView.getPositionForView(view));
                        // A name tap clears the member's sign on the shared list object before
                        // opening details; an icon tap passes the member unchanged.
                        u.sign = "";
                        Intent it = new Intent(mContext, UserDetailsActivity.class);
                        it.putExtra("user", u);
                        startActivity(it);
                    }
                });

                view = convertView;
                view.setTag(holder);

            }
            holder = (ViewHolder) view.getTag();
            final Login dto = mSourceDateList.get(position);
            holder.mName.setText(dto.nickname);
            // The current user's row hides its checkbox and clears the row listener, so that user
            // cannot be selected; clearing is needed because a recycled view may still carry a
            // listener from another member.
            if (dto.uid.equals(ResearchCommon.getUserId(SessionSelectionActivity.this))) {
                holder.mCheckButton.setVisibility(View.GONE);
                holder.user_item.setOnClickListener(null);
            } else {
                holder.mCheckButton.setVisibility(View.VISIBLE);
                // The checkbox state is set again from the flag on every bind, so recycled views
                // show the right state.
                holder.mCheckButton.setChecked(dto.gender.equals("1"));
                setCheckboxListener(dto, holder.mCheckButton);
                holder.user_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: flag "0" gives isCheck true, the flag becomes "1", the count
                        // goes 0 to 1, and the button is enabled in the theme color; a second tap
                        // restores "0", the count returns to 0, and the button is greyed and
                        // disabled.
                        boolean isCheck = !dto.gender.equals("1");
                        dto.gender = isCheck ? "1" : "0";
                        mBaseAdapter.notifyDataSetChanged();
                        if (isCheck) {
                            nCheckCount += 1;
                        } else {
                            nCheckCount -= 1;
                        }
                        if (nCheckCount == 0) {
                            mRightBtn.setTextColor(Color.parseColor("#898989"));
                            mRightBtn.setEnabled(false);
                        } else {
                            mRightBtn.setTextColor(getThemeTitleTextColor());
                            mRightBtn.setEnabled(true);
                        }
                    }
                });
            }

            // Loads the small avatar, with default_user as the placeholder.
            ImgLoadUtils.loadDefaleId(mContext, holder.mIcon, dto.headsmall, R.mipmap.default_user);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mSourceDateList.get(position);
        }

        @Override
        public int getCount() {
            return mSourceDateList.size();
        }

        class ViewHolder {
            TextView mName;
            ImageView mIcon;
            CheckBox mCheckButton;
            LinearLayout user_item;
        }
    };

    /**
     * The list the adapter displays, rebuilt from mSourceAllDateList after each load.
     */
    private List<Login> mSourceDateList = new ArrayList<Login>();
    /**
     * Collects every member fetched for the group.
     */
    private List<Login> mSourceAllDateList = new ArrayList<Login>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_selection_activity);
        initTitle();
        mListView = (ListView) findViewById(R.id.friendlistView);
        mListView.setAdapter(mBaseAdapter);
        mListView.setCacheColorHint(0);
        mListView.setItemsCanFocus(true);
        // A transparent selector hides the list's own pressed highlight.
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
        getData();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        showBack(true);
        setTitleText(R.string.group_delete_memeber);
        mRightBtn = getTitleRightText();
        mRightBtn.setText(R.string.ok);
        // Gives the button a known id so the switch in onClick can recognize it; the grey color
        // matches a starting count of 0.
        mRightBtn.setId(R.id.right_text_btn);
        mRightBtn.setTextColor(Color.parseColor("#898989"));
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                // Closes without setting a result.
                finish();
                break;
            case R.id.right_text_btn:
                // Joins the uids of ticked members. Example: members a, b and c with a and b
                // ticked give "a,b,", and the trailing comma is then deleted to give "a,b"; if c
                // is ticked it is appended without a comma. With nothing ticked, "" is returned.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mSourceDateList.size(); i++) {
                    // Flags here are only ever "0" or "1", so endsWith("1") picks the same rows as
                    // equals("1").
                    if (mSourceDateList.get(i).gender.endsWith("1")) {

                        if (i == mSourceDateList.size() - 1) {
                            sb.append(mSourceDateList.get(i).uid);
                        } else {
                            sb.append(mSourceDateList.get(i).uid);
                            sb.append(",");
                        }
                    }
                }
                String userId = sb.toString();
                if (userId.endsWith(",")) {
                    sb.deleteCharAt(userId.lastIndexOf(","));
                }
                Intent intent = new Intent();
                intent.putExtra("remove", sb.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void setCheckboxListener(final Login user, CheckBox checkbox) {

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same toggle and button update as a row tap, so either control keeps
                // nCheckCount consistent.
                if (v instanceof CheckBox) {
                    boolean isCheck = !user.gender.equals("1");
                    user.gender = isCheck ? "1" : "0";
                    mBaseAdapter.notifyDataSetChanged();
                    if (isCheck) {
                        nCheckCount += 1;
                    } else {
                        nCheckCount -= 1;
                    }
                    if (nCheckCount == 0) {
                        mRightBtn.setTextColor(Color.parseColor("#898989"));
                        mRightBtn.setEnabled(false);
                    } else {
                        mRightBtn.setTextColor(getThemeTitleTextColor());
                        mRightBtn.setEnabled(true);
                    }

                }
            }
        });
    }

    /**
     * 获取群组详情
     */
    private void getData() {
        String roomid = getIntent().getStringExtra("groupid");
        // Without a group id nothing is fetched and the list stays empty.
        if (TextUtils.isEmpty(roomid)) {
            return;
        }
        // Shows the progress dialog before the fetch; the worker thread hides it once the request
        // returns.
        ResearchCommon.sendMsg(mBaseHandler, BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
        getGroupDetail(roomid);
    }

    private void getGroupDetail(final String groupid) {
        new Thread() {
            @Override
            public void run() {
                // The network check runs inside the worker thread; with no network,
                // BASE_MSG_NETWORK_ERROR goes to the base handler.
                if (ResearchCommon.verifyNetwork(mContext)) {
                    try {
                        final Room data = ResearchCommon.getResearchInfo().getRommInfoById(groupid);
                        hideProgressDialog();
                        if (data != null && data.state != null && data.state.code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The lists are changed on the UI thread because the adapter
                                    // reads them. Every flag is reset to "0" so no member starts
                                    // ticked, which matches nCheckCount starting at 0.
                                    mSourceAllDateList.addAll(data.mUserList);
                                    mSourceDateList.clear();
                                    mSourceDateList.addAll(mSourceAllDateList);
                                    for (int i = 0; i < mSourceDateList.size(); i++) {
                                        mSourceDateList.get(i).gender = "0";
                                    }
                                    mBaseAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // A null room or a non-zero state code shows load_number_error
                            // instead.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(mContext, getString(R.string.load_number_error));
                                }
                            });

                        }
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        // A ResearchException shows the timeout text through the base handler.
                        ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(R.string.timeout));
                    }
                } else {
                    mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
                }
            }
        }.start();
    }

    public int getThemeTitleTextColor() {
        // Resolves the theme's left_title_text_color, falls back to black when it is not set, and
        // recycles the TypedArray before returning.
        int[] attrs = new int[]{R.attr.left_title_text_color};
        TypedArray a = obtainStyledAttributes(attrs);
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }
}
