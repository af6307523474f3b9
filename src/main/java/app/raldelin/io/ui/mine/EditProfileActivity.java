/*
 * Shows the current user's profile and saves each change to the server as soon as it is made. The
 * nickname, signature, sex-other and address pages report back through onActivityResult. The city
 * picker reports through an RxBus event to addrResult, and the avatar comes from a picture
 * selector callback. Every path ends in modify(), which sends only the changed field and copies
 * the returned profile into the saved login. It then sends broadcasts for avatar or nickname
 * changes and redraws through showInfo. mLogin is the snapshot read by both the click handlers and
 * modify, and showInfo reloads it after each save.
 */
package app.raldelin.io.ui.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.SetAvatarAndNameActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.utils.PictureSelectorUtils;
import app.raldelin.io.widget.EditInfoOptionView;

import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * 编辑我的资料: 头像、昵称、性别、地区、个性签名。每改一项就提交 (user/api/edit), 成功后更新保存的登录信息并广播
 */
public class EditProfileActivity extends BaseActivity {

    /**
     * Request codes for the pages started here. The sex-other page uses a code from
     * SetAvatarAndNameActivity instead.
     */
    private static final int REQ_NICKNAME = 1;
    private static final int REQ_SIGN = 2;
    private static final int REQ_ADDR = 3;

