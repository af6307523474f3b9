/*
 * Shows a label and a content text in one row, with an optional line below, styled from XML
 * attributes. The constructor inflates the row and reads size, color, text and line settings. It
 * then sends the content values through the same public setters that callers use later. Each time
 * the content text is set, the content view's left padding is pushed past the label's measured
 * width after a short delay.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.raldelin.io.R;

public class EditInfoOptionView extends RelativeLayout {

    private TextView tvName;
    private TextView tvContent;
    private View vLine;

    public EditInfoOptionView(@NonNull Context context) {
        this(context, null);
    }

    public EditInfoOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditInfoOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Attributes are read by raw styleable index, so these numbers must stay in step with the
        // order of the declared attributes.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditInfoOptionView);
        float nameSize = array.getDimension(2, 0);
        int nameColor = array.getColor(1, 0);
        String name = array.getString(3);

        float contentSize = array.getDimension(8, 0);
        int contentColor = array.getColor(5, 0);
        int contentHintColor = array.getColor(6, 0);

        String contentStr = array.getString(9);
        String contentStrHint = array.getString(7);

        int lineColor = array.getColor(4, 0);
        // The line stays visible unless the attribute turns it off.
        boolean isLineShow = array.getBoolean(0, true);
        if (vLine != null) {
            vLine.setVisibility(isLineShow ? VISIBLE : GONE);
            vLine.setBackgroundColor(lineColor);
        }
        // Recycling comes after every read, because the TypedArray must not be used once it is
        // returned.
        array.recycle();
        if (tvName != null) {
            // A size or color of zero, or empty text, means "not set" and keeps the layout's own
            // value, so a color of 0 (fully transparent) cannot be applied this way.
            if (nameSize > 0) {
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
            }
            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
            }
            if (nameColor != 0) {
                tvName.setTextColor(nameColor);
            }
        }

        if (tvContent != null) {
            if (contentSize > 0) {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            }
            setContentHintStr(contentStrHint);
            setContentStr(contentStr);
            setContentColor(contentColor);
            setContentHintColor(contentHintColor);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.option_view_edit_info, this);
        tvName = findViewById(R.id.tvName);
        tvContent = findViewById(R.id.tvContent);
        vLine = findViewById(R.id.vLine);
    }

    public void initData(@StringRes int name, String content) {
        if (tvName == null) {
            tvName = findViewById(R.id.tv);
        }
        tvName.setText(name);
        setContentStr(content);

    }

    public void setContentStr(String content) {
        if (tvContent == null) {
            tvContent = findViewById(R.id.tvContent);
        }
        // Null and empty text both clear the view.
        if (TextUtils.isEmpty(content)) {
            tvContent.setText("");
        } else {
            tvContent.setText(content);
        }
        // After 300 ms the label has been measured, and the content gets a left padding of the
        // label's width plus 2 px. For example, a 120 px label gives 122 px, so the content starts
        // just after the label. Each call posts its own delayed update.
        tvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvContent.setPadding(tvName.getMeasuredWidth() + 2, 0, 0, 0);
            }
        }, 300);

    }

    public void setContentHintStr(String contentHint) {
        if (tvContent == null) {
            tvContent = findViewById(R.id.tvContent);
        }
        if (TextUtils.isEmpty(contentHint)) {
            tvContent.setHint("");
        } else {
            tvContent.setHint(contentHint);
        }
    }

    public void setContentHintColor(int contentHintColor) {
        // As in the constructor, zero is skipped as "no color".
        if (contentHintColor != 0) {
            tvContent.setHintTextColor(contentHintColor);
        }
    }

    public void setContentColor(int contentColor) {
        if (contentColor != 0) {
            tvContent.setTextColor(contentColor);
        }
    }
}
