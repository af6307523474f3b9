/*
 * Shows one chat image full screen, picking its address from the launching intent and loading it
 * either from a local file or through the image loader, which downloads it to a file first. After
 * loading, the image is drawn in one of three views: a zoomable PhotoView for normal images, a
 * SubsamplingScaleImageView for images more than three times taller than wide, or a GifView for
 * addresses ending in .gif or .GIF. A long press opens a menu to forward, favorite or save the
 * image, or to read a QR code found in it. The decoded bitmap (mBitmap), the long-image flag and
 * the loaded flags are shared between the load callbacks, the menu and onDestroy. onCreate posts
 * message 11112 to GetterHandler, which does the loading on the main looper. RxBus events close
 * the screen when the shown message is burned or withdrawn.
 */
package app.raldelin.io;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.append.GifView;
import app.raldelin.io.append.RGBLuminanceSource;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.ResearchJiaState;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.UploadImg;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.qrcode.QrCodeHadleDecode;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.CircleProgressBar;
import app.raldelin.io.widget.PhotoView;
import app.raldelin.io.widget.PhotoViewAttacher;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.gildeprogess.ProgressInterceptor;
import com.app.base.image.gildeprogess.ProgressListener;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.SlidingLayout;
import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.widget.alert.UIAlertDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Image viewer screen. Its background threads never touch views: they report through mAnimHandler,
 * mHandler or the base class's mBaseHandler, which all run on the main thread.
 */
@SuppressLint("ClickableViewAccessibility")
public class ShowImageActivity extends BaseActivity implements OnClickListener {

