/*
 * Shows the about screen: a version line built from the app name and the version name, two static
 * text lines, and a tappable data-and-privacy entry that opens a web page. onCreate sets the
 * layout before initTitle and initComponent, because both look up views in that layout. onClick
 * then builds a language-specific URL and passes it to WebViewActivity through intent extras,
 * together with a title.
 */
package app.raldelin.io.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import com.app.base.utils.SlidingLayout;

public class AboutAct extends BaseActivity implements View.OnClickListener {

    private TextView mVersionText;
    private TextView mWebSiteHint;
    private TextView mCopyRight;
    private TextView data_protect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);
        mContext = this;
        initTitle();
        initComponent();
         new SlidingLayout(this).bindActivity(this);
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initTitle() {
        showBack(true);
        setTitleText(R.string.about_us);
    }

    private void initComponent(){
        mVersionText = findViewById(R.id.version);
        // The app name, a literal "v" and the version name are joined with no space between them,
        // so a name "Foo" and a version "1.2" give "Foov1.2".
        mVersionText.setText(getString(R.string.ochat_app_name) + "v" + FeatureFunction.getAppVersionName(this));
        mWebSiteHint = findViewById(R.id.website_hint);
        mWebSiteHint.setText(BMapApiApp.getInstance().getResources().getString(R.string.visit_website));
        mCopyRight = findViewById(R.id.copyright);
        mCopyRight.setText(BMapApiApp.getInstance().getResources().getString(R.string.copyright));
        data_protect = findViewById(R.id.data_protect);
        data_protect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.data_protect){//数据与隐私保护
            // The query suffix depends on ResearchCommon.isZh: zh-cn when it reports Chinese,
            // otherwise en-us. Every non-Chinese locale therefore gets the English page.
            String url = ResearchInfo.SERVER_PREFIX + "/User/api/DataAndPrivacyUrl";
            if (ResearchCommon.isZh(mContext)){//中文
                url += "?l=zh-cn";
            } else {//英文
                url += "?l=en-us";
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getResources().getString(R.string.data_privacy_protect));
            startActivity(intent);
        }
    }
}
