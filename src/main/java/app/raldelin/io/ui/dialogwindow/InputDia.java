/*
 * Centered dialog with a text field and confirm and cancel buttons, reporting the button tapped to
 * an IDialogListener. BaseDialog calls the init hooks to place the window and build the views;
 * callers read the typed text with getInput and can clear it with resetInput.
 */
package app.raldelin.io.ui.dialogwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;

import com.app.base.dialog.BaseDialog;
import com.app.base.dialog.IDialogListener;

public class InputDia extends BaseDialog {
    private IDialogListener iDialogListener;

    private TextView tvConfirm, tvCancle;
    private String title, confirm, cancle;
    EditText input;

    public InputDia(Context context, String title) {
        super(context);
        this.title = title;
    }

    public InputDia(Context context, String title, String confirm) {
        super(context);
        this.title = title;
        this.confirm = confirm;
    }

    public InputDia(Context context, String title, String confirm, String cancle) {
        super(context);
        this.title = title;
        this.confirm = confirm;
        this.cancle = cancle;
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public InputDia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }

    @Override
    protected void initWindow() {

        /*这里设置dialog的布局大小*/
        windowDeploy(-2.0f, -2.0f, Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Moves the dialog down from center by 45 dp, converted to pixels by dip2px.
        params.y = params.y + dip2px(getContext(), 45);
        getWindow().setAttributes(params);
        /*设置是否可以通过返回键取消*/
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    protected void initView() {
        input = findViewById(R.id.et);
        tvConfirm = (TextView) getViewAndClick(R.id.btn_confirm);
        tvCancle = (TextView) getViewAndClick(R.id.btn_cancle);

        // Custom button labels replace the layout's defaults only when not null or empty.
        if (!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancle)) {
            tvCancle.setText(cancle);
        }

    }
    public void resetInput(){
        if(input!=null){
            input.setText("");
        }
    }

    public String getInput() {
        // Returns null for an empty or not yet built field; otherwise the text trimmed, so input
        // of only spaces gives "" rather than null.
        if (input == null || input.length() <= 0) return null;
        return input.getText().toString().trim();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // Cancel closes the dialog before calling onCancle.
                dismiss();
                if (null != iDialogListener) {
                    iDialogListener.onCancle();
                }
                break;
            case R.id.btn_confirm:

                // Confirm does not close the dialog; onConfirm decides whether to dismiss, for
                // example after checking getInput.
                if (null != iDialogListener) {
                    iDialogListener.onConfirm();
                }
                break;
        }
    }
}
