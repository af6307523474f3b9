/*
 * Single-button alert on the other_device_login_alertdialong layout with an optional title, a
 * message and an OK label. initView binds the views and fills in non-empty strings, and setContent
 * and setTitleColor adjust them later. onViewClick closes the dialog and calls onConfirm only for
 * the OK button. showNotCancle shows the dialog with back and outside-touch dismissal turned off.
 */
package com.app.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.base.R;

public class OnlyOk_Dia extends BaseDialog {

    private TextView tvConfirm;
    private String title;
    private TextView tvTitle;
    private String confirm;
    private TextView tvContent;
    private String content;

    private IDialogListener iDialogListener;

    public OnlyOk_Dia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }


    public OnlyOk_Dia(@NonNull Context context, String content) {
        super(context);
        this.content = content;
    }

    /**
     * Note the argument order: this form takes (content, confirm), while the four-argument form
     * puts title first.
     */
    public OnlyOk_Dia(@NonNull Context context, String content, String confirm) {
        super(context);
        this.content = content;
        this.confirm = confirm;
    }

    public OnlyOk_Dia(@NonNull Context context, String title, String content, String confirm) {
        super(context);
        this.title = title;
        this.confirm = confirm;
        this.content = content;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.other_device_login_alertdialong;
    }


    @Override
    protected void initWindow() {
        windowDeploy(-2, -2, Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.y += dip2px(getContext(), 45);
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        tvConfirm = getViewAndClick(R.id.btn_ok);
        // The content view is also fetched through getViewAndClick. onViewClick ignores every id
        // except btn_ok, so tapping the content does nothing here.
        tvContent = getViewAndClick(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        if (!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        }


    }

    @Override
    protected void initData() {


    }

    public void setTitleColor(int resId) {
        if (tvTitle != null) {
            tvTitle.setTextColor(resId);
        }
    }
    /**
     * Stores the text as well as setting it, so a call made before initView still shows once the
     * view is built.
     */
    public void setContent(String content) {
        this.content = content;
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    /**
     * The cancel flags are turned off after show(). They therefore override the true values from
     * initWindow whenever showing is what runs initWindow.
     */
    public void showNotCancle(){
           show();
           setCancelable(false);
           setCanceledOnTouchOutside(false);
    }
    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            dismiss();
            if (iDialogListener != null) {
                iDialogListener.onConfirm();
            }
        }
    }
}
