/*
 * Builds a screen for reposting an existing timeline post. It previews the post passed in the
 * "shareItem" intent extra and lets the user add text, pick a location, choose who can see the
 * repost and whether it may be forwarded again, then hands a new post to TaskManager. onCreate
 * calls init, which checks the login and reads the extras, and init then calls setFriendDate to
 * fill the preview with the poster's name and text plus a picture pager or video thumbnail.
 * Location and visibility choices come back through onActivityResult under request codes 117 and
 * 118. They are kept in mAddress, mLat, mLng, visible, mAreaUid and mAreaNames until sendMoving
 * reads them.
 */
package app.raldelin.io.ui.find;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.business.find.LoopDataUtils;
import app.raldelin.io.dialog.PicDiaLogTest;
import app.raldelin.io.dialog.VidDialog;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.Video;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.newactivity.PictrueViewPager;
import app.raldelin.io.newactivity.UserInfoRoundRectImageView;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.BaiduLocation;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.textview.MyLinkMovementMethod;
import app.raldelin.io.widget.textview.MyURLSpan;

import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.Permission;
import com.app.base.permissions.RxPermissions;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.toast.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener for the title buttons and
 * AudioManager.OnAudioFocusChangeListener so the activity itself can be passed to
 * requestAudioFocus and abandonAudioFocus.
 */
