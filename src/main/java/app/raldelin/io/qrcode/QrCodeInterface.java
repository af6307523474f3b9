/*
 * The one strategy method, which QrCodeModer calls with the scanned value and finish flag.
 */
package app.raldelin.io.qrcode;

import android.content.Context;

public interface QrCodeInterface {
     void onQrResult(Context context,String result,Boolean finishActivity);


}
