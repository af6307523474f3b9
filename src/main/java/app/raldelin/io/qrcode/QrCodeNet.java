/*
 * Opens the scanned result as a url in WebViewActivity with an empty title. When asked, it then
 * finishes the calling screen, which needs the context to be an Activity.
 */
package app.raldelin.io.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.raldelin.io.WebViewActivity;

/**
 * Webview
 */

public class QrCodeNet implements QrCodeInterface {

    @Override
    public void onQrResult(Context context, String result, Boolean finishActivity) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", result);
        intent.putExtra("title", "");
        context.startActivity(intent);

        if(finishActivity){
            ((Activity)context).finish();
        }
    }

}
