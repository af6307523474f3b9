/*
 * Presents a full-screen red packet card for one chat message and claims the packet from the
 * server when the open button is tapped. Calls go in this order: construct, initData with the
 * MessageInfo, then show. The open button reads msg, so tapping it before initData fails. The tap
 * starts a flip animation on the button and sends receiveRedPacketMsg with msg.voiceUrl as the
 * packet id. Depending on the result code, the message is marked read and saved through
 * MessageTable, and tvDes changes to the claimed amount or the all-taken text.
 */
package app.raldelin.io.ui.dialogwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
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

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.google.gson.JsonObject;

public class RedPacketPop extends PopupWindow {

    private View mMenuView;
    private View iv_close;
    private ImageView imgHead;
    private TextView tvWhos;
    private TextView tvDes;
    private View imgOpen;

    public RedPacketPop(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_red_packet, null);
        iv_close = mMenuView.findViewById(R.id.iv_close);
        imgHead = (ImageView) mMenuView.findViewById(R.id.imgHead);
        tvWhos = (TextView) mMenuView.findViewById(R.id.tvWhos);
        tvDes = (TextView) mMenuView.findViewById(R.id.tvDes);
        imgOpen = mMenuView.findViewById(R.id.imgOpen);

        // Ending the animation before dismissing stops the flip so it does not keep running on a
        // hidden view.
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rotationAnimator != null) {
                    rotationAnimator.end();
                }
                dismiss();
            }
        });

        imgOpen.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showAm(v);
                // reTry is true on the first request, which allows exactly one repeat if the
                // server answers with code 17.
                doRedpacket(msg.voiceUrl, true);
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

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    MessageInfo msg;

    public void initData(MessageInfo msg) {
        this.msg = msg;
        // Each field is set only when its view exists and the source text is non-empty, so empty
        // content or an empty sender name leaves the layout's default text in place.
        if (imgHead != null) {
            ImgLoadUtils.loadDefaleId(imgHead.getContext(), imgHead, msg.fromurl, R.mipmap.default_user);
        }
        if (tvDes != null && !TextUtils.isEmpty(msg.content)) {
            tvDes.setText(msg.content);
        }
        if (tvWhos != null && !TextUtils.isEmpty(msg.fromname)) {
            // The sender name goes into the red_packet_whos format string.
            tvWhos.setText(BMapApiApp.getInstance().getString(R.string.red_packet_whos, msg.fromname));
        }

    }

    private void doRedpacket(String id, final boolean reTry) {
        RxUtils.netWork2IO(RetrofitHelp.getIns().getAppApi().receiveRedPacketMsg(id), new MyObserve<HttpResultBean<JsonObject>>() {

            @Override
            public void onResult(final HttpResultBean<JsonObject> o) {
                super.onResult(o);
                // A null result or state is ignored, which leaves the animation running and the
                // card unchanged.
                if (o != null && o.getState() != null) {
                    // Code 17 on the first attempt sends a second request with reTry false, so
                    // there are at most two requests, and the message is marked read and saved at
                    // once. For example, a 17 followed by a 0 shows the amount, while a second 17
                    // matches neither branch and changes nothing.
                    if (reTry && o.getState().getCode() == 17) {//重新请求领取结果
                        doRedpacket(id, false);
                        msg.isReadVoice = 1;
                        new MessageTable(AbsTable.DBType.Writable).update(msg);
                        return;
                    }
                    // Codes 0 and 6 both mark the message read and save it, then show the result
                    // on the card after a 50 ms delay. Any other code leaves the card unchanged.
                    if (o.getState().getCode() == 0 || o.getState().getCode() == 6) {
                        msg.isReadVoice = 1;
                        new MessageTable(AbsTable.DBType.Writable).update(msg);
                        //延迟显示领取结果
                        imgOpen.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The open button is hidden once a result arrives; show makes it
                                // visible again.
                                imgOpen.setVisibility(View.GONE);
                                if (o.getState().getCode() == 0 ) {//领取成功
                                    // Code 0 appends the money field to the rec_red_package_money
                                    // text, but only if the response data has that key; otherwise
                                    // tvDes keeps its earlier text.
                                    if (o.getData() != null && o.getData().has("money")) {
                                        tvDes.setText(BMapApiApp.getInstance().getString(R.string.rec_red_package_money) + o.getData().get("money").getAsString());

                                    }
                                } else {//抢光
                                    // Code 6 shows the rec_red_package_latter text.
                                    tvDes.setText(BMapApiApp.getInstance().getString(R.string.rec_red_package_latter));
                                }
                            }
                        }, 50);
                    }
                }
            }
        });
    }


    /**
     * Created on the first open tap and reused after that; the close button and show both call
     * end() on it.
     */
    ObjectAnimator rotationAnimator;

    private void showAm(View v) {
        if (rotationAnimator == null) {
            // Turns the view once around its vertical axis each second. With 10 repeats it makes
            // 11 turns, about 11 seconds, unless ended sooner. Its target is fixed when it is
            // created, and that is always imgOpen here.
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
        if (rotationAnimator != null) {
            // end() jumps to the final value of 360 degrees, which shows the same face as the
            // start.
            rotationAnimator.end();
        }
        // Centres the card over the parent, then restores the open button in case an earlier claim
        // hid it.
        showAtLocation(view, Gravity.CENTER, 0, 0);
        if (imgOpen != null) {
            imgOpen.setVisibility(View.VISIBLE);
        }
        imgOpen.setRotation(0);
    }
}
