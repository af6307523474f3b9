/*
 * Shows the same red packet card layout as a full-screen popup. Tapping open sends the claim
 * request and then moves to RedPacketRecordAct instead of showing the result on the card. initData
 * must supply the MessageInfo before that tap, because the tap reads msg.voiceUrl as the packet
 * id. On a response with a state, the message is saved and the details screen is started from the
 * current activity, and the popup is dismissed whenever onResult runs.
 */
package app.raldelin.io.ui.dialogwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.R;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.chat.RedPacketRecordAct;
import app.raldelin.io.utils.AppManager;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;

public class TanTanPop extends PopupWindow {

    private View mMenuView;
    private View iv_close;
    private ImageView imgHead;
    private TextView tvWhos;
    private TextView tvDes;
    private View imgOpen;

    public TanTanPop(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_red_packet, null);
        iv_close = mMenuView.findViewById(R.id.iv_close);
        imgHead = (ImageView) mMenuView.findViewById(R.id.imgHead);
        tvWhos = (TextView) mMenuView.findViewById(R.id.tvWhos);
        tvDes = (TextView) mMenuView.findViewById(R.id.tvDes);
        imgOpen = mMenuView.findViewById(R.id.imgOpen);

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the flip animation before closing.
                if(rotationAnimator!=null){
                    rotationAnimator.end();
                }
                dismiss();
            }
        });

        imgOpen.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showAm(v);

                // One request per tap, with no retry on any result code.
                doRedpacket(msg.voiceUrl);
            }
        });

        // Makes the fl container fully opaque, whatever alpha the layout gives it.
        mMenuView.findViewById(R.id.fl).setAlpha(1.0f);

        // 设置弹窗的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 允许弹窗超出屏幕边界
        this.setClippingEnabled(false);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // A transparent but non-null background, which PopupWindow needs on older platform
        // versions to handle outside touches and the back key.
        this.setBackgroundDrawable(new ColorDrawable(0x0));
    }

    MessageInfo msg;

    public void initData(MessageInfo msg) {
        this.msg = msg;
        if(imgHead!=null)
            ImgLoadUtils.loadDefaleId(imgHead.getContext(), imgHead, msg.fromurl, R.mipmap.default_user);
        // Text fields change only when the source text is non-empty; the sender name goes into the
        // red_packet_whos format string.
        if (tvDes != null && !TextUtils.isEmpty(msg.content)) {
            tvDes.setText(msg.content);
        }
        if (tvWhos != null && !TextUtils.isEmpty(msg.fromname)) {
            tvWhos.setText(BMapApiApp.getInstance().getString(R.string.red_packet_whos,msg.fromname));
        }

    }

    private void doRedpacket(final String id) {
        RxUtils.netWork(RetrofitHelp.getIns().getAppApi().receiveRedPacketMsg(id), new MyObserve<HttpResultBean>() {

            @Override
            public void onResult(final HttpResultBean o) {
                super.onResult(o);
                if(o!=null&&o.getState()!=null) {
                    // Only codes 0 and 6 mark the message read, but the message is saved on every
                    // response with a state, so other codes save it unchanged.
                    if (o.getState().getCode() == 0 || o.getState().getCode() == 6) {
                        msg.isReadVoice = 1;
                    }
                    new MessageTable(AbsTable.DBType.Writable).update(msg);
                    // The extras pass the packet id and the sender's avatar, name and content;
                    // count is taken from msg.fileUrl and money from msg.videoUrl.
                    Intent intent = new Intent(AppManager.getAppManager().currentActivity(), RedPacketRecordAct.class);
                    intent.putExtra("rid", id);
                    intent.putExtra("imgUrl", msg.fromurl);
                    intent.putExtra("name", msg.fromname);
                    intent.putExtra("des", msg.content);
                    intent.putExtra("count", msg.fileUrl);
                    intent.putExtra("money", msg.videoUrl);
                    // The flip is ended before the new screen starts.
                    if(rotationAnimator!=null){
                        rotationAnimator.end();
                    }
                    AppManager.getAppManager().currentActivity().startActivity(intent);
                }
                // Runs whenever onResult is reached, even with a null result or state, so the card
                // closes after every answer it receives.
                dismiss();
            }
        });
    }


    ObjectAnimator rotationAnimator;

    private void showAm(View v) {
        if (rotationAnimator == null) {
            // One turn each second with 10 repeats, so 11 turns in all unless ended sooner. Its
            // target is fixed to the first view passed, which is always imgOpen here.
            rotationAnimator = ObjectAnimator.ofFloat(v, "RotationY", 0f, 90f, 180f, 270f, 360f);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setRepeatCount(10);
            rotationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        rotationAnimator.start();

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

    }

    public void show(View view) {
        if(rotationAnimator!=null){
            // end() leaves the view at 360 degrees, which looks the same as the start; the card is
            // then centred over the parent.
            rotationAnimator.end();
        }
        showAtLocation(view, Gravity.CENTER, 0, 0);
        if(imgOpen!=null) {
            // imgOpen is never hidden in this popup, so show only resets its rotation.
            imgOpen.setRotation(0);
        }
    }
}
