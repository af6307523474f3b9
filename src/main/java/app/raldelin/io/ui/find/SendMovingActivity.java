/*
 * Lets a signed-in user compose a timeline post of text with images or one video, an optional
 * charge, a location and an audience, then hands it to TaskManager for publishing. init reads the
 * "sendMoving" extra into way, which decides whether the image grid shows and whether typed text
 * is kept as a plain string or inside the SendLoopBean draft; for "photo" or "img" a picker opens
 * at once. Picker callbacks and onActivityResult fill mImageList or Videopath and set isSendPic or
 * isSendVid, which the send checks read. The title's right button runs checkForSend, which fixes
 * moenyS, then sendMoving, which builds the post from that shared state and finishes.
 */
package app.raldelin.io.ui.find;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.business.find.LoopDataUtils;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.SendLoopBean;
import app.raldelin.io.entity.Video;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.newactivity.MyVideoView;
import app.raldelin.io.newactivity.SendPicAdapter;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.ui.chat.BaiduLocation;
import app.raldelin.io.ui.chat.GoogleLocation;
import app.raldelin.io.ui.chat.SoftKeyboardUtils;
import app.raldelin.io.utils.CheckUtil;
import app.raldelin.io.utils.MoneyValueFilter;
import app.raldelin.io.utils.PictureSelectorUtils;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.MyGridView;

import com.app.base.Config;
import com.app.base.dialog.Confirm_Dia;
import com.app.base.permissions.Permission;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to its own views, grid item taps and audio focus changes; focus changes are ignored, so
 * focus is only requested and abandoned around the video preview.
 */
