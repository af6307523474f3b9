/*
 * Decodes a QR code from an image path and hands any hit to QrCodeHadleDecode, showing a dialog
 * when decoding fails. The image becomes an ARGB pixel array, which is wrapped in a luminance
 * source and binarised before QRCodeReader runs. getInterence lazily creates one shared instance
 * but overwrites the static context on every call. Both the decoder handoff and the dialog
 * therefore use whichever context was passed last.
 */
package app.raldelin.io.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.R;
import app.raldelin.io.global.BitmapCommonUtils;

import com.aries.ui.widget.alert.UIAlertDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.Hashtable;

public class QrCode {

    public static QrCode qrCode;
    private String mResultStr;
    private static Context context;
    private static Activity ac;

    public static QrCode getInterence(Context mcontext) {
        context = mcontext;
        if (qrCode == null) {
            qrCode = new QrCode();
        }
        return qrCode;
    }


    /**
     * 扫描二维码图片的方法
     *
     * @param path
     */
    public void getImagePath(String path) {
        // A null or empty path returns quietly, with no dialog.
        if(TextUtils.isEmpty(path)){
            return;
        }
        Log.d("cdvwecrvfrvewd","path: "+path);
        Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");//设置二维码内容的编码
        //按路径解码图片
        Bitmap bitmap = BitmapCommonUtils.decodeUri(path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, sized for getPixels with stride equal to width; for example, a
        // 400x300 image needs 120000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // decode throws when no code is found. That exception, or any exception thrown during
            // the handoff, lands in the catch and shows the not-found dialog.
            result = reader.decode(bitmap1, hints);
            QrCodeHadleDecode.getInstance(context).hadleDecode(result,bitmap,true,false);
            Log.e("zxing", result == null ? "" : result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            showTextDialog(context.getString(R.string.not_found_qr_code));
        }
    }


    /**
     * 对于识别错误的二维码显示一个对话框
     *
     * @param result
     */
    public void showTextDialog(String result) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        UIAlertDialog ad = new UIAlertDialog.DividerIOSBuilder(context)
                .setTitle(context.getString(R.string.scan_result))
                .setTitleTextColorResource(R.color.black)
                .setMessage(result)
                .setMessageTextColorResource(R.color.black)
                .setNegativeButton(R.string.cancel, null)
                .setNegativeButtonTextColorResource(R.color.ios_blue)
                .setPositiveButton(R.string.ok, null)
                .setMinHeight(ScreenUtils.dip2px(context, 140.0f))
                .setPositiveButtonTextColorResource(R.color.ios_blue).create();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        ad.setDimAmount(0.0f);
        ad.show();
    }

}
