/*
 * Offers a full-screen menu of three ways to start a post, photo, img or text, and each opens
 * SendMovingActivity with the choice in the sendMoving extra. show reloads the saved SendLoopBean
 * draft and plays staggered slide-in animations. The close button plays staggered slide-out
 * animations and dismisses the popup when its own animation ends. The toStartAct flag, reset by
 * show and by the close animation, lets only one menu tap start an activity per showing.
 */
package app.raldelin.io.ui.dialogwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.raldelin.io.R;
import app.raldelin.io.entity.SendLoopBean;
import app.raldelin.io.ui.find.SendMovingActivity;

import java.util.List;

public class SendMovingWayPop extends PopupWindow {

    private View mMenuView;
    private View iv_close;
    private LinearLayout ll_photo;
    private LinearLayout ll_img;
    private LinearLayout ll_text;


    public SendMovingWayPop(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_send_move_way, null);
        iv_close = mMenuView.findViewById(R.id.iv_close);
        ll_photo = (LinearLayout) mMenuView.findViewById(R.id.ll_photo);
        ll_img = (LinearLayout) mMenuView.findViewById(R.id.ll_img);
        ll_text = (LinearLayout) mMenuView.findViewById(R.id.ll_text);


        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the close button keeps a second tap from restarting the exit
                // animations; show enables it again.
                v.setEnabled(false);
                // Durations grow by 200 ms, so the options leave one after another. The close
                // button, at 800 ms, finishes last, and its end is what dismisses the popup.
                hide(ll_photo, 200);
                hide(ll_img, 400);
                hide(ll_text, 600);
                hide(iv_close, 800);
            }
        });


        ll_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 maps to photo, 2 to img and 3 to text in toSendMoveAct.
                toSendMoveAct(context, 1, v);
            }
        });


        ll_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSendMoveAct(context, 2, v);
            }
        });


        ll_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSendMoveAct(context, 3, v);
            }
        });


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
        this.setBackgroundDrawable(new ColorDrawable(0x0));
        // Slightly translucent, so the screen beneath shows through faintly.
        mMenuView.setAlpha(0.98f);
    }

    /**
     * Set on the first option tap and cleared by show or by the end of the close animation; while
     * it is set, further option taps return early.
     */
    boolean toStartAct = false;

    private void toSendMoveAct(Context context, int type, View v) {
        if (toStartAct) {
            return;
        }
        toStartAct = true;
        v.setEnabled(false);
        Intent intent = new Intent(context, SendMovingActivity.class);
        switch (type) {
            case 1:
                intent.putExtra("sendMoving", "photo");
                //photo与img都未编辑过时标记notSelect
                intent.putExtra("notSelect", sendBeanNullForPhoto() && sendBeanNullForImg());
                break;
            case 2:
                intent.putExtra("sendMoving", "img");
                //photo与img都未编辑过时标记notSelect
                intent.putExtra("notSelect", sendBeanNullForImg() && sendBeanNullForPhoto());
                break;
            case 3:
                // Text entries carry no notSelect extra.
                intent.putExtra("sendMoving", "text");
                break;
        }
        context.startActivity(intent);
        // The option view is enabled again right after the launch, while toStartAct still blocks
        // repeat taps; the popup itself is dismissed 300 ms later rather than at once.
        v.setEnabled(true);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);
    }

    SendLoopBean sendLoopBean = null;

    private boolean sendBeanNullForPhoto() {
        if (sendLoopBean == null) {
            return true;
        }
        // A null draft counts as empty; otherwise the photo side is empty when both the content
        // and the video path are empty.
        return TextUtils.isEmpty(sendLoopBean.getContent()) && TextUtils.isEmpty(sendLoopBean.getVideoPath());
    }

    private boolean sendBeanNullForImg() {
        if (sendLoopBean == null) {
            return true;
        }
        // The img side is empty when the content is empty and the picture list is null or has no
        // items.
        return TextUtils.isEmpty(sendLoopBean.getContent()) && listNull(sendLoopBean.getPics());
    }

    private boolean listNull(List l) {
        return l == null || l.size() < 1;
    }

    public void hide(final View view, int time) {
        // Slides from 50 px down to 1500 px and fades from opaque to transparent over the given
        // time. 50 px is where showAnima leaves each view, so the move starts from its resting
        // place.
        ObjectAnimator objAntr1 = ObjectAnimator.ofFloat(view, "translationY", 50, 1500);
        ObjectAnimator objAntr = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.8f, 0.6f, .4f, .2f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objAntr1).with(objAntr);
        animatorSet.setDuration(time);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the close button's animation ends the popup, so the option animations that
                // finish earlier have no effect here.
                if (view == iv_close) {
                    toStartAct = false;
                    dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void showAnima(View view, int time) {
        // Starts 50 px up, overshoots to 150 px down and settles at 50 px, while fading in from 0
        // to full opacity.
        ObjectAnimator objAntr1 = ObjectAnimator.ofFloat(view, "translationY", -50, 150, 50);
        ObjectAnimator objAntr = ObjectAnimator.ofFloat(view, "alpha", 0, .5f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objAntr1).with(objAntr);
        animatorSet.setDuration(time);
        animatorSet.start();

    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each option below takes longer than the one above it, 300, 600 and 900 ms, so they
        // settle one after another.
        showAnima(ll_photo,300);
        showAnima(ll_img,600);
        showAnima(ll_text,900);
    }

    public void show(View view) {
        // Clears what an earlier showing left behind: the launch guard, and the close button that
        // the exit animation disabled and faded out.
        toStartAct = false;
        if (iv_close != null) {
            iv_close.setEnabled(true);
            iv_close.setAlpha(1.0f);
            showAnima(iv_close, 60);
        }
        // The draft is reloaded on every show, so the notSelect checks reflect its current
        // contents.
        sendLoopBean = SendLoopBean.load();
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
}
