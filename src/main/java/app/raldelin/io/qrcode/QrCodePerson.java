/*
 * Opens the user details screen for a scanned user id, reusing the locally stored user when one
 * exists. It goes on only with network available; offline, it posts the network-error text to its
 * own handler, which toasts it. The user table is read synchronously on the calling thread.
 */
package app.raldelin.io.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.app.base.utils.toast.ToastUtils;

/**
 * User
 */

public class QrCodePerson implements QrCodeInterface {

    private Context mContext;

    private final int QR_NETWORK=2;

    @Override
    public void onQrResult(Context context, String result, Boolean finishActivity) {
        this.mContext=context;
        if (ResearchCommon.verifyNetwork(mContext)) {
            // An unknown id gets a bare Login that carries only uid, so the details screen
            // receives a user either way.
            Login login = new UserTable(AbsTable.DBType.Readable).query(result);
            if (login == null) {
                login = new Login();
                login.uid=result;
            }
            Log.d("dfvdscsdcsdcdsc", "login: "+login);
            Intent intent = new Intent(mContext, UserDetailsActivity.class);
            intent.putExtra("user", login);
            mContext.startActivity(intent);
            if(finishActivity){
                ((Activity)mContext).finish();
            }
        } else {
            ResearchCommon.sendMsg(handler, QR_NETWORK, context.getString(R.string.network_error));
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object; it handles only QR_NETWORK.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case QR_NETWORK:
                    ToastUtils.showLong(mContext, String.valueOf(msg.obj));
                    break;
            }
        }
    };
}