public class SendMovingActivity extends BaseActivity
        implements OnClickListener, OnItemClickListener, AudioManager.OnAudioFocusChangeListener {
    private LinearLayout content_layout;
    /**
     * Request code handled in onActivityResult, where result code Config.REQUEST_GET_PHOTO appends
     * a photo path and Config.REQUEST_GET_VIDEO switches the post to a video.
     */
    public static final int REQUEST_GET_IMAGE_BY_CAMERA = 1000;
    /**
     * Used by close() as the result code, not as a request code, when a send succeeds.
     */
    public static final int REQUEST_FRIENDSLOOP_ACTIVITY = 199;
    // 控件对象

    private TextView mRightTextBtn;
    // 照片的宽度
    private int mWidth = 0;

    /**
     * True while mImageList holds at least one image; recomputed after each pick or deletion, and
     * lets the text be empty when sending.
     */
    private boolean isSendPic = false;
    /**
     * True from showVideo until stopVideo; also lets the text be empty, and gates pausing and
     * resuming playback.
     */
    private boolean isSendVid = false;

    private Context mContext;
    /**
     * Local image paths in selection order; it is the adapter's backing list, so each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> mImageList = new ArrayList<>();

    private DisplayMetrics mMetrics;

    EditText content;
    private String mInputContetn; // 输入的内容

    private SendPicAdapter mAdapter;
    private MyGridView mGridView;
    private int isContentClick = 0; // 点击过一次编辑，自动变换为点击了第二次编辑，按理编辑框点击了两次，就应该出现软键盘。
    private LinearLayout mshare_web_layout;
    private TextView mshare_web_title;
    private MyVideoView video_view;
    private FrameLayout video_layout;
    private ImageView video_del;
    private String mtype = "0";
    private EditText etMoney;
    private int IMAGE_MAX = 9;
    private boolean canForward = true;
    private ImageView imgForward;
    private ImageView imgCharge;
    private View llMoeny;
    private TextView tv_people, tv_location;
    private String Videopath;
    private Login login;
    private String mAddress;
    private String mLat;
    private String mLng;
    /**
     * Screen size in pixels read in init, used only to widen the hit area in isClickEt.
     */
    private int screenHeightEdit;
    private int screenWidthEdit;

    LoopDataUtils loopDataUtils;
    String historyContent;
    /**
     * Charge amount from the last successful checkForSend, or 0 with pay mode off; sendMoving
     * copies it into the post, so checkForSend must run first.
     */
    double moenyS = 0.0;
    private AudioManager mAudioManager;
    /**
     * True until the first onActivityResult, which closes the screen when that first result is a
     * cancel for any request except 117 or 118.
     */
    boolean isFirst = true;

    /**
     * Asks for transient focus on the music stream for the video preview; below API 23 it also
     * switches the audio mode to in-call. Returns true only when the request is granted.
     */
    public boolean requestAudioFocus() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //API 版本在23以下
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives focus back and, below API 23, restores the normal audio mode set by requestAudioFocus.
     * It fetches the AudioManager itself, so it can run even if requestAudioFocus never did.
     */
    public void abandonAudioFocus() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Whether the post is charged; flipped only by checkChargeMode, and when true checkForSend
     * requires images and an amount.
     */
    private boolean payMode = false;
    /**
     * Audience choice returned with request 118; 1, 2 and 4 set fixed mAreaUid values in
     * onActivityResult, any other value such as 3 takes the chosen users. Starts at 1.
     */
    private int visible = 1;
    /**
     * mAreaUid is passed to publishTimeLine: "-1", empty or "self" for the fixed choices,
     * otherwise the users string from the result; null until a choice is made.
     */
    private String mAreaUid, mAreaNames;

    /**
     * initTitle and init must run before the listeners below, since init looks up content and
     * video_view; when no login exists init has already called finish and the method returns
     * early.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.send_moving_activity);
        mContext = this;
        initTitle();
        init();
        if (login == null) {
            return;
        }
        final SlidingLayout slideLayout = new SlidingLayout(this);
        slideLayout.bindActivity(this);
        tv_location = findViewById(R.id.tv_location);
        imgCharge = (ImageView) findViewById(R.id.toggleBtnCharge);
        imgCharge.setSelected(payMode);
        llMoeny = findViewById(R.id.llMoney);
        etMoney = (EditText) findViewById(R.id.etMoney);
        MoneyValueFilter filter = new MoneyValueFilter();
        etMoney.setFilters(new InputFilter[]
                {filter.setDigits(2)});
        // Chinese locales get a different hint, matching the stricter minimum amount checked in
        // checkForSend.
        if (BMapApiApp.getInstance().getLocalLanguage().startsWith("zh")) {
            etMoney.setHint(getString(R.string.timeline_tip_input_charge));
        } else {
            etMoney.setHint(getString(R.string.timeline_tip_input_charge2));
        }
        findViewById(R.id.rl_charge).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the row for 300 ms drops rapid repeat taps, so one burst of taps
                // cannot flip pay mode twice.
                v.setEnabled(false);
                checkChargeMode();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        findViewById(R.id.rl_local).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                // Same 300 ms guard; the keyboard is hidden while the location permission and
                // screen are requested.
                checkLoactionPermission();
                toggleSoftInput(content, false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        findViewById(R.id.rl_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                toggleSoftInput(content, false);
                // The current choice is passed in, with the user list only for choice 3, so the
                // audience screen can show it; its answer returns as request 118.
                Intent intent = new Intent(SendMovingActivity.this, SendLoopVIsibleAct.class);
                intent.putExtra("visible", visible);
                if (visible == 3) {
                    intent.putExtra("users", mAreaUid);
                    intent.putExtra("usersName", mAreaNames);
                }
                startActivityForResult(intent, 118);
                v.setEnabled(true);
            }
        });
        imgForward = (ImageView) findViewById(R.id.toggleBtnForward);
        imgForward.setSelected(canForward);
        findViewById(R.id.rl_forward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding starts allowed; each tap flips the flag that sendMoving copies into
                // the post.
                canForward = !canForward;
                imgForward.setSelected(canForward);
            }
        });
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // The first tap only increments the counter; every later tap shows or hides the
                // keyboard depending on whether it is already showing.
                if (isContentClick == 0) {
                    isContentClick++;
                } else {
                    if (SoftKeyboardUtils.isSoftShowing(SendMovingActivity.this)) {
                        toggleSoftInput(content, false);
                    } else {
                        toggleSoftInput(content, true);
                    }
                }
                Log.d("dsvcdfvfdvdfvdfv", "imm.isActive(content);: " + imm.isActive(content));

            }
        });
        video_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput(content, false);
            }
        });
    }

/**
 * Turning pay mode off hides the amount row and empties the field, so a stale amount is not
 * validated or sent later.
 */
private void checkChargeMode(){

    payMode = !payMode;
    imgCharge.setSelected(payMode);
    if(payMode){
        llMoeny.setVisibility(View.VISIBLE);
    }else{
        llMoeny.setVisibility(View.GONE);
        etMoney.setText("");
    }
}

    /**
     * 显示或隐藏软键盘
     */
    public void toggleSoftInput(EditText et, boolean show) {
        // Showing always targets content, whatever et is; hiding uses et's window token. In text
        // mode mAdapter is never created, so the refresh throws after the keyboard is already
        // hidden and the catch absorbs it.
        try {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                content.requestFocus();
                imm1.showSoftInput(content, InputMethodManager.SHOW_FORCED);
            } else {
                imm1.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
                mAdapter.notifyDataSetChanged();
                Log.d("vdfvfdvbgfbgbr", "7");
                Log.d("sdcdscdcdscsd", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pay mode needs at least one image and an amount of at least 0.1 in Chinese locales or 0.01
     * otherwise, so 0.05 fails in Chinese and passes elsewhere; the amount goes to moenyS, zero
     * when unpaid. Then any image or video is enough; otherwise text must stay non-empty after
     * replaceBlank, so " \n" is refused.
     */
    private boolean checkForSend() {
        if (payMode) {
            if (mImageList == null || mImageList.size() < 1) {
                ToastUtils.showShort(this, getString(R.string.only_text_not_support_charge));
                return false;
            }
            boolean isZh = BMapApiApp.getInstance().getLocalLanguage().startsWith("zh");
            if (etMoney.length() < 1) {
                if (isZh) {
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_input_charge));
                } else {
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_input_charge2));
                }
                return false;
            }
            double moeny = Double.valueOf(etMoney.getText().toString());
            if (isZh) {
                if (moeny < 0.1) {
                    ToastUtils.showShort(this, getString(R.string.timeline_tip_charge_0));
                    return false;
                }
            } else if (moeny < 0.01) {
                ToastUtils.showShort(this, getString(R.string.timeline_tip_charge_1));
                return false;
            }
            this.moenyS = moeny;
        } else {
            moenyS = 0;
        }
        if (isSendPic || isSendVid) {
            return true;
        }

        if (!replaceBlank(content.getText().toString()).equals("")) {
            return true;
        } else {
            ToastUtils.showLong(mContext,
                    mContext.getResources().getString(R.string.content_can_not_be_empty));
            return false;
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // The right title text is the send button; it is disabled before sending so a second tap
        // cannot post twice, and sendMoving re-enables it on a network error.
        showBack(true);
        setTitleText(R.string.share);
        mRightTextBtn = getTitleRightText();
        mRightTextBtn.setEnabled(true);
        mRightTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkForSend()) {

                    v.setEnabled(false);
                    // 显示加载中
                    ResearchCommon.sendMsg(mBaseHandler,
                            BASE_SHOW_PROGRESS_DIALOG,
                            mContext.getResources().getString(R.string.sharing));
                    sendMoving();
                }
            }
        });
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The left title text takes the same path as the back key.
        titleBarView.setOnLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // Without a stored login the screen finishes at once and onCreate stops after init.
        login = new Login();
        login = ResearchCommon.getLoginResult(mContext);
        if (login == null) {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.please_login));
            finish();
            return;
        }


        // way must be set before setImageData, which branches on it, and before sendWay at the
        // end.
        way = getIntent().getStringExtra("sendMoving");
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mWidth = mMetrics.widthPixels;
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public void onTouchBlank(MotionEvent event) {
                toggleSoftInput(content, false);
            }
        });
        setImageData();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthEdit = dm.widthPixels;
        screenHeightEdit = dm.heightPixels;
        mshare_web_layout = (LinearLayout) findViewById(R.id.share_web_layout);
        mshare_web_title = (TextView) findViewById(R.id.share_web_title);
        mshare_web_layout.setOnClickListener(new OnClickListener() { // 分享链接的点击事件
            @Override
            public void onClick(View v) {
                toggleSoftInput(content, false);
            }
        });

        content = (EditText) findViewById(R.id.content);
        video_view = (MyVideoView) findViewById(R.id.video_view);
        video_del = (ImageView) findViewById(R.id.video_del);
        video_del.setOnClickListener(this);
        video_layout = (FrameLayout) findViewById(R.id.video_layout);
        // The video frame is half the screen wide and 1.5 times that high; on a 1080-pixel-wide
        // screen that gives 540 by 810.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) video_layout.getLayoutParams();
        layoutParams.height = mWidth / 2;
        layoutParams.width = mWidth / 2;
        layoutParams.height = (int) (layoutParams.width * 1.5f);
        Log.e("video", "width1:" + layoutParams.width + "," + layoutParams.height);

        video_layout.setLayoutParams(layoutParams);
        // Stays hidden until showVideo makes it visible.
        video_layout.setVisibility(View.GONE);

        video_layout.setOnClickListener(this);
        boolean notSelect = getIntent().getBooleanExtra("notSelect", false);
        tv_people = findViewById(R.id.tv_people);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        content_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("sdcdscdscsdcsd", "1");
                toggleSoftInput(content, false);
            }
        });
        // Every edit is persisted: text mode stores the plain string, other modes put it in the
        // draft bean and save it, so leaving the screen keeps the draft.
        content.addTextChangedListener(new MyTextWatcher() { // 文字变动
            @Override
            public void afterTextChanged(Editable s) {

                if ("text".equals(way)) {
                    SendLoopBean.saveText(s.toString());
                } else {
                    getLoopBean().setContent(s.toString());

                    saveData();
                }
            }
        });
        Log.e("notSelect", "==========notSelect:" + notSelect);
        // Opens the camera for "photo" or the gallery for "img"; any other value opens nothing.
        sendWay(way);
    }

    /**
     * Restores a draft: text mode reads the saved string into a fresh bean; other modes load the
     * bean, drop a trailing "add_more_pic" entry from its images, and either refill the grid or,
     * with no images but a video path, hide the grid and replay the video.
     */
    private void loadSaveData() {
        if (way.equals("text")) {
            mGridView.setVisibility(View.GONE);
            historyContent = SendLoopBean.loadText();
            loopBean = new SendLoopBean();
            loopBean.setContent(historyContent);
            content.setText(historyContent == null ? "" : historyContent);
        } else {
            loopBean = SendLoopBean.load();
            if (loopBean != null) {
                content.setText(loopBean.getContent() == null ? "" : loopBean.getContent());
                if (loopBean.getPics() != null && loopBean.getPics().size() > 0) {

                    if (loopBean.getPics().get(loopBean.getPics().size() - 1) != null && loopBean.getPics().get(loopBean.getPics().size() - 1).equals("add_more_pic")) {
                        loopBean.getPics().remove(loopBean.getPics().size() - 1);
                    }
                    mImageList.clear();
                    mImageList.addAll(loopBean.getPics());
                    if (mImageList.size() > 0)
                        isSendPic = true;
                    else isSendPic = false;
                    mAdapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(loopBean.getVideoPath())) {
                    Log.e("videopath:", "" + loopBean.getVideoPath());
                    mImageList.clear();
                    mAdapter.notifyDataSetChanged();
                    mGridView.setVisibility(View.GONE);
                    Videopath = loopBean.getContent();
                    requestAudioFocus();
                    showVideo(loopBean.getVideoPath());
                }
            }

        }

    }

    /**
     * Lazily creates an empty draft so callers never see null; saveData reads loopBean directly,
     * so it relies on this having run first.
     */
    final SendLoopBean getLoopBean() {
        if (loopBean == null) {
            loopBean = new SendLoopBean();
        }
        return loopBean;
    }

    /**
     * Draft being edited; package-visible so SendMovingExitListener can save or clear it.
     */
    SendLoopBean loopBean;

    private void saveData() {
        loopBean.save();

    }

    /**
     * Turns a content or file Uri into a path, adding a "/mnt" prefix unless the path already
     * starts with it (content paths also accept "/storage"). A content Uri is resolved by reading
     * the "_data" column of the first row; any other scheme yields null.
     */
    public String getImagePathFromUri(Context context, Uri uri) {
        String result = null;
        String whatFile = uri.getScheme();
        if (uri != null && whatFile != null) {
            if (whatFile.equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    if (!result.startsWith("/storage") && !result.startsWith("/mnt")) {
                        result = "/mnt" + result;
                    }
                    cursor.close();
                }

            } else if (whatFile.equals("file")) {
                result = uri.toString().replace("file://", "");
                int offset = result.indexOf("/sdcard");
                if (offset != -1) {
                    result = result.substring(offset);
                }

                if (!result.startsWith("/mnt")) {
                    result = "/mnt" + result;
                }

            }

        }

        return result;
    }

    /**
     * Value of the "sendMoving" extra; "text" hides the grid and keeps drafts as plain text,
     * "photo" and "img" open a picker at start. Package-visible for SendMovingExitListener.
     */
    String way;

    /**
     * 填充图片数据
     */
    private void setImageData() {
        // In media modes it empties mImageList and creates the adapter once, bound to that same
        // list, so later list changes appear after a notify; text mode hides the grid and makes no
        // adapter.
        if (way.equals("text")) {
            mGridView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            if (mImageList == null) {
                mImageList = new ArrayList<String>();
            } else mImageList.clear();

            if (mAdapter == null) {
                mAdapter = new SendPicAdapter(mImageList, mContext, mWidth);
                mGridView.setAdapter(mAdapter);
            } else mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Clears the video flag and hides the preview; the caller clears Videopath and the draft's
     * video.
     */
    private void stopVideo() {
        isSendVid = false;
        if (video_view.isPlaying()) {
            video_view.stopPlayback();
        }
        video_del.setVisibility(View.GONE);
        video_layout.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when a video is attached; onResume resumes it while its frame is still
        // visible.
        if (isSendVid) {
            if (video_view.isPlaying()) {
                video_view.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSendVid) {
            if (video_layout.getVisibility() == View.VISIBLE) {
                video_view.resume();
            }
        }
    }

    /**
     * Switches the post to video: the flags make sends skip the text check, the preview starts,
     * and the listeners keep it silent and looping.
     */
    private void showVideo(final String videoPath) {
        isSendVid = true;
        isSendPic = false;
        video_del.setVisibility(View.VISIBLE);
        video_layout.setVisibility(View.VISIBLE);
        video_view.setVideoPath(videoPath);
        video_view.start();
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                    // Volume 0 keeps the preview muted; looping and the completion listener below
                    // keep it replaying.
                    mp.setVolume(0, 0);
                    mp.start();
                    mp.setLooping(true);

            }
        });
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so MediaPlayer does not go on to the
                // completion listener and restart playback.
                video_view.stopPlayback();
                return true;
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sets the same source again and restarts when playback ends.
                video_view.setVideoPath(videoPath);
                video_view.start();
            }
        });
    }

    /**
     * Runs after checkForSend has shown the progress dialog. It publishes through TaskManager with
     * the audience and coordinates, then finishes without waiting for an outcome; each image path
     * fills both fields of its Picture, and a video becomes one Video built from Videopath.
     */
    private void sendMoving() {
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            // Re-enabling the send button lets the user retry once the network returns.
            mRightTextBtn.setEnabled(true);
            return;
        }
        if (!checkText()) {
            mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
            return;
        }
        TimeLineBean bean = new TimeLineBean();
        bean.content = (mInputContetn);
        bean.uid = (ResearchCommon.getUserId(BMapApiApp.getInstance()));
        bean.money = moenyS;
        bean.headsmall = (BMapApiApp.getInstance().getLogin().headsmall);
        bean.nickname = (BMapApiApp.getInstance().getLogin().nickname);
        bean.canForward = ((canForward));
        bean.address = (mAddress);
        bean.createtime = ((System.currentTimeMillis()));
        if (mImageList != null && mImageList.size() > 0) {
            bean.listpic = (new ArrayList<Picture>());
            for (int i = 0; i < mImageList.size(); i++) {
                bean.listpic.add(new Picture(mImageList.get(i), mImageList.get(i)));
            }
        }
        if (!TextUtils.isEmpty(Videopath)) {
            bean.listvid = (new ArrayList<Video>());
            bean.listvid.add(new Video(1, Videopath, null));
        }
        TaskManager.getIns().publishTimeLine(bean, mAreaUid, mLng, mLat);
        finish();
    }

    /**
     * Also copies the text into mInputContetn, which sendMoving reads, so it must run before the
     * post is built. With no media, empty text or more than 1000 characters is refused with a
     * toast: 1000 passes, 1001 fails.
     */
    private boolean checkText() {
        this.mInputContetn = content.getText().toString();

        if (isSendPic || isSendVid) {
            return true;
        } else {
            String errText = null;
            if (mInputContetn == null || mInputContetn.equals("")) {
                errText = mContext.getResources().getString(R.string.please_wirte_content);
            } else if (mInputContetn.length() > 1000) {
                errText = mContext.getResources().getString(R.string.word_limit_content);
            } else {
                return true;
            }
            if (errText != null && !errText.equals("")) {
                ToastUtils.showShort(mContext, errText);
            }
            return false;
        }
    }

    /**
     * 返回结果并关闭页面
     */
    private void close() {
        Intent intent = new Intent();
        setResult(REQUEST_FRIENDSLOOP_ACTIVITY, intent);
        finish();
    }

    // 界面处理机制
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11121) {
                ResearchJiaState retModel = (ResearchJiaState) msg.obj;
                if (retModel == null) {
                    ToastUtils.showShort(mContext,
                            mContext.getResources().getString(R.string.commit_data_error));
                    return;
                }
                String errorMsg = retModel.errorMsg;
                if (retModel.code != 0) {
                    String errText = errorMsg == null || errorMsg.equals("")
                            ? mContext.getResources().getString(R.string.send_moving_error)
                            : errorMsg;
                    ToastUtils.showShort(mContext, errText);
                    return;
                }
                // An empty message or the server's literal success text is replaced by the
                // localized success string.
                if (errorMsg == null || errorMsg.equals("") || errorMsg.equals("分享成功")) {
                    getLoopBean().clear();
                    errorMsg = mContext.getResources().getString(R.string.send_moving_success);
                }
                ToastUtils.showShort(mContext, errorMsg);
                RxBus.getDefault().send(Config.RxCode.REFRESH_TIME_LINE);
                getLoopBean().clear();
                close();
            }
        }
    };

    /**
     * 图片删除
     */
    public void delItem(int position) {
        if (isSendVid) {
            abandonAudioFocus();
        }
        mImageList.remove(position);
        getLoopBean().setPics(mImageList);
        getLoopBean().save();
        mAdapter.notifyDataSetChanged();
        if (isSendPic && mImageList != null && mImageList.size() == 0) {
            isSendPic = false;
        }
    }

    /**
     * Built on first use and reused for later taps.
     */
    UIActionSheetDialog tab3Options;
    /**
     * Gallery pick limit: 9 minus the current image count when opened from the option sheet, so 4
     * images leave 5; it stays 9 for the first pick started by sendWay.
     */
    int canSelectNum = 9;

    private void showOptionSheet() {
        if (tab3Options == null) {


            tab3Options = new UIActionSheetDialog.ListIOSBuilder(this)
                    .addItems(R.array.camrea_options)
                    .setItemsTextColorResource(R.color.colorActionSheetItemText)
                    .setTitle(null)
                    .setCancel(R.string.cancel)
                    .setCancelMarginTop((int) ScreenUtils.dpToPx(this, 8f))
                    .setCancelTextColorResource(R.color.colorActionSheetItemText)
                    .setOnItemClickListener(new UIActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(BasisDialog dialog, View view, int position) {
                            tab3Options.dismiss();
                            // Item 0 opens the gallery and item 1 the camera.
                            if (position == 0) {
                                if (mImageList != null && mImageList.size() >= 1) {
                                    canSelectNum = 9 - mImageList.size();
                                } else {
                                    canSelectNum = 9;
                                }
                                askPermissionToPic();
                            } else if (position == 1) {

                                checkPermissonToCamera();
                            }
                        }
                    })
                    .create();
            tab3Options.setDimAmount(0.6f)
                    .setAlpha(1f);
        }
        tab3Options.show();
    }

    public void sendWay(String way) {
        if (way.equals("photo")) {   //拍照
            checkPermissonToCamera();

        } else if (way.equals("img")) { //相册
            askPermissionToPic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A first result that is a cancel (code 0) closes the screen unless it came from the
        // location (117) or audience (118) screen; isFirst is cleared either way, so later cancels
        // keep the screen open.
        if(isFirst&&resultCode==0&&requestCode!=118&&requestCode!=117){
            isFirst =false;
            finish();
        }
        isFirst = false;
        switch (requestCode) {

            case REQUEST_GET_IMAGE_BY_CAMERA:
                // A photo result appends its path; a video result replaces all images, stores the
                // video in the draft and starts the preview.
                abandonAudioFocus();
                if (data != null) {
                    if (resultCode == Config.REQUEST_GET_PHOTO) {
                        String mFilePath = data.getStringExtra("path");
                        if (mFilePath != null) {
                            mImageList.add(mFilePath);

                            getLoopBean().setPics(mImageList);

                            saveData();
                            if (mImageList.size() > 0) {
                                isSendPic = true;
                            } else {
                                isSendPic = false;
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                    } else if (resultCode == Config.REQUEST_GET_VIDEO) {

                        String mFilePath = data.getStringExtra("path");
                        Log.e("result", "ChatMainActivity.REQUEST_GET_VIDEO");
                        if (mFilePath != null) {
                            mImageList.clear();
                            getLoopBean().setPics(null);
                            getLoopBean().setVideoPath(mFilePath);
                            saveData();
                            mAdapter.notifyDataSetChanged();
                            mGridView.setVisibility(View.GONE);
                            Videopath = mFilePath;
                            requestAudioFocus();
                            showVideo(mFilePath);

                        }
                    }
                }
                break;
            case 117:
                if (data == null) {
                    return;
                }
                if (data.getExtras() != null) {
                    MapInfo map = (MapInfo) data.getSerializableExtra("mapInfo");
                    if (map == null) {
                        ToastUtils.showShort(mContext,
                                mContext.getResources().getString(R.string.get_location_failed));
                        break;
                    }
                    // The coordinates go to publishTimeLine; the shown address prefers the city
                    // and falls back to the full address.
                    mLat = map.getLat();
                    mLng = map.getLng();
                    mAddress = map.getCtiy();
                    if (TextUtils.isEmpty(mAddress)) {
                        mAddress = map.getAddr();
                    }
                    tv_location.setText(mAddress == null ? "" : mAddress);
                    Log.e("forward", "map:" + map.toString());
                }

                break;
            case 118:
                if (data == null) {
                    return;
                }
                // A missing extra defaults to 1, the public choice.
                visible = data.getIntExtra("visible", 1);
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
        }
    }

    PictureSelectorUtils pictureSelectorUtils = new PictureSelectorUtils();

    /**
     * The subscriber gets one Boolean for camera plus storage; when false a toast asks for the
     * camera permission. Camera results are handled like gallery picks.
     */
    private void checkPermissonToCamera() {
        Log.e("Permission", "camera permission:--:do");
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            PictureSelectionModel model = PictureSelector.create(SendMovingActivity.this)
                                    .openCamera(PictureMimeType.ofImage());
                            pictureSelectorUtils.initPictureSelector(model, true, false);
                            model.imageFormat(".png");
                            model.previewImage(true);
                            model.forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    if (result != null && result.size() > 0) {
                                        for (LocalMedia media : result) {
                                            Log.e("返回数据", "onActivityResult: " + media.toString());
                                            // A video ends the loop at once: images are cleared,
                                            // the video becomes the draft and any later items are
                                            // ignored.
                                            if (CheckUtil.isVideoFile(media.getPath())) {
                                                mImageList.clear();
                                                getLoopBean().setPics(null);
                                                getLoopBean().setVideoPath(media.getPath());
                                                saveData();
                                                mAdapter.notifyDataSetChanged();
                                                mGridView.setVisibility(View.GONE);
                                                Videopath = media.getPath();
                                                requestAudioFocus();
                                                showVideo(media.getPath());
                                                return;
                                            }
                                            // The compressed file is used unless its path is
                                            // missing or ends in .gif or .GIF, in which case the
                                            // original path is kept.
                                            if (media.isCompressed()) {
                                                if (!TextUtils.isEmpty(media.getCompressPath())&&!media.getCompressPath().endsWith(".gif")&&!media.getCompressPath().endsWith(".GIF")) {
                                                    mImageList.add(media.getCompressPath());
                                                } else {
                                                    mImageList.add(media.getPath());
                                                }
                                            } else {
                                                mImageList.add(media.getPath());
                                            }
                                        }

                                        getLoopBean().setPics(mImageList);

                                        saveData();
                                        if (mImageList.size() > 0) {
                                            isSendPic = true;
                                        } else {
                                            isSendPic = false;
                                        }
                                        mAdapter.notifyDataSetChanged();

                                        debugShowIMg();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Log.i("Picture", "PictureSelector Cancel");
                                }
                            });
                            Log.e("Permission", "camera permission:--start:");
                        } else {
                            ToastUtils.showShort(SendMovingActivity.this, getString(R.string.please_open_carmera_permission));
                        }

                    }


                });
    }


    @SuppressLint("CheckResult")
    private void askPermissionToPic() {
        RxPermissions rxPermissions = new RxPermissions(this);

        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            PictureSelectionModel model = PictureSelector.create(SendMovingActivity.this)
                                    .openGallery(PictureMimeType.ofImage());
                            pictureSelectorUtils.initPictureSelector(model, false, false);
                            model.imageFormat("image/jpg");
                            model.maxSelectNum(canSelectNum);
                            model.previewImage(false);

                            model.forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    if (result != null && result.size() > 0) {
                                        for (LocalMedia media : result) {
                                            Log.e("返回数据", "onActivityResult: " + media.toString());
                                            if (CheckUtil.isVideoFile(media.getPath())) {
                                                mImageList.clear();
                                                getLoopBean().setPics(null);
                                                getLoopBean().setVideoPath(media.getPath());
                                                saveData();
                                                mAdapter.notifyDataSetChanged();
                                                mGridView.setVisibility(View.GONE);
                                                Videopath = media.getPath();
                                                requestAudioFocus();
                                                showVideo(media.getPath());
                                                return;
                                            }
                                            if (media.isCompressed()) {
                                                if (!TextUtils.isEmpty(media.getCompressPath())&&!media.getCompressPath().endsWith(".gif")&&!media.getCompressPath().endsWith(".GIF")) {
                                                    mImageList.add(media.getCompressPath());
                                                } else {
                                                    mImageList.add(media.getPath());
                                                }
                                            } else {
                                                mImageList.add(media.getPath());
                                            }
                                        }

                                        getLoopBean().setPics(mImageList);

                                        saveData();
                                        if (mImageList.size() > 0) {
                                            isSendPic = true;
                                        } else {
                                            isSendPic = false;
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        debugShowIMg();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Log.i("Picture", "PictureSelector Cancel");
                                }
                            });
                        } else {
                            ToastUtils.showShort(SendMovingActivity.this, getString(R.string.read_write_storge));
                        }
                    }
                });
    }

    /**
     * Once fine location is granted it opens the Google or Baidu location screen, chosen by
     * ResearchCommon.getStartMap, as request 117, whose result fills mLat, mLng and mAddress.
     */
    private void checkLoactionPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);

        rxPermissions
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            Intent intent;
                            if (ResearchCommon.getStartMap(SendMovingActivity.this).equals("google")) {
                                intent = new Intent(SendMovingActivity.this, GoogleLocation.class);
                            } else {
                                intent = new Intent(SendMovingActivity.this, BaiduLocation.class);
                            }
                            intent.putExtra("right", getString(R.string.complete));
                            startActivityForResult(intent, 117);
                        } else {
                            ToastUtils.showShort(SendMovingActivity.this, getString(R.string.please_open_permission));
                        }
                    }
                });
    }


    /**
     * Writes one empty log line per image.
     */
    private void debugShowIMg() {
        for (String img : mImageList) {
            Log.e("pics", "");
        }
    }

    @Override
    public void notifyByThemeChanged() {
    }


    private LoopDataUtils getLoopDataUtils() {
        if (loopDataUtils == null) {
            loopDataUtils = new LoopDataUtils();
        }
        return loopDataUtils;
    }

    /**
     * Removing the video also empties mImageList through setImageData and clears the draft's
     * video, returning the screen to the image grid.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.video_del) {
            stopVideo();
            abandonAudioFocus();
            Videopath = null;
            setImageData();
            getLoopBean().setVideoPath(null);
            getLoopBean().save();
        }
    }

    /**
     * Taps on existing image cells only hide the keyboard; any position at or past
     * mImageList.size() opens the add sheet.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleSoftInput(content, false);
        if (mImageList != null) {
            if (position < mImageList.size()) {
                return;
            }
        }
        showOptionSheet();
    }

    /**
     * 判断触摸点是否落在输入框区域之外
     */
    public boolean isClickEt(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight() + screenHeightEdit / 2; // 为什么加上一半屏幕的高度能矫正这个问题？感觉是检测精度的问题。
            int right = left + view.getWidth() + screenWidthEdit;
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else return true;
        }
        return false;
    }

    /**
     * Removes every whitespace character, so " a b\n" becomes "ab" and blank input becomes empty;
     * null gives the empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(str);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    @Override
    protected void onDestroy() {
        // mAudioManager is only set once focus was requested or abandoned, so this is skipped
        // otherwise.
        if (mAudioManager != null) {
            abandonAudioFocus();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("save", "===");
    }

    /**
     * Focus changes are ignored; the preview is muted anyway.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Back goes through showSaveDialog instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    Confirm_Dia saveDog;

    /**
     * Hides the keyboard and finishes without asking; the text watcher and picker callbacks have
     * already saved the draft.
     */
    private void showSaveDialog() {
        KeyboardUtils.hideSoftInput(this, this.content);
        hintKeyBoard();
        this.finish();
    }

}
