/*
 * Static helpers for view measurement, screen size and navigation-bar queries, distance text,
 * media paths and opening the Play Store page. They share no state. Several of them read resources
 * or directories through BMapApiApp and FeatureFunction.
 */
package app.raldelin.io.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.raldelin.io.R;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.utils.toast.ToastUtils;

import java.io.File;
import java.lang.reflect.Method;

public class CommonUtil {

    public static void measureWidthAndHeight(View view) {
        // UNSPECIFIED in both directions lets the view report its wanted size; read it afterwards
        // with getMeasuredWidth and getMeasuredHeight.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public static String replaceLast(String text, String regex, String replacement) {
        // lastIndexOf treats the pattern as literal text, not as a regular expression:
        // replaceLast("a.b.c", ".", "-") gives "a.b-c".
        int index = text.lastIndexOf(regex);
        if (index > -1) {
            return text.substring(0, index) + replacement
                    + text.substring(index + regex.length(), text.length());
        } else {
            return text;
        }
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can leave out system bars.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕的真实高度
     */
    public static int getDpi(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes") Class c;
        int dpi = 0;
        try {
            c = Class.forName("android.view.Display");
            // getRealMetrics is called through reflection and fills dm with the full physical
            // size; the method returns the full height in pixels, or 0 after printing the stack
            // trace on any failure.
            @SuppressWarnings("unchecked") Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 底部虚拟按键栏是否显示
     */
    public static boolean isNavigationBarShow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // A real height larger than the usable height means system decoration takes vertical
            // space.
            return realSize.y != size.y;
        } else {
            // Before API 17 there is no real size to compare, so the bar counts as shown only when
            // the device has neither a hardware menu key nor a back key.
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 获取语音内容储存地址
     */
    public static File getAudioPath(Context context) {
        // The voice folder sits beside the external cache directory, inside that directory's
        // parent.
        File file = new File(FeatureFunction.getExternalCacheDir(context).getParentFile(), "voice");

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    //转换距离
    public static String conversionDis(String distanceKm) {
        //转换米
        String dis = distanceKm;

        double mi = 0;
        try {
            // Input is in kilometres; a null or non-numeric value lands in the catch and yields
            // the no_know string.
            mi = Double.parseDouble(dis);
            mi = mi * 1000;
            // Below 100 m the result is 100, and from 100 to 999 m it is 1000, both with the in_mi
            // unit; for example, 0.05 becomes 50 m and is shown as 100.
            if (mi < 100) {
                return "100" + BMapApiApp.getContext().getResources().getString(R.string.in_mi);
            } else if (mi >= 100 && mi < 1000) {
                return "1000" + BMapApiApp.getContext().getResources().getString(R.string.in_mi);
            } else {
                // At 1000 m or more, conDis always takes its kilometre branch: 2.5 km is 2500 m,
                // tmp is 25, and (1 + 25) / 10 = 2.6 is shown with in_qian_mi.
                return saveTwo(conDis(mi)) + BMapApiApp.getContext().getResources().getString(R.string.in_qian_mi);
            }
        } catch (Exception e) {
            return BMapApiApp.getContext().getResources().getString(R.string.no_know);
        }
    }

    //保留两位
    public static double saveTwo(double mi) {
        // Casting to int truncates toward zero, so 2.679 gives 2.67, not 2.68.
        return ((int) (mi * 100)) / 100.0;
    }

    //转换距离值
    public static double conDis(double dis) {
        // Inputs below 1000 get 100 added; larger inputs return (hundreds + 1) / 10, for example
        // 2500 gives 2.6.
        double tmp = dis / 100;
        if (tmp < 10) {//约为百
            return (1 + tmp) * 100;
        } else { //约为km
            tmp = (1 + tmp) / 10;
            return tmp;
        }
    }

    //视频对应的图片地址
    public static String getBmpPathByMp4Path(String pathStr) {
        // Null input returns null, and so does a path with an unlisted extension. Matching is
        // case-sensitive, and replace swaps every occurrence of the extension text in the path,
        // not only the suffix.
        String bitmapPath = null;
        if (pathStr != null) {
            if (pathStr.endsWith(".mp4")) {
                bitmapPath = pathStr.replace(".mp4", ".jpg");
            } else if (pathStr.endsWith(".flv")) {
                bitmapPath = pathStr.replace(".flv", ".jpg");
            } else if (pathStr.endsWith(".avi")) {
                bitmapPath = pathStr.replace(".avi", ".jpg");
            } else if (pathStr.endsWith(".rmvb")) {
                bitmapPath = pathStr.replace(".rmvb", ".jpg");
            } else if (pathStr.endsWith(".wmv")) {
                bitmapPath = pathStr.replace(".wmv", ".jpg");
            } else {
                return null;
            }
        }

        return bitmapPath;
    }

    /**
     * 打开google商店链接, 失败时改用浏览器打开
     */
    public static void startGooglePlay(Context context) {
        // First tries the Play Store app through the market scheme with its package forced; if no
        // activity handles it, startActivity throws and the web address is opened in any browser
        // instead.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");

            intent.setData(Uri.parse("market://details?id=com.edgelesschat.mm"));

            intent.setPackage("com.android.vending");

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.edgelesschat.mm"));
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Both attempts failed, so the tip_googlePlay_to_update text is shown as a short
                // toast.
                ToastUtils.showShort(context, context.getString(R.string.tip_googlePlay_to_update));
            }
        }
    }

}
