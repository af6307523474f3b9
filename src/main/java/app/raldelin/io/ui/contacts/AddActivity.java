/*
 * Shows the add-friend screen: a search bar that hands taps to a separate search screen, the
 * signed-in user's account text, a button that opens a dialog with the user's QR code, and a list
 * of extra options whose first row asks for camera permission and then opens the scanner. onCreate
 * stores the activity in a static context field before the list items are built, because ExtraItem
 * reads that field when its class and icons are created. The activity also listens on RxBus for a
 * finish request and leaves the bus in onDestroy.
 */
package app.raldelin.io.ui.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.main.CaptureActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;

import io.reactivex.functions.Consumer;

/**
 * @Description: 添加好友
 */
public class AddActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Request code attached to the scanner launch in checkVideoPermission; 0x00FF equals 255,
     * which fits the 16-bit range Android allows for activity request codes.
     */
    private static final int REQUEST_CODE_SCAN = 0x00FF;
    private ListView mListView;

    private boolean mIsRegisterReceiver = false;

    /**
     * One slot per row of the options list. The adapter's count and the index passed to
     * ExtraItem.setView both come from this length, so it must not exceed the icon, title or
     * description arrays.
     */
    ExtraItem[] mExtraItems=new ExtraItem[1];

    private EditText editText ;
    private ImageView imgDel ;

    /**
     * Static handle to the current instance, read by ExtraItem's static helper and icon
     * initializers; set in onCreate and cleared in onDestroy.
     */
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must be set before initComponent creates ExtraItem instances, since that first use runs
        // ExtraItem's static helper initializer, which reads this field.
        context = mContext;
        setContentView(R.layout.add_page);
        mIsRegisterReceiver = true;
        iniTitle();
        initComponent();

        // Registering lets finshByTag receive finish requests; it is paired with the unregister in
        // onDestroy.
        RxBus.getDefault().register(this);
    }

    private void iniTitle() {
        showBack(true);
        setTitleText(R.string.add_friend);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        // Clears the shared field only when it still points at this instance, so destroying an
        // older screen after a newer one has started does not wipe the newer reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }


    private void initComponent() {

        Login mloginInfo = ResearchCommon.getLoginResult(BMapApiApp.getInstance());

        // The night theme gets a dark search-bar background; any other theme, or a null one, keeps
        // the layout default.
        if(this.getThemeInfo() !=null && this.getThemeInfo().equals("MyTheme_Night")){
            findViewById(R.id.search_bar).findViewById(R.id.layout_search_bar).setBackgroundResource(R.drawable.search_bg_black) ;
        }

        editText= ((EditText) findViewById(R.id.search_bar).findViewById(R.id.searchcontent));
        // The search field is made non-focusable so it never opens the keyboard, and it acts as a
        // button that opens SearchFriendActivity.
        editText.setCursorVisible(false);
        editText.setFocusable(false);

       editText.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
            Intent intent = new Intent(AddActivity.this,SearchFriendActivity.class);
            startActivity(intent);
           }
       });
        imgDel= (ImageView) findViewById(R.id.search_bar).findViewById(R.id.img_del);
        imgDel.setOnClickListener(this);



        TextView myAccountView = (TextView) findViewById(R.id.my_edgeless_account);
        // Shows the phone number when it is present and otherwise falls back to the email,
        // formatted into the add_friends_myaccount string.
        if(mloginInfo.phone == null){
            myAccountView.setText(getString(R.string.add_friends_myaccount,mloginInfo.email));
        } else {
            myAccountView.setText(getString(R.string.add_friends_myaccount,mloginInfo.phone));
        }

        findViewById(R.id.my_edgeless_qrcode).setOnClickListener(this);

        ExtraItem[] extraItems = mExtraItems;
        // Fills each empty slot. Creating the first ExtraItem runs its static initializer, and
        // each constructor builds that item's icon array.
        for (int i = 0; i < extraItems.length; i++) {
            extraItems[i]=new ExtraItem();
        }

        // Titles and descriptions are loaded into static arrays shared by all items, and they must
        // be loaded before the adapter binds any row.
        ExtraItem.initRes(getResources());


        mListView = (ListView) findViewById(R.id.add_friend_listview);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mClickListener);
        // A transparent cache hint and zero-height dividers give the rows no separators, including
        // around headers and footers.
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);

    }



    private BaseAdapter mAdapter = new BaseAdapter() {
        public int getCount() {
            return mExtraItems.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when the list has none to recycle. Its holder is stored in
            // the tag so reused views skip the findViewById lookups.
            if ((convertView == null) ) {
                ViewHolder holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.add_friend_extra_item, parent, false);
                holder.mIcon = ((ImageView) convertView.findViewById(R.id.item_icon));
                holder.mTitle = ((TextView) convertView.findViewById(R.id.title));
                holder.mDesc = ((TextView) convertView.findViewById(R.id.desc));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The position doubles as the index into the item's icon, title and description
            // arrays.
            mExtraItems[position].setView(holder, position);
            return convertView;
        }
    };

    public void onClick(View view) {
        super.onClick(view);
      final int id= view.getId();
    // Clearing the text also hides the delete button.
    if(id==R.id.img_del){
        editText.setText("");
        imgDel.setVisibility(View.GONE);
    }else if(id==R.id.my_edgeless_qrcode){
        showMyQrCodeDialog();
    }
    }

    private void showMyQrCodeDialog() {
        Login loginInfo = ResearchCommon.getLoginResult(BMapApiApp.getInstance());
        View viewContent = getLayoutInflater().inflate( R.layout.my_qrcode_view_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.Theme_Transparent).create();

        dialog.setView(viewContent,0,0,0,0);
        dialog.show();
        TextView name = (TextView)viewContent.findViewById(R.id.my_name);
        name.setText(loginInfo.nickname);
        TextView address = (TextView)viewContent.findViewById(R.id.my_address);
        address.setText("地址：未知");
        ImageView img_header = (ImageView)viewContent.findViewById(R.id.my_header_image);
        ImageView img_qrcode = (ImageView)viewContent.findViewById(R.id.my_qrcode);
        // Encodes the user's uid as a 350 by 350 QR bitmap. When this returns null, the QR image
        // view stays empty while the name and avatar still show.
        final Bitmap bitmap= FeatureFunction.create2DCode(mContext,false,loginInfo.uid,350,350);
        if(bitmap!=null){
            Bitmap addLogo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_icon);
            img_qrcode.setImageBitmap(FeatureFunction.addLogo(bitmap,addLogo));
        }

        ImgLoadUtils.loadDefaleId(mContext, img_header, loginInfo.headsmall, R.mipmap.default_user);


        // Frees the generated bitmap once the dialog is gone; the isRecycled check stops a second
        // dismissal from recycling it twice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                    System.gc();
                }
            }
        });
        // Tapping anywhere on the dialog content closes it.
        viewContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void checkVideoPermission() {
        // Asks for camera permission at the moment the scan row is tapped; the callback receives
        // true when permission is granted.
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean o) throws Exception {
                if (o) {
                    Intent intent = new Intent(
                            AddActivity.this, CaptureActivity.class);
                    // CLEAR_TOP makes the launch reuse an existing scanner instance in the task by
                    // removing the activities above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AddActivity.this.startActivityForResult(intent,
                            REQUEST_CODE_SCAN);
                } else {
                    ToastUtils.showShort(AddActivity.this,
                            getString(R.string.camera_permissions));
                }
            }
        });
    }

    private OnItemClickListener mClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The row position selects the action; position 0 is the scan row, built from the
            // first entry of each ExtraItem array.
            switch (position){
                case 0:
                 checkVideoPermission();
                    break;
                case 1:
                    Intent intent = new Intent(mContext, ContactActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.to_achieve));
                    break;
                case 3:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.to_achieve));
                    break;case 4:
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.to_achieve));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread for each event posted with this code. Only the payload addFirend,
     * matched ignoring case, closes this screen, so other screens can share the code with their
     * own tags.
     */
    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void finshByTag(String code) {
        if ("addFirend".equalsIgnoreCase(code)) {
            finish();
        }
    }

    /**
     * Caches the three row views so getView can bind them without repeating lookups.
     */
    class ViewHolder {
        ImageView mIcon;
        TextView mTitle;
        TextView mDesc;
    }

    static class ExtraItem {
        static String[] desc;
        static String[] title;
        /**
         * Built once when ExtraItem is first used, from whatever context is set at that moment, so
         * that first use must come after the assignment in onCreate.
         */
        static ThemeResourceHelper helper = ThemeResourceHelper.getInstance(context);
        static final void initRes(Resources res) {
            title = res.getStringArray(R.array.add_fiend_extra_title_arays);
            desc = res.getStringArray(R.array.add_fiend_extra_desc_arays);
        }
        /**
         * One icon per row, resolved from the current theme attribute with the bundled scan
         * drawable as the fallback; its length must match mExtraItems.
         */
        Drawable[] iconRes={
                helper.getDrawableByAttr(R.attr.ic_friend_extra_scan,context.getResources().getDrawable(R.drawable.ic_friend_extra_scan))
        }
                ;
        /**
         * The index must be valid for iconRes, title and desc, and initRes must already have run,
         * or title and desc are still null.
         */
        void setView(ViewHolder holder, int index) {
            holder.mIcon.setImageDrawable(iconRes[index]);
            holder.mTitle.setText(title[index]);
            holder.mDesc.setText(desc[index]);
        }
    }
}