public class ForwardLoopActivity extends BaseActivity implements
        View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    private TextView mRightTextBtn;
    private LinearLayout rightMenu;
    private Context mContext;
    /**
     * Width in pixels given to the picture pager and video thumbnail, set once in init from the
     * screen width.
     */
    private int mItemWidth = 0;
    public TextView share_content;
    private TextView showAll;// 全文
    private FrameLayout vid_layout;
    private ImageView vid_img;
    PicDiaLogTest picDiaLogTest;
    VidDialog videoDialog;
    public PictrueViewPager picViewPager;
    private DisplayMetrics mMetrics;
    TimeLineBean shareItem;
    /**
     * Preview height in pixels for pictures and video, set in setFriendDate from 180 dp.
     */
    int height = 0;
    LoopDataUtils loopDataUtils;
    private String mAddress;
    private String mLat;
    private String mLng;
    private String mUserID;
    /**
     * Kept as a field so onDestroy can restore the audio mode and release focus only when
     * requestAudioFocus or abandonAudioFocus has run.
     */
    private AudioManager mAudioManager;

    public LinearLayout loop_data_layout;
    private TextView mshare_web_content;
    // web
    private LinearLayout mshare_web_rlayout;
    private ImageView share_web_header_right;

    private TextView tv_people;
    private TextView tv_location;
    /**
     * Copied into the new post in sendMoving; toggled by the rl_forward row and mirrored by
     * imgForward's selected state.
     */
    private boolean canForward = true;
    /**
     * Read from the "imgModeGrid" extra and passed to PictrueViewPager.setMode.
     */
    boolean imgMode;
    private LinearLayout imgLayout;
    /**
     * Visibility code returned by the chooser: 1 public, 2 all, 4 only me, and any other value
     * means a chosen user list.
     */
    private int visible = 1;
    /**
     * Audience string sent to publishTimeLine: "-1", "" or "self" for codes 1, 2 and 4, otherwise
     * the "users" extra from the chooser. It stays null until the chooser returns.
     */
    private String mAreaUid;
    private String mAreaNames;
    private EditText content;
    private TextView tv_video_time;
    private Login login;
    private ImageView imgForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forward_loop);
        mContext = this;
        initTitle();
        init();
        findViewById(R.id.rl_charge).setVisibility(View.GONE);
        SlidingLayout slidingMenu = new SlidingLayout(this);
        slidingMenu.bindActivity(this);
        findViewById(R.id.rl_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 300 ms so a quick double tap cannot ask for the
                // permission or open the location picker twice.
                v.setEnabled(false);
                checkLoactionPermission();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });

        findViewById(R.id.rl_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent usersIntent = new Intent(ForwardLoopActivity.this, SendLoopVIsibleAct.class);
                usersIntent.putExtra("visible", visible);
                // The current user list is handed back only for the select-users mode, so the
                // chooser can show the earlier selection.
                if (visible == 3) {
                    usersIntent.putExtra("users", mAreaUid);
                    usersIntent.putExtra("usersName", mAreaNames);
                }
                // Request code 118 is handled in onActivityResult, which maps the returned code to
                // mAreaUid and the label in tv_people.
                startActivityForResult(usersIntent, 118);
                v.setEnabled(true);
            }
        });

        imgForward = (ImageView) findViewById(R.id.toggleBtnForward);
        // canForward starts true, so the toggle first appears selected.
        imgForward.setSelected(canForward);
        findViewById(R.id.rl_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canForward = !canForward;
                imgForward.setSelected(canForward);
            }
        });
    }

    private void initTitle() {
        // Shows the back button, sets the title and makes the right title text act as the send
        // button that calls sendMoving.
        this.showBack(true);
        setTitleText(R.string.forward);
        mRightTextBtn = this.getTitleRightText();
        mRightTextBtn.setEnabled(true);
        mRightTextBtn.setTextColor(ThemeResourceHelper.getInstance(this).getThemeTitleTextColor());
        mRightTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMoving();
            }
        });

    }

    /**
     * Asks for transient focus on the music stream and returns true only when the request is
     * granted. Both callers, the video click handlers, ignore the result.
     */
    public boolean requestAudioFocus() {
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Below Android 6.0 switch to in-call mode
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the audio mode is switched to in-call. onDestroy resets it to normal
            // under the same version check.
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // 请求音频焦点
        int mAudioFocus = mAudioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        return mAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        // Fetches the service again instead of reusing mAudioManager, so this works even if
        // requestAudioFocus never ran.
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Loads the logged-in user, reads the shared post and display mode from the intent, binds the
     * views, then fills the preview. Without a login it shows a toast and calls finish before any
     * view is bound.
     */
    private void init() {
        this.login = new Login();
        // Replaces the empty Login created above with the stored result, which may be null and is
        // checked next.
        login = ResearchCommon.getLoginResult(this.mContext);
        if (null == login) {
            ToastUtils.showShort(this.mContext, this.mContext.getResources()
                    .getString(R.string.please_login));
            finish();
            return;
        }
        // The post to repost. setFriendDate reads shareItem.id without a null check, so callers
        // must supply this extra.
        this.shareItem = (TimeLineBean) getIntent().getSerializableExtra("shareItem");
        imgMode = getIntent().getBooleanExtra("imgModeGrid", false);
        Log.e("====", "===:" + imgMode);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a screen 1080 px wide where dip2px returns 120 for 40 dp gives mItemWidth =
        // 960.
        this.mItemWidth = (dm.widthPixels - FeatureFunction.dip2px(
                this.mContext, 40));
        this.mshare_web_content = (TextView) findViewById(R.id.share_web_content);
        this.mshare_web_rlayout = (LinearLayout) findViewById(R.id.share_web_rlayout);
        this.share_web_header_right = (ImageView) findViewById(R.id.share_web_header_right);

        this.loop_data_layout = (LinearLayout) findViewById(R.id.loop_data_layout);
        this.share_content = (TextView) findViewById(R.id.share_content);
        this.showAll = (TextView) findViewById(R.id.share_show_all);

        this.tv_location = (TextView) findViewById(R.id.tv_location);
        tv_video_time = (TextView) findViewById(R.id.tv_video_time);
        this.imgLayout = (LinearLayout) findViewById(R.id.img_layout);
        this.picViewPager = (PictrueViewPager) findViewById(R.id.pictru_viewpager);
        this.vid_layout = (FrameLayout) findViewById(R.id.vid_layout);
        this.vid_img = (UserInfoRoundRectImageView) findViewById(R.id.vid_img);
        content = (EditText) findViewById(R.id.content);
        tv_people = (TextView) findViewById(R.id.tv_people);

        mUserID = ResearchCommon.getUserId(mContext);
        // Runs last because it needs the views, mItemWidth and mUserID set above.
        setFriendDate();
    }

    /**
     * Assembles a new TimeLineBean of type 17 from the typed text, the stored location, the
     * audience and the forward flag, queues it through TaskManager and closes the screen. With no
     * network it only posts the error message and stays open.
     */
    private void sendMoving() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // Disabling the send button keeps a second tap from queuing the same post again before
        // finish takes effect.
        mRightTextBtn.setEnabled(false);
        TimeLineBean timeLineInfo = new TimeLineBean();
        // An empty box gives empty content, not null.
        if (content.length() < 1) {
            timeLineInfo.content = "";
        } else {
            // Leading and trailing whitespace is removed; spaces between words are kept.
            timeLineInfo.content = content.getText().toString().trim();
        }
        timeLineInfo.uid = ResearchCommon.getUserId(this);
        timeLineInfo.money = 0;
        // Avatar and nickname come from the application's login object, not from the Login read in
        // init.
        timeLineInfo.headsmall = (BMapApiApp.getInstance()
                .getLogin().headsmall);
        timeLineInfo.nickname = BMapApiApp.getInstance()
                .getLogin().nickname;
        timeLineInfo.canForward = canForward;
        timeLineInfo.address = mAddress;
        timeLineInfo.createtime = System.currentTimeMillis();
        // When the item is itself a repost, the inner original is attached with its id set to the
        // outer item's friendid, so a chain of reposts still points at the original. A plain post
        // is attached as it is.
        if (shareItem != null) {
            if (shareItem.sharItem != null) {
                shareItem.sharItem.id = shareItem.friendid;
                timeLineInfo.sharItem = shareItem.sharItem;
            } else {
                timeLineInfo.sharItem = shareItem;
            }
        }
        // Type 17 marks a repost. setFriendDate uses the same value to decide whether to unwrap
        // sharItem.
        timeLineInfo.mtype = "17";
        TaskManager.getIns().publishTimeLine(timeLineInfo, mAreaUid, mLng, mLat);
        finish();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given path. If the file cannot be opened
     * it returns without writing, and other I/O errors are only logged.
     */
    public void saveMyBitmap(String url, Bitmap mBitmap) {
        File f = new File(url);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        // compress writes through the open stream; flush and close follow, each with its own try
        // so a flush failure still leads to close.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns result code 199 with an empty intent before closing; the constant below has the same
     * value.
     */
    private void close() {
        Intent i = new Intent();
        setResult(199, i);
        finish();
    }

    public static final int REQUEST_FRIENDSLOOP_ACTIVITY = 199;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current location and audience stay
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result from the location picker started by checkLoactionPermission.
            case 117:
                if (data == null) {
                    return;
                }
                if (data.getExtras() != null) {
                    MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                    if (mapInfo == null) {
                        ToastUtils.showShort(this.mContext, this.mContext.getResources()
                                .getString(R.string.get_location_failed));
                    } else {
                        mLat = mapInfo.getLat();
                        mLng = mapInfo.getLng();
                        mAddress = mapInfo.getCtiy();
                        // The city name is preferred as the address. The full address is used when
                        // the city is empty, for example when the picker returns only an address
                        // line.
                        if (TextUtils.isEmpty(mAddress)) {
                            mAddress = mapInfo.getAddr();
                        }
                        tv_location.setText(mAddress == null ? "" : mAddress);
                        android.util.Log.e("forward", "map:" + mapInfo.toString());
                    }
                }
                break;
            // Result from the visibility chooser started from the rl_privacy row.
            case 118:
                visible = data.getIntExtra("visible", 1);
                visible = data.getIntExtra("visible", 1);
                // Codes 1, 2 and 4 each set a fixed audience string and clear the names. Any other
                // code takes the user list and names from the result.
                if (visible == 1) {
                    tv_people.setText(getString(R.string.public_auth));
                    mAreaUid = "-1";
                    mAreaNames = "";
                } else if (visible == 2) {
                    mAreaUid = "";
                    mAreaNames = "";
                    tv_people.setText(R.string.All);
                } else if (visible == 4) {
                    mAreaUid = "self";
                    mAreaNames = "";
                    tv_people.setText(getString(R.string.Just_me));
                } else {
                    mAreaUid = data.getStringExtra("users");
                    mAreaNames = data.getStringExtra("usersName");
                    tv_people.setText(R.string.Exclude_selected_firends);
                }


                break;
            default:
                break;
        }
    }

    /**
     * Creates the helper on first call and returns the same instance afterwards.
     */
    private LoopDataUtils getLoopDataUtils() {
        if (loopDataUtils == null) {
            loopDataUtils = new LoopDataUtils();
        }
        return loopDataUtils;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the left button closes the screen and the
        // right text button sends.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_text_btn:
                sendMoving();
                break;
            default:
                break;
        }
    }

    /**
     * Requests fine location through RxPermissions. Only when it is granted does it open
     * BaiduLocation under code 117; otherwise it shows a toast asking the user to enable the
     * permission.
     */
    private void checkLoactionPermission() {
        RxPermissions permissions = new RxPermissions(this);
        permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // The "right" extra passes the label for the picker's confirm button.
                    startActivityForResult(new Intent(ForwardLoopActivity.this, BaiduLocation.class)
                            .putExtra("right", getString(R.string.complete)), 117);
                } else {
                    ToastUtils.showShort(ForwardLoopActivity.this, getString(R.string.please_open_permission));
                }
            }
        });
    }


