/*
 * Edits one text field and returns it. The type extra picks the title and the result extra, and
 * content pre-fills the box. Tapping the title's save text trims the input, checks the nickname
 * length, and finishes with RESULT_OK.
 */
package app.raldelin.io.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;

import com.app.base.utils.toast.ToastUtils;

/**
 * 填写一项资料并返回 (RESULT_OK): type 12 昵称 (extra nickname), 4 个性签名 (extra sign); content 为原来的内容,
 * defalut 为 true 时用默认主题
 */
public class WriteUserInfoActivity extends BaseActivity {

    public static final int TYPE_NICKNAME = 12;
    public static final int TYPE_SIGN = 4;

    private int mType;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        // A missing type is treated as a nickname.
        mType = getIntent().getIntExtra("type", TYPE_NICKNAME);
        showBack(true);
        setTitleText(mType == TYPE_SIGN ? R.string.screens_signature : R.string.nickname);
        TextView right = getTitleRightText();
        right.setText(R.string.save);
        right.setOnClickListener(this);

        mEditText = findViewById(R.id.et_content);
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            mEditText.setText(content);
            // Puts the cursor at the end of the old text.
            mEditText.setSelection(content.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The text is trimmed first, so "  a " counts as one character and is rejected as a
        // nickname.
        String text = mEditText.getText().toString().trim();
        Intent data = new Intent();
        if (mType == TYPE_SIGN) {
            // A signature is not checked, so an empty one is returned as it is.
            data.putExtra("sign", text);
        } else {
            // 与注册时填写昵称的限制相同: 2 到 20 个字
            if (text.length() == 0) {
                ToastUtils.showShort(mContext, getString(R.string.nick_must_in));
                return;
            } else if (text.length() < 2 || text.length() > 20) {
                ToastUtils.showShort(mContext, getString(R.string.nickName_limit));
                return;
            }
            data.putExtra("nickname", text);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getFontSizeAndTheme(String fontName, int fontSizeLevel) {
        // 注册流程中 (extra defalut) 用默认主题
        if (getIntent().getBooleanExtra("defalut", false)) {
            // With the extra set, the user's font and theme settings are ignored here.
            return R.style.MyTheme_Default_NormalSize;
        }
        return super.getFontSizeAndTheme(fontName, fontSizeLevel);
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
