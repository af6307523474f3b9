/*
 * Lists groups near the coordinates passed in the arguments, and opens a group's detail screen
 * when one is tapped. initView reads the arguments and builds the adapter at once over an empty
 * list. loadData shows a progress dialog and calls sendLocation, which asks the server for nearby
 * groups and, on success, swaps the response into the existing adapter. Every outcome, including
 * having no network, hides the dialog; failures keep the current rows and show a message.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.near.bean.NearGroupBean;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.base.view.BaseFrag;
import app.raldelin.io.entity.Room;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.chat.RoomDetailActivity;
import app.raldelin.io.ui.contacts.fragadapter.NearGroupAdapter;

import butterknife.BindView;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class NearGroupFrg extends BaseFrag {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private NearGroupAdapter nearFarAdapter;
    private List<NearGroupBean> datas;
    private double mLat;
    private double mLng;
    /**
     * Sent unchanged to the server along with the coordinates; defaults to 1 when the argument is
     * absent.
     */
    int type = 1;


    @Override
    protected int getContentViewId() {
        return R.layout.near_far_to_nearfrg;
    }

    @Override
    public void initView(View view) {
        // The field is also assigned here from the inflated view with id recycler_view, in
        // addition to the binding class.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 1);
            mLng = bundle.getDouble("lng", 0);
            mLat = bundle.getDouble("lat", 0);
        }
        datas = new ArrayList<>();
        // The adapter exists before any data arrives, so sendLocation can call setNewData on it.
        initAdapter();
    }

    @Override
    public void loadData() {
        // Outside taps do not close the dialog. The back key dismisses it while it is showing and
        // returns true to consume the key; any other key is passed on.
        setBaseShowProgressDialogNotCancel(getString(R.string.add_more_loading), new DialogKeyBack() {
            @Override
            public boolean onKeyBack(int keyCode) {
                if (mProgressDialog != null
                        && mProgressDialog.isShowing()
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    mProgressDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Coordinates go out as decimal text, "0.0" when the arguments lack them.
        sendLocation(mLat + "", mLng + "");
    }

    private void initAdapter() {
        nearFarAdapter = new NearGroupAdapter(datas, type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(nearFarAdapter);
        nearFarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NearGroupBean nearGroupBean = nearFarAdapter.getItem(position);
                if (nearGroupBean!=null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), RoomDetailActivity.class);
                    // The session id is passed twice: as the "grouId" extra and inside the Room.
                    intent.putExtra("grouId", nearGroupBean.getSessionid());
                    Room room = new Room();
                    room.setGroupId(nearGroupBean.getSessionid());
                    room.setGroupName(nearGroupBean.getNickname());
                    // A member count that is null or not a decimal integer falls back to 0.
                    try {
                        room.groupCount= Integer.valueOf(nearGroupBean.getCountnum());
                    } catch (Exception e) {
                        room.groupCount =0;
                    }
                    intent.putExtra("room", room);
                    startActivity(intent);
                }
            }
        });

    }




    /**
     * 发送定位信息
     */
    private void sendLocation(String mLat, String mLng) {
        if (ResearchCommon.verifyNetwork(getActivity())) {

            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().getNearGroup(mLat, mLng, type), new MyObserve<HttpResultBean<List<NearGroupBean>>>() {
                @Override
                public void onResult(HttpResultBean<List<NearGroupBean>> bean) {
                    super.onResult(bean);
                    if (bean != null && bean.getState() != null) {
                        if (bean.getState().getCode() == 0) {
                            datas = bean.getData();
                            // Replaces the rows in the existing adapter instead of building a new
                            // one, so the click listener stays attached.
                            nearFarAdapter.setNewData(datas);
                            hideProgressDialog();
                        } else {
                            hideProgressDialog();
                            shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                        }
                    } else {
                        hideProgressDialog();
                        shortShow(BMapApiApp.getInstance().getResources().getString(R.string.server_is_busy));

                    }
                }
            });
        } else {
            // With no network, the dialog is hidden and the list keeps whatever it showed before.
            hideProgressDialog();
            shortShow(getString(R.string.network_error));
        }

    }

}
