/*
 * Runs a QR scanner that reads codes either from the live camera preview or from an image picked
 * from the gallery, then routes the decoded text. onResume either opens the camera at once or
 * waits for surfaceCreated, and initCamera then opens the CameraManager driver and builds a
 * CaptureActivityHandler. handleDecode takes a zxing Result: text with no web scheme is shown in a
 * dialog, and links to other hosts open in WebViewActivity. For this app's own hosts, the query
 * part is decrypted and passed to getGroupDetail, which looks it up on a background thread and
 * opens a group chat, a join page or a user profile. onPause tears down the handler and camera so
 * the next onResume can rebuild them, and every decode gives a beep and vibration.
 */
package app.raldelin.io.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import app.raldelin.io.DB.AbsTable.DBType;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.JoinRoomDetailActivity;
import app.raldelin.io.R;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.camera.CameraManager;
import app.raldelin.io.decoding.CaptureActivityHandler;
import app.raldelin.io.decoding.InactivityTimer;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.qrcode.QrCode;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.utils.PictureSelectorUtils;
import app.raldelin.io.widget.ViewfinderView;

import com.app.base.permissions.RxPermissions;
import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.alert.UIAlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * 摄像类
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Volume passed to MediaPlayer.setVolume for both the left and right channel, on its 0 to 1
     * scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate on each decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Created only in initCamera when null and set back to null in onPause, so each resume builds
     * a new one; getHandler can return null before the camera opens.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface currently exists, which decides in onResume whether the
     * camera opens at once or only after surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are reset to null on every onResume and handed as they are to
     * the CaptureActivityHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume: true only when the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Holds the last scanned text that contained a web scheme; it is the URL given to
     * WebViewActivity.
     */
    private String mResultStr;
    /**
     * Read from the launching intent's "isPayMoney" extra, defaulting to false, and passed into
     * CaptureActivityHandler.
     */
    private Boolean isPayMoney = false;          //是否是转账
    /**
     * Created lazily on the first album request and then reused.
     */
    PictureSelectorUtils pictureSelectorUtils = null;

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * CameraManager.init must run before openLight, onPause or initCamera call
     * CameraManager.get(). The camera itself is not opened here; that waits for onResume or
     * surfaceCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        initTitle();
        mContext = CaptureActivity.this;
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        isPayMoney = getIntent().getBooleanExtra("isPayMoney", false);  //false二维码 true密码

    }

    /**
     * Wires the title bar and the torch button: left text closes the scanner, right text starts
     * album selection, and the light icon toggles the camera flash.
     */
    private void initTitle() {
        TitleBarView mTbv = getTitleBar();
        mTbv.setLeftTextDrawable(R.drawable.ic_return);
        mTbv.setBackgroundColor(Color.TRANSPARENT);
        mTbv.setDividerVisible(false);
        mTbv.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTbv.setRightText(R.string.my_album);
        mTbv.setRightTextColor(Color.WHITE);
        mTbv.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requesPic();
            }
        });

        /**** 开灯 ****/
        final ImageView light = (ImageView) findViewById(R.id.img_light);
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on devices without a flash. A selected icon means the torch is on,
                // and the icon then switches to the "off" image.
                if (hasFlash()) {
                    light.setSelected(!light.isSelected());
                    if (light.isSelected()) {
                        light.setImageResource(R.mipmap.icon_light_off);
                        openLight(true);
                    } else {
                        light.setImageResource(R.mipmap.icon_light_on);
                        openLight(false);
                    }
                }
            }
        });
    }

    /*** 开灯调用类 ***/
    private void openLight(boolean isOpen) {
        CameraManager.get().changeLight(isOpen);
    }

    /**
     * When the surface outlived the pause, the camera reopens directly; otherwise the callback is
     * registered and surfaceCreated opens it. The camera permission check runs afterwards, and a
     * denial closes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn off the beep only; vibrate is still set to true just
        // below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        checkVideoPermission();
    }

    /**
     * 检测相机权限
     */
    private void checkVideoPermission() {
        // Requests CAMERA; if it is refused, a toast is shown and the activity finishes, so
        // scanning never goes on without the permission.
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    ToastUtils.showShort(CaptureActivity.this, getString(R.string.camera_permissions));
                    finish();
                }
            }
        });
    }

    /*****
     * 申请存储和相机权限后从相册选择图片解析二维码
     ***/
    private void requesPic() {
        // Needs both storage and camera permission before the picker opens; a single combined
        // denial shows a toast and nothing else happens.
        if (pictureSelectorUtils == null) pictureSelectorUtils = new PictureSelectorUtils();
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    PictureSelectionModel picture = PictureSelector.create(CaptureActivity.this)
                            .openGallery(PictureMimeType.ofImage());
                    pictureSelectorUtils.initPictureSelector(picture, true, false);
                    picture.imageFormat("image/jpg");
                    picture.previewImage(false);
                    picture.forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // Every selected image is decoded in turn. The compressed file is used
                            // when the picker compressed it, otherwise the original path.
                            for (LocalMedia media : result) {
                                if (media.isCompressed()) {
                                    //并且是否压缩开启
                                    decodeLocalImg(media.getCompressPath());
                                } else {
                                    decodeLocalImg(media.getOriginalPath());
                                }
                                Log.e("返回数据", "onActivityResult: " + media.toString());
                            }
                        }

                        @Override
                        public void onCancel() {
                            // 取消
                            Log.i("Picture", "PictureSelector Cancel");
                        }
                    });
                } else {
                    ToastUtils.showShort(CaptureActivity.this, getString(R.string.tip_no_permisson_camera));
                }
            }
        });
    }

    /**
     * Gives the same beep and vibration as a camera decode, then hands the file path to
     * QrCode.getInterence(this).getImagePath. Nothing is returned here, so the result of that
     * decode is not handled in this method.
     */
    private void decodeLocalImg(final String path) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        QrCode.getInterence(this).getImagePath(path);
    }

    /**
     * The decode handler is shut down and dropped before the camera driver is closed. Nulling it
     * lets initCamera create a new one on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Shuts the inactivity timer down once, at destruction; while scanning, onActivity
        // refreshes it on each decode.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        Log.e("scan", "" + resultString);

        String strMessage = "";
        String strPassword = "YOUR_QR_CODE_KEY";

        // Uses contains, so the scheme may appear anywhere in the text, not only at its start.
        if (resultString.contains("https://") || resultString.contains("http://")) {
            mResultStr = resultString;
            Log.e("scan", "handleDecode: " + mResultStr);
            String[] strs = resultString.split("/");
            for (int j = 0; j < strs.length; j++) {
                Log.e("scan", "strs[ " + j + "]=" + strs[j]);
            }
            String host = strs[2];
            String[] strslogin = resultString.split("[?]");//使用?来分割时要加上[]
            String headerOrg = strslogin[0];
            for (int j = 0; j < strslogin.length; j++) {
                Log.e("scan", "strslogin[ " + j + "]=" + strslogin[j]);
            }

            Log.e("scan", "handleDecode: " + host);
            Log.e("scan", "handleDecode: " + ResearchInfo.SERVER_PREFIX.replaceFirst("https://", "").replaceFirst("http://", ""));
            // Only hosts matching SERVER_PREFIX or CODE_URL fall through to the decryption below;
            // any other host is opened in WebViewActivity with an empty title, and the scanner
            // closes.
            if (isServerHost(host)) {
                // 本应用服务器的二维码，在下面解析
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", mResultStr);
                intent.putExtra("title", "");
                startActivity(intent);
                // The decoded bitmap is recycled before the activity finishes on each exit path
                // that closes the scanner.
                if (barcode != null) {
                    barcode.recycle();
                }
                finish();
                return;
            }
        } else {
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.cannot_recognize_the_content));
            showTextDialog(resultString);
            return;
        }

        if (resultString.equals("")) {
            ToastUtils.showShort(CaptureActivity.this, "Scan failed!");
        } else {
            // Takes whatever follows the last '?'. For ".../x?abc" this is "abc". With no '?',
            // lastIndexOf gives -1, so substring(0) keeps the whole text.
            int intL = resultString.lastIndexOf("?");
            String strs = resultString.substring(intL + 1);
            if (strs != null && !strs.equals("")) {
                try {
                    // The stored key is first passed through getDecryptPassword and then used to
                    // decrypt the query. An empty or null plaintext falls back to the raw query,
                    // so getGroupDetail still gets a value.
                    strPassword = ChatSecure.getDecryptPassword(strPassword);
                    strMessage = ChatSecure.decrypt(strs, strPassword);
                    Log.e("scan", "解码后: strMessage=" + strMessage);
                    if (strMessage == null || strMessage.equals("")) {
                        strMessage = strs;
                    }

                    getGroupDetail(strMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(CaptureActivity.this, mContext.getResources().getString(R.string.scan_qr_code));
                    if (barcode != null) {
                        barcode.recycle();
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Compares the scanned host with the host part of SERVER_PREFIX and of CODE_URL, ignoring
     * case. An empty or null host never matches.
     */
    private static boolean isServerHost(String host) {
        String name = hostName(host);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.equalsIgnoreCase(hostName(ResearchInfo.SERVER_PREFIX))
                || name.equalsIgnoreCase(hostName(ResearchInfo.CODE_URL));
    }

    private static String hostName(String url) {
        if (url == null) {
            return "";
        }
        String s = url.replaceFirst("https://", "").replaceFirst("http://", "");
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int colon = s.indexOf(':');
        if (colon >= 0) {
            s = s.substring(0, colon);
        }
        return s.trim();
    }

    /**
     * Shows the raw scan text with cancel and OK buttons that have no listeners, and no background
     * dimming; empty text shows nothing.
     */
    private void showTextDialog(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new UIAlertDialog.DividerIOSBuilder(this)
                .setTitle(getString(R.string.scan_result))
                .setTitleTextColorResource(R.color.black)
                .setMessage(text)
                .setMessageTextColorResource(R.color.black)
                .setNegativeButton(R.string.cancel, null)
                .setNegativeButtonTextColorResource(R.color.ios_blue)
                .setPositiveButton(R.string.ok, null)
                .setMinHeight(ScreenUtils.dip2px(this, 140.0f))
                .setPositiveButtonTextColorResource(R.color.ios_blue)
                .create().setDimAmount(0.0f).show();
    }

    /**
     * Runs on a new thread because getRommInfoById goes to the network. The payload is "id@type":
     * type "300" means a group room, and any other type treats the id as a user id. Errors go back
     * to the UI through mHandler or mBaseHandler messages.
     */
    private void getGroupDetail(final String codeUrl) {
        new Thread() {
            public void run() {
                if (ResearchCommon.verifyNetwork(mContext)) {
                    try {
                        String[] strs = codeUrl.split("@");
                        // A payload with no '@' cannot be routed and reports the scan_qr_code text
                        // through mHandler.
                        if (strs.length < 2) {
                            Message message = new Message();
                            message.what = 11818;
                            message.obj = mContext.getString(R.string.scan_qr_code);
                            mHandler.sendMessage(message);
                            return;
                        }
                        String grouId = strs[0];
                        // The type is compared as the string "300", so "0300" or " 300" would take
                        // the user branch.
                        if (strs[1].equals(300 + "")) {
                            Room result = ResearchCommon.getResearchInfo().getRommInfoById(grouId);
                            String userId = ResearchCommon.getUserId(BMapApiApp.getInstance());
                            Log.d("cdsfvreewddsddfvdf", "result: " + result);
                            // Any missing result, missing state or nonzero code counts as failure.
                            // The server's errorMsg is shown when present, otherwise load_error.
                            if (result == null || result.state == null || result.state.code != 0) {
                                Message message = new Message();
                                message.what = 11818;
                                if (result != null && result.state != null && result.state.errorMsg != null && !result.state.errorMsg.equals("")) {
                                    message.obj = result.state.errorMsg;
                                } else {
                                    message.obj = mContext.getString(R.string.load_error);
                                }
                                mHandler.sendMessage(message);
                            } else {
                                // The room is written to the local RoomTable before branching,
                                // whether or not the user has joined.
                                RoomTable roomTable = new RoomTable(DBType.Writable);
                                roomTable.insert(result);
                                // Nothing further happens when no user id is stored; the scanner
                                // then stays open.
                                if (ResearchCommon.getUserId(mContext) != null && !ResearchCommon.getUserId(mContext).equals("")) {
                                    // isjoin == 1 means the user is already a member. Member
                                    // avatars are joined into one string, unknown members are
                                    // cached, a session is created, the session list is told to
                                    // refresh, and the group chat opens.
                                    if (result.isjoin == 1) {
                                        String headerSmall = "";
                                        List<Login> mUserList;
                                        mUserList = result.mUserList;
                                        if (mUserList != null) {
                                            UserTable userTable = new UserTable(DBType.Writable);
                                            for (int i = 0; i < mUserList.size(); i++) {
                                                // The comma is left off at index groupCount - 1.
                                                // With groupCount 3 and avatars a, b, c, the result
                                                // is "a,b,c".
                                                if (result.groupCount - 1 == i)
                                                    headerSmall += mUserList.get(i).headsmall;
                                                else
                                                    headerSmall += mUserList.get(i).headsmall + ",";
                                                // Existing local user records are left untouched;
                                                // only unknown uids are inserted, with -999 as the
                                                // second argument.
                                                if (userTable.query(mUserList.get(i).uid) == null) {
                                                    userTable.insert(mUserList.get(i), -999);
                                                }
                                            }
                                        }
                                        //建立会话
                                        Session newSession = new Session();
                                        newSession.type = 300;
                                        newSession.name = result.groupName;
                                        newSession.heading = headerSmall;
                                        newSession.lastMessageTime = System.currentTimeMillis();
                                        newSession.setFromId(result.groupId);
                                        newSession.mUnreadCount = 0;
                                        SessionTable st = new SessionTable(DBType.Writable);
                                        st.insert(newSession);
                                        // Sends this action so the session list picks up the new
                                        // session.
                                        sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
                                        final Login userEntry = new Login();
                                        userEntry.uid = result.groupId;
                                        userEntry.nickname = result.groupName;
                                        userEntry.headsmall = headerSmall;
                                        userEntry.mIsRoom = 300;
                                        final int type = userEntry.mIsRoom;
                                        final String conferName = userEntry.nickname;
                                        final String userId1 = userEntry.uid;
                                        Intent singleIntent = new Intent(CaptureActivity.this.mContext, ChatActivity.class);
                                        singleIntent.putExtra("chattype", type);
                                        singleIntent.putExtra("userid", userId1);
                                        singleIntent.putExtra("nickname", conferName);
                                        singleIntent.putExtra("remark", userEntry.remark);
                                        singleIntent.putExtra("headsmall", userEntry.headsmall);
                                        singleIntent.putExtra("data", userEntry);
                                        CaptureActivity.this.startActivity(singleIntent);
                                        finish();
                                    } else {
                                        // Not yet a member, so the room details open in
                                        // JoinRoomDetailActivity, where joining is offered.
                                        Intent intent = new Intent();
                                        intent.setClass(CaptureActivity.this.mContext, JoinRoomDetailActivity.class);
                                        intent.putExtra("grouId", grouId);
                                        intent.putExtra("room", result);
                                        CaptureActivity.this.startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // Uses the locally cached user when one exists, otherwise a Login
                            // holding only the uid; "isscan" marks that the profile came from a
                            // scan.
                            Login userEntry = null;
                            UserTable userTable = new UserTable(DBType.Readable);
                            userEntry = userTable.query(grouId);
                            if (userEntry == null) {
                                userEntry = new Login();
                                userEntry.uid = grouId;
                            }
                            Intent userDetailIntent = new Intent(mContext, UserDetailsActivity.class);
                            userDetailIntent.putExtra("user", userEntry);
                            userDetailIntent.putExtra("isscan", true);
                            startActivity(userDetailIntent);
                            finish();
                        }
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        Log.d("cdsfvreewddsddfvdf", "e: " + e.getMessage());
                        ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(R.string.timeout));
                    }
                } else {
                    // Without network the lookup is skipped and only the base network-error
                    // message is sent.
                    mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
                }
            }
        }.start();
    }

    /**
     * Created during field initialization on the activity's thread, so its messages are handled on
     * the UI thread. Case 11818 hides the progress dialog and shows a long toast, falling back to
     * load_error for empty text.
     */
    private Handler mHandler = new Handler() {
        /*
         * Handle UI change
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11818:
                    hideProgressDialog();
                    String message = (String) msg.obj;
                    if (message == null || message.equals("")) {
                        message = mContext.getResources().getString(R.string.load_error);
                    }
                    ToastUtils.showLong(mContext, message);
                    break;
            }
        }
    };

    /**
     * If opening the driver throws IOException or RuntimeException, the method returns quietly and
     * no handler is created, so no scanning happens until a later resume.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet, isPayMoney);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera is closed in onPause, not here.
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * getViewfinderView, getHandler and drawViewfinder are public accessors for the overlay view
     * and the decode handler.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds and prepares the player once; later resumes reuse it. If the raw resource cannot be
     * loaded, the player stays null and only vibration happens.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Ties the hardware volume keys to the music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed right after setDataSource.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the beep when it finishes so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Asks the package manager whether the device has a camera flash; the torch button ignores
     * taps when it does not.
     */
    private boolean hasFlash() {
        PackageManager pm = this.getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
