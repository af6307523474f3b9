/*
 * Shows a centred update prompt with a version line, a change log, a title and confirm and cancel
 * buttons. The three constructors differ only in which strings they store; any string not passed
 * stays null. initView then keeps the layout's own text for every field that is null or empty.
 * Button taps go to onViewClick. With a listener set, the listener decides what happens and the
 * dialog does not close itself. Without one, either button just dismisses.
 */
package app.raldelin.io.ui.dialogwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.raldelin.io.R;

import com.app.base.dialog.BaseDialog;
import com.app.base.dialog.IDialogListener;

public class UpDataDia extends BaseDialog {
    private IDialogListener iDialogListener;
    private String content;
    private String contentLog;
    private String title;
    private String confirm;
    private String cancle;

    private TextView tvContent, tvConfirm, tvCancle, tvContentLog, tvTitle;

    @Override
    protected int initLayoutId() {
        return R.layout.client_dialog;
    }

    public UpDataDia(Context context, String content,String contentLog, String title) {
        super(context);
        this.content = content;
        this.title = title;
        this.contentLog = contentLog;
    }

    public UpDataDia(Context context, String content,String contentLog,String confirm, String title) {
        super(context);
        this.content = content;
        this.confirm = confirm;
        this.title = title;
        this.contentLog = contentLog;
    }

    public UpDataDia(Context context, String content,String contentLog, String confirm, String cancle, String title) {
        super(context);
        this.content = content;
        this.confirm = confirm;
        this.cancle = cancle;
        this.title = title;
        this.contentLog = contentLog;
    }

    /**
     * Returns this so it can be chained straight after a constructor.
     */
    public UpDataDia setiDialogListener(IDialogListener iDialogListener) {
        this.iDialogListener = iDialogListener;
        return this;
    }

    @Override
    protected void initWindow() {
         // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the window wraps its content
         // in both directions and is centred.
         windowDeploy(-2, -2, Gravity.CENTER);


        // 设置参数
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Adds the result of dip2px for 45 to the window's vertical offset, moving the centred
        // dialog off the exact middle.
        lp.y += dip2px(getContext(), 45);
        dialogWindow.setAttributes(lp);

        // Both the back key and a tap outside close the dialog.
        setCancelable(true);// 按返回键是否取消 true可取消
        setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
    }

    @Override
    protected void initView() {

        tvContent = findViewById(R.id.updateVersion);
        // Guarding with isEmpty keeps the layout's default text when the constructor left the
        // field null or passed "".
        if(!TextUtils.isEmpty(content))
            tvContent.setText(content);

        tvContentLog = findViewById(R.id.updatelog);
        if(!TextUtils.isEmpty(contentLog))
            tvContentLog.setText(contentLog);

        tvTitle = findViewById(R.id.title);
        if(!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        // The buttons come from getViewAndClick rather than findViewById, since they are the views
        // onViewClick must react to.
        tvConfirm = (TextView) getViewAndClick(R.id.btn_confirm);
        if(!TextUtils.isEmpty(confirm))
            tvConfirm.setText(confirm);

        tvCancle = (TextView) getViewAndClick(R.id.btn_cancle);
        if(!TextUtils.isEmpty(cancle))
            tvCancle.setText(cancle);
    }
    @Override
    protected void initData() {

    }
    @Override
    public void onViewClick(View view) {
        // Only the two button ids are handled; other views that reach here do nothing.
        int id = view.getId();
        if (id == R.id.btn_confirm) {
            if (null != iDialogListener) {
                // The dialog stays open here, so the listener has to dismiss it if it should
                // close.
                iDialogListener.onConfirm();
            } else
                dismiss();
        } else if (id == R.id.btn_cancle) {
            if (null != iDialogListener) {
                iDialogListener.onCancle();
            } else
                dismiss();
        }
    }
}