//--------------------foward start------------------------------

    private void setFriendDate() {
        // Fills the preview for shareItem. Nothing is shown when its id is empty or "0". A type 17
        // item shows its inner sharItem, and any other type shows the item itself. In each case
        // pictures take priority over video, and a post with neither hides both areas.
        height = (int) ScreenUtils.dpToPx(this, 180);

        tv_video_time.setVisibility(View.GONE);
        // A type 17 item without sharItem falls through with only share_content made visible.
        if (!TextUtils.isEmpty(shareItem.id) && !"0".equals(shareItem.id)) {
            if (shareItem.mtype.equals("17")) {
                share_content.setVisibility(View.VISIBLE);
                if (shareItem.sharItem != null) {
                    mshare_web_rlayout.setVisibility(View.GONE);
                    share_content.setVisibility(View.VISIBLE);
                    setForwardShareContent(shareItem, share_content, showAll);
                    final List<Picture> listpic = shareItem.sharItem.listpic;
                    final List<Video> listvid = shareItem.sharItem.listvid;
                    // Pictures are shown in a pager sized mItemWidth by height. The selected page
                    // is stored on the item, and tapping opens the picture dialog for the whole
                    // item.
                    if (listpic != null && listpic.size() > 0) {
                        imgLayout.setVisibility(View.VISIBLE);
                        vid_layout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                                mItemWidth, height);
                        picViewPager.setLayoutParams(layout_params);
                        picViewPager.setIsRoundRect(false);
                        picViewPager.setPageChangedCallBack(new PictrueViewPager.PageOnChangedCallBack() {

                            @Override
                            public void pageSelected(int position) {
                                shareItem.picSelected = position;
                            }

                            @Override
                            public void onLongClick(final int position) {
                                // 长按
                            }

                            @Override
                            public void onClick(int position) {
                                showPicDialog(shareItem);
                            }

                        });
                        picViewPager.setMode(imgMode);
                        // The pager starts at the inner item's stored page; isFree is taken from
                        // the outer item.
                        picViewPager.setImageUrl(listpic, shareItem.sharItem.picSelected, shareItem.isFree());
                    } else if (listvid != null && listvid.size() > 0) {
                        imgLayout.setVisibility(View.GONE);
                        vid_layout.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
                                mItemWidth, height);
                        vid_img.setLayoutParams(layout_params);
                        ImgLoadUtils.loadDefaleId(mContext, vid_img,
                                listvid.get(0).urlsmall, R.drawable.video_default);
                        // videotime is treated as seconds. Example: 125 gives min 2 and sec 5,
                        // shown as "2:05". A value of 0 or less leaves the label hidden.
                        if (listvid.get(0).videotime > 0) {
                            tv_video_time.setVisibility(View.VISIBLE);
                            int min = listvid.get(0).videotime / 60;
                            int sec = listvid.get(0).videotime % 60;
                            tv_video_time.setText(min + ":" + (sec < 10 ? ("0" + sec) : sec));
                        }
                        vid_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showVidDialog(listvid.get(0));
                                // Focus is requested after the dialog is created, so other audio
                                // pauses while the video plays.
                                requestAudioFocus();
                            }
                        });
                    } else {
                        imgLayout.setVisibility(View.GONE);
                        vid_layout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A non-repost item is previewed from its own fields, using
                // setForwardShareContent1 and the same picture and video layout as the branch
                // above.
                mshare_web_rlayout.setVisibility(View.GONE);
                share_content.setVisibility(View.VISIBLE);
                setForwardShareContent1(shareItem, share_content, showAll);
                final List<Picture> listpic = shareItem.listpic;
                final List<Video> listvid = shareItem.listvid;
                if (listpic != null && listpic.size() > 0) {
                    imgLayout.setVisibility(View.VISIBLE);
                    vid_layout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                            mItemWidth, height);
                    picViewPager.setLayoutParams(layout_params);
                    picViewPager.setIsRoundRect(false);
                    picViewPager.setPageChangedCallBack(new PictrueViewPager.PageOnChangedCallBack() {

                        @Override
                        public void pageSelected(int position) {
                            shareItem.picSelected = position;
                        }

                        @Override
                        public void onLongClick(final int position) {
                            // 长按
                        }

                        @Override
                        public void onClick(int position) {
                            showPicDialog(shareItem);
                        }

                    });
                    picViewPager.setMode(imgMode);
                    picViewPager.setImageUrl(listpic, shareItem.picSelected, shareItem.isFree());
                } else if (listvid != null && listvid.size() > 0) {
                    imgLayout.setVisibility(View.GONE);
                    vid_layout.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
                            mItemWidth, height);
                    vid_img.setLayoutParams(layout_params);
                    ImgLoadUtils.loadDefaleId(mContext, vid_img,
                            listvid.get(0).urlsmall, R.drawable.video_default);
                    vid_layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showVidDialog(listvid.get(0));
                            requestAudioFocus();
                        }
                    });
                    // Same minutes:seconds format as the repost branch. A 59 second video shows
                    // "0:59".
                    if (listvid.get(0).videotime > 0) {
                        tv_video_time.setVisibility(View.VISIBLE);
                        int min = listvid.get(0).videotime / 60;
                        int sec = listvid.get(0).videotime % 60;
                        tv_video_time.setText(min + ":" + (sec < 10 ? ("0" + sec) : sec));
                    }
                } else {
                    imgLayout.setVisibility(View.GONE);
                    vid_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示点击查看视频Dialog
     */
    public void showVidDialog(Video listvid) {
        // A new dialog is made on each tap and kept in videoDialog so onDestroy can dismiss it if
        // it is still showing.
        videoDialog = new VidDialog(mContext, listvid, null);
        videoDialog.show();
    }

    /**
     * 显示点击查看图片Dialog
     */
    public void showPicDialog(TimeLineBean item) {
        // The dialog gets the whole item, so it can use the item's pictures and stored page.
        picDiaLogTest = new PicDiaLogTest(this, item, null, false);
        picDiaLogTest.show();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away, and audio state is restored
        // next.
        if (picDiaLogTest != null && picDiaLogTest.isShowing()) {
            picDiaLogTest.dismiss();
            picDiaLogTest = null;
        }
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
            videoDialog = null;
        }
        if (mAudioManager != null) {
            // Undoes the in-call mode set by requestAudioFocus on the same API range.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
            mAudioManager.abandonAudioFocus(this);
        }
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * 设置转发人的聊天显示的内容
     *
     * @param item
     * @param content
     * @param showAll
     */
    private void setForwardShareContent(final TimeLineBean item,
                                        TextView content, TextView showAll) {
        // Renders the inner post of a repost as "@nickname:content". The name and colon form one
        // clickable span in the theme's name color, and the content gets the theme text color.
        // URLs are then turned into links by setUrlLink.
        int name_color = ThemeResourceHelper.getInstance(mContext)
                .getColorByAttr(R.attr.userinfo_user, R.color.userinfo_name);
        int content_color = ThemeResourceHelper.getInstance(mContext)
                .getColorByAttr(R.attr.theme_text_color,
                        R.color.theme_text_color);
        if (TextUtils.isEmpty(item.sharItem.nickname)) {
            content
                    .setText(EmojiUtil.getExpressionString(mContext,
                            item.sharItem.content, ""));
        }

        // Example: nickname "Ann" gives "@Ann", so nikeNamelen is 4.
        String nickName = ("@" + item.sharItem.nickname);
        int nikeNamelen = nickName.length();
        // A null content is replaced by "" on the shared object, so the length used for the span
        // below is defined.
        if (TextUtils.isEmpty(item.sharItem.content)) {
            item.sharItem.content = "";
        }
        // Span offsets are worked out from this raw text before emoji conversion.
        SpannableStringBuilder ssb = new SpannableStringBuilder(EmojiUtil.getExpressionString(mContext, nickName + ":" + item.sharItem.content, ""));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping another user's name opens their timeline. The user is taken from the
                // local UserTable, or built from the post's uid, nickname and avatar when it is
                // not stored. Tapping your own name does nothing.
                if (mUserID == null || !mUserID.equals(item.sharItem.uid)) {
                    UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                    Login localUser = userTable.query(item.sharItem.uid);
                    if (localUser == null) {
                        localUser = new Login();
                        localUser.uid = item.sharItem.uid;
                        localUser.nickname = item.sharItem.nickname;
                        localUser.headsmall = item.sharItem.headsmall;
                    }
                    Intent intent = new Intent(mContext, TimeLineActivity.class);
                    intent.putExtra("user", localUser);
                    intent.putExtra("isLogin", 0);
                    intent.putExtra("uid", localUser.uid);
                    mContext.startActivity(intent);
                }
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(name_color);
                ds.setUnderlineText(false);
                // Turns off the underline and uses a transparent background, so the name looks
                // like plain colored text.
                ds.bgColor = 0x00000000;
            }
        };
        // The end index nikeNamelen + 1 includes the colon. With "@Ann" the span covers indexes 0
        // to 5, that is "@Ann:".
        ssb.setSpan(clickableSpan, 0, nikeNamelen + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The content color starts right after the colon. For "@Ann:hi" that is indexes 5 to 7.
        ssb.setSpan(new ForegroundColorSpan(content_color), nikeNamelen + 1, nikeNamelen + 1 + item.sharItem.content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(ssb);
        // Runs after setText because setUrlLink reads the text back from the view.
        setUrlLink(content);
        // A transparent highlight keeps tapped spans from flashing a background.
        content.setHighlightColor(mContext.getResources()
                .getColor(R.color.transparent));
    }

    private void setForwardShareContent1(final TimeLineBean item,
                                         TextView content, TextView showAll) {
        int name_color = ThemeResourceHelper.getInstance(mContext)
                .getColorByAttr(R.attr.userinfo_user, R.color.userinfo_name);
        int content_color = ThemeResourceHelper.getInstance(mContext)
                .getColorByAttr(R.attr.theme_text_color,
                        R.color.theme_text_color);
        String nickName = ("@" + item.nickname);
        int nikeNamelen = nickName.length();
        // Defaulting content to "" happens before the text is built, so the content span length
        // below is never taken from null.
        if (TextUtils.isEmpty(item.content)) {
            item.content = "";
        }
        if (TextUtils.isEmpty(item.nickname)) {
            content.setText(EmojiUtil.getExpressionString(mContext, item.content, ""));
        }
        // Example: nickname "Bo" and content "ok" give "@Bo:ok". The clickable span covers 0 to 4
        // and the content color covers 4 to 6.
        SpannableStringBuilder ssb = new SpannableStringBuilder(EmojiUtil.getExpressionString(mContext, nickName + ":" + item.content, ""));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same navigation rule as the repost version: only another user's name opens
                // TimeLineActivity, with "isLogin" set to 0.
                if (mUserID == null || !mUserID.equals(item.uid)) {
                    UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                    Login localUser = userTable.query(item.uid);
                    if (localUser == null) {
                        localUser = new Login();
                        localUser.uid = item.uid;
                        localUser.nickname = item.nickname;
                        localUser.headsmall = item.headsmall;
                    }
                    Intent intent = new Intent(mContext, TimeLineActivity.class);
                    intent.putExtra("user", localUser);
                    intent.putExtra("isLogin", 0);
                    intent.putExtra("uid", localUser.uid);
                    mContext.startActivity(intent);
                }
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(name_color);
                ds.setUnderlineText(false);
                ds.bgColor = 0x00000000;
            }
        };
        ssb.setSpan(clickableSpan, 0, nikeNamelen + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color, mContext.getResources().getColor(R.color.theme_text_color));
        ssb.setSpan(new ForegroundColorSpan(content_color), nikeNamelen + 1, nikeNamelen + 1 + item.content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(ssb);
        setUrlLink(content);
        content.setHighlightColor(mContext.getResources()
                .getColor(R.color.transparent));
    }

    /**
     * 设置链接
     *
     * @param contentText
     */
    private void setUrlLink(TextView contentText) {
        // Finds web addresses in the view's current text with the pattern below, then rebuilds the
        // text with a MyURLSpan over each match and installs MyLinkMovementMethod so they can be
        // tapped. When nothing matches it only sets LinkMovementMethod, which keeps the name span
        // clickable.
        SpannableString content = new SpannableString(contentText.getText());
        // Matches http, https or ftp addresses, or hosts starting with www, where the last host
        // label has 2 to 4 letters, followed by an optional port and path. Matching ignores case.
        String strRegex = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern pattern = Pattern
                .compile(strRegex, Pattern.CASE_INSENSITIVE);
        // The empty scheme prefix means each link URL is the matched text as written.
        Linkify.addLinks(content, pattern, "");
        URLSpan[] urls = content.getSpans(0, contentText.getText().length(),
                URLSpan.class);

        // With no matches the existing spans, including the clickable name, stay as set and only
        // need a movement method to receive taps.
        if (urls == null || urls.length < 1) {
            contentText
                    .setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        // The builder starts from the view's text, so the name and color spans are kept and the
        // new URL spans are added on top.
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                contentText.getText());
        // Each matched URLSpan is replaced by a MyURLSpan over the same start and end, taken from
        // the linkified copy.
        for (URLSpan span : urls) {
            MyURLSpan myURLSpan = new MyURLSpan(span.getURL());
            int start = content.getSpanStart(span);
            int end = content.getSpanEnd(span);
            ssb.setSpan(myURLSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        contentText.setText(ssb);
        // MyLinkMovementMethod handles taps on both the URL spans and the name span.
        MyLinkMovementMethod mlmMethod = MyLinkMovementMethod.getInstance();
        contentText.setMovementMethod(mlmMethod);
    }

    /**
     * Focus changes are not acted on; focus is only requested and released.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }
//----------------foward end------------------------------


}
