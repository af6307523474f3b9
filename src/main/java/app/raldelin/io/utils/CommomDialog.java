/*
 * Confirm/cancel dialog. The constructors and the chaining setters store its texts, and onCreate
 * copies them into the dialog_commom layout when the dialog is first shown. Because of this,
 * setters must be called before show(); later calls do not update the views. Button clicks are
 * reported through OnCloseListener, with true for submit and false for cancel.
 */
package app.raldelin.io.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.raldelin.io.R;

public class CommomDialog extends Dialog implements View.OnClickListener {
    private String content;
    /**
     * Only the four-argument constructor sets this; with any other constructor, clicks reach no
     * callback.
     */
    private OnCloseListener listener;
    private Context mContext;
    private String title;
    private String positiveName;
    private String negativeName;
    private TextView contentTxt;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;

    public CommomDialog(Context context) {
        super(context);
        mContext = context;

    }

    public CommomDialog(Context context, String content) {
        // Applies the app's dialog theme; the one-argument constructor keeps the default theme.
        super(context, R.style.dialog);  //R.style.dialog 是自定义样式
        this.mContext = context;
        this.content = content;

    }

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);

        this.mContext = context;
        this.content = content;
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * This String overload returns this for chaining and stores text for the layout's title view,
     * not the window title.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    //按钮点击回调, confirm 为 true 表示点击了确认
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Tapping outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        contentTxt.setText(content);
        // Null or empty labels leave the layout's own default texts in place.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Submit does not dismiss; the listener must dismiss the dialog it receives if the
            // dialog should close.
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Cancel always dismisses, after the listener has run.
                this.dismiss();
                break;
        }
    }
}
