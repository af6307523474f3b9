/*
 * Error message dialog on the dialog_error layout with one confirm button, using the same window
 * setup and placement as Confirm_Dia. initView fills in the message and the confirm label when
 * they are non-empty. onViewClick dismisses the dialog and then calls onConfirm for the confirm
 * button. onCancle is never called from this class.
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

public class ErrorDia extends BaseDialog {


    private TextView tvTitle;
    private TextView tvCancle;
    private TextView tvConfirm;
    private String title;
    private String confirm;
    private String cancle;

    private IDialogListener iDialogListener;
    public ErrorDia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }


    public ErrorDia(@NonNull Context context,String title) {
        super(context);
        this.title = title;
    }
    public ErrorDia(@NonNull Context context,String title,String confirm) {
        super(context);
        this.title = title;
        this.confirm = confirm;
    }
    public ErrorDia(@NonNull Context context,String title,String confirm,String cancle) {
        super(context);
        this.title = title;
        this.confirm = confirm;
        this.cancle = cancle;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.dialog_error;
    }


    @Override
    protected void initWindow() {
        windowDeploy(-2, -2, Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Shifts the centered window 45 dp down and writes it back with setAttributes so the
        // change takes effect.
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
        // Only the confirm button is bound through getViewAndClick.
        tvConfirm = getViewAndClick(R.id.btn_confirm);
        if (!TextUtils.isEmpty(confirm)){
            tvConfirm.setText(confirm);
        }
        // tvCancle is never bound in this dialog
        if (!TextUtils.isEmpty(cancle) && tvCancle != null){
            tvCancle.setText(cancle);
        }


    }
    @Override
    protected void initData() {


    }


    @Override
    public void onViewClick(View view) {
        // Runs BaseDialog's own click handling first and then dismisses, so any base behaviour
        // happens before the listener.
        super.onViewClick(view);
        dismiss();
        if (iDialogListener != null){
            // Only the confirm id reaches the listener; any other clicked id just dismisses.
            if (view.getId() == R.id.btn_confirm){
                iDialogListener.onConfirm();
            }
        }
    }
}
