/*
 * Holds the current QrCodeInterface strategy and forwards each result to it. setQrType must come
 * before putResult, because the strategy field starts null. putResult passes its own context
 * argument through.
 */
package app.raldelin.io.qrcode;

import android.content.Context;

public class QrCodeModer {
    private QrCodeInterface qrCodeInterface;
    private Context mContext;

    public QrCodeModer(Context context){
        this.mContext=context;
    }
    public QrCodeModer(){

    }

    public void setQrType(QrCodeInterface qrCodeInterface){
        this.qrCodeInterface=qrCodeInterface;
    }

    public void putResult(Context context,String result, boolean finishOnResult){
        qrCodeInterface.onQrResult(context,result,finishOnResult);
    }
}
