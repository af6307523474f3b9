/*
 * Two-button confirmation dialog built on BaseDialog. The constructors store the message and
 * optional button labels, and initView writes them into the dialog_confirm layout. onViewClick
 * dismisses the dialog before telling the listener which button was hit. Empty or null strings
 * leave the layout's own text in place.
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

public class Confirm_Dia extends BaseDialog {



    private TextView tvTitle;
    private TextView tvCancle;
    private TextView tvConfirm;
    private String title;
    private String confirm;
    private String cancle;

    private IDialogListener iDialogListener;
    public Confirm_Dia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }


    public Confirm_Dia(@NonNull Context context,String title) {
        super(context);
        this.title = title;
    }
    public Confirm_Dia(@NonNull Context context,String title,String confirm) {
        super(context);
        this.title = title;
        this.confirm = confirm;
    }
    public Confirm_Dia(@NonNull Context context,String title,String confirm,String cancle) {
        super(context);
        this.title = title;
        this.confirm = confirm;
        this.cancle = cancle;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.dialog_confirm;
    }


    @Override
    protected void initWindow() {
        windowDeploy(-2, -2, Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Moves the centered window down by 45 dp through dip2px. The change only applies once it
        // is written back with setAttributes.
        layoutParams.y += dip2px(getContext(), 45);
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        // Both buttons come from getViewAndClick, and onViewClick tells them apart by id.
        tvConfirm = getViewAndClick(R.id.btn_confirm);
        tvCancle = getViewAndClick(R.id.btn_cancle);
        if (!TextUtils.isEmpty(confirm)){
            tvConfirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancle)){
            tvCancle.setText(cancle);
        }


    }

    /**
     * This only has an effect after initView has bound tvTitle. Earlier calls are dropped, and the
     * text is not stored for later.
     */
    public void setTitleStr(String title){
        if (tvTitle != null){
            tvTitle.setText(title);
        }
    }
    /**
     * The argument goes straight to setTextColor, which takes a color value rather than a resource
     * id.
     */
    public void setTitleColor(int resId){
        if (tvTitle != null){
            tvTitle.setTextColor(resId);
        }
    }

    @Override
    protected void initData() {


    }


    @Override
    public void onViewClick(View view) {
        // Dismisses before calling back, so the listener runs while the dialog is already closing.
        // Clicks on other ids only dismiss.
        dismiss();
        if (iDialogListener != null){
            if (view.getId() == R.id.btn_confirm){
                iDialogListener.onConfirm();
            }else if (view.getId() == R.id.btn_cancle){
                iDialogListener.onCancle();
            }
        }
    }
}
