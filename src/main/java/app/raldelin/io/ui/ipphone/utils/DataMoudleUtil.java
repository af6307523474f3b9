/*
 * Converts millisecond-timestamp strings and second counts into display text, and builds a fixed
 * set of sample contacts with call histories. The two getDateByMillion variants hand formatting to
 * FeatureFunction and fall back to a default string. The HH:mm and yyyy-MM-dd helpers format
 * directly with SimpleDateFormat in the device's default time zone. getTimeBySecond pads each
 * field to two digits.
 */
package app.raldelin.io.ui.ipphone.utils;

import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * @description：处理ipphone 全局使用的数据
 */
public class DataMoudleUtil {

    /**
     * Parses s as epoch milliseconds and passes both a java.sql.Date and the raw value to
     * FeatureFunction. Any exception, including NumberFormatException on a null or non-numeric
     * string, is swallowed and "000" is returned instead.
     */
    public static String getDateByMillion(String s) {
        String currentMonth = "000";
        try {
            Long time = Long.valueOf(s);
            currentMonth = FeatureFunction.calculaterReleasedTime2(BMapApiApp.getContext(), new Date(time), time, 0L, false);
        } catch (Exception e) {

        }
        return currentMonth;
    }

    /**
     * Same flow as getDateByMillion but through calculaterReleasedTime3, with the same "000"
     * fallback on any exception.
     */
    public static String getDateByMillion2(String s) {
        String currentMonth = "000";
        try {
            Long time = Long.valueOf(s);
            currentMonth = FeatureFunction.calculaterReleasedTime3(BMapApiApp.getContext(), new Date(time), time, 0L, false);
        } catch (Exception e) {

        }
        return currentMonth;
    }

    /**
     * Unlike the two methods above, a non-numeric string is not caught, so Long.parseLong throws.
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    public static String getDataToHHMM(String mine) {
        long time = Long.parseLong(mine);
        SimpleDateFormat ts = new SimpleDateFormat("HH:mm");
        String tsStr = ts.format(new java.util.Date(time));
        return tsStr;
    }

    public static String getDataToYY(String mine) {
        long time = Long.parseLong(mine);
        SimpleDateFormat ts = new SimpleDateFormat("yyyy-MM-dd");
        String tsStr = ts.format(new java.util.Date(time));
        return tsStr;
    }

    /**
     * Builds 26 sample contacts, one per letter: char 97 is 'a', so i=0 gives "aname" and
     * "aAddress".
     */
    public static ArrayList<IPCallMoudle> getRecentDatas() {
        ArrayList<IPCallMoudle> oreData = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            IPCallMoudle moudle = new IPCallMoudle();
            moudle.Name = (char) (i + 97) + "name";
            // The prefix is one digit shorter when i has two digits, so i=3 and i=12 both yield
            // phone strings of the same length.
            if (i < 10)
                moudle.Phone = "1760830894" + i;
            else
                moudle.Phone = "176083089" + i;
            moudle.Remarks = (char) (i + 97) + "Address";
            moudle.Birthday = i + "";
            moudle.Mail = i + "@" + "qq.com";
            ArrayList<CallHistoryMoudle> status = new ArrayList<CallHistoryMoudle>();
            // Each contact gets 20 history entries whose duration grows by band: k<3 uses k, 3–5
            // use k*10, 6–9 use k*20, 10–14 use k*50 and the rest use k*100, so k=12 gives 600.
            // Times are now plus k*30 milliseconds.
            for (int k = 0; k < 20; k++) {
                CallHistoryMoudle e = new CallHistoryMoudle();
                if (k < 3) {
                    e.time = System.currentTimeMillis() + "";
                    e.phone = moudle.Phone;
                    e.duration = k;
                } else if (k < 6) {
                    e.time = (System.currentTimeMillis() + k * 30) + "";
                    e.phone = moudle.Phone;
                    e.duration = k * 10;
                } else if (k < 10) {
                    e.time = (System.currentTimeMillis() + k * 30) + "";
                    e.phone = moudle.Phone;
                    e.duration = k * 20;
                } else if (k < 15) {
                    e.time = (System.currentTimeMillis() + k * 30) + "";
                    e.phone = moudle.Phone;
                    e.duration = k * 50;
                } else {
                    e.time = (System.currentTimeMillis() + k * 30) + "";
                    e.phone = moudle.Phone;
                    e.duration = k * 100;
                }
                status.add(e);
            }
            moudle.historyList = status;
            // The first five contacts get a latest time a few milliseconds from now. The others
            // are pushed back by i days, so i=5 subtracts 432,000,000 ms.
            if (i < 5) {
                moudle.LatesTime = (System.currentTimeMillis() + i * 30) + "";
            } else {
                moudle.LatesTime = (System.currentTimeMillis() - (60 * 60 * 24 * 1000 * i)) + "";
            }
            oreData.add(moudle);
        }
        return oreData;
    }

    /**
     * Formats a count of seconds as mm:ss under one hour and hh:mm:ss otherwise, padding each
     * field below 10 with a leading zero. Hours of 100 or more print in full.
     */
    public static String getTimeBySecond(int duration) {
        if (duration < 10) {
            return ("00:0" + duration);
        } else if (duration < 60) {
            return ("00:" + duration);
        } else if (duration < 3600) {

            // Example: 75 gives min 1 and sencend 15, so the result is "01:15".
            int min = duration / 60;
            int sencend = duration - min * 60;
            if (min < 10) {
                if (sencend < 10) {
                    return ("0" + min + ":0" + sencend);
                } else {
                    return ("0" + min + ":" + sencend);
                }
            } else {
                if (sencend < 10) {
                    return (min + ":0" + sencend);
                } else {
                    return (min + ":" + sencend);
                }
            }
        } else {
            // Example: 3725 gives hour 1 and a remainder of 125, which splits into min 2 and
            // sencend 5, so the result is "01:02:05".
            int hour = duration / 3600;
            int minute = duration - hour * 3600;
            int min = minute / 60;
            int sencend = minute - min * 60;

            if (hour < 10) {
                if (min < 10) {
                    if (sencend < 10) {
                        return ("0" + hour + ":0" + min + ":0" + sencend);
                    } else {
                        return ("0" + hour + ":0" + min + ":" + sencend);
                    }
                } else {
                    if (sencend < 10) {
                        return ("0" + hour + ":" + min + ":0" + sencend);
                    } else {
                        return ("0" + hour + ":" + min + ":" + sencend);
                    }
                }
            } else {
                if (min < 10) {
                    if (sencend < 10) {
                        return (hour + ":0" + min + ":0" + sencend);
                    } else {
                        return (hour + ":0" + min + ":" + sencend);
                    }
                } else {
                    if (sencend < 10) {
                        return (hour + ":" + min + ":0" + sencend);
                    } else {
                        return (hour + ":" + min + ":" + sencend);
                    }
                }
            }
        }
    }
}
