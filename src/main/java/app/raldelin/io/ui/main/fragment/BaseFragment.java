/*
 * Base fragment giving subclasses loading dialogs and short toasts. It keeps two separate dialogs.
 * A UIProgressDialog is built lazily, reused by both showLoading overloads and hideProgressDialog,
 * and released in onDestroyView. A CustomProgressDialog is created anew on each showProgressDialog
 * or setBaseShowProgressDialogNotCancel call and kept in a protected field for subclasses.
 */
package app.raldelin.io.ui.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.widget.CustomProgressDialog;

import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.widget.progress.UIProgressDialog;

public class BaseFragment extends Fragment {

    /**
     * Each show call replaces this reference with a new dialog, so only the latest one is
     * reachable.
     */
    protected CustomProgressDialog mProgressDialog;
    private UIProgressDialog uiProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the concrete subclass name at error level each time a fragment instance is created.
        Log.e("fragment", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped here, so the next showLoading builds a new one with
        // the fragment's current context.
        if (uiProgressDialog != null){
            if (uiProgressDialog.isShowing()){
                uiProgressDialog.dismiss();
            }
            uiProgressDialog = null;
        }
    }

    public void showLoading(){
        // Built once with a minimum size of 200 by 150 dp and 20 dp padding; the user can cancel
        // it by touching outside or pressing back.
        if (uiProgressDialog == null){
            uiProgressDialog = new UIProgressDialog.WeBoBuilder(getContext())
                    .setMinWidth(FeatureFunction.dp2px(getContext(), 200))
                    .setMinHeight(FeatureFunction.dp2px(getContext(), 150))
                    .setPadding(FeatureFunction.dp2px(getContext(), 20))
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true).create();
        }
        uiProgressDialog.show();
    }

    public void showLoading(String msg){
        if (uiProgressDialog == null){
            uiProgressDialog = new UIProgressDialog.WeBoBuilder(getContext())
                    .setMinWidth(FeatureFunction.dp2px(getContext(), 200))
                    .setMinHeight(FeatureFunction.dp2px(getContext(), 150))
                    .setPadding(FeatureFunction.dp2px(getContext(), 20))
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true).create();
        }
        // Only this overload sets the title, so a later showLoading() with no message shows the
        // last title set.
        uiProgressDialog.setTitle(msg);
        uiProgressDialog.show();
    }

    /**
     * 隐藏对话框
     */
    public void hideProgressDialog(){
        // Dismisses without clearing the field, so the same dialog instance is reused by the next
        // showLoading.
        if (uiProgressDialog != null){
            if (uiProgressDialog.isShowing()){
                uiProgressDialog.dismiss();
            }
        }
    }

    public void shortShow(String msg){
        ToastUtils.showShort(getContext(), msg);
    }
    /**
     * Neither outside touch nor cancel closes this dialog; back presses go to the given
     * DialogKeyBack.
     */
    public void setBaseShowProgressDialogNotCancel(Context context, String msg, DialogKeyBack keyBack){
        mProgressDialog = new CustomProgressDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setKeyBack(keyBack);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    public void showProgressDialog(Context context, String msg){
        mProgressDialog = new CustomProgressDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }
}
