/*
 * Turns timestamps into display strings by comparing the target's local calendar day and year with
 * the current time. getTimestampStringForLoop handles only the last 24 hours itself and hands
 * older times to getTimestampString. isCloseEnough is a separate check that compares two raw
 * millisecond values against the 30-second window.
 */
package app.raldelin.io.chatui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天与动态中的时间显示
 */
public class DateUtils {
    /** 相邻两条消息间隔在此之内时不再显示时间 */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * 今天: HH:mm; 昨天: 昨天的本地说法 + HH:mm; 今年: MM-dd HH:mm; 更早: yyyy-MM-dd HH:mm
     */
    public static String getTimestampString(Date date) {
        // Both calendars use the default time zone, so "today" and "yesterday" mean local calendar
        // days, not 24-hour spans.
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (isSameDay(now, time)) {
            return clock;
        }
        // Cloning leaves now untouched for the year test below. Subtracting a DAY_OF_YEAR also
        // rolls the year, so on Jan 1 "yesterday" correctly becomes Dec 31 of the previous year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, time)) {
            // With DAY_IN_MILLIS as the minimum resolution, Android renders a time on the previous
            // day as the locale's word for yesterday, and the clock is appended after a space.
            return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTimeInMillis(),
                    android.text.format.DateUtils.DAY_IN_MILLIS) + " " + clock;
        }
        String pattern = now.get(Calendar.YEAR) == time.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 动态与账单的时间(毫秒): 一天之内为"x分钟前""x小时前"等相对时间, 更早为日期
     */
    public static String getTimestampStringForLoop(long timeMillis) {
        long now = System.currentTimeMillis();
        // A future timeMillis gives a negative difference, so it also takes the relative branch,
        // for example "in 5 minutes".
        if (now - timeMillis < android.text.format.DateUtils.DAY_IN_MILLIS) {
            return android.text.format.DateUtils.getRelativeTimeSpanString(timeMillis, now,
                    android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return getTimestampString(new Date(timeMillis));
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // abs makes argument order irrelevant. For example, 10,000 and 39,999 differ by 29,999 and
        // count as close, while 10,000 and 40,000 do not, because the bound is strict.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Year is checked as well because DAY_OF_YEAR alone repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
