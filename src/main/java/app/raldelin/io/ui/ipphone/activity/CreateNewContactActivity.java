/*
 * Lets the user create or edit a contact, saves it through a network call, and then mirrors it
 * into the local database. onCreate registers with RxBus, initializes the database helper, builds
 * the title bar and views, and wires listeners. It then reads the intent, which selects EDIT
 * (prefill every field from a passed IPCallMoudle) or ADD (prefill only the phone number).
 * Pressing save runs checkNameAndPhone, which validates the fields, checks the local contact table
 * for a duplicate phone, and copies the input into getTransferMoudle. saveToNet then sends that
 * object; on success it writes the contact locally, updates recent-call history, posts the contact
 * on RxBus and closes the screen.
 */
package app.raldelin.io.ui.ipphone.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.sortlist.PinYin;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.ipphone.api.IpContactModel;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;
import app.raldelin.io.ui.ipphone.entity.OpraContactEnity;
import app.raldelin.io.ui.ipphone.enumtype.ContactType;
import app.raldelin.io.ui.ipphone.enumtype.DBtype;
import app.raldelin.io.ui.ipphone.utils.IpDbUtils;
import app.raldelin.io.ui.ipphone.utils.IpNetImplUtils;
import app.raldelin.io.ui.ipphone.view.MyLinearLyout;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.SimpleObserver;
import com.aries.ui.view.title.TitleBarView;
import com.mcxtzhang.indexlib.IndexBar.helper.IIndexBarDataHelper;
import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class CreateNewContactActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_create_contact_name;
    private EditText et_create_contact_phone;
    private EditText et_create_contact_remakers;
    private TextView btn_people_detail_save;
    private MyLinearLyout activity_mrootview;
    private EditText et_create_contact_mail;
    private EditText et_create_contact_brithday;
    /**
     * Phone number from the "num" extra in ADD mode; it is null when the extra is absent, in which
     * case the phone field stays empty.
     */
    private String getPhoneNum = "";
    /**
     * Mode of the screen, replaced in getIntentData by the value mapped from the "type" extra. It
     * selects the title, the duplicate-phone check, and whether the server id is copied back into
     * the contact.
     */
    private ContactType contactType = ContactType.EDIT;
    private TextView titile_tv;
    private ImageView indicator_back_iv;
    private IPCallMoudle moudle;
    /**
     * Contact being saved: in EDIT mode, the object passed under "moudle"; in ADD mode, the one
     * created by checkNameAndPhone. checkNameAndPhone overwrites its name, phone, remarks, mail,
     * birthday and first_name before saveToNet sends it, so validation has to run first.
     */
    private IPCallMoudle getTransferMoudle;
    private ImageView iv_create_contact_delete;
    private FrameLayout layoutLayer;
    private boolean isUidIsNull = false;
    private IIndexBarDataHelper helper = new IndexBarDataHelperImpl();
    private IPCallMoudle toAskMoudle;
    private ImageView indicator_more_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contact);
        // Paired with unregister in onDestroy.
        RxBus.getDefault().register(this);
        // Initialized before any DAO use in checkNameAndPhone, saveToDB and the save success
        // handler.
        IpDbUtils.getInstence().init(this);
        initTitle();
        initView();
        initListener();
        // Runs last because it writes into the EditTexts and titile_tv, which initTitle and
        // initView must already have looked up.
        getIntentData();
    }

    private void getIntentData() {
        contactType = ContactType.getEnumByString(getIntent().getStringExtra("type"));
        if (contactType == ContactType.EDIT) {
            // EDIT mode expects the "moudle" extra; its fields prefill the form, and that same
            // object is later updated and sent.
            getTransferMoudle = (IPCallMoudle) getIntent().getSerializableExtra("moudle");
            titile_tv.setText(getString(R.string.ip_edit_contact));
            et_create_contact_name.setText(getTransferMoudle.Name);
            et_create_contact_phone.setText(getTransferMoudle.Phone);
            et_create_contact_remakers.setText(getTransferMoudle.Remarks);
            et_create_contact_mail.setText(getTransferMoudle.Mail);
            et_create_contact_brithday.setText(getTransferMoudle.Birthday);
        } else if (contactType == ContactType.ADD) {
            getPhoneNum = getIntent().getStringExtra("num");
            // The number may be missing from the intent, so it is applied only when present.
            if(getPhoneNum != null){
                et_create_contact_phone.setText(getPhoneNum);
            }
        }
    }

    private void initListener() {
        et_create_contact_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the phone field has text. Because
                // initListener runs before getIntentData, a phone number prefilled there also
                // fires this watcher and shows the button.
                if (s.toString().length() > 0) {
                    iv_create_contact_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_create_contact_delete.setVisibility(View.GONE);
                }
            }
        });
        iv_create_contact_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_create_contact_phone.setText("");
            }
        });
        btn_people_detail_save.setOnClickListener(this);
    }

    private void initView() {
        activity_mrootview = (MyLinearLyout) findViewById(R.id.activity_mrootview);
        // Paired with setFitsSystemWindows(false) in onDestroy.
        activity_mrootview.setFitsSystemWindows(true);
        et_create_contact_name = (EditText) findViewById(R.id.et_create_contact_name);
        et_create_contact_phone = (EditText) findViewById(R.id.et_create_contact_phone);
        et_create_contact_remakers = (EditText) findViewById(R.id.et_create_contact_remaker);
        et_create_contact_mail = (EditText) findViewById(R.id.et_create_contact_mail);
        et_create_contact_brithday = (EditText) findViewById(R.id.et_create_contact_brithday);
        iv_create_contact_delete = (ImageView) findViewById(R.id.iv_create_contact_delete);
        btn_people_detail_save = (TextView) findViewById(R.id.btn_people_detail_save);
        layoutLayer = (FrameLayout) findViewById(R.id.layout_layer);
        getThemeInfo();
    }

    private void initTitle() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // The title background comes from the current theme's title_background attribute and falls
        // back to the title_background_color resource.
        Drawable titleBg = ThemeResourceHelper.getInstance(this).getDrawableByAttr(R.attr.title_background, getResources().getDrawable(R.color.title_background_color));
        titleBar.setBackground(titleBg);
        LinearLayout mContainer = (LinearLayout) titleBar.getLinearLayout(Gravity.CENTER);
        // The view is inflated into the title bar's center container. With attachToRoot true, the
        // returned view is that container, so the lookups below find the indicator views inside
        // it.
        final View mCustom = getLayoutInflater().inflate(R.layout.activity_dialing_top_indicator, mContainer, true);
        titile_tv = (TextView) mCustom.findViewById(R.id.titile_tv);
        titile_tv.setVisibility(View.VISIBLE);
        titile_tv.setText(getString(R.string.ip_create_contact));
        indicator_back_iv = (ImageView) mCustom.findViewById(R.id.indicator_back_iv);
        indicator_back_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indicator_back_iv:
                finish();
                break;
            case R.id.btn_people_detail_save:
                // Validation also fills getTransferMoudle, so saveToNet sends the current form
                // values.
                if (checkNameAndPhone()) {
                    saveToNet();
                }
                break;
        }
    }

    private void saveToNet() {
        // Without a network connection, the base handler gets the network-error message and
        // nothing is sent.
        if (!ResearchCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(BASE_MSG_NETWORK_ERROR);
            return;
        }
        // The observer is bound to the activity lifecycle through bindToLifecycle(). Message 69920
        // carries the send_request text, and 69913 is sent from the success branch, onError and
        // onComplete.
        IpNetImplUtils.getInstence().oprContact(contactType, getTransferMoudle, new SimpleObserver<OpraContactEnity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                ResearchCommon.sendMsg(mBaseHandler, 69920, mContext.getResources().getString(R.string.send_request));
            }

            @Override
            public void onNext(@NonNull OpraContactEnity mOpraContactEnity) {
                super.onNext(mOpraContactEnity);
                if (mOpraContactEnity != null) {
                    OpraContactEnity.StateBean state = mOpraContactEnity.getState();
                    OpraContactEnity.DataBean data = mOpraContactEnity.getData();
                    // Success requires a state with code 0 and a data part. Any other response
                    // leaves the screen open without a toast from this handler.
                    if (state != null && state.getCode() == 0 && data != null) {
                        if (contactType == ContactType.ADD) {
                            // In ADD mode the server id becomes the local uid before saveToDB
                            // writes the record; e.g. an id of 42 is stored as "42".
                            getTransferMoudle.uid = data.getId() + "";
                        }
                        saveToDB();
                        mBaseHandler.sendEmptyMessage(69913);
                        Toast.makeText(CreateNewContactActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        if (contactType == ContactType.EDIT) {
                            // After an edit, recent-call history is updated by uid and then by
                            // phone; a new contact is matched by phone alone.
                            IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudleuid(getTransferMoudle);
                        }
                        IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudlePhone(getTransferMoudle);
                        // Event 80000 broadcasts the saved contact to RxBus subscribers before the
                        // screen closes.
                        RxBus.getDefault().send(80000, getTransferMoudle);
                        finish();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mBaseHandler.sendEmptyMessage(69913);
                // The throwable's message is shown in a toast, and the form stays open so the user
                // can try again.
                Toast.makeText(CreateNewContactActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mBaseHandler.sendEmptyMessage(69913);
            }
        }, bindToLifecycle());
    }

    /**
     * Sends the contact through the given IpContactModel's editContact, with the mode text from
     * ContactType.getTextByType; the result is handled the same way as in saveToNet.
     */
    private void editContact(IpContactModel getIpContactModel) {
        getIpContactModel.editContact(ContactType.getTextByType(contactType), getTransferMoudle, new SimpleObserver<OpraContactEnity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                ResearchCommon.sendMsg(mBaseHandler, 69920, mContext.getResources().getString(R.string.send_request));
            }

            @Override
            public void onNext(@NonNull OpraContactEnity mOpraContactEnity) {
                super.onNext(mOpraContactEnity);
                if (mOpraContactEnity != null) {
                    OpraContactEnity.StateBean state = mOpraContactEnity.getState();
                    OpraContactEnity.DataBean data = mOpraContactEnity.getData();
                    if (state != null && state.getCode() == 0 && data != null) {
                        if (contactType == ContactType.ADD) {
                            getTransferMoudle.uid = data.getId() + "";
                        }
                        saveToDB();
                        mBaseHandler.sendEmptyMessage(69913);
                        Toast.makeText(CreateNewContactActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        if (contactType == ContactType.EDIT) {
                            IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudleuid(getTransferMoudle);
                        }
                        IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudlePhone(getTransferMoudle);
                        RxBus.getDefault().send(80000, getTransferMoudle);
                        finish();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mBaseHandler.sendEmptyMessage(69913);
                Toast.makeText(CreateNewContactActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mBaseHandler.sendEmptyMessage(69913);
            }
        }, bindToLifecycle());
    }

    /**
     * Sends the contact through the given IpContactModel's addContact, with the mode text from
     * ContactType.getTextByType; the result is handled the same way as in saveToNet.
     */
    private void addNewContact(IpContactModel getIpContactModel) {
        getIpContactModel.addContact(ContactType.getTextByType(contactType), getTransferMoudle, new SimpleObserver<OpraContactEnity>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                ResearchCommon.sendMsg(mBaseHandler, 69920, mContext.getResources().getString(R.string.send_request));
            }

            @Override
            public void onNext(@NonNull OpraContactEnity mOpraContactEnity) {
                super.onNext(mOpraContactEnity);
                if (mOpraContactEnity != null) {
                    OpraContactEnity.StateBean state = mOpraContactEnity.getState();
                    OpraContactEnity.DataBean data = mOpraContactEnity.getData();
                    if (state != null && state.getCode() == 0 && data != null) {
                        if (contactType == ContactType.ADD) {
                            getTransferMoudle.uid = data.getId() + "";
                        }
                        saveToDB();
                        mBaseHandler.sendEmptyMessage(69913);
                        Toast.makeText(CreateNewContactActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        if (contactType == ContactType.EDIT) {
                            IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudleuid(getTransferMoudle);
                        }
                        IpDbUtils.getInstence().setMoudleDao(DBtype.RECENT_CALL).updateHistoryByMoudlePhone(getTransferMoudle);
                        RxBus.getDefault().send(80000, getTransferMoudle);
                        finish();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                mBaseHandler.sendEmptyMessage(69913);
                Toast.makeText(CreateNewContactActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mBaseHandler.sendEmptyMessage(69913);
            }
        }, bindToLifecycle());
    }


    /**
     * Reads the trimmed fields and rejects, each with a toast, an empty name, an empty phone or a
     * non-empty invalid mail. It then applies the duplicate-phone check for the current mode. When
     * everything passes, it copies the values into getTransferMoudle and returns true.
     */
    private boolean checkNameAndPhone() {
        String name = et_create_contact_name.getText().toString().trim();
        String phone = et_create_contact_phone.getText().toString().trim();
        String remaker = et_create_contact_remakers.getText().toString().trim();
        String mail = et_create_contact_mail.getText().toString().trim();
        String brithday = et_create_contact_brithday.getText().toString().trim();

        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phone.equals("")) {
            Toast.makeText(this, getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        // An empty mail is allowed; ResearchCommon.checkEmail checks the format only when a mail
        // was entered.
        if (mail.length() > 0) {
            if (!ResearchCommon.checkEmail(mail)) {
                Toast.makeText(this,getString(R.string.input_correct_email),Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (contactType == ContactType.ADD) {
            // In ADD mode, any stored contact with the same phone blocks the save.
            if (IpDbUtils.getInstence().setMoudleDao(DBtype.CONTACT).isHaveThePhone(phone)) {
                Toast.makeText(this, getString(R.string.people_already_have), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (contactType == ContactType.EDIT) {
            // In EDIT mode, a stored contact with the same phone conflicts only when its uid
            // differs from the edited contact's uid, so keeping the contact's own number passes.
            // If the edited contact has no uid, the check is skipped.
            List<IPCallMoudle> ipCallMoudles = IpDbUtils.getInstence().setMoudleDao(DBtype.CONTACT).selectContactsByPhone(phone);
            if (ipCallMoudles != null && ipCallMoudles.size() > 0) {
                for (int i = 0; i < ipCallMoudles.size(); i++) {
                    IPCallMoudle element = ipCallMoudles.get(i);
                    if (getTransferMoudle.uid != null) {
                        if (!element.uid.equals(getTransferMoudle.uid)) {
                            Toast.makeText(this, getString(R.string.people_already_have), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        }
        // Null when no contact was passed in, as in ADD mode, so a new object is created to hold
        // the input.
        if (getTransferMoudle == null) {
            getTransferMoudle = new IPCallMoudle();
        }
        getTransferMoudle.Name = name;
        getTransferMoudle.Phone = phone;
        getTransferMoudle.Remarks = remaker;
        getTransferMoudle.Mail = mail;
        getTransferMoudle.Birthday = brithday;

        // The name has passed the empty check, so substring(0, 1) always has a character to take.
        // Its pinyin head becomes the index letter, and any result that PinYin.isLetter rejects is
        // grouped under "#".
        String pinYinHeadChar = PinYin.getPinYinHeadChar(name.substring(0, 1));
        if (PinYin.isLetter(pinYinHeadChar)) {
            getTransferMoudle.first_name = pinYinHeadChar;
        } else {
            getTransferMoudle.first_name = "#";
        }
        Log.e("来自于保存", "pinYinHeadChar: " + pinYinHeadChar);
        Log.e("来自于保存", "getIntentData: " + getTransferMoudle.toString());
        return true;
    }

    /**
     * Writes the contact into the local contact table with insertContactData in both modes. It is
     * called only after the server returned code 0 with data.
     */
    private void saveToDB() {
        Log.e("saveToDB", "saveToDB: " + contactType);
        if (contactType == ContactType.ADD) {
            IpDbUtils.getInstence().setMoudleDao(DBtype.CONTACT).insertContactData(getTransferMoudle);
        } else if (contactType == ContactType.EDIT) {
            IpDbUtils.getInstence().setMoudleDao(DBtype.CONTACT).insertContactData(getTransferMoudle);
        }
    }

    @Override
    public void finish() {
        super.finish();
        hintKeyBoard();
    }

    @Override
    protected void onDestroy() {
        // Undoes the bus registration from onCreate and the fitsSystemWindows flag from initView
        // before the base class tears down.
        RxBus.getDefault().unregister(this);
        activity_mrootview.setFitsSystemWindows(false);
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {

    }

}
