/*
 * Shows an animated chooser with three entries (photo, image and text) and a close button. Each
 * entry opens SendMovingActivity with a "sendMoving" mode extra. The entries slide and fade in
 * when the view is built. Tapping close slides them out, and the activity finishes when the close
 * button's own animation ends. A SendLoopBean is reloaded on every resume and decides the
 * "notSelect" flag passed for photo and image. The activity registers with RxBus in onCreate and
 * unregisters in onDestroy, so actClose can finish it when a matching name is broadcast.
 */
package app.raldelin.io.ui.find;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.SendLoopBean;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;

import java.util.List;

public class SendMovingWayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_photo, ll_img, ll_text;
    private ImageView iv_close;
    /**
     * Screen size in pixels, captured in initView; only isClickEt reads these, to widen its hit
     * rectangle.
     */
    private int screenWidthEdit;
    private int screenHeightEdit;
    /**
     * Null until the first onResume; the sendBeanNull checks treat null as an empty draft.
     */
    SendLoopBean sendLoopBean = null;
    /**
     * Set only by the close button, so finish applies the custom exit animation just for that path
     * and not when actClose finishes the screen.
     */
    boolean isClickClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_moving_way);
        RxBus.getDefault().register(this);
        initView();
    }

    public void initView() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(Color.TRANSPARENT);
        titleBarView.setDividerVisible(false);
        String curTheme = getThemeInfo();
        // Only the night theme turns status bar light mode off; any other theme, including null,
        // turns it on.
        if (curTheme != null && curTheme.equals("MyTheme_Night")) {
            titleBarView.setStatusBarLightMode(this, false);
        } else {
            titleBarView.setStatusBarLightMode(this, true);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthEdit = dm.widthPixels;
        screenHeightEdit = dm.heightPixels;

        ll_photo = findViewById(R.id.ll_photo);
        ll_img = findViewById(R.id.ll_img);
        ll_text = findViewById(R.id.ll_text);
        iv_close = findViewById(R.id.iv_close);

        // All three animations start at once, but their durations differ, so the entries settle
        // one after another: photo first at 300 ms and text last at 900 ms.
        show(ll_photo, 300);
        show(ll_img, 600);
        show(ll_text, 900);
        ll_photo.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        ll_text.setOnClickListener(this);
        iv_close.setOnClickListener(this);

    }

    @Override
    public void notifyByThemeChanged() {

    }

    public void show(View v, int duration) {
        // Keyframes move the view from 50 px above its place down to 150 and back to 50, while
        // alpha rises 0, 0.5, 1 over the same duration.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(v, "translationY", -50, 150, 50);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(v, "alpha", 0, 0.5F, 1);
        AnimatorSet alphaAnimatorSet = new AnimatorSet();
        alphaAnimatorSet.play(objectAnimator1).with(objectAnimator2);
        alphaAnimatorSet.setDuration(duration);
        alphaAnimatorSet.start();
    }

    public void hide(final View v, int duration) {
        // Drops the view from 50 to 1500 px down while alpha falls to 0 in even steps.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(v, "translationY", 50, 1500);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(v, "alpha", 1F, 0.8F, 0.6F, 0.4F, 0.2F, 0F);
        AnimatorSet alphaAnimatorSet = new AnimatorSet();
        alphaAnimatorSet.play(objectAnimator1).with(objectAnimator2);
        alphaAnimatorSet.setDuration(duration);
        alphaAnimatorSet.start();
        alphaAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // the close button is animated last, so the activity closes once it is gone
                if (v == iv_close) {
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from SendMovingActivity sees whatever
        // SendLoopBean.load now returns.
        sendLoopBean = SendLoopBean.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_photo:
                Intent intentPhoto = new Intent(this, SendMovingActivity.class);
                intentPhoto.putExtra("sendMoving", "photo");
                // True only when the loaded bean has no content, no video path and no pictures.
                // For example, empty content, empty video and null pics give true, while any one
                // of them being non-empty gives false.
                boolean notSelect1 = sendBeanNullForPhoto() && sendBeanNullForImg();
                Log.e("notSelect", sendBeanNullForImg() + "==========" + "photo:" + sendBeanNullForPhoto());
                intentPhoto.putExtra("notSelect", notSelect1);
                startActivity(intentPhoto);
                break;
            case R.id.ll_img:
                Intent intentImg = new Intent(this, SendMovingActivity.class);
                intentImg.putExtra("sendMoving", "img");
                Log.e("notSelect", "==========:" + sendBeanNullForImg());
                // Same value as in the photo case, since both checks are joined with AND in either
                // order.
                boolean notSelect2 = sendBeanNullForImg() && sendBeanNullForPhoto();
                intentImg.putExtra("notSelect", notSelect2);
                startActivity(intentImg);
                break;
            case R.id.ll_text:
                Intent intentText = new Intent(this, SendMovingActivity.class);
                intentText.putExtra("sendMoving", "text");
                startActivity(intentText);
                break;
            case R.id.iv_close:
                // Disabling the button stops a second tap from starting another hide sequence and
                // a second finish.
                v.setClickable(false);
                isClickClose = true;
                // The entries leave in 200, 400 and 600 ms; the close button's 800 ms is the
                // longest, which the finish in its end listener relies on.
                hide(ll_photo, 200);
                hide(ll_img, 400);
                hide(ll_text, 600);
                hide(iv_close, 800);
                break;
        }
    }

    private boolean sendBeanNullForPhoto() {
        if (sendLoopBean == null) {
            return true;
        }
        return TextUtils.isEmpty(sendLoopBean.getContent()) && TextUtils.isEmpty(sendLoopBean.getVideoPath());
    }

    private boolean sendBeanNullForImg() {
        if (sendLoopBean == null) {
            return true;
        }
        return TextUtils.isEmpty(sendLoopBean.getContent()) && listNull(sendLoopBean.getPics());
    }

    /**
     * Null and an empty list both count as having no pictures.
     */
    private boolean listNull(List arrayList) {
        if (arrayList == null || arrayList.size() < 1) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        if (isClickClose) {
            // An enter animation of 0 means none; the exit uses R.anim.act_af.
            overridePendingTransition(0, R.anim.act_af);
        }
    }

    /**
     * Runs on the main thread for each Rx_NOTIFY_ACT_TO_FINISH event; the payload names the
     * activities to close, either as one name or as a comma-separated list.
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void actClose(String strClose) {
        if (TextUtils.isEmpty(strClose)) {
            return;
        }
        // For example, "OtherActivity,SendMovingWayActivity" splits into two names and the second
        // matches. A match first broadcasts Rx_NOTIFY_FRIEND_LOOP, then finishes without the close
        // animation because isClickClose stays false.
        if (strClose.contains(",")) {
            String[] strs = strClose.split(",");
            for (String str : strs) {
                if ("SendMovingWayActivity".equals(str)) {
                    RxBus.getDefault().send(Config.Rx_NOTIFY_FRIEND_LOOP);
                    finish();
                    return;
                }
            }
        } else {
            if ("SendMovingWayActivity".equals(strClose)) {
                RxBus.getDefault().send(Config.Rx_NOTIFY_FRIEND_LOOP);
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register call made in onCreate.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns true only for an EditText touched outside a rectangle that starts at the view's
     * window position. The rectangle extends right by the view's width plus the full screen width,
     * and down by its height plus half the screen height. With the view at (100, 200), a size of
     * 300x50 and a 1080x1920 screen, right is 1480 and bottom is 1210, so a touch at (150, 1300)
     * returns true. Non-EditText views and null return false.
     */
    public boolean isClickEt(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth() + screenWidthEdit;
            int bottom = top + view.getHeight() + screenHeightEdit / 2;
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }
}
