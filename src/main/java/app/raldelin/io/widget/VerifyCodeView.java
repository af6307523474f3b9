/*
 * Builds a row of six equal-width bordered boxes and lays a transparent numeric EditText of the
 * same 44dp height over them. Taps and typing go to the EditText, while the boxes show what was
 * typed. A text watcher copies each character of the input into its box after every change, and
 * getVerifyCode returns the raw input text.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;

import com.app.base.utils.MyTextWatcher;

/**
 * 6 位验证码输入: 一排方框显示已输入的数字, 实际输入在覆盖其上的透明输入框(R.id.et_code)中
 */
public class VerifyCodeView extends FrameLayout {
    private static final int LENGTH = 6;
    private final EditText editText;
    private final TextView[] boxes = new TextView[LENGTH];

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            // Size in sp, since setTextSize(float) takes scaled pixels.
            box.setTextSize(22);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // Zero width with weight 1 splits the row evenly among the six boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // Gives the field a fixed id, which Android uses to save and restore the typed text.
        editText.setId(R.id.et_code);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at six characters, matching the box count, so the watcher never gets more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Text, background and cursor are hidden so only the boxes beneath show the code.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites every box on each change and blanks those past the current length, so
                // deletions also clear boxes.
                for (int i = 0; i < LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
            }
        });
        // Added after the row so it sits on top and receives the touches.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
    }

    public String getVerifyCode() {
        // Returns whatever has been typed, which may be fewer than six digits or empty.
        return editText.getText().toString();
    }
}
