/*
 * Collects a new user's profile (avatar, nickname, sex, interest, address and signature) and
 * submits it to the server. Clicks on each row either open a local picker (action sheet or dialog)
 * or start an editor screen for result; editor screens all share request code 1, and the `type`
 * field records which one is open so onActivityResult knows which extras to read. Address can also
 * arrive through an RxBus event handled by addrResult. The submit button validates the inputs,
 * then completeUserInfo sends them on a background thread and posts the reply to mHandler, which
 * saves the login, routes onward and finishes the screen.
 */
package app.raldelin.io;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginAccount;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.ui.mine.EditAdressActivity;
import app.raldelin.io.ui.mine.WriteUserInfoActivity;
import app.raldelin.io.utils.PictureSelectorUtils;
import app.raldelin.io.utils.ScreenUtils;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.app.base.permissions.Permission;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 绑定头像和昵称
 */
public class SetAvatarAndNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Local path of the chosen avatar, written by the picture picker callbacks and sent as the
     * image path; it stays null if no picture is picked.
     */
    private String mImageFilePath;
    private String mInputNickName;
    /**
     * Sex code sent to the server: "0" male, "1" female, "2" other. It starts at "2", but with the
     * sex label still empty showSexDialog shows no option as checked.
     */
    private String mInputSex = "2";
    private String mInputAddr;
    private String mInputSign;
    private NiceImageView cv_header;
    private Button mregister_successful_btn;
    private TextView tv_nickName, tv_sex, tv_addr, tv_sign, tvInterest;
    private TitleBarView titile_bar;
    private LinearLayout ll_header, ll_nickName, ll_sex, ll_location, llInterest, ll_sign;
    /**
     * Selects which toast the success handler shows, and it must be false for setResult(6543) to
     * run.
     */
    private boolean isRegister = false;
    /**
     * Request code checked with result code SEX_OTHER_ACTIVITY_SEX_OTHER in onActivityResult; only
     * that pair reads the "other_sex" extra.
     */
    public static final int COMPLETE_USERINFO_SEX_OTHER = 200;
    public static final int SEX_OTHER_ACTIVITY_SEX_OTHER = 201;
    /**
     * 存储权限请求码
     */
    private static final int PERMISSION_WRITE_STROAGE = 0x0c;
    /**
     * Read from the launching intent in onCreate. When true, a successful submit saves the login,
     * opens MainActivity and broadcasts the finish event.
     */
    boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initCompent look up their views.
        setContentView(R.layout.activity_set_avatar_and_name);
        mInputSign="";
        mContext = SetAvatarAndNameActivity.this;
        titile_bar = findViewById(R.id.title_bar);
        initTitle();
        initCompent();
        // getStringExtra returns null when the extra is absent, so uid can become null here. The
        // success handler checks for null before opening MainActivity.
        uid = getIntent().getStringExtra("uid");

        //读取传入的APPKEY
        String appkey = getIntent().getStringExtra("appkey");
        // Only a non-empty value overwrites the static ResearchInfo.APPKEY, so a missing extra
        // keeps whatever key is already set for the process.
        if (!TextUtils.isEmpty(appkey)) {
            ResearchInfo.APPKEY = getIntent().getStringExtra("appkey");
        }

        // Registration lets addrResult receive city selections. onDestroy unregisters, so the bus
        // does not keep delivering to a destroyed activity.
        RxBus.getDefault().register(this);

        isLogin = getIntent().getBooleanExtra("isLogin", false);
        // Requests storage access at startup. The answer arrives in onRequestPermissionsResult
        // under request code 0x0c, where a denial only shows a toast.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //没有权限 去申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_STROAGE);
        }

    }

    /**
     * Shows only a back icon (no text) on a white title bar with no divider line.
     */
    private void initTitle() {
        showBackWithText(false);
        showBack(true);
        titile_bar.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
        titile_bar.setBackgroundColor(Color.WHITE);
        titile_bar.setDividerVisible(false);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * 初始化组件
     */
    private void initCompent() {

        mregister_successful_btn = findViewById(R.id.register_successful_btn);
        ll_header = findViewById(R.id.ll_header);
        ll_nickName = findViewById(R.id.ll_nickName);
        ll_sex = findViewById(R.id.ll_sex);
        llInterest = findViewById(R.id.llInterest);
        ll_location = findViewById(R.id.ll_location);
        ll_sign = findViewById(R.id.ll_sign);
        cv_header = findViewById(R.id.cv_header);
        tv_nickName = findViewById(R.id.tv_nickName);
        tv_sex = findViewById(R.id.tv_sex);
        tvInterest=findViewById(R.id.tvInterest);
        tv_addr = findViewById(R.id.tv_location);
        tv_sign = findViewById(R.id.tv_sign);
        ll_header.setOnClickListener(this);
        ll_nickName.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        llInterest.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        mregister_successful_btn.setOnClickListener(this);
        tv_nickName.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only when the nickname label has text. Picked nicknames are shown
                // with a trailing space, so the button turns on after any nickname result.
                mregister_successful_btn.setEnabled(!(tv_nickName.getText() == null || tv_nickName.getText().equals("")));
            }
        });

    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Routes row clicks. Editor screens all use request code 1, so each launch also stores its
     * kind in `type` for onActivityResult to read back.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_header:
                showPicSheet();
                break;
            case R.id.ll_nickName:
                Intent intent_name = new Intent();
                intent_name.setClass(mContext, WriteUserInfoActivity.class);
                intent_name.putExtra("defalut", true);
                intent_name.putExtra("type", 12);
                // 12 tells onActivityResult to read the "nickname" extra.
                type = 12;
                startActivityForResult(intent_name, 1);
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.llInterest:
                showOptionSheet();
                break;
            case R.id.ll_location:
                startAddr();
                break;
            // 个性签名
            case R.id.ll_sign:
                Intent intent_sign = new Intent();
                intent_sign.setClass(mContext, WriteUserInfoActivity.class);
                intent_sign.putExtra("defalut", true);
                // The current signature is passed so the editor opens with it filled in.
                intent_sign.putExtra("content", mInputSign);
                intent_sign.putExtra("type", 4);
                type = 4;
                startActivityForResult(intent_sign, 1);
                break;
            case R.id.register_successful_btn:
                // Checks run in order: trimmed nickname length 2 to 20, nickname present, sex
                // label present, interest chosen. For example, "A " trims to "A", has length 1 and
                // gets the nickName_limit toast. An empty name has length 0 and stops at the same
                // first check.
                String _sex_text = tv_sex.getText().toString();
                String _name = tv_nickName.getText().toString().trim();
                if (_name.length() < 2 || _name.length() > 20) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.nickName_limit));
                    return;
                }
                if (_name == null || _name.equals("")) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.nick_must_in));
                    return;
                }
                if (_sex_text == null || _sex_text.equals("")) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.sex_must_in));
                    return;
                }
                // defaultInterest stays at -1 until an interest item is tapped.
                if (defaultInterest<0) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.interst_must_in));
                    return;
                }
                completeUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * The callback opens the address editor whether or not location access was granted, because
     * the Boolean result is not read.
     */
    private void startAddr() {

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                Intent intent_name = new Intent();
                intent_name.setClass(mContext, EditAdressActivity.class);
                intent_name.putExtra("defalut", true);
                intent_name.putExtra("type", 0);
                // The intent extra "type" 0 sets the editor's mode, while the field value 1 tells
                // onActivityResult to read the address extras.
                type = 1;
                startActivityForResult(intent_name, 1);
            }
        });
    }

    /**
     * Results from the editor screens arrive here. Request code 200 with result 201 carries a
     * free-text sex; request code 1 with RESULT_OK is decoded according to the `type` set when the
     * screen was launched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMPLETE_USERINFO_SEX_OTHER && resultCode == SEX_OTHER_ACTIVITY_SEX_OTHER) {
            String other_sex = data.getStringExtra("other_sex");
            tv_sex.setText(other_sex);
            mInputSex = other_sex;
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // For type 7, sex codes "0"/"1"/"2" map to fixed labels, and any other value is shown
            // as it is.
            if (type == 7) {
                mInputSex = data.getStringExtra("sex");

                if (mInputSex != null && mInputSex.equals("0")) {
                    tv_sex.setText("男 ");
                } else if (mInputSex != null && mInputSex.equals("1")) {
                    tv_sex.setText("女 ");
                } else if (mInputSex != null && mInputSex.equals("2")) {
                    tv_sex.setText("其他 ");
                } else {
                    tv_sex.setText(mInputSex);
                }
            } else if (type == 12) {
                mInputNickName = data.getStringExtra("nickname");
                // The label gets a trailing space, but mInputNickName keeps the raw value that
                // completeUserInfo sends.
                tv_nickName.setText(mInputNickName + " ");
            } else if (type == 1) {
                // Besides the text, the province and city ids and names are kept; the names are
                // what the submit sends.
                mInputAddr = data.getStringExtra("addr");
                mProvinceid = data.getStringExtra("shengid");
                mProvice = data.getStringExtra("provice");
                mCity = data.getStringExtra("city");
                mCityid = data.getStringExtra("shiid");
                tv_addr.setText(mInputAddr + " ");
            } else if (type == 4) {
                mInputSign = data.getStringExtra("sign");
                tv_sign.setText(mInputSign);

            }
        }
    }

    private String mCity;

    /**
     * Built on first use in showPicSheet and reused afterwards.
     */
    UIActionSheetDialog picSheet;
    /**
     * Time of the last tap on the picture sheet, used to ignore taps that come too quickly.
     */
    private long clickTAGTime = 0L;
    PictureSelectorUtils pictureSelectorUtils = new PictureSelectorUtils();

    private void showPicSheet() {
        if (picSheet == null) {
            picSheet = new UIActionSheetDialog.ListIOSBuilder(this)
                    .addItems(R.array.camrea_options)
                    .setItemsTextColorResource(R.color.colorActionSheetItemText)
                    .setTitle(null)
                    .setCancel(R.string.cancel)
                    .setCancelMarginTop((int) ScreenUtils.dpToPx(this, 8))
                    .setCancelTextColorResource(R.color.colorActionSheetItemText)
                    .setOnItemClickListener(new UIActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(BasisDialog dialog, View view, int position) {

                            long currentTimeMillis = System.currentTimeMillis();
                            // Taps are handled only if more than 500 ms have passed since the
                            // previous tap. The timestamp is updated even for ignored taps, so
                            // taps at 0, 300 and 700 ms handle only the first: 300 and 700 are
                            // each less than 500 ms after the tap before.
                            if ((currentTimeMillis - clickTAGTime) > 500) {
                                picSheet.dismiss();
                                // Item 0 opens the gallery (is_camera false) and item 1 opens the
                                // camera.
                                if (position == 0) {
                                    askPermissionToPic(false);
                                } else if (position == 1) {
                                    askPermissionToPic(true);
                                }
                            }
                            clickTAGTime = currentTimeMillis;
                        }
                    }).create();

            picSheet.setDimAmount(0.6f).setAlpha(1f);
        }
        picSheet.show();
    }


    private String mCityid;
    private String mProvinceid;
    private String mProvice;

    /**
     * Kind of editor screen last launched with request code 1: 12 nickname, 4 signature, 1
     * address, 7 sex.
     */
    private int type;
    /**
     * Kept as fields, so a grant seen in one call still counts in later calls of
     * askPermissionToPic.
     */
    private boolean isHasStorage = false;
    private boolean isHasCamera = false;

    /**
     * Asks for storage and camera access, then opens the camera or the gallery configured by
     * PictureSelectorUtils.
     */
    @SuppressLint("CheckResult")
    private void askPermissionToPic(boolean is_camera) {
        RxPermissions rxPermissions = new RxPermissions(this);

        // requestEach emits one Permission per name, in the order given, so this consumer runs
        // once for storage and once for camera.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        Log.e("权限", "name: =" + permission.name + "===" + permission.granted);
                        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // A denied storage or camera permission shows a toast and returns for
                            // that emission, so the picker does not open.
                            if (!permission.granted) {
                                ToastUtils.showShort(SetAvatarAndNameActivity.this, getString(R.string.tip_no_permisson_camera));
                                return;
                            }
                            isHasStorage = true;
                        }
                        if (permission.name.equals(Manifest.permission.CAMERA)) {
                            if (!permission.granted) {
                                ToastUtils.showShort(SetAvatarAndNameActivity.this, getString(R.string.tip_no_permisson_camera));

                                return;
                            }
                            isHasCamera = true;
                        }
                        // The picker opens only on an emission where both flags are already true,
                        // which on a first grant is the camera emission.
                        if (isHasStorage && isHasCamera) {
                            if (is_camera) {
                                PictureSelectionModel pictureSelectionModel = PictureSelector.create(SetAvatarAndNameActivity.this)
                                        .openCamera(PictureMimeType.ofImage());
                                pictureSelectorUtils.initPictureSelector(pictureSelectionModel, true, true);
                                // The camera is set to ".png" output, while the gallery branch
                                // below passes "image/jpg".
                                pictureSelectionModel.imageFormat(".png");
                                pictureSelectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // Path choice per item: cropped path first, then
                                        // compressed path, then original. If several items come
                                        // back, the last one's path is kept and shown.
                                        for (LocalMedia media : result) {
                                            if (media.isCut()) {
                                                mImageFilePath = media.getCutPath();
                                            } else if (media.isCompressed()) {
                                                mImageFilePath = media.getCompressPath();
                                            } else {
                                                mImageFilePath = media.getOriginalPath();
                                            }
                                            // Shows the chosen image in the round avatar view
                                            // right away; the file itself is uploaded only on
                                            // submit.
                                            ImgLoadUtils.loadDefaleId(SetAvatarAndNameActivity.this, cv_header, mImageFilePath);
                                            Log.e("头像设置", "onActivityResult: " + mImageFilePath);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 取消
                                        Log.i("Picture", "PictureSelector Cancel");
                                    }
                                });
                            } else {
                                final PictureSelectionModel pictureSelectionModel = PictureSelector.create(SetAvatarAndNameActivity.this)
                                        .openGallery(PictureMimeType.ofImage());
                                //配置
                                pictureSelectorUtils.initPictureSelector(pictureSelectionModel, true, true);
                                pictureSelectionModel.imageFormat("image/jpg");
                                pictureSelectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        for (LocalMedia media : result) {
                                            if (media.isCut()) {
                                                mImageFilePath = media.getCutPath();
                                            } else if (media.isCompressed()) {
                                                mImageFilePath = media.getCompressPath();
                                            } else {
                                                mImageFilePath = media.getOriginalPath();
                                            }
                                            ImgLoadUtils.loadDefaleId(SetAvatarAndNameActivity.this, cv_header, mImageFilePath);
                                            Log.e("头像设置", "onActivityResult: " + mImageFilePath);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 取消
                                        Log.i("Picture", "PictureSelector Cancel");
                                    }
                                });
                            }
                        }
                        Log.e("权限222222", "name: =" + permission.name + "===" + permission.granted);

                    }
                });
    }

    /**
     * Sends the profile on a worker thread. Replies come back through handler messages because
     * views may only be touched on the main thread.
     */
    private void completeUserInfo() {
        // With no network, only an error message is posted; the request thread below still starts.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    int tem=0;
                    // Maps the sheet index to the interest code sent. Indexes below 6 are sent as
                    // they are, the last index is sent as 6, and every other index is sent as
                    // index + 1. For example 2 → "2", 7 (not last) → "8", last → "6".
                    if (defaultInterest < 6) {
                        tem=defaultInterest;
                    } else if(defaultInterest == (getInterest().length-1)){
                        tem=6;
                    }else {
                        tem=defaultInterest+1;
                    }
                    LoginResult result = ResearchCommon.getResearchInfo()
                            .modifyUserInfo(uid, mImageFilePath, mInputNickName, mInputSex, mInputSign, mProvice, mCity,tem+"");
                    Log.d("dscdscsdcsdc", "login: " + result);
                    // Message code 11121 is handled by mHandler's success path.
                    ResearchCommon.sendMsg(mHandler, 11121, result);
                } catch (ResearchException e1) {
                    e1.printStackTrace();
                    int statusCode = e1.getStatusCode();
                    // The exception's status code is used as a string resource id to build the
                    // timeout message.
                    ResearchCommon.sendMsg(mBaseHandler, BASE_MSG_TIMEOUT_ERROR, mContext.getResources().getString(statusCode));

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure just hides the progress dialog, with no toast.
                    mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
                }
            }
        }.start();
    }

    /**
     * Created during field initialization with no Looper argument, so it handles messages on the
     * thread that built the activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 11121: {
                    LoginResult result = (LoginResult) msg.obj;
                    // A missing result or state is shown as a commit error, and the screen stays
                    // open.
                    if (result == null || result.mState == null) {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    int code = result.mState.code;
                    // State code 0 means the profile was accepted. Any other code only shows the
                    // commit error toast.
                    if (code == 0) {
                        Login mLogin = result.mLogin;
                        if (mLogin != null) {
                            if (!isLogin) {
                                if (isRegister)
                                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.register_success));
                                else
                                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.register_success));

                            }
                            // The login is saved and MainActivity opened only when both isLogin is
                            // true and uid is non-null.
                            if (isLogin && uid != null) {
                                Intent intent = new Intent(SetAvatarAndNameActivity.this, MainActivity.class);
                                ResearchCommon.saveLoginResult(mContext,mLogin);
                                startActivity(intent);
                                finish();
                            }
                        }
                        // Result code 6543 tells the caller the profile was completed. The back
                        // key uses 6544 instead.
                        if (!isRegister)
                            setResult(6543);
                        if (isLogin) {
                            // Tells other screens subscribed to this bus code, with the payload
                            // "login", to finish.
                            RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "login");
                        }
                        LoginAccountModule loginAccountModule = new LoginAccountModule();
                        Login login = result.mLogin;
                        if (login != null) {
                            Log.d("dsvdfvdfvdfvdfv", "setavaterUpdate: "+login.getPhone());
                            // Updates the stored account entry from the returned login: uid,
                            // phone, password and small avatar, with an empty string and false for
                            // the last two fields.
                            loginAccountModule.updateAccount(new LoginAccount(login.getUid(),login.getPhone(),login.getPassword(),login.getHeadsmall(),"",false),SetAvatarAndNameActivity.this);
                        }
                        // Finishes on every success path, including after the MainActivity branch
                        // already called finish.
                        finish();

                    } else {
                        ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.commit_data_error));

                    }
                }
                break;
                // Message 38 refreshes the address label from mInputAddr when it holds text.
                case 38:
                    if (mInputAddr != null && !mInputAddr.equals(""))
                        tv_addr.setText(mInputAddr);
                    break;
                default:
                    break;

            }

        }
    };
    /**
     * Defaults to an empty string, but onCreate replaces it with the intent extra, which may be
     * null.
     */
    private String uid = "";

    /**
     * Shows a three-option sex picker. The option matching mInputSex gets the sex_true background;
     * if the sex label is empty, none is checked.
     */
    private void showSexDialog() {

        View view = getLayoutInflater().inflate(R.layout.show_sex_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        dialog.setView(view, 0, 0, 0, 0);
        LinearLayout mlinearlayout_man = (LinearLayout) view.findViewById(R.id.linearlayout_man);
        LinearLayout mlinearlayout_waman = (LinearLayout) view.findViewById(R.id.linearlayout_waman);
        TextView mtextview_man = (TextView) view.findViewById(R.id.textview_man);
        TextView mtextview_waman = (TextView) view.findViewById(R.id.textview_waman);
        ImageView mimageview_man = (ImageView) view.findViewById(R.id.imageview_man);
        ImageView mimageview_waman = (ImageView) view.findViewById(R.id.imageview_waman);

        LinearLayout mlinearlayout_other = (LinearLayout) view.findViewById(R.id.linearlayout_other);
        TextView mtextview_other = (TextView) view.findViewById(R.id.textview_other);
        ImageView mimageview_other = (ImageView) view.findViewById(R.id.imageview_other);

        // "0" checks male and "1" checks female. Any other code with a non-empty label checks
        // "other", such as free text coming back from the 200/201 result.
        if (mInputSex != null && mInputSex.equals("0")) {

            mimageview_man.setBackground(view.getResources().getDrawable(R.drawable.sex_true));
            mimageview_waman.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_other.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
        } else if (mInputSex != null && mInputSex.equals("1")) {
            mimageview_man.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_waman.setBackground(view.getResources().getDrawable(R.drawable.sex_true));
            mimageview_other.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
        } else if (tv_sex.getText().toString() == null || tv_sex.getText().toString().equals("")) {
            mimageview_man.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_waman.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_other.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
        } else {
            mimageview_man.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_waman.setBackground(view.getResources().getDrawable(R.drawable.sex_false));
            mimageview_other.setBackground(view.getResources().getDrawable(R.drawable.sex_true));

        }
        dialog.show();
        // Each option writes its label and matching code ("0", "1" or "2") and then closes the
        // dialog.
        mlinearlayout_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mInputSex = "0";
                tv_sex.setText(mtextview_man.getText());
                dialog.dismiss();
            }
        });
        mlinearlayout_waman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText(mtextview_waman.getText());
                mInputSex = "1";
                dialog.dismiss();
            }
        });
        mlinearlayout_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText(mtextview_other.getText());
                mInputSex = "2";
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the back key before normal dispatch. It sets result 6544 and finishes, so the caller
     * can tell the user left without submitting.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//监听返回键
                this.setResult(6544);
                this.finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives city selections posted on the bus, while registered between onCreate and onDestroy.
     * The label shows "province city"; trim removes the leading or trailing space when one side is
     * empty.
     */
    @Subscribe(code = Config.Rx_NOTIFY_CITY_SELECT)
    public void addrResult(Intent data) {

        mInputAddr = data.getStringExtra("addr");
        mProvice = data.getStringExtra("provice");
        mCity = data.getStringExtra("city");
        tv_addr.setText((mProvice + " " + mCity).trim());
    }

    /**
     * Handles only the storage request made in onCreate (code 0x0c). An empty result array or a
     * denial shows a toast, and the screen stays usable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_WRITE_STROAGE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort(this, getString(R.string.check_write_permission));
            }
        }
    }
    String interestdatas[];

    /**
     * Loads the interest labels from resources on first use and caches them. showOptionSheet and
     * the code mapping in completeUserInfo both read this array.
     */
    private String[] getInterest() {
        if (interestdatas == null)
            interestdatas = getResources().getStringArray(R.array.interest_options);
        return interestdatas;
    }

    UIActionSheetDialog interestOptions;
    /**
     * Index of the chosen interest; -1 means none, which blocks submit.
     */
    private int defaultInterest=-1;
    /**
     * Builds the interest sheet once from the cached labels and reuses it afterwards.
     */
    private void showOptionSheet() {

        if (interestOptions == null) {
            final String datas[] = getInterest();
            interestOptions = new UIActionSheetDialog.ListIOSBuilder(this)
                    .addItems(datas)
                    .setItemsTextColorResource(R.color.colorActionSheetItemText)
                    .setTitle(null)
                    .setCancel(R.string.cancel)
                    .setCancelMarginTop((int) ScreenUtils.dpToPx(this, 8))
                    .setCancelTextColorResource(R.color.colorActionSheetItemText)
                    .setOnItemClickListener(new UIActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(BasisDialog dialog, View view, int position) {
                            interestOptions.dismiss();
                            // Stores the tapped index for the submit check and the code mapping,
                            // and shows its label.
                            defaultInterest=position;
                            Log.e("tttt","pppppp:"+position);
                            tvInterest.setText(datas[position]);
                        }
                    }).create();

            interestOptions.setDimAmount(0.6f).setAlpha(1f);
        }
        interestOptions.show();

    }

}
