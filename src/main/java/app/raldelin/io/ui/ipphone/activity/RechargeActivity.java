/*
 * Shows a recharge page inside a WebView. onCreate builds query parameters (app key, user id,
 * language and a theme name mapped from the current theme) and turns them into a GET URL with
 * OkhttpUtils. It posts that URL to mHandler, which loads it into the WebView. The Chrome client
 * drives the progress bar and copies page titles into the title bar. The view client loads every
 * navigation in the same WebView and shows the close button only when there is back history. The
 * back key and the title bar's left button both step back through WebView history before finishing
 * the activity.
 */
package app.raldelin.io.ui.ipphone.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.googlemap.OkhttpUtils;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.utils.AndroidBug5497Workaround;

import com.aries.ui.view.title.TitleBarView;

import java.util.HashMap;

public class RechargeActivity extends BaseActivity {

    private ProgressBar recharge_pb;
    private WebView recharge_web_view;
    private WebSettings settings;
    private TitleBarView mTitleBarView;
    /**
     * Base endpoint only; onCreate appends the query parameters, so editing this string changes
     * the path and leaves the parameters as they are.
     */
    private String url = ResearchInfo.SERVER_PREFIX + "/Stripe/Api/pay";
    /**
     * Filled once in onCreate and read only by getGetUrl.
     */
    private HashMap<String, String> paramsMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The title bar and the WebView must both exist before the URL message is delivered,
        // because the handler and the page callbacks use both of them.
        initTitle();
        initView();

        paramsMap.put("appkey", ResearchInfo.APPKEY);
        paramsMap.put("uid", ResearchCommon.getUserId(RechargeActivity.this));
        paramsMap.put("l", BMapApiApp.getInstance().getLocalLanguage());
        // "day" stays when the theme info is null or matches none of the cases below; for example,
        // "MyTheme_Night" becomes "night".
        String theme = "day";
        //日间、夜间、冰淇淋、橙色、简约
        if (getThemeInfo() != null) {
            switch (getThemeInfo()) {
                case "MyTheme_Icecream":
                    theme = "ice";
                    break;
                case "MyTheme_Night":
                    theme = "night";
                    break;
                case "MyTheme_Orange":
                    theme = "orange";
                    break;
                case "MyTheme_Contracted":
                    theme = "simple";
                    break;
            }
        }
        paramsMap.put("theme", theme);

        // Combines the base url and paramsMap into a single GET URL string.
        String getUrl = OkhttpUtils.getInstance().getGetUrl(url, paramsMap);

        // The handler acts only on what == 1 with a String obj. It runs on the main looper, so the
        // load happens after onCreate returns.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = getUrl;
        mHandler.sendMessage(message);

        AndroidBug5497Workaround.assistActivity(RechargeActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers is global to all WebViews in the process, which is why onResume calls the
        // matching resumeTimers.
        recharge_web_view.onPause();
        recharge_web_view.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recharge_web_view.resumeTimers();
        recharge_web_view.onResume();
    }

    private void initView() {
        recharge_pb = findViewById(R.id.recharge_pb);
        recharge_web_view = findViewById(R.id.recharge_web_view);

        settings = recharge_web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许在WebView使用File协议
        settings.setAllowFileAccess(false);
        // Only the last setLayoutAlgorithm call takes effect, so pages end up laid out with
        // NORMAL.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        //不支持多窗口，新窗口链接在当前页面中打开
        settings.setSupportMultipleWindows(false);
        //设置启动网络缓存
        settings.setAppCacheEnabled(true);
        //解决地理定位问题
        settings.setGeolocationEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Every load goes to the network, so the page always reflects the server's current state.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 关闭webview中缓存
        // An https page cannot pull http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        recharge_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any other value shows it at that value (for example,
                // 40 shows the bar at 40).
                if (newProgress == 100) {
                    recharge_pb.setVisibility(View.GONE);
                } else {
                    recharge_pb.setVisibility(View.VISIBLE);
                    recharge_pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("进度", "onReceivedTitle: " + title);
                // A null title leaves the previous title text in place.
                if (title != null) {
                    setTitleText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        recharge_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("进度", "shouldOverrideUrlLoading: " + url);
                // Loading the URL here and returning true keeps every link inside this WebView.
                // isRedirect marks the next page start as coming from such a navigation.
                view.loadUrl(url);
                // 说明是重定向
                isRedirect = true;
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                recharge_pb.setVisibility(View.VISIBLE);
                Log.e("进度", "onPageStarted: ");
                // 进行标识不是重定向
                if (isRedirect) {
                    isCommit = false;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("进度", "onPageFinished: " + url);
                // Clearing isRedirect here means a later load that was not overridden leaves
                // isCommit untouched.
                if (isRedirect) {
                    isCommit = true;
                    isRedirect = false;
                }
                recharge_pb.setVisibility(View.GONE);
                // Close is shown only once there is history to go back through; on the first page
                // it stays hidden.
                if (recharge_web_view.canGoBack()) {
                    mTitleBarView.setRightVisible(true);
                } else {
                    mTitleBarView.setRightVisible(false);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("进度", "onReceivedError: " + error);
                // With this signature the callback can also fire for failed subresources, so the
                // toast may appear while the main page still renders.
                recharge_pb.setVisibility(View.GONE);
                Toast.makeText(RechargeActivity.this, getString(R.string.smart_bottom_srlTextFailed), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Flags shared by the WebViewClient callbacks, all of which run on the UI thread.
     */
    private boolean isRedirect = false;
    private boolean isCommit = false;

    private void initTitle() {
        showBack(true);
    }

    @Override
    public void showBackWithText(boolean showText) {
        ThemeResourceHelper tHelper = ThemeResourceHelper.getInstance(this);
        // mTitleBarView is assigned only here, and onPageFinished dereferences it, so this must
        // run before the first page finishes.
        mTitleBarView = findViewById(R.id.title_bar);
        if (showText) {
            mTitleBarView.setLeftText(R.string.back);
        } else {
            mTitleBarView.setLeftText("");
        }
        // Close starts hidden; onPageFinished reveals it once the WebView has back history.
        mTitleBarView.setRightText(R.string.close);
        mTitleBarView.setRightVisible(false);
        mTitleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBarView.setLeftTextDrawable(tHelper.getDrawableByAttr(R.attr.title_back_icon,
                getResources().getDrawable(R.drawable.ic_return_default)));
        mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key: step back through page history, and finish only when
                // none is left.
                if (recharge_web_view.canGoBack()) {
                    recharge_web_view.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With history, the event is consumed and the WebView steps back instead of closing.
        if (recharge_web_view.canGoBack()) {
            recharge_web_view.goBack();
            return true;
        }
        // With no history the activity finishes, and the event still passes to the base class.
        finish();
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // obj is cast to String, so any other what value is ignored and what 1 must carry a
            // URL string.
            if (msg.what == 1) {
                String obj = (String) msg.obj;
                recharge_web_view.loadUrl(obj);
            }
        }
    };

    //JS调用java类的方法，供页面JS 调用
    public final class InJavaScriptLocalObj {

        /**
         * Page JavaScript can call these methods once the object is added with
         * addJavascriptInterface; each method only logs the string it receives.
         */
        @JavascriptInterface
        public void showSource(String html) {
            Log.e("InJavaScriptLocalObj", "showSource: " + html);

        }

        @JavascriptInterface
        public void showDescription(String str) {
            Log.e("InJavaScriptLocalObj", "showDescription: " + str);
        }

    }

}
