/*
 * Shows other users' comments and likes on my posts. MessagePres loads them, and they arrive in
 * onDatasResult, which refills mData for the adapter. Entering the page clears the reply counter
 * and sends "0" on Rx_REFRESH_DISCOVER_POINT before asking for data. The title's clear text calls
 * clearDatas, and tapping a row opens TimeLineDetailAct for that post. attachView in onCreate is
 * paired with detachView in onDestroy.
 */
package app.raldelin.io.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.presenter.find.MessagePres;
import app.raldelin.io.service.SystemNotifiy;
import app.raldelin.io.storage.sp.UserCountMsg;

import com.app.base.image.ImgLoadUtils;
import com.app.base.mvp.BaseResult;
import com.app.base.rxbus2.RxBus;
import com.app.base.Config;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 朋友圈消息: 别人对我的动态的评论和点赞 (本地保存的通知), 点一条打开那条动态; 右上角清空
 */
public class MyMovingMessageListActivity extends BaseActivity implements MessagePres.MessageView {

    private MessagePres mPres = new MessagePres();
    private List<NotifiyVo> mData = new ArrayList<>();
    private BaseQuickAdapter<NotifiyVo, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        showBack(true);
        setTitleText(R.string.screens_moving_msg_title);
        TextView right = getTitleRightText();
        right.setText(R.string.screens_clear);
        right.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<NotifiyVo, BaseViewHolder>(R.layout.item_moving_msg, mData) {
            @Override
            protected void convert(BaseViewHolder helper, NotifiyVo item) {
                // The avatar comes from the attached user when there is one, otherwise from the
                // notification's own headsmall.
                String head = item.getUser() != null ? item.getUser().headsmall : item.headsmall;
                ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.img_head), head, R.drawable.contact_default_header);
                // A non-empty userName wins. Otherwise the user's nickname is shown, and with no
                // user the possibly empty userName is used as is.
                helper.setText(R.id.tv_name, !TextUtils.isEmpty(item.userName) || item.getUser() == null ? item.userName : item.getUser().nickname);
                // Like notifications show fixed text, because their content is not displayed.
                if (item.getType() == SystemNotifiy.TYPE_LOOP_PRAISE) {
                    helper.setText(R.id.tv_content, R.string.screens_praised_you);
                } else {
                    helper.setText(R.id.tv_content, item.getContent());
                }
                // The same timestamp is passed both as a Date and as a long, with 0L as the last
                // argument.
                helper.setText(R.id.tv_time, FeatureFunction.calculaterReleasedTime(mContext, new Date(item.getTime()), item.getTime(), 0L));
                // Either the post's picture or its text preview is shown, never both: a non-empty
                // sharePicture shows the thumbnail and hides tv_share.
                boolean hasPic = !TextUtils.isEmpty(item.sharePicture);
                helper.setGone(R.id.img_pic, hasPic);
                helper.setGone(R.id.tv_share, !hasPic);
                helper.setText(R.id.tv_share, item.shareContent);
                if (hasPic) {
                    ImgLoadUtils.load(mContext, (ImageView) helper.getView(R.id.img_pic), item.sharePicture);
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, TimeLineDetailAct.class);
                // shareId is passed as a String extra.
                intent.putExtra("shareId", String.valueOf(mData.get(position).shareId));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // 进入后新消息计数清零
        UserCountMsg.getIns().clearReply(ResearchCommon.getUserId(mContext));
        // The value sent is the string "0", not a number.
        RxBus.getDefault().send(Config.Rx_REFRESH_DISCOVER_POINT, "0");
        mPres.attachView(this);
        mPres.getDatas();
    }

    /**
     * The title's right text is the only view in this class given this listener, so a click here
     * clears the list.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        mPres.clearDatas();
    }

    @Override
    public void onDatasResult(BaseResult<List<NotifiyVo>> result) {
        // Replaces the contents in place because the adapter holds this list. Null data leaves the
        // list empty.
        mData.clear();
        if (result.data != null) {
            mData.addAll(result.data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        mPres.detachView();
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
