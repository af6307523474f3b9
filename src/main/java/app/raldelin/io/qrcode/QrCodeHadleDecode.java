/*
 * Routes the decoded text of a QR code by its prefix or link. Payment addresses open the payment
 * screen or a buy page, and user and group ids go to QrCodePerson or QrCodeGroup through a fresh
 * QrCodeModer. Links to this app's servers are decrypted into ids, and other links open in a web
 * view. getInstance shares one instance and replaces the static context on each call; that context
 * starts every screen and is cast to Activity when finishing. Each branch calls at most one
 * handler before returning or ending.
 */
package app.raldelin.io.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.R;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.chat.ChatPaylActivity;

import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.toast.ToastUtils;
import com.google.zxing.Result;

public class QrCodeHadleDecode {
    private static Context mContext;
    public static QrCodeHadleDecode qrCodeHadleDecode;
    Handler handler=new Handler();

    private String mResultStr;
    private QrCodeModer qrCodeModer;
    private QrCodeInterface qrCodeInterface;

    public static QrCodeHadleDecode getInstance(Context context) {
        mContext = context;
        if (qrCodeHadleDecode == null) {
            qrCodeHadleDecode = new QrCodeHadleDecode();
        }
        return qrCodeHadleDecode;
    }


    /**
     * finishOnResult finishes the scanning Activity after navigation. BsvAddress makes bare text
     * with no known prefix and no link count as a payment address.
     */
    public void hadleDecode(final Result result, final Bitmap bitmap, final Boolean finishOnResult, Boolean BsvAddress) {
        // A new QrCodeModer for each scan; its strategy is set right before each putResult.
        qrCodeModer = new QrCodeModer();
        String resultString = result.getText();
        Log.e("scan", resultString + "");
        if (!TextUtils.isEmpty(resultString)) {

            if (resultString.startsWith("bsv:")) {

                // Strips the prefix and every space, so "bsv:ab c" gives "abc". The result is
                // passed as addr with isTransfer true.
                String address = resultString.replace("bsv:", "").replaceAll(" ", "");
                Intent intent = new Intent(mContext, ChatPaylActivity.class);
                intent.putExtra("addr", address);
                intent.putExtra("isTransfer", true);
                mContext.startActivity(intent);
                if (finishOnResult) {
                    (((Activity) mContext)).finish();
                }
                return;

            } else if (resultString.startsWith("userid:")) {

                String userId = resultString.replace("userid:", "").replaceAll(" ", "");
                qrCodeModer.setQrType(new QrCodePerson());
                qrCodeModer.putResult(mContext, userId, finishOnResult);
                return;

            } else if (resultString.startsWith("groupid:")) {

                String groupId = resultString.replace("groupid:", "").replaceAll(" ", "");
                qrCodeModer.setQrType(new QrCodeGroup());
                qrCodeModer.putResult(mContext, groupId, finishOnResult);
                return;

            }
        }

        // Reached when the text is empty or has none of the three prefixes. Lower-casing serves
        // only the scheme test; the original text is what gets forwarded.
        String text = resultString.toLowerCase();
        // When there is no http or https anywhere in the text, the code tries the spaced prefixes,
        // then the BsvAddress fallback, and otherwise shows the cannot-recognize dialog.
        if (!text.contains("https://") && !text.contains("http://")) {
            if (resultString.startsWith("bsv: ")) {
                String address = resultString.split("bsv: ")[1];
                if (address != null) {
                    mResultStr = "https://sv.cafe/buy?address=" + address;
                    qrCodeModer.setQrType(new QrCodeNet());
                    qrCodeModer.putResult(mContext, mResultStr, finishOnResult);
                }
                return;
            }
            if (resultString.startsWith("userid: ")) {
                String userId = resultString.split("userid: ")[1];
                if (userId != null) {
                    // In this form the value is decrypted, and only the part before the first @ is
                    // used as the id.
                    String ids = ChatSecure.decrypt(userId, ChatSecure.getDecryptPassword("YOUR_QR_DECRYPT_KEY")).split("@")[0];
                    qrCodeModer.setQrType(new QrCodePerson());
                    qrCodeModer.putResult(mContext, ids, finishOnResult);
                }
                return;
            }
            if (resultString.startsWith("groupid: ")) {
                String groupId = resultString.split("groupid: ")[1];
                if (groupId != null) {
                    String ids = ChatSecure.decrypt(groupId, ChatSecure.getDecryptPassword("YOUR_QR_DECRYPT_KEY")).split("@")[0];
                    qrCodeModer.setQrType(new QrCodeGroup());
                    qrCodeModer.putResult(mContext, ids, finishOnResult);
                }
                return;
            }
            if (BsvAddress) {
                String address = resultString;
                if (address != null) {
                    mResultStr = "https://sv.cafe/buy?address=" + address;
                    qrCodeModer.setQrType(new QrCodeNet());
                    qrCodeModer.putResult(mContext, mResultStr, finishOnResult);
                }
                return;
            }
            QrCode.getInterence(mContext).showTextDialog(mContext.getString(R.string.cannot_recognize_the_content));
        } else if (text != null) {

            // In address mode, any link is rejected with the dialog.
            if (BsvAddress) {
                if (text.contains("https://") || text.contains("http://")) {
                    QrCode.getInterence(mContext).showTextDialog(mContext.getString(R.string.cannot_recognize_the_content));
                } else {
                    String address = resultString;
                    mResultStr = "https://sv.cafe/buy?address=" + address;
                    qrCodeModer.setQrType(new QrCodeNet());
                    qrCodeModer.putResult(mContext, mResultStr, finishOnResult);
                }
            } else {

                mResultStr = resultString;

                Log.e("scan", "handleDecode: " + mResultStr);
                String[] strs = mResultStr.split("/");

                for (int i = 0; i < strs.length; i++) {
                    Log.e("scan", "strs[ " + i + "]=" + strs[i]);
                }

                String sitename = strs[2];
                Log.e("scan", "handleDecode str: " + sitename);
                String pPREFIXNooh = ResearchInfo.SERVER_PREFIX.replaceFirst("https://", "").replaceFirst("http://", "");
                Log.e("scan", "handleDecode: " + pPREFIXNooh);

                // 只有本应用服务器的链接才按加密的用户/群二维码处理
                boolean ishave = false;
                if (isServerHost(ResearchInfo.SERVER_PREFIX, sitename)) {
                    ishave = true;
                } else if (isServerHost(ResearchInfo.CODE_URL, sitename)) {
                    ishave = true;
                }
                Log.d("vvfdskvmfdvdf", "ishave: " + ishave);
                if (ishave) {
                    // Takes everything after the last "?". With no "?", lastIndexOf gives -1 and
                    // the whole link is taken.
                    String strMessage = mResultStr.substring(mResultStr.lastIndexOf("?") + 1);
                    if (strMessage != null && !strMessage.equals("")) {
                        try {
                            String strPassword = ChatSecure.getDecryptPassword("YOUR_QR_DECRYPT_KEY");
                            String decrypted = ChatSecure.decrypt(strMessage, strPassword);
                            Log.e("scan", "解码后: strMessage=" + decrypted + "");
                            // Falls back to the raw query when decryption returns null or empty.
                            // The text splits on @ into an id and a type; "300" routes to the
                            // group handler and anything else to the person handler, so "42@300"
                            // opens group 42.
                            String[] values = (decrypted != null && !decrypted.equals("") ? decrypted : strMessage).split("@");
                            String ids = values[0];
                            if (values[1].equals("300")) {
                                qrCodeModer.setQrType(new QrCodeGroup());
                                qrCodeModer.putResult(mContext, ids, finishOnResult);
                            } else {
                                qrCodeModer.setQrType(new QrCodePerson());
                                qrCodeModer.putResult(mContext, ids, finishOnResult);
                            }
                        } catch (Exception e) {
                            // Any failure here, such as a missing part after @ or a decrypt error,
                            // shows a toast, recycles the bitmap and finishes the Activity
                            // whatever finishOnResult says.
                            e.printStackTrace();
                            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.scan_qr_code));

                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            ((Activity) mContext).finish();
                        }

                    }
                } else {
                    // Links to other hosts open in the web view exactly as scanned.
                    qrCodeModer.setQrType(new QrCodeNet());
                    qrCodeModer.putResult(mContext, mResultStr, finishOnResult);
                }

            }
        } else {
            QrCode.getInterence(mContext).showTextDialog(mContext.getString(R.string.cannot_recognize_the_content));
        }
    }

    private static boolean isServerHost(String prefix, String sitename) {
        if (prefix == null || TextUtils.isEmpty(sitename)) {
            return false;
        }
        String host = prefix.replaceFirst("https://", "").replaceFirst("http://", "");
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        return !host.isEmpty() && host.equalsIgnoreCase(sitename);
    }

    /**
     * Decrypts ids and keeps the part before the first @, as the inline branches above do.
     */
    private String getIdDecrypt(String ids){
        String strPassword = ChatSecure.getDecryptPassword("YOUR_QR_DECRYPT_KEY");
        return ChatSecure.decrypt(ids, strPassword).split("@")[0];
    }
}