    private ImageView mAvatar;
    private EditInfoOptionView mNickname, mSex, mAddr, mSign;
    /**
     * showInfo reloads this from saved storage. Its uid is read on the network thread inside
     * modify.
     */
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        showBack(true);
        setTitleText(R.string.screens_edit_profile);
        mAvatar = findViewById(R.id.img_avatar);
        mNickname = findViewById(R.id.opt_nickname);
        mSex = findViewById(R.id.opt_sex);
        mAddr = findViewById(R.id.opt_addr);
        mSign = findViewById(R.id.opt_sign);
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        mNickname.setOnClickListener(this);
        mSex.setOnClickListener(this);
        mAddr.setOnClickListener(this);
        mSign.setOnClickListener(this);
        // Registering lets addrResult receive the city picker event. onDestroy unregisters it.
        RxBus.getDefault().register(this);
        showInfo();
    }

    private void showInfo() {
        mLogin = ResearchCommon.getLoginResult(mContext);
        ImgLoadUtils.loadDefaleId(mContext, mAvatar, mLogin.headsmall, R.mipmap.default_user);
        mNickname.initData(R.string.nickname, mLogin.nickname);
        // The stored gender is "0", "1" or "2" for the three fixed choices. Any other value, such
        // as text returned by the sex-other page, is shown as it is.
        String sex = mLogin.gender;
        if ("0".equals(sex)) {
            sex = getString(R.string.man);
        } else if ("1".equals(sex)) {
            sex = getString(R.string.femal);
        } else if ("2".equals(sex)) {
            sex = getString(R.string.edit_other);
        }
        mSex.initData(R.string.sex, sex);
        // Missing parts become empty and trim drops the extra space. For example, province "A"
        // with no city shows "A", and with both missing an empty string is shown.
        mAddr.initData(R.string.addr, ((mLogin.provinceid == null ? "" : mLogin.provinceid) + " "
                + (mLogin.cityid == null ? "" : mLogin.cityid)).trim());
        mSign.initData(R.string.screens_signature, mLogin.sign);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_avatar) {
            choosePicture();
        } else if (id == R.id.opt_nickname || id == R.id.opt_sign) {
            boolean isName = id == R.id.opt_nickname;
            Intent intent = new Intent(mContext, WriteUserInfoActivity.class);
            // Nickname and signature share WriteUserInfoActivity. The type extra picks its title
            // and checks, and the request code tells onActivityResult which extra to read back.
            intent.putExtra("type", isName ? WriteUserInfoActivity.TYPE_NICKNAME : WriteUserInfoActivity.TYPE_SIGN);
            intent.putExtra("content", isName ? mLogin.nickname : mLogin.sign);
            startActivityForResult(intent, isName ? REQ_NICKNAME : REQ_SIGN);
        } else if (id == R.id.opt_addr) {
            startActivityForResult(new Intent(mContext, EditAdressActivity.class), REQ_ADDR);
        } else if (id == R.id.opt_sex) {
            String[] items = {getString(R.string.man), getString(R.string.femal), getString(R.string.edit_other)};
            new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Items 0 and 1 are sent directly as gender "0" or "1". Item 2 opens a page
                    // that returns a more specific value instead.
                    if (which < 2) {
                        modify(null, null, String.valueOf(which), null, null, null);
                    } else {
                        // 其他: 选一个具体的说法
                        Intent intent = new Intent(mContext, SexOtherActivity.class);
                        // The current gender is passed so the sex-other page can start from the
                        // present value.
                        intent.putExtra("sex", mLogin.gender);
                        startActivityForResult(intent, SetAvatarAndNameActivity.COMPLETE_USERINFO_SEX_OTHER);
                    }
                }
            }).show();
        }
    }

    private void choosePicture() {
        new AlertDialog.Builder(mContext).setItems(R.array.camrea_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Both storage and camera permission must be granted, whichever option was picked.
                // A refusal only shows a toast.
                new RxPermissions(EditProfileActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (!granted) {
                                    ToastUtils.showShort(mContext, getString(R.string.tip_no_permisson_camera));
                                    return;
                                }
                                // Option 0 opens the gallery; any other option opens the camera.
                                PictureSelectionModel model = which == 0
                                        ? PictureSelector.create(EditProfileActivity.this).openGallery(PictureMimeType.ofImage())
                                        : PictureSelector.create(EditProfileActivity.this).openCamera(PictureMimeType.ofImage());
                                new PictureSelectorUtils().initPictureSelector(model, true, true);
                                model.forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // The last selected item is used. Its cropped path is
                                        // preferred, then the compressed one, then the original,
                                        // and that path is sent as the avatar.
                                        LocalMedia media = result.get(result.size() - 1);
                                        modify(media.isCut() ? media.getCutPath() : media.isCompressed()
                                                ? media.getCompressPath() : media.getOriginalPath(), null, null, null, null, null);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        });
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without data, such as backing out of a page, changes nothing.
        if (data == null) {
            return;
        }
        // The sex-other page answers with its own result code rather than RESULT_OK. It is
        // therefore checked before the RESULT_OK test, which ends the method for every other page
        // that did not succeed.
        if (requestCode == SetAvatarAndNameActivity.COMPLETE_USERINFO_SEX_OTHER
                && resultCode == SetAvatarAndNameActivity.SEX_OTHER_ACTIVITY_SEX_OTHER) {
            modify(null, null, data.getStringExtra("other_sex"), null, null, null);
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQ_NICKNAME) {
            modify(null, data.getStringExtra("nickname"), null, null, null, null);
        } else if (requestCode == REQ_SIGN) {
            modify(null, null, null, data.getStringExtra("sign"), null, null);
        } else if (requestCode == REQ_ADDR) {
            addrResult(data);
        }
    }

    /**
     * 地区: EditAdressActivity 直接返回 (定位或国家), 或省市选择页经 RxBus 13016 送来
     */
    @Subscribe(code = Config.Rx_NOTIFY_CITY_SELECT, threadMode = ThreadMode.MAIN)
    public void addrResult(Intent data) {
        // onActivityResult also calls this directly for REQ_ADDR, so both routes read the same
        // "provice" and "city" extras.
        modify(null, null, null, null, data.getStringExtra("provice"), data.getStringExtra("city"));
    }

    /**
     * 只提交不为 null 的项
     */
    private void modify(final String avatar, final String nickname, final String sex, final String sign,
                        final String province, final String city) {
        // Without a network nothing is sent, and the base handler shows the network error.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        showProgressDialog(getString(R.string.commit_dataing));
        RxUtils.netWork(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                // Runs inside the observable that RxUtils.netWork subscribes to. Fields that were
                // not changed are passed as null.
                emitter.onNext(ResearchCommon.getResearchInfo().modifyUserInfo(mLogin.uid, avatar, nickname, sex, sign, province, city, null));
                emitter.onComplete();
            }
        }, new SimpleObserver<LoginResult>() {
            @Override
            public void onNext(@NonNull LoginResult result) {
                super.onNext(result);
                hideProgressDialog();
                // A save counts only when the state is present, its code is 0 and a profile comes
                // back. Anything else shows the same error toast as a thrown error.
                if (result.mState == null || result.mState.code != 0 || result.mLogin == null) {
                    ToastUtils.showShort(mContext, getString(R.string.commit_data_error));
                    return;
                }
                // 只更新资料项, 保存的登录信息的其他内容 (appkey 等) 不变
                Login login = ResearchCommon.getLoginResult(mContext);
                login.nickname = result.mLogin.nickname;
                login.headsmall = result.mLogin.headsmall;
                login.headlarge = result.mLogin.headlarge;
                login.gender = result.mLogin.gender;
                login.sign = result.mLogin.sign;
                login.provinceid = result.mLogin.provinceid;
                login.cityid = result.mLogin.cityid;
                // This must be saved before showInfo, because showInfo reloads mLogin from this
                // saved copy.
                ResearchCommon.saveLoginResult(mContext, login);
                // The chat head refresh is sent only for an avatar change. The nickname broadcast
                // is sent only for a nickname change and carries the value the server returned.
                if (avatar != null) {
                    sendBroadcast(new Intent("raldelin_action_refresh_chat_head_url"));
                }
                if (nickname != null) {
                    sendBroadcast(new Intent("raldelin_update_nickname").putExtra("nickname", login.nickname));
                }
                showInfo();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                hideProgressDialog();
                ToastUtils.showShort(mContext, getString(R.string.commit_data_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super means no later address event is delivered to this page.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
