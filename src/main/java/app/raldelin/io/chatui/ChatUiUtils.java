/*
 * Decodes an image Uri into a scaled-down Bitmap in two passes, and starts background threads for
 * two ResearchCommon calls. decodeUri first runs resolveUri with inJustDecodeBounds set, so only
 * the image size is read into options. From that size it picks a sample size, then decodes the
 * real pixels with resolveUriForBitmap using the same options object. Only content and file Uris
 * are read. The two thread helpers return at once and only print any ResearchException.
 */
package app.raldelin.io.chatui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;

import java.io.IOException;
import java.io.InputStream;

public class ChatUiUtils {
    /**
     * Returns null when imageUri is null, when its scheme is neither content nor file, or when
     * opening or decoding fails.
     */
    public static Bitmap decodeUri(Context ctx, Uri imageUri, int bestWidth, int bestHeight) {
        int inSampleSize = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        resolveUri(ctx, imageUri, options);
        // Raise the sample size until the image is no more than 1.4 times the wanted size
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            // Because bestWidth is positive, both checks on each side reduce to "more than 1.4
            // times the wanted size". For example, with a width of 4000 and bestWidth 1000 the
            // limit is 1400: a sample size of 1 gives 4000 and 2 gives 2000, both over the limit,
            // and 3 gives 4000/3 = 1333 in integer division, so the loop stops at 3. If the bounds
            // pass read nothing, the sizes are not larger than the limit and the sample size stays
            // 1.
            if ((options.outWidth / inSampleSize > bestWidth && options.outWidth / inSampleSize > (bestWidth * 1.4)) || (options.outHeight / inSampleSize > bestHeight && options.outHeight / inSampleSize > (bestHeight * 1.4))) {
                inSampleSize = inSampleSize + 1;
            } else {
                break;
            }
        }
        options.inSampleSize = inSampleSize;
        // Must be turned off before the second pass, or decodeStream would again return only the
        // size and no pixels.
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and has no alpha channel, so transparency is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap result = null;
        try {
            result = resolveUriForBitmap(ctx, imageUri, options);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Only fills options.outWidth and outHeight through the bounds-only decode; it returns
     * nothing. For other schemes it just logs a warning.
     */
    private static void resolveUri(Context ctx, Uri imageUri, BitmapFactory.Options options) {
        if (imageUri == null) {
            return;
        }

        String scheme = imageUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = ctx.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                Log.w("resolveUri", "Unable to open content: " + imageUri, e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUri", "Unable to close content: " + imageUri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUri", "Unable to close content: " + imageUri);
        } else {
            Log.w("resolveUri", "Unable to close content: " + imageUri);
        }
    }

    /**
     * Does the same scheme checks as resolveUri but returns the decoded bitmap, which stays null
     * on any failure or for any scheme other than content or file.
     */
    private static Bitmap resolveUriForBitmap(Context ctx, Uri imageUri, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        if (imageUri == null) {
            return null;
        }

        String scheme = imageUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = ctx.getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                Log.w("resolveUriForBitmap", "Unable to open content: " + imageUri, e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUriForBitmap", "Unable to close content: " + imageUri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUriForBitmap", "Unable to close content: " + imageUri);
        } else {
            Log.w("resolveUriForBitmap", "Unable to close content: " + imageUri);
        }

        return bitmap;
    }

    /**
     * Each call starts a new thread, so calls made close together may reach sendInputNow in any
     * order. Errors are never passed back to the caller.
     */
    public static void sendInputNowInThread(final String uid) {
        new Thread() {
            public void run() {
                try {
                    ResearchCommon.getResearchInfo().sendInputNow(uid);
                }catch (ResearchException e){
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Runs requestVoiceCall off the calling thread with the given id and state. A
     * ResearchException is only printed, so the caller cannot tell whether the request succeeded.
     */
    public static void requestVoiceCall(final String toxId,final String requeststate) {
        new Thread() {
            public void run() {
                try {
                    ResearchCommon.getResearchInfo().requestVoiceCall(toxId,requeststate);
                }catch (ResearchException e){
                    e.printStackTrace();
                }
            };
        }.start();
    }
}
