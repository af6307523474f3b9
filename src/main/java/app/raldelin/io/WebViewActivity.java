package app.raldelin.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.raldelin.io.base.BaseActivity;

import com.app.base.utils.SlidingLayout;
import com.aries.ui.view.title.TitleBarView;

/**
 * 展示网页内容Activity
 */

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private TitleBarView mTitleBarView;
	private String urlstr, title;
	private WebView webView;
	private FrameLayout layout_layer;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		//获取传递过来的url字段
		urlstr = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if(!urlstr.contains("://")){
			urlstr = "http://" + urlstr;
		}
		initTitle();
		init();
		SlidingLayout rootView = new SlidingLayout(this);
		rootView.bindActivity(this);
		String theme = getThemeInfo();
		// layout_layer is assigned in init, so this check has to run after init().
		if(theme!=null && "MyTheme_Night".equals(theme)){
			layout_layer.setVisibility(View.VISIBLE);
		}
	}

	// 初始化标题
	private void initTitle() {
		mTitleBarView = findViewById(R.id.title_bar);
		showBack(true);
		setTitleText(title);
		mTitleBarView.setTitleMainTextColor(Color.BLACK);
		mTitleBarView.setDividerVisible(true);
		mTitleBarView.setLeftTextColor(Color.BLACK);
		mTitleBarView.setLeftTextDrawable(getResources().getDrawable(R.drawable.ic_return_default));
		mTitleBarView.setBackgroundColor(Color.WHITE);
		mTitleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard, then goes back one page; the activity finishes only when the
				// WebView has no history left.
				hintKeyBoard();
				if(webView.canGoBack()){
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}
	
	private void init() {

		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.webView);
		layout_layer = (FrameLayout) findViewById(R.id.layout_layer);
		webView.reload();
		// 支持js
		webView.getSettings().setJavaScriptEnabled(true);
		//清除所有缓存
		webView.clearCache(true);
		//清除历史记录
		webView.clearHistory();
		//webview 获取焦点
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		// One directory under the app cache dir serves as both the app cache path and the database
		// path.
		String dir = this.getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
		settings.setAppCachePath(dir);
		settings.setDatabasePath(dir);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages loaded from file URLs get no access to other origins or to other file URLs.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		Log.d("vfdvbfgbfjdb", "urlstr: " + urlstr);
		webView.loadUrl(urlstr);

		webView.setWebViewClient(new WebViewClient() {
			// 外部应用的链接交给系统打开，其余链接按点击检测结果决定是否在当前webview里跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("vfdvbfgbfjdb", "url: " + url);
				if(url == null) {
					return false;
				}
				if (!url.startsWith("https") && !url.startsWith("HTTP")) {
					try {
						if (url.startsWith("weixin://") || url.startsWith("alipays://") ||
								url.startsWith("mailto:") || url.startsWith("tel:") ||
								url.startsWith("uhome://") || url.startsWith("baiduboxlite://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				Log.d("vfdvjfdvfvd", "hittestresult: " + hitTestResult);
				// The WebView is told the app handled the URL only when it reports no hit-test
				// result; when a result is present, the URL loads in this WebView.
				return hitTestResult == null;
			}
		});

		//设置返回键监听事件，如果当前webview有回退的内容，就在当前页面回退一步
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//对返回键进行监听
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.d("xdscdcscerercxcc", "1");
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						Log.d("xdscdcscerercxcc", "webView.canGoBack(): " + webView.canGoBack());
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Progress below 100 afterwards, as on a new navigation,
				// shows the bar again before its value is set.
				if(newProgress == 100){
					bar.setVisibility(View.GONE);
				}
				else{
					if(View.GONE == bar.getVisibility()){
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void notifyByThemeChanged() {
		
	}

}
