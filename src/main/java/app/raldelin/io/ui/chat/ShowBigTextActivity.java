/*
 * Displays one chat message full screen: text with emoji codes run through EmojiUtil or, when the
 * intent's "typefile" extra is 8, a GIF loaded from the "content" extra into a 150dp square.
 * onCreate reads the content and calls init. init sets the status bar style from the theme, shows
 * one of the two views and hides the other, and makes a tap anywhere on the root layout close the
 * screen.
 */
package app.raldelin.io.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.image.ImgLoadUtils;
import com.aries.ui.view.title.TitleBarView;

import java.io.File;

/**
 * 展示大表情 放大显示表情 消息
 */
public class ShowBigTextActivity extends BaseActivity implements View.OnClickListener {
    TextView showBigText;
    private String strcontent;
    private ThemeResourceHelper mResourceHelper;
    private TitleBarView mTitleBarView;
    private ImageView imageView;
    /**
     * Matches "emoji_" followed by zero to three digits, so "emoji_", "emoji_7" and "emoji_123"
     * all match; it is passed to EmojiUtil.getExpressionString together with the message text.
     */
    public static final String EMOJIREX = "emoji_[\\d]{0,3}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_show_big_text);
        strcontent = getIntent().getStringExtra("content");
        init();

    }

    private void init() {
        mTitleBarView = findViewById(R.id.title_bar);
        mTitleBarView.setDividerVisible(false);
        String tName = getThemeInfo();
        // Only the night theme name turns light status bar mode off, so the icons suit a dark
        // title bar; a null or any other theme name takes the light branch.
        if (tName != null && tName.equals("MyTheme_Night")) {
            mTitleBarView.setStatusBarLightMode(this, false);
        } else {
            mTitleBarView.setStatusBarLightMode(this, true);
        }
        mResourceHelper = ThemeResourceHelper.getInstance(this);
        showBigText = (TextView) findViewById(R.id.show_big_text);
        imageView = (ImageView) findViewById(R.id.img);
        // A missing extra defaults to 0, which shows the text view; only the value 8 selects the
        // GIF view.
        int typefile = getIntent().getIntExtra("typefile",0);
        if(typefile == 8){
            initGif();
        }else{
            initText();
        }
        findViewById(R.id.ll_sRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowBigTextActivity.this.finish();
            }
        });


    }

    private void initGif() {
        showBigText.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        String strGifPath = getIntent().getStringExtra("content");
        setGifForImage(strGifPath);
    }

    private void initText() {
        showBigText.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        showBigText.setText(EmojiUtil.getExpressionString(getBaseContext(), strcontent, EMOJIREX));
    }

    /**
     * A null or empty path skips everything, leaving the image view at its layout size with
     * nothing loaded. The cast requires the image view's parent to be a LinearLayout. Both
     * branches pass the gif_waiting drawable to the same loader call.
     */
    private void setGifForImage(String gifPath) {
        if (!TextUtils.isEmpty(gifPath)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            params.width = FeatureFunction.dip2px(this, 150);
            params.height = FeatureFunction.dip2px(this, 150);
            imageView.setLayoutParams(params);
            File gifFi = new File(gifPath);
            if (gifFi.exists()) {
               ImgLoadUtils.loadDefaleId(this, imageView, gifPath, R.drawable.gif_waiting);
            } else {
                ImgLoadUtils.loadDefaleId(mContext, imageView, gifPath, R.drawable.gif_waiting);
            }
        }
    }

    @Override
    public void notifyByThemeChanged() {

    }


}
