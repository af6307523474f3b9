/*
 * Wallet screen for the logged-in user's address. It shows the address, a QR code of it, and a
 * fiat value that toggles between yuan and dollars on tap. The address comes from the stored login
 * result, while the balance and both fiat amounts come from the starting intent. Taps open the
 * camera scanner, the transaction history, a purchase web page or an address-info lookup. Long
 * presses, like the copy icon, put the address on the clipboard.
 */
package app.raldelin.io.ui.find;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.OkHttpUtils;
import app.raldelin.io.entity.BsvEntity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.main.CaptureActivity;
import app.raldelin.io.ui.money.TransactionRecordActivity;

import com.app.base.permissions.RxPermissions;
import com.app.base.utils.toast.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

public class ExplorBsvActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageView er_code;
    private LinearLayout parent_layout;
    private ImageView bsv_history;
    private ImageView bsv_qorde;
    private TextView bsv_num;
    private TextView bsv_adress;
    private ImageView key;
    private ImageView copy_addres;
    private ImageView btn_recharge;
    Login login;
    private String adress;
    private String balance;
    private String usdB;
    private String cnyB;
    Bitmap codeBitmap;
    Bitmap iconCodeBitmap;

    /**
     * 0X00FF is 255; it tags the scanner launch so its result can be told apart when it comes
     * back.
     */
    private static final int REQUEST_CODE_SCAN = 0X00FF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsv_money_layout);
        initTitle();
        initView();
        // initData must run after initView, because it writes into the views. It must also run
        // before createQrCode, because it fills adress, which the QR code encodes.
        initData();
        createQrCode();
    }

    private void initView() {
        er_code = (ImageView) findViewById(R.id.er_code);
        er_code.setOnClickListener(this);

        bsv_history = (ImageView) findViewById(R.id.bsv_history);
        bsv_history.setOnClickListener(this);

        bsv_qorde = (ImageView) findViewById(R.id.bsv_qorde);
        bsv_qorde.setOnLongClickListener(this);

        bsv_num = (TextView) findViewById(R.id.bsv_num);
        bsv_adress = (TextView) findViewById(R.id.bsv_adress);
        bsv_adress.setOnLongClickListener(this);

        key = (ImageView) findViewById(R.id.key);
        key.setOnClickListener(this);

        copy_addres = (ImageView) findViewById(R.id.copy_addres);
        copy_addres.setOnClickListener(this);

        parent_layout = (LinearLayout) findViewById(R.id.parent_layout);

        btn_recharge = (ImageView) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only while the intent is built and started, then enabled
                // again at once.
                v.setEnabled(false);
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // The purchase page address is built by appending the wallet address as a query
                // value, and the page is shown in the app's own WebViewActivity with an empty
                // title.
                intent.putExtra("url", "https://sv.cafe/buy?address=" + adress);
                intent.putExtra("title", "");
                mContext.startActivity(intent);
                v.setEnabled(true);
            }
        });
    }

    private void initTitle() {
        showBack(true);
        setTitleText("BSV");
    }

    private void initData() {
        login = ResearchCommon.getLoginResult(this);
        adress = login.getAdress();
        balance = getIntent().getStringExtra("balance");
        usdB = getIntent().getStringExtra("usd");
        cnyB = getIntent().getStringExtra("cny");
        // Values in exponent form are rewritten through BigDecimal. For example, "1.5E-3" becomes
        // "0.0015" before being passed on to the history screen.
        if (balance.contains("E")) {
            BigDecimal bsvNum = new BigDecimal(balance);
            balance = bsvNum.toString();
        }
        bsv_adress.setText(adress);
        // Chinese locales start on yuan with typeNum 2 (even), and others start on dollars with 1
        // (odd). This keeps the tap toggle's parity in line with what is shown.
        if (BMapApiApp.getInstance().getLocalLanguage().contains("zh")) {
            bsv_num.setText("¥ " + cnyB);
            typeNum = 2;
        } else {
            bsv_num.setText("$ " + usdB);
            typeNum = 1;
        }

        bsv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parity picks the currency. Starting at 2 (¥), one tap gives 3, which shows $,
                // and the next gives 4, which shows ¥ again.
                typeNum++;
                switch (typeNum % 2) {
                    case 0:
                        bsv_num.setText("¥ " + cnyB);
                        break;
                    case 1:
                        bsv_num.setText("$ " + usdB);
                        break;
                }
            }
        });
    }

    private void createQrCode() {
        // The bitmap is cached in the field, so the 700 by 700 code is generated only once per
        // activity instance.
        if (codeBitmap == null) {
            codeBitmap = FeatureFunction.createBsvCode(this, adress, 700, 700);
        }
        bsv_qorde.setImageBitmap(codeBitmap);
    }

    /**
     * Set by initData before the first tap; only its parity matters.
     */
    int typeNum = 0;

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.er_code) {
            checkVideoPermission();
        } else if (id == R.id.bsv_history) {
            Intent intent = new Intent(this, TransactionRecordActivity.class);
            intent.putExtra("bsv_money", balance);
            startActivity(intent);
        } else if (id == R.id.copy_addres) {
            copyFile(adress);
        } else if (id == R.id.key) {
            getKey();
        }
        // Every click also reaches BaseActivity's handler after the local branch runs.
        super.onClick(v);
    }

    private void getKey() {
        // Fetches address info from a public explorer API. On success, the body is parsed by
        // BsvEntity.getPubKey, and the result is only written to the debug log.
        String url = "https://api.whatsonchain.com/v1/bsv/main/address/" + adress + "/info";
        OkHttpUtils.getInstance().getDataAsynFromNet(url, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                if (null != response) {
                    // The response body can be read only once, so it is read into jsonStr before
                    // parsing.
                    String jsonStr = response.body().string();
                    BsvEntity entity = new BsvEntity();
                    String key = entity.getPubKey(jsonStr);
                    Log.d("verervererverv", "key: " + key);
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    private void checkVideoPermission() {
        // 申请权限
        RxPermissions rxPermissions = new RxPermissions(this);
        // The scanner needs the camera. If access is granted, CaptureActivity opens in pay mode
        // for a result tagged REQUEST_CODE_SCAN. If it is refused, a toast explains why.
        rxPermissions.request(Manifest.permission.CAMERA
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    //授权成功
                    Intent intent = new Intent(ExplorBsvActivity.this, CaptureActivity.class);
                    intent.putExtra("isPayMoney", true);
                    // With CLEAR_TOP, an existing CaptureActivity in the task is brought forward
                    // and the activities above it are removed, rather than stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    ToastUtils.showShort(ExplorBsvActivity.this, getString(R.string.camera_permissions));
                    // 用户拒绝授权的操作
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.bsv_qorde) {
            copyFile(adress);
        } else if (id == R.id.bsv_adress) {
            copyFile(adress);
        }
        // Returning false reports the long press as not consumed. Both the QR image and the
        // address text copy the same address.
        return false;
    }

    /**
     * Places the string on the system clipboard as plain text and confirms with a short toast.
     */
    private void copyFile(String copyStr) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copyStr);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showShort(this, mContext.getResources().getString
                (R.string.copyed));
    }
}
