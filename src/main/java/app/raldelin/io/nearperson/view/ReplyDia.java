/*
 * A centered dialog with a text field and confirm and cancel buttons, whose labels the
 * constructors can replace. BaseDialog's hooks set up the window, bind the views and supply the
 * layout. A click on either button goes to the optional IDialogListener and then dismisses the
 * dialog. The listener callbacks take no arguments, so callers read the typed text with getEttext.
 */
package app.raldelin.io.nearperson.view;

import android.annotation.SuppressLint;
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

public class ReplyDia extends BaseDialog {

    /**
     * Custom button labels. Null or empty keeps the text from the layout.
     */
    private String cancle, confirm;

    private EditText etContent;
    private TextView tvCancle, tvConfirm;

    private IDialogListener iDialogListener;


    public ReplyDia(Context context) {
        super(context);
    }


    public ReplyDia(Context context, String confirm) {
        super(context);
        this.confirm = confirm;

    }


    public ReplyDia(Context context, String confirm, String cancle) {
        super(context);
        this.confirm = confirm;
        this.cancle = cancle;

    }


    /**
     * Returns this so it can be chained after the constructor. Without a listener, button clicks
     * still dismiss the dialog.
     */
    public ReplyDia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Shifts the centered window by 45, converted through dip2px. The changed attributes only
        // take effect once they are set back on the window.
        params.y += dip2px(getContext(), 45);
        getWindow().setAttributes(params);
        // A back press or an outside touch cancels the dialog without calling the listener, since
        // only onViewClick reports to it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The keyboard starts hidden. ADJUST_RESIZE shrinks the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        etContent = getView(R.id.et_content);
        tvConfirm = getViewAndClick(R.id.btn_confirm);
        tvCancle = getViewAndClick(R.id.btn_cancle);
        if (!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancle)) {
            tvCancle.setText(cancle);
        }
    }

    /**
     * Returns the trimmed input, for example "  hi " gives "hi", or an empty string before
     * initView has bound the field.
     */
    public String getEttext() {
        if (etContent != null) {
            return etContent.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewClick(View view) {
        if (iDialogListener != null) {
            if (view.getId() == R.id.btn_confirm) {
                iDialogListener.onConfirm();

            } else if (view.getId() == R.id.btn_cancle) {
                iDialogListener.onCancle();
            }
        }
        // Dismisses on every click, after the listener has run, so the listener can still read
        // getEttext.
        dismiss();

    }

    @Override
    protected int initLayoutId() {
        return R.layout.greet_reply_dia;
    }


}
