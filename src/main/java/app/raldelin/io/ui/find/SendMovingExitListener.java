/*
 * Dialog callbacks for leaving the compose screen: confirming saves the draft, as plain text in
 * text mode or as the bean otherwise, and cancelling clears any existing draft; both then finish
 * the activity.
 */
package app.raldelin.io.ui.find;

import app.raldelin.io.entity.SendLoopBean;

import com.app.base.dialog.IDialogListener;

class SendMovingExitListener  implements IDialogListener {

    final SendMovingActivity activity;

    SendMovingExitListener(SendMovingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (activity.way.equals("text")) {
            SendLoopBean.saveText(activity.content.getText().length() < 1 ? "" : activity.content.getText().toString());
        } else {
            activity.getLoopBean().save();
        }
        activity.finish();
    }

    @Override
    public void onCancle() {
        if (activity.loopBean != null) {
            activity.getLoopBean().clear();
        }
        activity.finish();
    }
}