    /**
     * Created while the activity is constructed, so it is bound to the main looper. It receives
     * the 11112 load trigger from initComponent and the SAVE_S or SAVE_F result that saveBitmap
     * sends from its worker thread.
     */
    final GetterHandler mAnimHandler = new GetterHandler();
    /**
     * The save-result codes are chosen so they cannot collide with the other codes GetterHandler
     * handles: 1, 11112 and 68.
     */
    private static final int SAVE_S = 1001;
    private static final int SAVE_F = 2002;
    private static final int SAVE_SUCCESS = 5126;
    /**
     * Read only when type is 1, together with the "pos" extra, to pick which entry's mPicPath is
     * shown.
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();
    /**
     * Burn-after-reading mode. It marks the window secure, so the system blocks screenshots and
     * screen recording, and it turns off the long-press menu.
     */
    private boolean isBurn = false;
    private String mImageUrl; //大图url
    /**
     * Index into mImageList. It defaults to -1 when the "pos" extra is absent, which sends the
     * code to the "imageurl" extra instead.
     */
    private int mPos = 0;
    /**
     * Launch mode from the "type" extra: 1 reads from mImageList, 2 disables the long-press menu,
     * 3 hides the favorite entry. Any other value uses "imageurl" directly.
     */
    private int mType = 0;
    /**
     * Passed as the first argument of the favorite request in favoriteMoving.
     */
    private String mFuid;
    private PhotoView photoView;
    private TextView progressText;
    private CircleProgressBar progressBar;
    private ImageView load_fail_view; //加载失败
    /**
     * Full-size bitmap of the image on screen. getInitImageScale sets it on each load. The save
     * and QR menu entries read it, and onDestroy recycles it.
     */
    private Bitmap mBitmap;
    /**
     * Text of the last QR code found by showPromptAlertDialog. It stays as it was when mBitmap is
     * null.
     */
    String codeMsg = null;
    private boolean mIsRegisterReceiver = false;
    /**
     * Only the value "potoClick" from the "isIntentFrom" extra enables the withdraw check in
     * recMsg.
     */
    private String potoClick = "is";
    private GifView gif_imageview;
    /**
     * Compared against the voiceUrl of an incoming withdraw notice to tell whether the notice is
     * for this image.
     */
    private String imgId; //消息ID，

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // FLAG_SECURE is added before the layout is set, so the secure window is in place before
        // any image is drawn.
        isBurn = getIntent().getBooleanExtra("isBurn", false);
        if (isBurn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.view_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The message is read from the intent extras. If that returns null, the extras bundle is
        // read directly.
        mMessageInfo = (MessageInfo) getIntent().getSerializableExtra("message");
        scaleImageView = findViewById(R.id.img_long);
        photoView = findViewById(R.id.imageview);
        load_fail_view = findViewById(R.id.load_fail_view);
        gif_imageview = findViewById(R.id.gif_imageview);

        if (mMessageInfo == null) {
            mMessageInfo = (MessageInfo) getIntent().getExtras()
                    .getSerializable("message");
        }
        // An example of how the address is chosen: with type 1, a list of 3 entries and pos 5, the
        // index is out of range, so the "imageurl" extra is used. With pos 1, list entry 1's
        // mPicPath is used.
        mType = getIntent().getIntExtra("type", 0);
        mFuid = getIntent().getStringExtra("fuid");
        if (getIntent().getStringExtra("imgCurId") != null) {
            imgId = getIntent().getStringExtra("imgCurId");
        }
        progressBar = (CircleProgressBar) findViewById(R.id.progress);
        if (mType == 1) {
            mImageList = (List<UploadImg>) getIntent().getSerializableExtra("img_list");
            mPos = getIntent().getIntExtra("pos", -1);
            if (mImageList != null && mImageList.size() >= 1) {
                if (mPos >= 0 && mImageList.size() > mPos) {
                    mImageUrl = mImageList.get(mPos).mPicPath;
                } else {
                    mImageUrl = getIntent().getStringExtra("imageurl");
                }
            } else {
                mImageUrl = getIntent().getStringExtra("imageurl");
            }
        } else if (mType == 2) {
            mImageUrl = getIntent().getStringExtra("imageurl");
        } else {
            mImageUrl = getIntent().getStringExtra("imageurl");
        }
        Log.d("csdcdscdscdscscs", "mImageUrl: " + mImageUrl);
        // A null address throws here, so every launch must supply either "imageurl" or a valid
        // list position. The gif test matches only the exact suffixes ".gif" and ".GIF".
        if (mImageUrl.endsWith(".gif") || mImageUrl.endsWith(".GIF")) {
            scaleImageView.setVisibility(View.GONE);
            gif_imageview.setVisibility(View.VISIBLE);
        } else {
            scaleImageView.setVisibility(View.VISIBLE);
            gif_imageview.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("isIntentFrom") != null) {
            potoClick = getIntent().getStringExtra("isIntentFrom");
        }
        // initComponent must run after all views are found, because it attaches listeners to them
        // and queues the load that uses them.
        initComponent();
        // Registers recMsgBrunned and recMsg for bus events. onDestroy unregisters them first.
        RxBus.getDefault().register(this);

        // 初始化滑动返回。在 super.onCreate(savedInstanceState) 之后调用该方法
        SlidingLayout slidingLayout = new SlidingLayout(this);
        // Lets a swipe gesture close the activity through SlidingLayout.
        slidingLayout.bindActivity(this);

        findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPhotoView();
            }
        });

        // This replaces the click listener that initComponent set on the same view a few lines
        // earlier. Both versions only close the screen.
        scaleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPhotoView();
            }
        });
    }

    /**
     * A burn event whose message id equals the shown message's id closes the viewer. mMessageInfo
     * must be non-null here, or the comparison throws.
     */
    @Subscribe(code = Config.RxCode.CHAT_MSG_DURNNED)
    public void recMsgBrunned(MessageInfo info) {
        if (info != null && info.id.equals(mMessageInfo.id)) {
            finish();
        }
    }


    /**
     * Closes the viewer when the sender withdraws this image. All four checks must pass: the
     * screen was opened from chat, the message came from someone else, its content ends with the
     * withdraw text, and its voiceUrl equals imgId.
     */
    @Subscribe(code = Config.RxCode.CHAT_MSG_RECV)
    public void recMsg(MessageInfo info) {
        if (potoClick.equals("potoClick")) {  //判断是否是聊天进入的
            if (isRecvMessage(info)) {  //判断是否是好友发送过来的
                if (info.content.endsWith(getString(R.string.withdrew_msg))) { //判断是否是撤回消息
                    if (info.voiceUrl.equals(imgId)) { //判断聊天传进来的图片id
                        finish();  //撤回消息的ID与该消息ID相同就说明是该消息
                    }
                }
            }
        }
    }

    /**
     * 是否是对方发送的消息
     */
    private boolean isRecvMessage(MessageInfo info) {
        // The message counts as received when its sender id differs from the logged-in user's id.
        // The stored user id must be non-null.
        String myId = ResearchCommon.getUserId(this);
        return !myId.equals(info.getFromId());
    }

    /* 初始化组件方法 */
    @SuppressLint("ClickableViewAccessibility")
    private void initComponent() {
        // With a null or empty address, no load message is sent, so the layout stays empty.
        if (mImageUrl == null || mImageUrl.equals("")) {
        } else {
            // The load runs later from the main looper's queue, after onCreate has returned. The
            // obj string is attached, but case 11112 does not read it.
            Message message = Message.obtain();
            message.what = 11112;
            message.obj = BMapApiApp.getInstance().getResources().getString(R.string.add_more_loading);
            // send loading message to GetterHandler
            mAnimHandler.sendMessage(message);
        }
        progressText = (TextView) findViewById(R.id.progressText);
        // Returning true consumes the long press, so no click, and no finish, follows it. The menu
        // is skipped in burn mode and in type 2.
        scaleImageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (!isBurn && mType != 2) {
                    showPromptAlertDialog();
                }
                return true;
            }
        });
        // A tap on the photo, or a plain click on it, closes the viewer.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                ShowImageActivity.this.finish();
            }
        });
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageActivity.this.finish();
            }
        });
        photoView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (!isBurn && mType != 2) {
                    Log.e("ShowImageActivity", "onLongClick:photoView ");
                    showPromptAlertDialog();
                }
                return true;
            }
        });
        // Any click on the long-image, failure or gif views closes the screen, matching the photo
        // view.
        scaleImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowImageActivity.this.finish();
            }
        });
        load_fail_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowImageActivity.this.finish();
            }

        });
        gif_imageview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowImageActivity.this.finish();
            }

        });

    }

    /**
     * Fit-to-width scale: screen width divided by the image's pixel width. For example, a
     * 1080-pixel-wide screen and a 540-pixel-wide file give 2.0. mImageUrl is treated as a local
     * file path.
     */
    public float getFitWidthScle() {
        float scaleWidth = 0;
        scaleWidth = ScreenUtils.getScreenWidth(this);
        return scaleWidth / getImageWidth();
    }

    private float getImageWidth() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth is filled in without allocating pixel memory.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mImageUrl, options);
        return options.outWidth;
    }


    /**
     * Long-image view. It is shown only when getInitImageScale marks the image as long, and
     * onDestroy recycles it.
     */
    private SubsamplingScaleImageView scaleImageView;

    /**
     * 显示长图
     */
    private void displayLongPic(File imgurl, SubsamplingScaleImageView imageView, float maxScale) {
        imageView.setPanEnabled(true);
        imageView.setMinimumScaleType(3);
        imageView.setImage(ImageSource.uri(Uri.fromFile(imgurl)),
                new ImageViewState(maxScale, new PointF(0, 0), 0));
        imageView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * QR decode result. It is kept in a field because the QR button's click handler, which runs
     * after the dialog is built, needs the same Result object.
     */
    private Result result;


    /**
     * 弹出保存、转发消息AlertDialog
     */
    private void showPromptAlertDialog() {
        // A new dialog is inflated on every long press, so button visibility and the QR check are
        // recomputed each time.
        final View dialog_view = getLayoutInflater()
                .inflate(R.layout.show_big_image_alertidalog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.Theme_Transparent).create();
        dialog.setView(dialog_view, 0, 0, 0, 0);
        dialog.show();
        TextView tosend_item = (TextView) dialog_view
                .findViewById(R.id.tosend_item);

        TextView like_item = (TextView) dialog_view
                .findViewById(R.id.like_item);

        // Type 3 removes the favorite entry and its divider line.
        if (mType == 3) {
            like_item.setVisibility(View.GONE);
            dialog_view.findViewById(R.id.like_line).setVisibility(View.GONE);
        }
        TextView save_photo = (TextView) dialog_view.findViewById(R.id.save_photo);

        TextView identification_qr_code_line = dialog_view
                .findViewById(R.id.identification_qr_code_line);
        TextView identification_qr_code = dialog_view
                .findViewById(R.id.identification_qr_code);

        // QR decoding runs synchronously on the main thread against the currently loaded bitmap,
        // each time the menu opens.
        if (mBitmap != null) {//判断bitmap是否数据
            result = parseQRcodeBitmap(mBitmap, null);
            if (result != null && !result.equals("")) {
                codeMsg = result.getText();
            } else {
                codeMsg = null;//置空
            }
        }

        // The QR button and its divider are made visible only when decoding produced non-empty
        // text. Nothing here hides them again.
        if (codeMsg != null && !codeMsg.equals("")) {//判断是否解析出二维码信息，显示二维码按钮
            identification_qr_code_line.setVisibility(View.VISIBLE);
            identification_qr_code.setVisibility(View.VISIBLE);
        }

        // Forwarding needs the image description string. If the message has none, one is built
        // from its large and small URLs, file type and size, and stored back on mMessageInfo
        // before ChooseSessionActivity starts with jumpfrom 1.
        tosend_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mMessageInfo.imageString == null
                        || mMessageInfo.imageString.equals("")) {
                    MovingPic movingPic = new MovingPic(
                            mMessageInfo.imgUrlL,
                            mMessageInfo.imgUrlS,
                            mMessageInfo.typefile,
                            mMessageInfo.imgWidth,
                            mMessageInfo.imgHeight);
                    mMessageInfo.imageString = MovingPic.getInfo(movingPic);
                }

                Intent intent = new Intent();
                intent.setClass(mContext, ChooseSessionActivity.class);
                intent.putExtra("forward_msg", mMessageInfo);
                intent.putExtra("jumpfrom", 1);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Favoriting builds the same description as forwarding, but with the file type fixed at 2,
        // and sends it through favoriteMoving.
        like_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MovingPic movingPic = new MovingPic(
                        mMessageInfo.imgUrlL,
                        mMessageInfo.imgUrlS,
                        2,
                        mMessageInfo.imgWidth,
                        mMessageInfo.imgHeight);
                favoriteMoving(MovingPic.getInfo(movingPic));
                dialog.dismiss();
            }
        });
        // 保存图片
        save_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mBitmap != null) {
                    savePicture(mBitmap);
                } else {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.the_picture_hasnt_been_loaded_yet));
                }
            }
        });
        // 识别二维码
        identification_qr_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hands the Result decoded when the menu opened, together with the bitmap, to
                // QrCodeHadleDecode, which acts on the code.
                QrCodeHadleDecode.getInstance(mContext).hadleDecode(result, mBitmap, true, false);

            }
        });

    }

    private void dealQcode() {
        // The text is lowercased only for the scheme test. The host and code are taken from the
        // original text, so their case is kept.
        String msg = codeMsg.toLowerCase();
        Log.e("zxing", codeMsg);
        if (msg.contains("https://") || msg.contains("http://")) {
            String host = codeMsg.split("/")[2];
            String[] params = codeMsg.split("[?]");
            if (ResearchInfo.SERVER_PREFIX.replaceFirst("https://", "").replaceFirst("http://", "").startsWith(host)) { //判断是否是本服务器的二维码
                if (!codeMsg.equals("")) {
                    int last = codeMsg.lastIndexOf("?");
                    String urlCode = codeMsg.substring(last + 1);
                    if (urlCode != null && !urlCode.equals("")) {
                        try {

                            // If decryption returns an empty value, the raw code is used as it
                            // stands. If decryption throws, a scan error toast appears and the
                            // screen closes.
                            String decodeUrlCode = ChatSecure.decrypt(urlCode, ChatSecure.getDecryptPassword(CHISU_URL_SECRET_KEY));
                            if (decodeUrlCode != null && !decodeUrlCode.equals("")) {

                            } else {
                                decodeUrlCode = urlCode;
                            }
                            getGroupDetail(decodeUrlCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort(this, mContext.getResources().getString(R.string.scan_qr_code));
                            finish();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    ToastUtils.showShort(this, "Scan failed!");
                }

            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", codeMsg);
                intent.putExtra("title", "");
                startActivity(intent);
                finish();
            }

        } else {
            showTextDialog(codeMsg);
        }
    }


    /**
     * Shows the scanned text in a two-button dialog with a dimmed background. An empty or null
     * text shows nothing.
     */
    private void showTextDialog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        UIAlertDialog alalertDialogCommon = new UIAlertDialog.DividerIOSBuilder(this)
                .setTitle(getString(R.string.scan_content))
                .setTitleTextColorResource(R.color.black)
                .setMessage(msg)
                .setMessageTextColorResource(R.color.black)
                .setNegativeButton(R.string.cancel, null)
                .setNegativeButtonTextColorResource(R.color.ios_blue)
                .setPositiveButton(R.string.ok, null)
                .setMinHeight(com.luck.picture.lib.tools.ScreenUtils.dip2px(this, 140.0f))
                .setPositiveButtonTextColorResource(R.color.ios_blue)
                .create();
        alalertDialogCommon.setDimAmount(0.7f);
        alalertDialogCommon.show();
    }

    /**
     * Passed to ChatSecure.getDecryptPassword to derive the password used to decrypt codes read
     * from this server's QR links.
     */
    private static final String CHISU_URL_SECRET_KEY = "YOUR_QR_CODE_KEY";

    /**
     * Resolves a code of the form id@kind on a worker thread. For example, "123@300" loads group
     * 123, while any other kind opens user 123's details. A code without '@' posts a scan error.
     * With no network, only the network error is sent.
     */
    private void getGroupDetail(final String codeUrl) {
        new Thread() {
            public void run() {
                if (ResearchCommon.verifyNetwork(mContext)) {
                    try {
                        String codeArr[] = codeUrl.split("@");
                        if (codeArr.length < 2) {
                            ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(R.string.scan_qr_code));
                            return;
                        }
                        final String modelId = codeArr[0];
                        // The kind "300" selects the group path, matching session type 300 and
                        // mIsRoom 300 below.
                        if (codeArr[1].equals("300")) {
                            //获取群聊
                            final Room room = ResearchCommon.getResearchInfo()
                                    .getRommInfoById(modelId);

                            // A state code of 0 means the room was found, and it is stored
                            // locally. Otherwise the server's error text, or a generic load error,
                            // is posted to mHandler under code 11818 and the thread ends.
                            if (room != null && room.state != null &&
                                    room.state.code == 0) {
                                //对群聊进行存表
                                RoomTable roomDB = new RoomTable(AbsTable.DBType.Writable);
                                roomDB.insert(room);
                            } else {
                                Message msg = new Message();
                                msg.what = 11818;
                                if (room != null && room.state != null &&
                                        room.state.errorMsg != null && !room.state.errorMsg.equals("")) {
                                    msg.obj = room.state.errorMsg;
                                } else {
                                    msg.obj = mContext.getString(R.string.load_error);
                                }
                                mHandler.sendMessage(msg);
                                return;
                            }
                            /*进入群聊之前，将自己的群聊进行存表，然后跳转到ChatActivity*/
                            if (ResearchCommon.getUserId(mContext) != null && !ResearchCommon.getUserId(mContext).equals("")) {
                                // isjoin 1 means the user is already a member, so a session is
                                // created and the chat opens. Any other value opens the join
                                // screen.
                                if (room.isjoin == 1) {//判断是否进入聊天
                                    List<Login> userList = room.mUserList;
                                    String headSmall = "";
                                    if (userList != null) {
                                        UserTable userDB = new UserTable(AbsTable.DBType.Writable);
                                        for (int i = 0; i < userList.size(); i++) {
                                            // Joins member avatar URLs with commas, leaving no
                                            // comma after the entry at index groupCount-1. For
                                            // example, groupCount 3 with members a, b, c gives
                                            // "a,b,c".
                                            if ((room.groupCount - 1) == i) {
                                                headSmall += userList.get(i).headsmall;
                                            } else {
                                                headSmall += userList.get(i).headsmall + ",";
                                            }
                                            // Members missing from the local user table are
                                            // inserted with -999 as the second argument. Existing
                                            // rows are left as they are.
                                            if ((userDB.query(userList.get(i).uid)) == null) {// 本地显示为null，则插入
                                                userDB.insert(userList.get(i), -999);
                                            }
                                        }
                                    }
                                    // The new session starts with zero unread messages and the
                                    // current time as its last-message time. The broadcast then
                                    // tells the session list to refresh.
                                    Session session = new Session();
                                    session.type = 300;
                                    session.name = room.groupName;
                                    session.heading = headSmall;
                                    session.lastMessageTime = System.currentTimeMillis();
                                    session.setFromId(room.groupId);
                                    session.mUnreadCount = 0;
                                    SessionTable session_db = new SessionTable(AbsTable.DBType.Writable);
                                    session_db.insert(session);
                                    //刷新会话列表
                                    sendBroadcast(new Intent("raldelin_research_action_refresh_session"));


                                    // A Login object carries the group's id, name and joined
                                    // avatars into ChatActivity, both as single extras and whole
                                    // as "data".
                                    Login login = new Login();
                                    login.uid = room.groupId;
                                    login.nickname = room.groupName;
                                    login.headsmall = headSmall;
                                    login.mIsRoom = 300;
                                    Intent intent = new Intent(mContext,
                                            ChatActivity.class);
                                    intent.putExtra("chattype", login.mIsRoom);
                                    intent.putExtra("userid", login.uid);
                                    intent.putExtra("nickname", login.nickname);
                                    intent.putExtra("remark", login.remark);
                                    intent.putExtra("headsmall", login.headsmall);
                                    intent.putExtra("data", login);
                                    startActivity(intent);
                                    finish();

                                } else {//不进入
                                    /*跳转到群聊详情*/
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, JoinRoomDetailActivity.class);
                                    intent.putExtra("grouId", modelId);
                                    intent.putExtra("room", room);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        } else { //不是群聊、去用户详情
                            // Non-group codes look the user up locally. An unknown user becomes a
                            // stub holding only the uid, and UserDetailsActivity opens with it.
                            UserTable db = new UserTable(AbsTable.DBType.Readable);
                            Login mUser = db.query(modelId);
                            if (mUser == null) {
                                mUser = new Login();
                                mUser.uid = modelId; //如果本地不存在进入申请加好友
                            }
                            Intent intent = new Intent(mContext, UserDetailsActivity.class);
                            intent.putExtra("user", mUser);
                            startActivity(intent);
                            finish();
                        }
                    } catch (ResearchException e) {
                        e.printStackTrace();
                        ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(R.string.timeout));
                    }
                } else {
                    mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);// 无网络
                }
            }
        }.start();

    }

    /**
     * Decodes a QR code from a bitmap, or from a file path when the bitmap is null. With a bitmap,
     * the options are never filled, so outHeight stays 0, the sample size becomes 1 and the bitmap
     * is read as given. For a file 1000 pixels tall, the sample size is (int)(1000/400) = 2.
     */
    private Result parseQRcodeBitmap(Bitmap bitmapzxing, String bitmapPath) {

        Hashtable<DecodeHintType, String> hs = new Hashtable<DecodeHintType, String>();
        // The UTF-8 hint makes ZXing read the code's byte content as UTF-8 text.
        hs.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 获取新的大小

        Bitmap bitmap = null;

        if (bitmapzxing != null) {
            bitmap = bitmapzxing;
        } else {
            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        }

        int sampleSize = (int) (options.outHeight / (float) 400);

        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        if (bitmapzxing == null)
            BitmapFactory.decodeFile(bitmapPath, options);

        // Pixels become luminance values, HybridBinarizer turns them into a black-and-white
        // matrix, and QRCodeReader searches that matrix for one QR symbol.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        BinaryBitmap bitmapImg = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            // Every decode failure, including no code found, checksum errors and format errors,
            // ends up as a null return.
            result = reader.decode(bitmapImg, hs);
        } catch (Exception e) { //异常一律返回解析失败
        }

        return result;
    }


    /**
     * 发送请求收藏图片
     *
     * @param content 图片信息
     */
    private void favoriteMoving(final String content) {
        new Thread() {
            public void run() {
                try {
                    ResearchCommon.sendMsg(mBaseHandler,
                            BASE_SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.send_request));
                    ResearchJiaState sms = ResearchCommon.getResearchInfo()
                            .favoreiteMoving(mFuid, "", content);
                    ResearchCommon.sendMsg(mHandler, 64, sms);
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                } catch (ResearchException e) {
                    e.printStackTrace();
                    ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                }
            }
        }.start();
    }

    @Override
    public void notifyByThemeChanged() {
    }

    private MessageInfo mMessageInfo;
    /**
     * Main-thread handler for worker results. Code 64 is the favorite reply: null gives a
     * "committing" toast, a non-zero code shows the server's error text, and code 0 shows nothing.
     * Codes 0, 1 and 2 show, update and hide the percent label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 64: // 收藏结果
                    ResearchJiaState jiaJoinQuitState = (ResearchJiaState) msg.obj;
                    if (jiaJoinQuitState == null) {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.commit_dataing));
                    } else if (jiaJoinQuitState.code != 0) {
                        ToastUtils.showShort(mContext, jiaJoinQuitState.errorMsg);
                    }
                    break;
                case 0:
                    progressText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // obj must be an Integer percentage. For example, 42 is shown as "42%".
                    int percent = (Integer) msg.obj;
                    String text = percent + "%";
                    progressText.setText(text);
                    break;
                case 2:
                    progressText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Unregistering comes first, so no bus event reaches a closing activity. The decoded bitmap is
     * then recycled, and the long-image view releases its decoded tiles.
     */
    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (scaleImageView != null) {
            scaleImageView.recycle();
        }
        super.onDestroy();
    }

    /**
     * Compression and file writing run off the main thread. The file name comes from
     * FeatureFunction. Any exception that saveBitmap lets through is ignored, with no toast.
     */
    private void savePicture(final Bitmap bitmap) {
        new Thread() {
            public void run() {
                String filename = FeatureFunction.getPhotoFileName(0);
                try {
                    saveBitmap(bitmap, filename);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 保存图片到相册
     *
     * @param bitmap
     * @param bitName 图片名字
     */
    private void saveBitmap(final Bitmap bitmap, String bitName) {
        //如果是小米手机、华为和联想手机保存的相册就是对应的 Camera文件夹。
        //小米 /DCIM/Camera
        //华为 /DCIM/Camera
        //联想 /DCIM/Camera
        //谷歌 /DCIM/Camera
        String fileName = "";
        // For the four listed brands, the file goes into DCIM/Camera; otherwise it goes into DCIM
        // itself. A file with the same name is deleted first, so the new save replaces it.
        if (Build.BRAND.equals("Xiaomi") || Build.BRAND.equals("Huawei") || Build.BRAND.equals("LENOVO") || Build.BRAND.equals("google")) {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName;

        } else {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitName;
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // JPEG at quality 90. On success, the file is also inserted into MediaStore's image
            // table. If compression fails, the stream is closed and SAVE_F is posted to the main
            // thread for a toast.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
                fOut.flush();
                fOut.close();
                MediaStore.Images.Media.insertImage(
                        getContentResolver(), file.getAbsolutePath(), bitName, "");
            } else {
                fOut.close();
                mAnimHandler.sendEmptyMessage(SAVE_F);
                return;
            }
        } catch (FileNotFoundException e) {
            mAnimHandler.sendEmptyMessage(SAVE_F);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            mAnimHandler.sendEmptyMessage(SAVE_F);
            return;
        }
        // 通知媒体库扫描文件
        this.mContext.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + fileName)));
        // Success is posted to the main-thread handler only after the media scanner broadcast,
        // because this method runs on the save thread.
        mAnimHandler.sendEmptyMessage(SAVE_S);
    }

    private LinearLayout show_big_layout;
    /**
     * Cached result of the per-URL "original viewed" record read in showBigMsg.
     */
    private Boolean isBigMsg = false;

    /**
     * Decodes the whole file into mBitmap and flags it as long when its height is more than three
     * times its width. It returns the view width divided by the bitmap width. For example, view
     * 1080 and bitmap 720x3000 give 3000 > 2160, so the image is long, at scale 1.5. A failed
     * decode returns 0 with the long flag cleared. A view with no width yet also gives 0.
     */
    public float getInitImageScale(String filePath) {

        try {
            mBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            isLongImg = false;
            return 0;
        }
        if (mBitmap == null) {
            isLongImg = false;
            return 0;
        }


        int sw = scaleImageView.getWidth();
        int sh = scaleImageView.getHeight();
        int dw = mBitmap.getWidth();
        int dh = mBitmap.getHeight();

        // 高度超过宽度三倍视为长图
        isLongImg = dh > 3 * dw;

        Log.e("图片宽高",  "dw== " + dw + "---dh==" + dh + "---width==" + sw+ "==height==" + sh );
        return sw*1.0f/dw;
    }

    /**
     * Set by getInitImageScale. It decides whether the long-image view or the photo view shows the
     * image.
     */
    boolean isLongImg = false;
    /**
     * Marks that the "view original" load has finished or failed, so its later start and progress
     * callbacks change nothing.
     */
    private Boolean loding = false;


    /**
     * The root layout and the long-image view call this on click, and it closes the viewer.
     */
    public void clickPhotoView() {
        Log.e("ShowImageActiivty", "onClick: photoView");
        finish();
    }


    /**
     * Runs on the main thread. Besides the save toasts, it runs any Runnable posted with code 1,
     * and code 11112 performs the whole image load.
     */
    class GetterHandler extends Handler {
        private static final int IMAGE_GETTER_CALLBACK = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_S:
                    ToastUtils.showShort(mContext, mContext.getResources()
                            .getString(R.string.save_picture_to_ablun));
                    break;
                case SAVE_F:
                    ToastUtils.showShort(mContext, mContext.getResources()
                            .getString(R.string.save_fail));
                    break;
                case SAVE_SUCCESS:
                    ToastUtils.showShort(mContext, BMapApiApp.getInstance().getResources()
                            .getString(R.string.save_picture_to_ablun));
                    break;
                case IMAGE_GETTER_CALLBACK:
                    ((Runnable) msg.obj).run();
                    break;
                case 11112:
                    // Non-gif path: a local file is decoded and shown directly. Anything else is
                    // downloaded to a file first, with the error drawable as fallback.
                    if (!mImageUrl.endsWith(".gif") && !mImageUrl.endsWith(".GIF")) {
                        scaleImageView.setVisibility(View.VISIBLE);
                        gif_imageview.setVisibility(View.GONE);
                        File file1 = new File(mImageUrl);
                        if (file1.exists()) {
                            //在本地显示到imageview上
                            float maxScale = getInitImageScale(mImageUrl);
                            if (isLongImg) {
                                displayLongPic(file1, scaleImageView, maxScale);
                            } else {
                                photoView.setImageBitmap(mBitmap);
                                photoView.setVisibility(View.VISIBLE);
                                scaleImageView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            ImgLoadUtils.loadDefaleToFileTarget(mContext, mImageUrl, R.drawable.image_progresstext_error_chat, new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                                    Log.d("gfbvfgbgfbgfbfg", "1");
                                    Uri fileUri = Uri.fromFile(file);
                                    // The "original viewed" record for this URL is set to false
                                    // before showBigMsg reads it. loaded is set to true so late
                                    // start or progress callbacks no longer show the spinner.
                                    DeviceSpInfo.getInstance().setBigMsg(mImageUrl, false);
                                    loaded = true;
                                    showBigMsg(mImageUrl);
                                    float maxScale = getInitImageScale(file.getAbsolutePath());
                                    if (isLongImg) {
                                        displayLongPic(file, scaleImageView, maxScale);
                                    } else {
                                        photoView.setImageBitmap(mBitmap);
                                        photoView.setVisibility(View.VISIBLE);
                                        scaleImageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Log.d("gfbvfgbgfbgfbfg", "2");
                                    loaded = true;
                                    progressBar.setVisibility(View.GONE);
                                    photoView.setVisibility(View.GONE);
                                    scaleImageView.setVisibility(View.GONE);
                                    load_fail_view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    Log.e("por", "------------------------start:" + loaded);
                                    // Start callbacks can arrive after the load has ended. The
                                    // loaded check keeps them from showing the spinner again.
                                    if (loaded) {
                                        return;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.update(0, "");
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    if (loaded) {
                                        return;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.update(0, "");
                                }
                            });

                        }
                    } else {
                        // Gif path: a local gif is streamed straight into GifView, and the spinner
                        // is hidden right away. A remote one is first downloaded to a file.
                        scaleImageView.setVisibility(View.GONE);
                        gif_imageview.setVisibility(View.VISIBLE);
                        progressBar.update(0, "");
                        File gifFile = new File(mImageUrl);
                        if (gifFile.exists()) {
                            try {
                                FileInputStream is = new FileInputStream(gifFile);
                                gif_imageview.setMovieReByInput(is);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // The download result is handled the same way as a local gif: the file
                            // is streamed into GifView, and loaded is set so progress updates
                            // stop.
                            ImgLoadUtils.loadGifToFileTarget(mContext, mImageUrl, 0, R.drawable.image_progresstext_error, new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                                    progressBar.setVisibility(View.GONE);
                                    loaded = true;
                                    try {
                                        Uri gifFileUri = Uri.fromFile(file);

                                        FileInputStream is = new FileInputStream(file);
                                        gif_imageview.setMovieReByInput(is);
                                        mBitmap = BitmapFactory.decodeStream(is);
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    loaded = true;
                                    Log.d("gfbvfgbgfbgfbfg", "2");
                                    progressBar.setVisibility(View.GONE);
                                    photoView.setVisibility(View.GONE);
                                    gif_imageview.setVisibility(View.GONE);
                                    load_fail_view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) { //开始加载
                                    super.onLoadStarted(placeholder);
                                    if (loaded) {
                                        return;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.update(0, "");
                                }
                            });
                        }

                    }
                    // A download-progress listener keyed by the URL. It is also registered for
                    // local files, where no download happens. Progress 0 to 100 is turned into the
                    // bar's 0 to 360 scale; for example, 50 becomes 180.
                    ProgressInterceptor.addListener(mImageUrl, new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            if (loaded) {
                                return;
                            }
                            progressBar.update(progress * 360 / 100, "");
                        }

                        @Override
                        public void onFaile() {
                        }
                    });
                    break;
                // Code 68 shows the "no SD card" toast.
                case 68:
                    ToastUtils.showShort(mContext, mContext.getResources()
                            .getString(R.string.no_sd_card_hint));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by the first load's success or failure callbacks, whether gif or not. After that, start
     * and progress callbacks leave the bar alone.
     */
    private boolean loaded = false;
    private TextView look_orign_img;


    /**
     * Reads the original image's URL from the "imageBug" extra and shows the "view original" bar
     * unless this URL's record says the original was already viewed. The button's click downloads
     * the original and replaces the shown image.
     */
    private void showBigMsg(String mImageUrl) {
        String bigMsg = getIntent().getStringExtra("imageBug");
        Log.d("csduicybduycsdc", "big: " + bigMsg);
        show_big_layout = (LinearLayout) findViewById(R.id.show_big_layout);
        look_orign_img = findViewById(R.id.look_orign_img);
        //首先判断该张图片是否在本地大图记录中（有记录就说明是查看过大图了）
        isBigMsg = DeviceSpInfo.getInstance().getBigMsg(mImageUrl);
        if (isBigMsg) {
            //有记录，就不显示查看原图
            show_big_layout.setVisibility(View.GONE);
        } else {
            //没有记录，就显示查看原图
            show_big_layout.setVisibility(View.VISIBLE);
        }

        look_orign_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success, the URL is recorded as viewed, so the bar stays hidden on later
                // visits. The original is then measured and shown in the long or normal view, just
                // like the first load.
                ImgLoadUtils.loadDefaleToFileTarget(mContext, bigMsg, R.drawable.image_progresstext_error_chat, new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                        Log.d("gfbvfgbgfbgfbfg", "1");
                        Uri fileUri = Uri.fromFile(file);
                        DeviceSpInfo.getInstance().setBigMsg(mImageUrl, true);
                        show_big_layout.setVisibility(View.GONE);
                        loding = true;
                        float maxScale = getInitImageScale(file.getAbsolutePath());
                        if (isLongImg) {
                            displayLongPic(file, scaleImageView, maxScale);
                        } else {
                            photoView.setImageBitmap(mBitmap);
                            photoView.setVisibility(View.VISIBLE);
                            scaleImageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.d("gfbvfgbgfbgfbfg", "2");
                        loding = true;
                        progressBar.setVisibility(View.GONE);
                        // A failed original load keeps the current image. Only the button text
                        // changes, to the fixed "load failed" text.
                        look_orign_img.setText("加载失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e("por", "------------------------start:" + loding);
                        if (loding) {
                            return;
                        }
                        // The button text works as a progress counter, reset to 0 when the
                        // download starts.
                        look_orign_img.setText("0");
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (loding) {
                            return;
                        }
                        look_orign_img.setText("0");
                    }
                });
                // Progress for the original is shown as a bare number on the button. runOnUiThread
                // moves the text change onto the main thread when the callback arrives from
                // another thread.
                ProgressInterceptor.addListener(bigMsg, new ProgressListener() {
                    @Override
                    public void onProgress(final int progress) {
                        if (loding) {
                            return;
                        }
                        ShowImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                look_orign_img.setText(String.valueOf(progress));
                            }
                        });
                    }

                    @Override
                    public void onFaile() {
                    }
                });
            }
        });
    }
}
