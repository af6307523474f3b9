/*
 * Shows the "mine" tab: a header with the logged-in user's nickname, ID and avatar, and a fixed
 * list of five setting rows whose command numbers decide which screen opens when a row is tapped.
 * onCreate registers with RxBus and keeps the host activity as its context, and onCreateView
 * inflates the layout. onActivityCreated binds the views, registers a broadcast receiver for
 * avatar and nickname changes, fills the header and builds the list. A theme-change RxBus event
 * recolors and resizes the header text and rebuilds the list. onDestroy undoes both registrations
 * and recycles any QR code bitmaps built for the QR dialog.
 */
package app.raldelin.io.ui.main.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.setting.SettingOption;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.lock.SetGestureActivity;
import app.raldelin.io.lock.StartLockActivity;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.main.fragment.adapter.MineAdapter;
import app.raldelin.io.ui.mine.EditProfileActivity;
import app.raldelin.io.ui.setting.DataBaseAct;
import app.raldelin.io.ui.setting.PrivateSetAct;
import app.raldelin.io.ui.setting.SettingAct;
import app.raldelin.io.widget.image.CircleImageView;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.Config;
import com.aries.ui.view.title.TitleBarView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {


    private TextView mAppName;
    private LinearLayout layout_bg;
    private RecyclerView recyclerView;
    /**
     * Host activity captured in onCreate; the receiver is registered and unregistered on this same
     * context, so the two calls match.
     */
    private Context mParentContext;
    private TextView mPhoneNum;
    private ImageView mHeader;
    private LinearLayout message_item;
    /**
     * Rebuilt by initData; the click handler reads the tapped row's cmd from this list by
     * position, so it must be the list the current adapter was built from.
     */
    private List<SettingOption> optionList;
    private MineAdapter mineAdapter;
    private SharedPreferences preferences;
    /**
     * Kept across view recreation so that onCreateView can detach the previous view from its
     * parent before inflating a new one.
     */
    private View mView;
    /**
     * Command values matched in the click switch against the cmd numbers 1 to 5 given to each
     * SettingOption in initData; value 1 is matched there by the literal case 1.
     */
    private final static int album=1;
    private final static int favorite=2;
    private final static int expression=3;
    private final static int theme=4;
    private final static int setting= 5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so notifyUi receives the Rx_NOTIFY_CHANGE_UI event; onDestroy unregisters it.
        RxBus.getDefault().register(this);

        mParentContext=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A view left from an earlier pass may still sit in its old container, so it is removed
        // from its parent before the field is replaced by a freshly inflated view.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        mView = inflater.inflate(R.layout.chat_tab_header_2, container, false);

        return mView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All lookups go through mView, which onCreateView has already set by the time this
        // callback runs.
        TitleBarView titleBarView = (TitleBarView) mView.findViewById(R.id.title_bar);
        titleBarView.setTitleMainText(R.string.main_tab4);
        layout_bg = (LinearLayout)mView.findViewById(R.id.layout_bg);
        recyclerView = (RecyclerView)mView.findViewById(R.id.fragement_mine_recyclerview);
        mPhoneNum= (TextView) mView.findViewById(R.id.mine_extra);
        mAppName = (TextView)mView.findViewById(R.id.mine_name);
        mHeader=(ImageView)mView.findViewById(R.id.circle);
        message_item=(LinearLayout)mView.findViewById(R.id.message_item);
        message_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),EditProfileActivity.class);
                startActivity(intent);
            }
        });
        // Runs after mHeader and mAppName are bound, because the receiver writes to both views.
        register();
        Login loginResult = ResearchCommon.getLoginResult(getContext());
        // Without a stored login result, the header keeps whatever the layout shows by default.
        if (loginResult != null){
            mAppName.setText(loginResult.nickname);
            // For example, a uid of 1024 is shown as "ID: 1024".
            mPhoneNum.setText("ID: "+loginResult.uid);

            ImgLoadUtils.loadDefaleId(getContext(), mHeader , loginResult.headsmall, R.mipmap.default_user);
        }

        // initData must run before initAdapter, since the adapter wraps optionList.
        initData();
        initAdapter();

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());


    }

    /**
     * QR bitmaps are built lazily by showMyQrCodeDialog, reused when the dialog opens again, and
     * recycled in onDestroy.
     */
    Bitmap codeBitmap;
    Bitmap iconCodeBitmap;
    private void initAdapter() {
        mineAdapter = new MineAdapter(optionList);
        // Vertical scrolling is switched off, so the list never scrolls by itself and shows its
        // fixed rows as laid out.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mParentContext, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }};
        recyclerView.setAdapter(mineAdapter);
        recyclerView.setLayoutManager(layoutManager);
        mineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The switch works on the row's cmd value, not its position, so reordering entries
                // in initData keeps each target. For example, tapping the third row gives cmd 3,
                // which matches expression and opens PrivateSetAct with no extra.
                switch (optionList.get(position).getCmd()){
                    case 1:
                        Intent intent = new Intent(getContext(), SettingAct.class);
                        startActivity(intent);

                        break;
                    case favorite:
                        //设置消息通知
                        Intent intent2 = new Intent(getContext(),PrivateSetAct.class);
                        // The type extra of 1 separates this notification entry from the privacy
                        // entry, which opens the same activity without it.
                        intent2.putExtra("type", 1);
                        startActivity(intent2);
                        break;
                    case expression:
                        //隐私设置
                        Intent intent3 = new Intent(getContext(),PrivateSetAct.class);
                        startActivity(intent3);
                        break;
                    case theme:
                        //数据与缓存界面
                        Intent intent4 = new Intent(getContext(), DataBaseAct.class);
                        startActivity(intent4);


                        break;
                    case setting:

                        // The back flag is set before either screen starts. The stored lock flag
                        // then chooses the screen: when it is set, SetGestureActivity opens with
                        // activityNum 4, and otherwise StartLockActivity opens.
                        DeviceSpInfo deviceSpInfo = new DeviceSpInfo();
                        deviceSpInfo.setIsBack(true);
                        if (deviceSpInfo.getLock()) {
                            Intent intent6 = new Intent(getContext(), SetGestureActivity.class);
                            intent6.putExtra("activityNum", 4);
                            startActivity(intent6);
                        } else {
                            Intent intent7 = new Intent(getContext(), StartLockActivity.class);
                            startActivity(intent7);
                        }
                        break;
                }
            }
        });

    }

    /**
     * 显示二维码界面
     */
    private void showMyQrCodeDialog(){
        Login loginResult = ResearchCommon.getLoginResult(BMapApiApp.getInstance());
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_qrcode_view_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_Transparent).create();
        // Zero spacing lets the custom view fill the dialog; the views are looked up after show()
        // from the view that was already inflated.
        dialog.setView(view,0,0,0,0);
        dialog.show();


        TextView myName = (TextView)view.findViewById(R.id.my_name);
        TextView myAddress = (TextView)view.findViewById(R.id.my_address);
        myName.setText(loginResult.nickname);
        myAddress.setText(getActivity().getResources().getString(R.string.address_unknow));
        CircleImageView myHeaderImage =  (CircleImageView)view.findViewById(R.id.my_header_image);
        final ImageView myQrcode =  (ImageView)view.findViewById(R.id.my_qrcode);

        // The code is generated once from the uid at 350 by 350 pixels and then cached in the
        // field.
        if (codeBitmap == null) {
            //生成二维码
            codeBitmap = FeatureFunction.create2DCode(getContext(), false, loginResult.uid, 350, 350);

        }

        // The logo overlay and the display only happen when a code bitmap exists.
        if(codeBitmap != null){

            // The logo from logo_icon is placed onto the code bitmap once, and the result is
            // cached separately from the plain code.
            if (iconCodeBitmap == null) {
                Bitmap logoBitmap = BitmapFactory.decodeResource(mParentContext.getResources(),R.drawable.logo_icon);
                iconCodeBitmap = FeatureFunction.addLogo(codeBitmap, logoBitmap);

            }
            myQrcode.setImageBitmap(iconCodeBitmap);



        }


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        // Tapping anywhere on the dialog content closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        // These action strings must match exactly the ones senders broadcast, or the receiver
        // never fires.
        filter.addAction("raldelin_action_refresh_chat_head_url");
        filter.addAction("raldelin_update_nickname");
        //页面开启注册广播
        mParentContext.registerReceiver(mReBoradCast, filter);
    }

    //用来刷新头像和昵称
    BroadcastReceiver mReBoradCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                String action = intent.getAction();
                // The avatar action reloads the picture URL from the stored login result rather
                // than from the intent, while the nickname action takes the name from the intent's
                // "nickname" extra.
                if (action.equals("raldelin_action_refresh_chat_head_url")) {
                    ImgLoadUtils.loadDefaleId(getContext(), mHeader, ResearchCommon.getLoginResult(getActivity()).headsmall, R.mipmap.default_user);
                } else if (action.equals("raldelin_update_nickname")) {
                    String nickname = intent.getStringExtra("nickname");
                    mAppName.setText(nickname);

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.e("Fragment","onDestroy--"+getClass().getSimpleName());
        RxBus.getDefault().unregister(this);
        super.onDestroy();
        // Unregisters from the same activity context used in register().
        if(mReBoradCast!=null){
            mParentContext.unregisterReceiver(mReBoradCast);
        }
        // Recycling frees the bitmap pixel memory, and the isRecycled check stops a bitmap from
        // being recycled twice.
        if (iconCodeBitmap != null && !iconCodeBitmap.isRecycled()) {
            iconCodeBitmap.recycle();
        }
        if (codeBitmap != null && !codeBitmap.isRecycled()) {
            codeBitmap.recycle();
            System.gc();
        }
    }


    @Subscribe(code = Config.Rx_NOTIFY_CHANGE_UI, threadMode = ThreadMode.MAIN)
    public void notifyUi() {
        ThemeResourceHelper themeHelper = ThemeResourceHelper.getInstance(getContext());
        Log.e("minefragment","修改主题:"+themeHelper.getCurrentContextTheme());
        // Each color comes from the current theme attribute, with the matching color resource
        // passed in as the default value.
        layout_bg.setBackgroundColor(themeHelper.  getColorByAttr(R.attr.theme_page_bg_color, getContext().getResources().getColor(R.color.theme_page_bg_color)));
        mAppName.setTextColor(themeHelper.  getColorByAttr(R.attr.theme_name_text_color, getContext().getResources().getColor(R.color.theme_name_text_color)));
        mPhoneNum.setTextColor(themeHelper.  getColorByAttr(R.attr.theme_extra_text_color, getContext().getResources().getColor(R.color.theme_extra_text_color)));

        // The stored font level maps 0, 1, 2 and 3 to name sizes of 14, 16, 18 and 20, with the ID
        // always two smaller; for example, level 2 gives 18 and 16. Any other value leaves the
        // sizes as they are.
        switch (getFontSize()){
            case 0:
                mAppName.setTextSize(14);
                mPhoneNum.setTextSize(12);
                break;
            case 1:
                mAppName.setTextSize(16);
                mPhoneNum.setTextSize(14);
                break;
            case 2:
                mAppName.setTextSize(18);
                mPhoneNum.setTextSize(16);
                break;
            case 3:
                mAppName.setTextSize(20);
                mPhoneNum.setTextSize(18);
                break;
        }
        // The list and adapter are rebuilt so the rows load their drawables again under the new
        // theme.
        initData();
        initAdapter();


    }
    /**
     * Reads the font level from the application-wide DeviceSpInfo instance, not a new one.
     */
    private int getFontSize(){

        BMapApiApp mapplication;
        mapplication = BMapApiApp.getInstance();
        DeviceSpInfo deviceSpInfo = mapplication.getDeviceSpInfo();

        return deviceSpInfo.getFontSize();
    }

    private void initData() {
        optionList = new ArrayList<>();
        // Each option holds a title, a left icon, a right arrow drawable and a cmd value; the cmd
        // values 1 to 5 are what the click switch dispatches on.
        optionList.add(new SettingOption(R.string.mine_account_setting, getResources().getDrawable(R.mipmap.mine_account), mParentContext.getDrawable(R.drawable.list_right_img), 1));
        optionList.add(new SettingOption(R.string.mine_notify_setting, getResources().getDrawable(R.mipmap.mine_notify), mParentContext.getDrawable(R.drawable.list_right_img), 2));
        optionList.add(new SettingOption(R.string.mine_privace_setting, getResources().getDrawable(R.mipmap.mine_privace), mParentContext.getDrawable(R.drawable.list_right_img), 3));
        optionList.add(new SettingOption(R.string.mine_database, getResources().getDrawable(R.mipmap.mine_database), mParentContext.getDrawable(R.drawable.list_right_img), 4));
        optionList.add(new SettingOption(R.string.mine_screen, getResources().getDrawable(R.mipmap.mine_screen), mParentContext.getDrawable(R.drawable.list_right_img), 5));

    }
}
