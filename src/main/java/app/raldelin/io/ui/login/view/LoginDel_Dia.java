/*
 * Shows a centered, cancelable dialog that displays an account string and two buttons whose labels
 * can be overridden. The constructors only store strings, and initView applies them to the views
 * afterwards. A click on either button calls the matching method of an optional IDialogListener
 * and then always closes the dialog.
 */
package app.raldelin.io.ui.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.raldelin.io.R;

import com.app.base.dialog.BaseDialog;
import com.app.base.dialog.IDialogListener;

public class LoginDel_Dia extends BaseDialog {
    private TextView tv_account;//账号
    private String account;
    private String confirm;
    private String cancle;
    private IDialogListener iDialogListener;
    private TextView tvConfirm;
    private TextView tvCancle;

    public LoginDel_Dia(Context context) {
        super(context);
    }
    public LoginDel_Dia(Context context, String account,String confirm) {
        super(context);
        this.account = account;
        this.confirm = confirm;
    }
    /**
     * Any of these strings may be null or empty, in which case initView keeps the text from the
     * layout.
     */
    public LoginDel_Dia(Context context, String account, String confirm, String cancle) {
        super(context);
        this.account = account;
        this.confirm = confirm;
        this.cancle = cancle;
    }

    public LoginDel_Dia(Context context, String account) {
        super(context);
        this.account = account;
    }
    /**
     * Returns this so it can be chained after a constructor; a listener set after a click misses
     * that click.
     */
    public LoginDel_Dia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }

    @Override
    protected void initWindow() {
        // -2 is the value of WRAP_CONTENT in Android layout params.
        windowDeploy(-2, -2, Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With centered gravity, a positive y moves the window down from the center by the
        // converted value of 45.
        params.y += dip2px(getContext(),45);
        getWindow().setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void initView() {
        tv_account = (TextView) findViewById(R.id.tv_account);
        if (!TextUtils.isEmpty(account)) {
            tv_account.setText(account);
        }
        // These two ids are the only ones onViewClick tells apart.
        tvConfirm = (TextView) getViewAndClick(R.id.btn_confirm);
        tvCancle = (TextView) getViewAndClick(R.id.btn_cancle);
        if (!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancle)) {
            tvCancle.setText(cancle);
        }
    }
    @Override
    protected int initLayoutId() {
        return R.layout.dialog_login_del_account;
    }
    @Override
    public void onViewClick(View v) {
        // With no listener set, a click still reaches dismiss below.
        if (iDialogListener != null) {
            if (v.getId() == R.id.btn_confirm) {
                iDialogListener.onConfirm();
            } else if (v.getId() == R.id.btn_cancle) {
                iDialogListener.onCancle();
            }
    }
       // Runs after the callback, so the listener sees the dialog before it closes.
       dismiss();
    }
}
