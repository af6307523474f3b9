/*
 * Lets the user choose a chat font size step on a slider and previews it on three sample chat text
 * views. init reads the stored step from the device preferences and applies it. It then attaches a
 * listener to the SetTextSizeView, so each pick updates the preview and saves the step right away.
 * fontSize keeps the step read at startup, and nSize keeps the last step applied. onDestroy
 * compares the two, and only when they differ does it send a UI-change event over RxBus and ask
 * the application to re-apply its theme.
 */
package app.raldelin.io;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.widget.SetTextSizeView;

import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

/**
 * 修改软件字体大小
 */
public class SetAppSizeActivity extends BaseActivity {
    private ImageView iv_userhead;
    private Login mLogin;
    private TextView textContent, rightContent, leftContent;
    private SetTextSizeView mSetTextSizeView;
    /**
     * Step read from the device preferences when the screen opens. The listener's parameter
     * shadows this name, so the field keeps its starting value for the comparison in onDestroy.
     */
    int fontSize;
    /**
     * Step most recently passed to setShowTextViewSize. It starts equal to fontSize and differs
     * from it only after the user picks another point.
     */
    int nSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setfontsize);
        mLogin = ResearchCommon.getLoginResult(mContext);
        initTitle();
        init();
    }

    @Override
    public void notifyByThemeChanged() {
    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.the_font_size);
    }

    private void init() {
        iv_userhead = findViewById(R.id.iv_rightuserhead);
        textContent = findViewById(R.id.tv_chatcontent);
        rightContent = findViewById(R.id.tv_rightchatcontent);
        leftContent = findViewById(R.id.tv_leftchatcontent);
        fontSize = BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
        // The stored step is applied before the listener is attached, so the preview shows the
        // saved setting as soon as the screen opens.
        setShowTextViewSize(fontSize);
        mSetTextSizeView = findViewById(R.id.setTextSizeView);
        mSetTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int fontSize) {
                setShowTextViewSize(fontSize);
                // The step is saved on every pick, while the notification to the rest of the app
                // waits until onDestroy.
                BMapApiApp.getInstance().getDeviceSpInfo().setFontSize(fontSize);
            }
        });
        if (mLogin != null && !mLogin.equals("")) {
            ImgLoadUtils.loadDefaleId(mContext, iv_userhead, (mLogin.headsmall), R.mipmap.default_user);
        }

    }

    /**
     * Maps step 0, 1, 2 and 3 to 14, 16, 18 and 20 sp on all three preview views; for example,
     * step 2 gives 18. Any other value leaves the sizes unchanged but is still recorded in nSize.
     */
    private void setShowTextViewSize(int curSize) {
        nSize = curSize;
        switch (curSize) {
            case 0:
                textContent.setTextSize(14);
                rightContent.setTextSize(14);
                leftContent.setTextSize(14);
                break;
            case 1:
                textContent.setTextSize(16);
                rightContent.setTextSize(16);
                leftContent.setTextSize(16);
                break;
            case 2:
                textContent.setTextSize(18);
                rightContent.setTextSize(18);
                leftContent.setTextSize(18);
                break;
            case 3:
                textContent.setTextSize(20);
                rightContent.setTextSize(20);
                leftContent.setTextSize(20);
                break;
            default:
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Example: the screen opens at 1, the user moves to 3 and back to 1. nSize ends at 1,
        // equal to fontSize, so nothing is sent.
        if (fontSize != nSize) {
            RxBus.getDefault().send(Config.Rx_NOTIFY_CHANGE_UI);
            BMapApiApp.getInstance().notifyByThemeChanged();
        }
    }
}
