/*
 * Static helpers shared across the app: downloading images with a progress Handler and an
 * external-storage cache, decoding and composing bitmaps (downsampled decoding, centred logo,
 * rounded border, QR codes), turning timestamps into relative or absolute labels, converting
 * between dp, sp and px, and small string, file and regex checks. The class keeps no mutable
 * state; the constants below are the only fields. Several time helpers and MySimpleDateFormat read
 * string resources or the 12/24-hour setting through BMapApiApp.getInstance(), so they can run
 * only once that application object exists. downLoadImage calls loadImageFromUrl on a cache miss,
 * and both download paths hand the raw bytes to writeBitmapToCache. The timeDifference overloads
 * feed second(), whose label suffix getTime(long) then inspects to pick a date pattern.
 */
package app.raldelin.io.global;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.utils.DataMoudleUtil;

import com.app.base.utils.md5.MD5;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fuction to implement the common feature
 * 
 */
public class FeatureFunction {
    /**
     * Log tag for the Log.d and Log.e calls in this class; a few calls pass their own literal tag
     * instead.
     */
    private static final String TAG = "FeatureFunction";

    /**
     * Durations in seconds, compared against elapsed-second counts in the release-time and
     * friends-loop formatters.
     */
    private static final int ONE_MINUTE = 60;

    private static final int ONE_HOUR = 3600;

    private static final int ONE_DAY = 86400;

    /**
     * Folder under the external storage root where saveTempBitmap writes its PNG files.
     */
    public static final String PUB_TEMP_DIRECTORY = "/Raldelin/";
    
    public static final String PUB_TEMP_DIRECTORY_COMMPRESS = "/Raldelin/COMPRESS/";

    /**
     * Downloads a URL fully into memory and reports progress on the handler: what 0 at the start,
     * what 1 with an Integer percent in obj (0 first, then one per chunk, then 100), and what 2 at
     * the end. The what 2 message is sent on success, on a missing content length and on each
     * caught failure, so a UI can always close its progress view on it. Returns null when the
     * server gives no content length, when no bytes arrive, or when an IOException or
     * OutOfMemoryError is caught.
     */
    public static byte[] getImage(URL url, File cacheFile, Handler handler) {
        HttpURLConnection conn = null;
        InputStream is = null;
        byte[] result = null;

        handler.sendEmptyMessage(0);
        try {
            conn = (HttpURLConnection) url.openConnection();
            // getContentLength returns -1 when the length is unknown; the percentage needs a
            // total, so that case skips the download and leaves result null.
            int totalSize = conn.getContentLength();
            if (totalSize != -1) {
                is = conn.getInputStream();
                ByteArrayOutputStream opSt = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int readNum = -1;
                int totalSizeStill = 0;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = 0;
                handler.sendMessage(msg);
                while ((readNum = is.read(buffer)) > 0) {
                    opSt.write(buffer, 0, readNum);
                    totalSizeStill += readNum;
                    /** send the processing message to the main ui **/
                    msg = new Message();
                    msg.what = 1;
                    // Percent of the declared length read so far, e.g. 1024 of 2048 bytes gives
                    // (int)(0.5 * 100) = 50.
                    msg.obj = (int) (((double) totalSizeStill / (double) totalSize) * 100);
                    handler.sendMessage(msg);
                }
                msg = new Message();
                msg.what = 1;
                msg.obj = 100;
                handler.sendMessage(msg);
                // An empty body leaves result null and writes nothing to the cache.
                if (totalSizeStill != 0) {
                    // Copies exactly the bytes that were read into a fresh array.
                    result = new byte[totalSizeStill];
                    System.arraycopy(opSt.toByteArray(), 0, result, 0, totalSizeStill);
                    // The cache file gets the same bytes that are returned, so a later read of
                    // that file gives the downloaded image without another request.
                    if (cacheFile != null) { // save to cache if it is necessary.
                        writeBitmapToCache(result, cacheFile);
                    }
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            handler.sendEmptyMessage(2);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        } catch (OutOfMemoryError e) {
            handler.sendEmptyMessage(2);
        }
        return result;
    }

    /**
     * Writes the byte array to the file, creating the file when absent and replacing any earlier
     * content. IOExceptions are printed and swallowed, so the caller cannot tell whether the cache
     * write worked.
     */
    private static void writeBitmapToCache(byte[] result, File file) {
        if (file != null) {
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                // createNewFile's result is not checked; the FileOutputStream below also creates
                // the file.
                if (!file.exists()) {
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bufferedOutputStream.write(result);
                bufferedOutputStream.flush();
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns a bitmap for imageUrl from the external cache folder Raldelin/pic_cache, downloading
     * it on a miss. The cache file is named by the MD5 of the URL string, so the same URL always
     * maps to the same file. Returns null when the URL is null, external storage is not mounted,
     * the cached file cannot be read, or the network state check fails on a miss.
     */
    public static Bitmap downLoadImage(String imageUrl) {
        if (imageUrl != null) {
            MD5 md5 = new MD5();
            String md5FileName = md5.getMD5ofStr(imageUrl);
            InputStream is = null;
            Bitmap bitmap = null;
            if (FeatureFunction.checkSDCard()) {
                if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/Raldelin/pic_cache/")) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/Raldelin/pic_cache/",
                            md5FileName);
                    // A cache hit never touches the network, even if the server copy has changed
                    // since it was stored.
                    if (file.exists()) {
                        try {
                            is = new FileInputStream(file.getPath());
                            // The whole file is read in one call into a buffer sized by
                            // available().
                            byte[] buffer = new byte[is.available()];
                            is.read(buffer);
                            is.close();
                            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            return bitmap;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The download happens only when ResearchCommon.getNetWorkState() returns
                        // true; otherwise the method returns null without trying.
                        if (ResearchCommon.getNetWorkState()) {
                            bitmap = loadImageFromUrl(imageUrl, file);
                        }
                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Fetches the URL, decodes the bytes into a bitmap and, when file is not null, stores the raw
     * bytes through writeBitmapToCache. Unlike getImage it reports no progress. It returns null
     * when the content length is unknown, when decoding fails, or when a MalformedURLException,
     * IOException or OutOfMemoryError is caught.
     */
    private static Bitmap loadImageFromUrl(String url, File file) {
        URL m;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            m = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) m.openConnection();
            is = conn.getInputStream();
            int totalSize = conn.getContentLength();
            if (totalSize != -1) {
                ByteArrayOutputStream opSt = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int readNum = -1;
                int totalSizeStill = 0;

                while ((readNum = is.read(buffer)) > 0) {
                    opSt.write(buffer, 0, readNum);
                    totalSizeStill += readNum;
                }
                // The raw bytes are cached whether or not decodeByteArray could turn them into a
                // bitmap.
                byte[] result = new byte[totalSizeStill];
                System.arraycopy(opSt.toByteArray(), 0, result, 0, totalSizeStill);
                bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                if (file != null) {
                    writeBitmapToCache(result, file);
                }
            }
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {  
            e.printStackTrace();  
        } 
        return bitmap;
    }

    /**
     * Decode the image file with image size reduction.
     * 
     * @param filePathName
     *            - The full file path name.
     * @param quality
     *            - The quality of the image shown. [ 1/quality ]
     * @param autoRetry
     *            - If out of memory and auto retry of enable.
     * @return Bitmap
     */
    public static Bitmap tryToDecodeImageFile(String filePathName, int quality, boolean autoRetry) {
        // quality is passed straight to inSampleSize, so 2 decodes at half width and half height
        // and roughly a quarter of the pixels.
        Bitmap b = null;
        try {

            // A quality of 1 decodes at full size without building an Options object.
            if (quality == 1) {
                b = BitmapFactory.decodeFile(filePathName);
            } else {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = quality;
                b = BitmapFactory.decodeFile(filePathName, option);
            }

        } catch (OutOfMemoryError e) {
            if (autoRetry) {
                // The retry raises the sample size: below 4 it is multiplied by 4, from 4 up it is
                // doubled, e.g. 1 becomes 4, 2 becomes 8 and 4 becomes 8. The retry passes
                // autoRetry false, so at most one retry runs and a second OutOfMemoryError returns
                // null.
                quality = quality * (quality >= 4 ? 2 : 4);
                Log.d(TAG, "Decode the file automatically with quanlity :" + quality);
                b = tryToDecodeImageFile(filePathName, quality, false);
            } else {
                Log.e(TAG, "Decode the file failed!, out of memory!");
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other exception is printed and the method returns null.
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean checkSDCard() {
        // Returns true only for MEDIA_MOUNTED, the state in which external storage can be read and
        // written.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * judge if the date is one day before current
     * 
     * @param date
     * @return
     */
    public static int isYeaterday(Date date, Date currentDate) throws ParseException {
        // Returns 0 when date lies within the 24 hours before midnight at the start of
        // currentDate's day, -1 when date is at or after that midnight, and 1 when it is older. A
        // null currentDate means now. date must not be null.
        if (currentDate == null) {
            currentDate = new Date();
        }
        // No hour letters in this pattern, so MySimpleDateFormat leaves it unchanged; formatting
        // and parsing back cuts currentDate down to midnight in the default time zone.
        SimpleDateFormat dateFormat = new MySimpleDateFormat("yyyy-MM-dd");
        Date dateOne = dateFormat.parse(dateFormat.format(currentDate));
        long milliseconds = dateOne.getTime() - date.getTime();
        // 86400000 ms is one day; e.g. a date 13 hours before today's midnight gives 46800000 and
        // returns 0.
        if (milliseconds > 0 && milliseconds <= 86400000) {
            return 0;
        } else if (milliseconds <= 0) {
            return -1;
        }
        return 1;
    }

    /**
     * calculater the friends loop time
     */
    public static String calculaterFriendsLoopTime(Context context, Date createFiredTime, long now) {
        // Builds a relative label for a moments-style post: yesterday, the day before yesterday, N
        // days ago, a full date, or minutes or hours ago for the same day. createFiredTime picks
        // the calendar-day branch, while now supplies the elapsed seconds used for same-day
        // labels.
        Date currentDate = new Date();
        Calendar c;
        c = Calendar.getInstance();
        c.setTime(currentDate);

        // Elapsed seconds between the current clock and now; these only decide the label when the
        // post falls on today's date.
        long seconds = (currentDate.getTime() - now) / 1000;
        Calendar ca = Calendar.getInstance();
        int offset = ca.getTimeZone().getRawOffset();
        // Day numbers are counted by shifting both instants by the zone's raw offset and dividing
        // by one day in ms, so the difference counts local midnights crossed. For example 23:50
        // yesterday and 00:10 today give 1 although only 20 minutes passed. getRawOffset leaves
        // out daylight saving.
        long beforeDayNum = ((System.currentTimeMillis() + offset) / (60 * 60 * 24 * 1000))
                - ((createFiredTime.getTime() + offset) / (60 * 60 * 24 * 1000));
        if (beforeDayNum == 1) {
            return context.getResources().getString(R.string.yesterday);
        } else if (beforeDayNum == 2) {
            return context.getResources().getString(R.string.vorgestern);
        } else if (beforeDayNum > 2 && beforeDayNum <= 10) {
            return beforeDayNum + " " + context.getResources().getString(R.string.days_ago);
        } else if (beforeDayNum > 10) {
            // More than 10 days back gives a date without the hour; the year is added only when it
            // differs from the current year.
            return getDateString(context, createFiredTime, currentDate.getYear() != createFiredTime.getYear(), false);
        } else {
            // Reached when beforeDayNum is 0 or negative, i.e. the same local day or a future day.
            if (seconds <= ONE_MINUTE) {
                return context.getResources().getString(R.string.a_min_ago);
            } else if (seconds <= ONE_HOUR) {
                // Whole minutes with integer division, e.g. 150 seconds gives 2 and the mins_ago
                // text.
                return seconds / ONE_MINUTE + " " + context.getResources().getString(R.string.mins_ago);
            } else if (seconds <= ONE_DAY) {
                return seconds / ONE_HOUR + context.getResources().getString(R.string.hour_before);
            } else {
                // An empty string means same-day seconds over ONE_DAY, which can only happen when
                // now and createFiredTime disagree.
                return "";
            }
        }
    }

    /**
     * Calculate the release time of feed.
     * 
     * @description(1)within three minutes of the previous time show nothing.
     *              (2)if yesterday show yesterday, within a week show the
     *              weekday, else show the date.
     */
    public static String calculaterReleasedTime2(Context context, Date date, long currentTime, long befotreTime,
            boolean formate) {
        // When befotreTime is not 0 and lies within three minutes of currentTime, in either
        // direction, the result is empty so consecutive entries share one time label. Otherwise
        // the label depends on the calendar-day gap to date: HH:mm for the same day, yesterday
        // (with HH:mm when formate is true), a weekday name for 2 to 6 days back when that weekday
        // falls earlier in the current week, and a date string in all other cases.
        Date currentDate = new Date();
        Calendar c;
        c = Calendar.getInstance();
        c.setTime(currentDate);
        // 0 means Sunday and 6 Saturday, matching the order of the days array below.
        int currWeek = c.get(c.DAY_OF_WEEK) - 1;
        // A befotreTime of 0 skips the three-minute check, so the first item of a list always gets
        // a label.
        if (befotreTime == 0) {

        } else {
            long befortSeconds = (currentTime - befotreTime) / 1000;
            if (befortSeconds < 0) {
                befortSeconds = 0 - befortSeconds;
            }
            if (befortSeconds <= 3 * ONE_MINUTE) {
                return "";
            }
        }
        Calendar ca = Calendar.getInstance();
        int offset = ca.getTimeZone().getRawOffset();
        long beforeDayNum = ((System.currentTimeMillis() + offset) / (60 * 60 * 24 * 1000))
                - ((date.getTime() + offset) / (60 * 60 * 24 * 1000));
        // The gap is taken as an absolute value, so a future date is labelled like a past one the
        // same number of days away.
        if (beforeDayNum < 0) {
            beforeDayNum = 0 - beforeDayNum;
        }
        if (beforeDayNum == 1) {
            if (formate) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                return context.getResources().getString(R.string.yesterday) + " " + dateFormat.format(date);
            } else {
                return context.getResources().getString(R.string.yesterday);
            }
        } else if (beforeDayNum > 1 && beforeDayNum < 7) {
            String days[] = new String[] { context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday),
                    context.getResources().getString(R.string.tuesday), context.getResources().getString(R.string.wednesday),
                    context.getResources().getString(R.string.thursday), context.getResources().getString(R.string.friday),
                    context.getResources().getString(R.string.saturday) };
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // A weekday name is shown only when the post's weekday index is above 0 and below
            // today's, so the name cannot point to a day still ahead in the current week. For
            // example, today Wednesday (3) and a post on Monday (1) two days back gives the Monday
            // name; a post on the previous Thursday (4) six days back gives a date string, and any
            // Sunday (0) does too.
            int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (day < 0 || day == 0 || currWeek <= day) {
                if (formate) {
                    // With formate true the date always carries the hour; otherwise only non-first
                    // items (befotreTime not 0) carry it.
                    return getDateString(context, date, currentDate.getYear() != date.getYear(), true);
                } else {
                    return getDateString(context, date, currentDate.getYear() != date.getYear(), befotreTime != 0);
                }
            } else {
                if (formate) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    return days[day] + " " + dateFormat.format(date);
                } else {
                    return days[day];
                }
            }
        } else if (beforeDayNum >= 7) {

            if (formate) {
                return getDateString(context, date, currentDate.getYear() != date.getYear(), true);
            } else {
                return getDateString(context, date, currentDate.getYear() != date.getYear(), befotreTime != 0);
            }
        } else {
            // Same local day: hour and minutes only, in the device's 12- or 24-hour style through
            // MySimpleDateFormat.
            MySimpleDateFormat dateFormat = new MySimpleDateFormat("HH:mm");
            return dateFormat.format(date);
        }
    }
    
    /**
     * Same steps and labels as calculaterReleasedTime2, differing only in the same-day case.
     */
    public static String calculaterReleasedTime3(Context context, Date date, long currentTime, long befotreTime,
            boolean formate) {
        Date currentDate = new Date();
        Calendar c;
        c = Calendar.getInstance();
        c.setTime(currentDate);
        int currWeek = c.get(c.DAY_OF_WEEK) - 1;
        if (befotreTime == 0) {

        } else {
            long befortSeconds = (currentTime - befotreTime) / 1000;
            if (befortSeconds < 0) {
                befortSeconds = 0 - befortSeconds;
            }
            if (befortSeconds <= 3 * ONE_MINUTE) {
                return "";
            }
        }
        Calendar ca = Calendar.getInstance();
        int offset = ca.getTimeZone().getRawOffset();
        long beforeDayNum = ((System.currentTimeMillis() + offset) / (60 * 60 * 24 * 1000))
                - ((date.getTime() + offset) / (60 * 60 * 24 * 1000));
        if (beforeDayNum < 0) {
            beforeDayNum = 0 - beforeDayNum;
        }
        if (beforeDayNum == 1) {
            if (formate) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                return context.getResources().getString(R.string.yesterday) + " " + dateFormat.format(date);
            } else {
                return context.getResources().getString(R.string.yesterday);
            }
        } else if (beforeDayNum > 1 && beforeDayNum < 7) {
            String days[] = new String[] { context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday),
                    context.getResources().getString(R.string.tuesday), context.getResources().getString(R.string.wednesday),
                    context.getResources().getString(R.string.thursday), context.getResources().getString(R.string.friday),
                    context.getResources().getString(R.string.saturday) };
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (day < 0 || day == 0 || currWeek <= day) {
                if (formate) {
                    return getDateString(context, date, currentDate.getYear() != date.getYear(), true);
                } else {
                    return getDateString(context, date, currentDate.getYear() != date.getYear(), befotreTime != 0);
                }
            } else {
                if (formate) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    return days[day] + " " + dateFormat.format(date);
                } else {
                    return days[day];
                }
            }
        } else if (beforeDayNum >= 7) {

            if (formate) {
                return getDateString(context, date, currentDate.getYear() != date.getYear(), true);
            } else {
                return getDateString(context, date, currentDate.getYear() != date.getYear(), befotreTime != 0);
            }
        } else {
            // For the same day the label comes from DataMoudleUtil.getDataToHHMM, called with
            // currentTime as a decimal string, not with date.
            String  format1 = DataMoudleUtil.getDataToHHMM(currentTime+"");
            Log.e("Fea", "calculaterReleasedTime2:format1= "+ format1);
            return format1;
        }
    }

    /**
     * Calculate the release time of feed.
     * 
     * @description(1)within three minutes of the previous time show nothing.
     *              (2)if yesterday show yesterday with the time, else show
     *              the time of day or the date.
     */
    public static String calculaterReleasedTime(Context context, Date fireCreatedTime, long currentTime, long befotreTime) {
        // Formats a post time for a chat or feed list: empty within three minutes of the previous
        // item, a short date or time for items that isYeaterday places yesterday or later, and a
        // date for older or future items. Each isYeaterday branch takes priority over the day
        // arithmetic further down.
        Date currentDate = new Date(System.currentTimeMillis());
        Log.e("时间计算","calculaterReleasedTime:currentDate.getTime()= "+ currentDate.getTime()+"---date.getTime()=="+fireCreatedTime.getTime());
        // Elapsed seconds from the post to now, used at the end to choose between HH:mm and a date
        // string.
        long seconds = (currentDate.getTime() - fireCreatedTime.getTime()) / 1000;
        // Unlike the 2 and 3 variants, a negative gap (previous item later than currentTime) also
        // counts as within three minutes and returns empty.
        if (befotreTime != 0) {
            long befortSeconds = (currentTime - befotreTime) / 1000;
            if (befortSeconds <= ONE_MINUTE * 3) {
                return "";
            }
        }
        try {
            // isYeaterday is evaluated twice; each call parses today's date again, and a
            // ParseException from either one is caught and falls through to the code below.
            if (isYeaterday(fireCreatedTime, currentDate) == 0) {
                SimpleDateFormat dateFormat;
                // Yesterday's items show a full date only when they are first in the list
                // (befotreTime 0) and the hour otherwise.
                if(befotreTime == 0){
                    dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                }else{
                    dateFormat = new SimpleDateFormat("HH:mm"); 
                }
                return dateFormat.format(fireCreatedTime);
            }else if(isYeaterday(fireCreatedTime, currentDate) == -1){
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                return dateFormat.format(fireCreatedTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Future times and times older than yesterday end up here.
        if (currentDate.before(fireCreatedTime)) {
            return getDateString(context, fireCreatedTime, currentDate.getYear() != fireCreatedTime.getYear(), befotreTime != 0);
        } else {
            Calendar ca = Calendar.getInstance();
            int offset = ca.getTimeZone().getRawOffset();
            // Same local-day count as calculaterFriendsLoopTime, based on the raw time-zone
            // offset.
            long days = ((System.currentTimeMillis() + offset) / (60 * 60 * 24 * 1000))
                    - ((fireCreatedTime.getTime() + offset) / (60 * 60 * 24 * 1000));
            if (days == 1) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                // The yesterday text and the time are joined without a space.
                return context.getResources().getString(R.string.yesterday) + dateFormat.format(fireCreatedTime);
            } else {
                if (seconds > ONE_DAY) {
                    return getDateString(context, fireCreatedTime, currentDate.getYear() != fireCreatedTime.getYear(),
                            befotreTime != 0);
                } else {
                    MySimpleDateFormat dateFormat = new MySimpleDateFormat("HH:mm");
                    return dateFormat.format(fireCreatedTime);
                }
            }
        }
    }

    /**
     * Formats a byte count with one of B, KB, MB or GB and at most two decimals, truncated rather
     * than rounded. The shift binds after the multiplication, so the value is (100 * fileSize)
     * shifted down, e.g. 1536 bytes gives 153600 >> 10 = 150, then 1.5KB, and 1500 bytes gives 146
     * and 1.46KB. Sizes below 1024 are printed as whole bytes.
     */
    public static String calculateFileSize(long fileSize) {
        String sizeString;
        if (fileSize < 1024) {
            sizeString = fileSize + "B";
        } else if (fileSize < 1048576) {
            sizeString = (double) (Math.round(100 * fileSize >> 10)) / 100 + "KB";
        } else if (fileSize < 1073741824) {
            sizeString = (double) (Math.round(100 * fileSize >> 20)) / 100 + "MB";
        } else {
            sizeString = (double) (Math.round(100 * fileSize >> 30)) / 100 + "GB";
        }
        return sizeString;
    }

    /**
     * the the date time for show.
     */
    public static String getDateString(Context context, Date date, boolean includeYear, boolean includeHour) {
        // Chooses one of four SimpleDateFormat patterns from the two flags and formats in the
        // default zone and locale; context is not read. With both flags false the pattern still
        // holds the year, in slash form followed by a space.
        SimpleDateFormat simpleDateFormat;
        if (includeYear) {
            if (includeHour) {
                simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            }
        } else {
            if (includeHour) {
                simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ");
            }
        }
        return simpleDateFormat.format(date);
    }

    /**
     * the the date time for show.
     */
    @SuppressWarnings("deprecation")
    public static String getDateStringFormate(Context context, Date date, boolean includeYear, boolean includeHour) {
        // Builds the text by hand from the deprecated Date getters, with no zero padding: getYear
        // counts from 1900 and getMonth from 0, so 9:05 prints as 9:5. Without the year, the month
        // and day numbers are followed by the month and day strings from the context's resources.
        if (includeYear) {
            if (includeHour) {
                return (date.getYear() + 1900) + "." + (date.getMonth() + 1) + "." + date.getDate() + " " + date.getHours() + ":"
                        + date.getMinutes();

            } else {
                return (date.getYear() + 1900) + "." + (date.getMonth() + 1) + "." + date.getDate();
            }
        } else {
            if (includeHour) {
                return (date.getMonth() + 1) + context.getString(R.string.month) + date.getDate() + context.getString(R.string.day)
                        + date.getHours() + ":" + date.getMinutes();
            } else {
                return (date.getMonth() + 1) + context.getString(R.string.month) + date.getDate() + context.getString(R.string.day);

            }
        }
    }

    /**
     * Compare two strings by the Chinese collation.
     * 
     * @param chineneA
     * @param chineneB
     * @return
     */
    public static int chineseCompare(String chineneA, String chineneB) {
        // Sorts by the collation rules the platform's Collator supplies for the Chinese locale;
        // the result is negative, zero or positive like compareTo.
        Collator ca = Collator.getInstance(Locale.CHINESE);
        return ca.compare(chineneA, chineneB);
    }

    /**
     * Create a folder which have the whole access.
     * 
     * @param filePath
     * @return
     */
    public static boolean createWholePermissionFolder(String filePath) {
        // Creates the folder with all parents if needed, then runs the shell command chmod 777 on
        // it and waits for the command to finish. Returns true only when that process exits with
        // status 0; a failed mkdirs is noticed only through chmod failing, and any exception gives
        // false.
        Log.d(TAG, "+ createWholePermissionFolder()");
        boolean retVal = false;
        try {
            File fileToModify = new File(filePath);
            if (!fileToModify.exists()) {
                fileToModify.mkdirs();
            }
            Process pro = Runtime.getRuntime().exec("chmod 777 " + fileToModify);

            if (pro.waitFor() == 0) {
                Log.d(TAG, "Modify folder permission success!");
                retVal = true;
            } else {
                Log.e(TAG, "Modify folder permission fail!");
            }

        } catch (Exception e) {
            Log.e(TAG, "Modify folder permission exception!: " + e.toString());
        }
        Log.d(TAG, "- createWholePermissionFolder()");

        return retVal;
    }

    /**
     * Save the bitmap as PNG to the public temp folder with the given file name.
     * 
     * @param bitmap
     * @param fileName
     */
    public static String saveTempBitmap(Bitmap bitmap, String fileName) {
        // An empty string is returned for a null bitmap, a null or empty name, and every failure,
        // so callers test the result with isEmpty.
        if (null == bitmap || null == fileName || fileName.length() == 0) {
            Log.e(TAG, "saveTempBitmap(), illegal param, bitmap = " + bitmap + "filename = " + fileName);
            return "";
        }

        // Create the dir /Raldelin/ for saving photo
        createWholePermissionFolder(Environment.getExternalStorageDirectory() + PUB_TEMP_DIRECTORY);

        String fullFileName = "";
        // An existing file with this name is overwritten.
        File f = new File(Environment.getExternalStorageDirectory() + PUB_TEMP_DIRECTORY, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(f);

            // PNG is lossless, so the 75 quality value has no effect on the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos)) {
                Log.d("TAG", "Save picture successfully! file name = " + PUB_TEMP_DIRECTORY + fileName);
                fos.flush();
                fos.close();
                // The full path is returned only after the stream has been flushed and closed.
                fullFileName = Environment.getExternalStorageDirectory() + PUB_TEMP_DIRECTORY + fileName;
            } else {
                fullFileName = "";
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullFileName;
    }

    public static boolean isNumeric(String str) {
        // The pattern allows zero or more ASCII digits, so an empty string returns true, while a
        // sign or a decimal point returns false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, int dip) {
        // density is the device's pixels per dp; adding 0.5 before the int cast rounds to the
        // nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding, e.g. 5px at density 1.5 gives 3.33 + 0.5,
        // which truncates to 3dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 转为px
     * 
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // applyDimension multiplies dp by the metrics' density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

        // Rounds up, unlike dip2px, so 3dp at density 1.5 is 5px and 3.1dp is 5px as well (4.65
        // rounded up).
        return (int) Math.ceil(px);

    }

    /**
     * @param context
     * @param sp
     * @return
     */
    public static int sp2Px(final Context context, final float sp) {
        // COMPLEX_UNIT_SP uses scaledDensity, which includes the user's font-size setting; the
        // cast truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * px的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // Divides by scaledDensity and truncates, so 31px at scale 3 gives 10sp.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale);
    }

    /**
     * Returns true when currentversion is newer than oldversion. The first character of oldversion
     * is dropped before both strings are split on dots, so oldversion is expected to carry a
     * one-character prefix, e.g. "v1.2" against "1.10" compares 1 with 1 and then 2 with 10 and
     * returns true. Only the common number of parts is compared, so "v1.2" against "1.2.1" is
     * false, as are equal versions and any input that fails to parse. Unlike the rest of the class
     * it is an instance method.
     */
    public boolean compareVersion(String oldversion, String currentversion) {
        boolean flag = false;
        try {
            String verOne = oldversion.substring(1);
            String verTwo = currentversion;
            String[] vers_one = verOne.split("\\.");
            String[] vers_two = verTwo.split("\\.");
            int maxLength = vers_one.length < vers_two.length ? vers_one.length : vers_two.length;
            for (int i = 0; i < maxLength; i++) {
                if (Integer.parseInt(vers_one[i]) < Integer.parseInt(vers_two[i])) {
                    return true;
                } else if (Integer.parseInt(vers_one[i]) > Integer.parseInt(vers_two[i])) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * function:获取版本号 param:
     * 
     * @return
     */
    public static int getAppVersion(Context context) {
        // Returns the versionCode from the package manager, or 0 when the lookup throws.
        int verName = 0;
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return verName;
    }

    /**
     * function:获取版本名称 param:
     * 
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Returns an empty string for a null context, a null or empty versionName, or a failed
        // lookup, so callers never receive null.
        String verName = "";
        try {
            if (context == null) {
                return "";
            }
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (verName != null && verName.length() > 0) {
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return verName;
    }

    /**
     * 
     * @param inputString
     * @return
     */
    public static String replaceHtml(String inputString) {
        // The reluctant "<.+?>" removes each tag from its opening bracket to the nearest closing
        // one, so "<b>hi</b>" becomes "hi". A lone "<" with no closing bracket stays, and because
        // "." does not match line breaks, a tag split over two lines is kept. A null input throws
        // from matcher.
        String htmlStr = inputString; // 含html标签的字符串
        Pattern p_html;
        Matcher m_html;
        String regEx_script = "<.+?>"; // 定义HTML标签的正则表达式
        p_html = Pattern.compile(regEx_script);
        m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签
        return htmlStr; // 返回文本字符串
    }

    /**
     * Recycles every bitmap still held by the map's soft references and empties the map, then asks
     * the VM for a collection. Bitmaps already cleared by the collector or already recycled are
     * skipped. After this call no caller may draw any of those bitmaps.
     */
    public static void freeBitmapSoft(HashMap<String, SoftReference<Bitmap>> bitmaps) {
        if (bitmaps.isEmpty()) {
            return;
        }
        Collection<SoftReference<Bitmap>> colles = bitmaps.values();
        for (SoftReference<Bitmap> softReference : colles) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        System.gc();
    }

    /**
     * Same as freeBitmapSoft for a map holding bitmaps directly; null values are skipped and the
     * map ends up empty.
     */
    public static void freeBitmap(HashMap<String, Bitmap> bitmaps) {
        if (bitmaps.isEmpty()) {
            return;
        }
        Collection<Bitmap> colles = bitmaps.values();
        for (Bitmap bitmap : colles) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        System.gc();
    }

    public static String getRefreshTime() {
        // Month, day and time of the current moment with seconds, in the default time zone.
        SimpleDateFormat st = new SimpleDateFormat("MM-dd HH:mm:ss");
        return st.format(new Date(System.currentTimeMillis()));
    }

    /**
     * timesamp is in milliseconds. A message from the current year drops the year (MM-dd HH:mm);
     * an older one keeps it (yyyy-MM-dd HH:mm).
     */
    public static String getChatTime(long timesamp) {
        SimpleDateFormat sdf_now = new SimpleDateFormat("yyyy");
        String time_yidl = sdf_now.format(new Date(timesamp));
        // formartTime expects seconds, hence the division by 1000 here and in both returns below.
        String time_now = formartTime(System.currentTimeMillis() / 1000, "yyyy");

        if (time_now != null && time_yidl != null && time_yidl.equals(time_now)) {
            return formartTime(timesamp / 1000, "MM-dd HH:mm");
        }
        return formartTime(timesamp / 1000, "yyyy-MM-dd HH:mm");
    }

    public static String getFormatTime(String s) {
        // Reads times such as day and month without leading zeros (pattern yyyy/M/d HH:mm:ss) and
        // rewrites them as MM-dd HH:mm:ss; unparseable text gives an empty string.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
        String dateStr = "";
        try {
            Date d = sdf1.parse(s);
            SimpleDateFormat st = new SimpleDateFormat("MM-dd HH:mm:ss");
            dateStr = st.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Returns true whenever no exception is thrown, whether or not mkdirs created the folder, so
     * true does not prove the folder exists.
     */
    public static boolean newFolder(String folderpath) {
        try {
            File myFilePath = new File(folderpath);
            if (!myFilePath.exists()) {
                myFilePath.mkdirs();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the MD5 digest of the string as 32 lowercase hex characters, which makes it usable
     * as a stable file or cache key. getBytes uses the platform default charset, so the digest of
     * non-ASCII text depends on that charset. When MD5 is unavailable it falls back to the decimal
     * String.hashCode, which is shorter and can collide.
     */
    public static String generator(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            String result = bytesToHexString(md.digest());
            return result;
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(str.hashCode());
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes "ff" and not
            // "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[index]);
            // Pads single-digit values so every byte takes exactly two characters, e.g. 0x0A
            // becomes "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean reNameFile(File oldFile, String newFileName) {
        // The new name is resolved in the same parent folder, so this renames without moving;
        // File.renameTo returns false when the rename does not happen.
        File newFile = new File(oldFile.getParentFile(), newFileName);
        return oldFile.renameTo(newFile);
    }

    public static boolean isPic(String fileName) {
        // Case-insensitive match on names ending in .jpg, .jpeg or .png with at least one
        // character before the dot; the whole name must match, so "a.JPG" matches and ".png" does
        // not.
        Pattern p = Pattern.compile("^.+\\.((jpg)|(png)|(jpeg))$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(fileName);
        Log.d("m.matches()", String.valueOf(m.matches()));
        return m.matches();
    }

    public static String getPhotoFileName(int type) {
        // Builds a name of the form IMG_ followed by date and time to the second and .jpg, so two
        // calls within the same second produce the same name. For type 1 it also stores the name
        // as the single saved camera name; for type 2 it appends it to the saved list; other types
        // only return the name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String fileName = dateFormat.format(date) + ".jpg";

        if (type == 1/** 相机 **/
        ) {
            ResearchCommon.saveCamerUrl(BMapApiApp.getInstance(), fileName);
        } else if (type == 2) {
            String[] cameraArrayUrlString = ResearchCommon.getCamerArrayUrl(BMapApiApp.getInstance());
            String[] newCameraArrayUrlString;
            // The stored list is copied into an array one longer and the new name goes in the last
            // slot, keeping earlier entries in order.
            if (cameraArrayUrlString != null && cameraArrayUrlString.length > 0) {
                newCameraArrayUrlString = new String[cameraArrayUrlString.length + 1];
                System.arraycopy(cameraArrayUrlString, 0, newCameraArrayUrlString, 0, cameraArrayUrlString.length);
                newCameraArrayUrlString[newCameraArrayUrlString.length - 1] = fileName;

            } else {
                newCameraArrayUrlString = new String[] { fileName };

            }

            // Always true here, since either branch above yields at least one element.
            if (newCameraArrayUrlString.length > 0) {
                ResearchCommon.saveCamerArrayUrl(BMapApiApp.getInstance(), newCameraArrayUrlString);

            }

        }
        /** 以时间格式来命名照片 **/

        return fileName;
    }

    public static Date getTimeDate(long time) {
        Date date = new Date(time);
        return date;
    }

    public static String floatMac1(float f) {
        // At most one decimal place and no trailing zero, e.g. 3.14f gives "3.1" and 5.0f gives
        // "5". If formatting throws, the float's own toString is returned.
        DecimalFormat df = new DecimalFormat("####.#");
        double d = f;
        String s = "" + f;
        try {
            s = df.format(d);
        } catch (Exception e) {
        }
        return s;
    }

    public static String floatMac(String str) {
        // Same formatting as floatMac1 for text; input that does not parse as a float, null
        // included, is returned unchanged.
        String s = str;
        DecimalFormat df = new DecimalFormat("####.#");
        try {
            float f = Float.parseFloat(str);
            s = df.format(f);
        } catch (Exception e) {
        }
        return s;
    }

    public static String dayBefore(float day) {
        // Converts a number of days to seconds, truncated to a whole number, e.g. 1.5 gives
        // "129600".
        final long time = (long) (day * ONE_DAY);
        return time + "";
    }

    public static Calendar getCalendar(String birthday) {
        // Parses with the deprecated Date(String) constructor; an empty or unparseable birthday
        // leaves the calendar at the current time.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(birthday)) {
            try {
                Date date = new Date(birthday);
                calendar.setTime(date);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return calendar;

    }

    /**
     * Format the time depending on how long ago it was.
     * 
     * @param time
     * @return
     */
    public static String getTime(String time) {
        // Text that is not a number of milliseconds is treated as now.
        long t;
        try {
            t = Long.parseLong(time);
        } catch (Exception e) {
            t = System.currentTimeMillis();
        }
        return getTime(t);
    }

    /**
     * Format the time depending on how long ago it was.
     * 
     * @param time
     * @return
     */
    public static String getTime(long time) {

        // Picks the pattern from the label timeDifference produces: labels ending in the minutes
        // or hour string get HH:mm, labels ending in the day or long_ago string get yyyy.MM.dd,
        // and any other label returns null. The check relies on those four resource strings ending
        // differently.
        Calendar cal = Calendar.getInstance(Locale.CHINA);

        cal.setTimeInMillis(time);
        String stringName = timeDifference(cal);
        String timeFormat = null;
        Date date = cal.getTime();
        if (stringName
                .endsWith(BMapApiApp.getInstance().getResources().getString(R.string.minutes))
                || stringName.endsWith(BMapApiApp.getInstance().getResources()
                        .getString(R.string.hour))) {
            timeFormat = "HH:mm";
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            return dateFormat.format(date);
        } else if (stringName.endsWith(BMapApiApp.getInstance().getResources()
                .getString(R.string.day))
                || stringName.endsWith(BMapApiApp.getInstance().getResources()
                        .getString(R.string.long_ago))) {
            timeFormat = "yyyy.MM.dd";
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            return dateFormat.format(date);
        }

        return null;
    }

    /**
     * 按birthday计算age
     * 
     * @param birthday
     * @return
     */
    public static int dateToAge(String birthday) {
        // Empty or null input gives 0.
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        int age = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            // Today's date without the time, built as year/month/day text so the deprecated
            // Date(String) parser gives local midnight.
            String date = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.DATE);
            Date now = new Date(date);
            Date birth = new Date(birthday);
            // Whole days lived, then divided by 365 with no leap-day handling, so the age changes
            // over a little before the real birthday once enough leap days have passed; an
            // unparseable birthday leaves 0.
            long day = (now.getTime() - birth.getTime()) / (1000 * 60 * 60 * 24);
            day = day / 365;
            age = (int) day;
        } catch (IllegalArgumentException e) {
        }
        return age;
    }

    public static String timeDifference(long time) {

        Calendar cal = Calendar.getInstance();

        // time is in milliseconds.
        cal.setTimeInMillis(time);
        return timeDifference(cal);
    }

    /**
     * Same recursion as second() below, except that i * i2 is computed in int arithmetic.
     */
    private static String secondOnlie(long s, int i, int i2) {
        String a = null;
        if (i == 60) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.minutes);
        } else if (i == 3600) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.hour);
        } else if (i == 86400) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.day);
        } else {
            return BMapApiApp.getInstance().getResources().getString(R.string.long_ago);
        }
        long k = i * i2;
        // Returns the smallest count i2 with s < i * i2, e.g. s = 150 and i = 60 stop at i2 = 3
        // and give 3 plus the minutes string.
        if (s < k) {
            return i2 + a;
        } else {
            return secondOnlie(s, i, i2 + 1);
        }
    }

    /**
     * 获得当前时间与创建时间的差值
     * 
     * @param time
     * @return
     */
    public static String timeDifference(String time) {
        // Text that does not parse as milliseconds leaves the calendar at now, so the label
        // becomes 1 plus the minutes string.
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTimeInMillis(Long.parseLong(time));
        } catch (Exception e) {

        }
        return timeDifference(cal);
    }

    public static String timeDifference(Calendar cal) {
        // Chooses the unit from elapsed seconds: under an hour counts minutes, under a day counts
        // hours, under 30 days (2592000 s) counts days, and anything older keeps i at 0, which
        // second() turns into the long_ago string.
        Calendar calCurrent = Calendar.getInstance();
        long currenttime = calCurrent.getTimeInMillis();
        long time = cal.getTimeInMillis();
        // A future time makes s negative and lands in the minutes branch, giving 1 plus the
        // minutes string.
        long s = (currenttime - time) / 1000;
        int i = 0;
        if (s < 3600) {
            i = 60;
        } else if (s < 86400) {
            i = 3600;
        } else if (s < 2592000) {
            i = 86400;
        }
        return second(s, i, 1);
    }

    private static String second(long s, int i, int i2) {
        String a = null;
        if (i == 60) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.minutes);
        } else if (i == 3600) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.hour);
        } else if (i == 86400) {
            a = BMapApiApp.getInstance().getResources().getString(R.string.day);
        } else {
            return BMapApiApp.getInstance().getResources().getString(R.string.long_ago);
        }
        // i2 is widened to long before the multiply. Counts round up and exact multiples move to
        // the next count: s = 7200 with i = 3600 fails at 3600 and 7200 and stops at 3, giving 3
        // plus the hour string. Recursion depth is bounded by the unit ranges, at most 60, 24 or
        // 30 steps.
        long k = i * (long) i2;
        if (s < k) {
            return i2 + a;
        } else {
            return second(s, i, i2 + 1);
        }
    }

    public static boolean isAppOnForeground(Context context) {
        if (context == null)
            return false;
        // The application context is used for both the service and the package name.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        // Queries the URI and reads the MediaColumns.DATA column. A null URI returns null, a null
        // cursor throws IllegalArgumentException, and any row count other than exactly one returns
        // null.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (c == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column; the finally block still closes the cursor.
                filePath = c.getString(c.getColumnIndexOrThrow(MediaColumns.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;

    }

    public static long getTimeStamp(String begintime) {
        long timeStamp = 0;
        // Expects yyyy-MM-dd HH:mm in the default time zone and returns epoch milliseconds;
        // unparseable text gives 0.
        SimpleDateFormat sdrb = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {

            Date dt = sdrb.parse(begintime);
            timeStamp = dt.getTime();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    public static boolean isEmail(String strEmail) {
        // The local part is runs of letters and digits, each optionally followed by one character
        // from the class [-|.], ending in a letter or digit; the domain is labels with optional
        // single hyphens, each ending in a dot, and then a final part of 2 to 4 letters. Plus
        // signs, underscores and longer final labels do not match.
        Pattern p = Pattern
                .compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,4}$");
        Matcher m = p.matcher(strEmail);
        Log.d("m.matches()", String.valueOf(m.matches()));
        return m.matches();

    }

    public static String showdate(int mYear, int mMonth, int mDay) {

        // Returns an empty string for any date after today. mMonth is 0-based like Calendar.MONTH,
        // so month index 2 with day 7 produces a result ending in -03-07.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        if (mYear > year) {
            return "";
        }
        if (mYear == year && mMonth > month) {
            return "";
        }
        if (mYear == year && mMonth == month && mDay > day) {
            return "";
        }
        String month1;
        if (mMonth + 1 > 9) {
            month1 = (mMonth + 1) + "";
        } else {
            month1 = "0" + (mMonth + 1);
        }

        String day1;

        if (mDay > 9) {
            day1 = mDay + "";
        } else {
            day1 = "0" + mDay;
        }

        // Month and day are padded to two digits; the year is printed as given.
        return mYear + "-" + month1 + "-" + day1;
    }

    public static String formartTime(long times, String format) {

        // times is in seconds and is multiplied by 1000 to get the milliseconds Date expects; the
        // pattern is applied in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date d = new Date(times * 1000);

        return dateFormat.format(d);
    }

    /** 获取资源id **/
    public static int getSourceIdByName(String name) {
        // Looks up a drawable id by field name through reflection on the class
        // com.research.R$drawable. Returns 0 when that class or field is absent or cannot be read,
        // so 0 has to be handled as no resource.
        int result = 0;
        try {
            Class<?> clz = Class.forName("com.research.R$drawable");
            Field resField = clz.getField(name);
            // The field is static, so the object passed to getInt is ignored.
            result = resField.getInt(resField);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Draws the logo at the centre of a copy of the image, scaled to one fifth of the image width.
     * Returns null when the image is null or has zero size, returns the image itself when the logo
     * is null or empty, and returns null when drawing throws.
     */
    public static Bitmap addLogo(Bitmap mbitmap, Bitmap mlogobitmap) {
        Bitmap mbitmapRet = null;
        if (null == mbitmap) {
            return null;
        }
        if (null == mlogobitmap) {
            return mbitmap;
        }
        int width = mbitmap.getWidth();
        int height = mbitmap.getHeight();
        int logoWidth = mlogobitmap.getWidth();
        int logoHeight = mlogobitmap.getHeight();
        if (0 == width || 0 == height) {
            return null;
        }
        if (0 == logoWidth || 0 == logoHeight) {
            return mbitmap;
        }

        // the logo takes a fifth of the image width
        float scaleRatio = width * 1.0f / 5.0f / logoWidth;

        // The result is a new ARGB_8888 bitmap; neither input is changed.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bmp);
            // 画背景图大小尺寸的bitmap
            canvas.drawBitmap(mbitmap, 0, 0, null);
            // Scaling is pivoted on the image centre, so the logo drawn centred in unscaled
            // coordinates stays centred. For a 500 px wide image and a 200 px logo the ratio is
            // 0.5, the logo starts at 150, and after scaling it covers 200 to 300, a width of 100,
            // one fifth of 500.
            canvas.scale(scaleRatio, scaleRatio, width / 2, height / 2);
            canvas.drawBitmap(mlogobitmap, (width - logoWidth) / 2, (height - logoHeight) / 2, null);
            // save and restore form an empty pair here; the scale set above stays on this canvas
            // but is not used again.
            canvas.save();
            canvas.restore();
            mbitmapRet = bmp;
        } catch (Exception e) {
            e.getStackTrace();
        }

        return mbitmapRet;
    }

    public static Bitmap toRoundCorner(Bitmap bitmaps) {
        // Three passes: clip the image to a rounded rectangle, place it on a larger light-coloured
        // frame, then round the corners of the framed result. The result is larger than the input
        // by one sixteenth of each dimension on every side, plus the rounding of those integer
        // divisions.
        Bitmap output = Bitmap.createBitmap(bitmaps.getWidth(), bitmaps.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmaps.getWidth(), bitmaps.getHeight());
        final RectF rectF = new RectF(rect);
        // Corner radius is one eighth of the shorter side, e.g. 20 px for a 160 x 160 image.
        final int roundPx = Math.min(bitmaps.getWidth(), bitmaps.getHeight()) / 8;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps image pixels only where the rounded rectangle was drawn, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmaps, rect, rect, paint);
        int currentBitmapWidth = output.getWidth();
        int currentBitmapHeight = output.getHeight();
        // The frame is one sixteenth of each dimension per side, e.g. 10 px for a 160 px side,
        // giving a 180 x 180 canvas.
        int borderWidthHalf = currentBitmapWidth / 16;
        int borderHeightHalf = currentBitmapHeight / 16;
        int bitmapWidthTemp = currentBitmapWidth + 2 * borderWidthHalf;
        int bitmapHeightTemp = currentBitmapHeight + 2 * borderHeightHalf;
        // The frame fill covers the whole new canvas before the rounded image is drawn over it, so
        // the transparent corners from the first pass show the frame colour.
        Bitmap roundConcerImage = Bitmap.createBitmap(bitmapWidthTemp, bitmapHeightTemp, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(roundConcerImage);
        Paint paintBorder = new Paint();
        paintBorder.setColor(0xfffffbf0);
        // 画布的宽高，用于创建画布的背景，边框，是背景图扩大后的宽高
        Rect rectBorder = new Rect(0, 0, bitmapWidthTemp, bitmapHeightTemp);
        // 绘制边框
        canvasTemp.drawRect(rectBorder, paintBorder);
        // 绘制背景图，根据rect和rectBitmapBg创建图片，在边框的中间位置（宽度居中）
        canvasTemp.drawBitmap(output,
                (bitmapWidthTemp - currentBitmapWidth - 2 * borderWidthHalf) / 2 + borderWidthHalf,
                (bitmapHeightTemp - currentBitmapHeight - 2 * borderHeightHalf) / 2 + borderHeightHalf, null);
        // save and restore form an empty pair and have no effect on the bitmap.
        canvasTemp.save();
        // 保存图像
        canvasTemp.restore();
        Bitmap tbitmap = Bitmap.createBitmap(roundConcerImage.getWidth(), roundConcerImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasRound = new Canvas(tbitmap);
        Paint paintRound = new Paint();
        Rect rectRound = new Rect(0, 0, roundConcerImage.getWidth(), roundConcerImage.getHeight());
        RectF rectFRound = new RectF(rectRound);
        // The second radius is based on the framed size, e.g. 180 / 8 = 22 px, so the outer
        // corners are slightly rounder than the inner ones.
        final int roundPx2 = Math.min(roundConcerImage.getWidth(), roundConcerImage.getHeight()) / 8;
        paintRound.setAntiAlias(true);
        canvasRound.drawARGB(0, 0, 0, 0);
        paintRound.setColor(color);
        canvasRound.drawRoundRect(rectFRound, roundPx2, roundPx2, paintRound);
        paintRound.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasRound.drawBitmap(roundConcerImage, rectRound, rectRound, paintRound);
        // The intermediate framed bitmap is replaced by the final rounded one, which is what the
        // caller receives.
        roundConcerImage = tbitmap;

        return roundConcerImage;
    }

    public static Bitmap create2DCode(Context context, boolean isGroup, String str, int widthPx, int heightPx) {
        try {
            // The group prefix has no space after the colon and the user prefix has one, so a
            // reader of the code must expect exactly these two strings.
            str = (isGroup ? "groupid:" : "userid: ") + str;
            Hashtable hints = new Hashtable();
            // Level H lets the code survive the most damage, leaving room for a logo such as
            // addLogo's over the centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The writer may return a matrix sized differently from the request, so the loop uses
            // the matrix's own width and height.
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthPx, heightPx, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules get this colour value; unset entries stay 0, which in
                        // ARGB_8888 is fully transparent rather than white.
                        pixels[(y * width + x)] = -16777216;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Any WriterException or other exception yields null, so callers check for it before
            // display.
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBsvCode(Context context, String str, int widthPx, int heightPx) {
        try {
            // Same encoding as create2DCode, with the bsv: prefix on the content.
            str = "bsv:" + str;
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthPx, heightPx, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[(y * width + x)] = -16777216;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SimpleDateFormat whose hour letters follow the device's 12/24-hour setting: on a 24-hour
     * device hh becomes HH, otherwise HH becomes hh, e.g. HH:mm on a 12-hour device formats as
     * hh:mm. Patterns without hour letters are passed through unchanged.
     */
    public static class MySimpleDateFormat extends SimpleDateFormat {
        /**
         * long
         */
        private static final long serialVersionUID = 4019102076972528523L;

        public MySimpleDateFormat(String dateFormat) {
            // The rewrite has to happen before super runs, which is why getFormathour is static.
            super(getFormathour(dateFormat));
        }

        private static String getFormathour(String dateFormat) {
            if (dateFormat.contains("HH") || dateFormat.contains("hh")) {
                String punsuc = "HH";
                String purout = "hh";
                // Reads the setting through BMapApiApp.getInstance(), so every construction with
                // an hour pattern needs the application instance.
                if (isTime24hourformat(BMapApiApp.getInstance())) {
                    punsuc = "hh";
                    purout = "HH";
                }
                return dateFormat.replaceAll(punsuc, purout);
            }
            return dateFormat;
        }
    }

    public static String dateTime(String formart) {
        // Formats the moment exactly one calendar day before now with the given pattern and logs
        // the result.
        Date date = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        gc.add(GregorianCalendar.DATE, -1);
        java.util.Date monthAgo = gc.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(formart);
        String dates = sdf.format(monthAgo);
        Log.e("dateTime", dates);
        return dates;
    }

    public static boolean jisuan(String beginTime, String endTime) throws Exception {
        // Returns true when end is at most 24 hours after begin; any end before begin gives a
        // negative value and also returns true. Text not matching yyyy-MM-dd HH:mm:ss throws
        // ParseException to the caller.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date begin = sf.parse(beginTime);
        java.util.Date end = sf.parse(endTime);
        double between = (end.getTime() - begin.getTime()) * 1.00 / (1000 * 3600);
        if (between <= 24) {
            return true;
        } else {
            return false;
        }
    }

    public static File getExternalCacheDir(Context context) {
        // /sdcard/Android/data/<application package>/cache/
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    
    @SuppressWarnings("deprecation")
    public static String showTimedate(int mYear, int mMonth, int mDay,int mHour,int mMinute) {

        // The reverse check of showdate: any moment before the current minute gives an empty
        // string, the current minute itself passes, and later moments are formatted.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);   
        int minute = cal.get(Calendar.MINUTE);   
       
        // The comparisons cascade field by field, so only the first differing field decides.
        if (mYear < year) {
            return "";
        }
        if (mYear == year && mMonth < month) {
            return "";
        }
        if (mYear == year && mMonth == month && mDay < day) {
            return "";
        }
        if (mYear == year && mMonth == month && mDay == day && mHour < hour) {
            return "";
        }
        if (mYear == year && mMonth == month && mDay == day && mHour == hour&&mMinute < minute) {
            return "";
        }  
        String month1;
        if (mMonth + 1 > 9) {
            month1 = (mMonth + 1) + "";
        } else {
            month1 = "0" + (mMonth + 1);
        }

        String day1;

        if (mDay > 9) {
            day1 = mDay + "";
        } else {
            day1 = "0" + mDay;
        }
        
        String hour1;
        if (mHour > 9) {
        	hour1 = mHour + "";
        } else {
        	hour1 = "0" + mHour;
        }
         
        String minute1;
        if (mMinute > 9) {
        	minute1 = mMinute + "";
        } else {
        	minute1 = "0" + mMinute;
        }  

        // mMonth is 0-based and printed plus one; month, day, hour and minute are padded to two
        // digits.
        return mYear + "-" + month1 + "-" + day1 + " " + hour1 + ":" + minute1;
    }
    
    
    
    
    public static String getAssestsFile(String fileName){
    	String content=null;
		try {
			// Reads the named file from the app's assets and decodes it as UTF-8. An IOException,
			// including a missing asset, is rethrown as a RuntimeException, so callers do not get
			// null for a missing file.
			InputStream is=BMapApiApp.getInstance().getResources().getAssets().open(fileName);; 
			// The buffer is sized by available() and filled by a single read call.
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			content = new String(buffer, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return content;
    }
    
    /**缩放宽高，使较长的一边不超过220**/
    public static int[] getScalcSize(int w,int h){
    	// Scales both sides by one factor so the longer side is at most 220 and the aspect ratio
    	// is kept, e.g. 440 x 330 becomes 220 x 165. Sizes already within 220 are returned
    	// unchanged, and the casts truncate.
    	float scarea=1; 
    	float area=w>h?w:h;
    	if(area> 220){
    		scarea=220/area;
    	}  
    	return new int[]{(int)(w*scarea),(int)(h*scarea)};
    }
    
    
    public static boolean isTime24hourformat(Context cnt){
    	// Only the stored value "24" counts as 24-hour; "12" and an unset value (null) both give
    	// false.
    	String sTimeSet = Settings.System.getString(cnt.getContentResolver(),Settings.System.TIME_12_24);
    	if(sTimeSet != null && sTimeSet.equals("24")){
	    	return true;
	    } 
    	return false;
    }
    
    /**将指定格式的日期转换成时间戳***/
    public static String date2TimeStamp(String date_str,String format){
    		try {
    			// Parses with the given pattern in the default time zone and returns whole epoch
    			// seconds as text; any failure, including a bad pattern, gives an empty string.
    			SimpleDateFormat sdf = new SimpleDateFormat(format);
    			return String.valueOf(sdf.parse(date_str).getTime()/1000);
	    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
	 	}
    	return "";
    }
    
    
	public static double round(double value, int precision) { 
        // Rounds half up to the given number of decimals through a power of ten, e.g.
        // round(3.14159, 2) scales to 314.159, rounds to 314 and returns 3.14. Very large values
        // or precisions lose accuracy when multiplied.
        double scale = Math.pow(10, precision); 
        return Math.round(value * scale) / scale; 
    }
	
	
	/**判断是否都是gif***/
	public static boolean getIsGIFLink(String firstLink,String lastLink){
		
		// Takes everything from the last dot of each link as its type; true only when both are
		// exactly ".gif", compared case-sensitively. A link with no dot gives false, and so does a
		// .gif followed by a query string.
		String firstLinkType = null;
		String lastLinkType = null;
		int firsttype = firstLink.lastIndexOf(".");
		if(firsttype!=-1){
			firstLinkType = firstLink.substring(firsttype);
		}
		int lastType = lastLink.lastIndexOf(".");
		if(lastType!=-1){
			lastLinkType = lastLink.substring(lastType);
		}
		
		if(!TextUtils.isEmpty(firstLinkType)&&!TextUtils.isEmpty(lastLinkType)){
			if(firstLinkType.equals(".gif")&&lastLinkType.equals(".gif")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
	public static int newIsYeasterday(long msec){
		// Buckets a millisecond gap: up to one day returns -1, over one and up to two days returns
		// 0, longer returns 1. Zero and negative gaps fall into the first bucket. The day constant
		// is 86400000 and double it is 172800000, both within int range.
		if (msec <= 1000 * 3600 * 24) {
			return -1;
		} else if (msec <= 2 * (1000 * 3600 * 24) && msec > (1000 * 3600 * 24)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	
}
