/*
 * Converts amounts between satoshi, RMB and USDT, and maps an amount to a star tier with a display
 * name. Each conversion reads its exchange rates from UserCountMsg on every call. Satoshi
 * conversions pass through a whole-coin value by scaling with 10^8 and then multiply or divide by
 * a rate, and every result goes through BigDecimalUtils.formatRoundUp. getRate loads the tier
 * table once through getCacheRate into a static list, and uses built-in thresholds when that table
 * is null or empty.
 */
package app.raldelin.io.utils;

import app.raldelin.io.R;
import app.raldelin.io.entity.RateBaan;
import app.raldelin.io.entity.bsv.BsbMoney;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.storage.sp.UserCountMsg;

import com.app.base.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class BsvMoneyUtil {
    /**
     * Scale factor 10^-8 between satoshi and one whole coin; dividing by it multiplies by 10^8.
     */
    private static BigDecimal decimal = new BigDecimal(0.00000001);
    private static BigDecimal decimal2 = new BigDecimal(100000000);
    /**
     * Two-decimal pattern shared by both formatMoney overloads.
     */
    private static DecimalFormat dfMoney = new DecimalFormat("0.00");
    /**
     * Tier table cached by getCacheRate; stays null until a non-null list is loaded, and once
     * loaded it is not refreshed.
     */
    static List<RateBaan> rate;

    public static Double rmb2Satoshi(double rmb) { //人民币转satoshi
        BigDecimal bigDecimal = new BigDecimal(rmb);
        // Dividing by 10^-8 at scale 0 gives rmb × 10^8 as a whole number; with rmb 1 and a CNY
        // rate of 20, 100000000 / 20 yields 5000000.
        double btc = bigDecimal.divide(decimal, 0, RoundingMode.HALF_UP).doubleValue();
        double cny = Double.valueOf(UserCountMsg.getIns().getHUCny());
        BigDecimal bigDecimal1 = new BigDecimal(btc);
        double satoshi = bigDecimal1.divide(new BigDecimal(cny), 0, RoundingMode.HALF_UP).doubleValue();
        return BigDecimalUtils.formatRoundUp(satoshi, 8);
    }

    public static Double satoshi2Rmb(double satoshi) { //satoshi转人民币
        BigDecimal bigDecimal = new BigDecimal(satoshi);
        // Back to whole coins, then times the CNY rate: 5000000 satoshi gives 0.05 × 20 = 1.0, the
        // inverse of rmb2Satoshi.
        double btc = bigDecimal.multiply(decimal).doubleValue();
        double cny = Double.valueOf(UserCountMsg.getIns().getHUCny());
        BigDecimal bigDecimal1 = new BigDecimal(cny);
        double rmb = bigDecimal1.multiply(new BigDecimal(btc)).doubleValue();
        return BigDecimalUtils.formatRoundUp(rmb, 2);
    }

    public static Double usdt2Satoshi(double usdt) { //USDT转satoshi
        BigDecimal bigDecimal = new BigDecimal(usdt);
        // Same path as rmb2Satoshi, but divides by the rate from getHUilv instead of the CNY rate.
        double btc = bigDecimal.divide(decimal, 0, RoundingMode.HALF_UP).doubleValue();
        double ilv = Double.valueOf(UserCountMsg.getIns().getHUilv());
        BigDecimal bigDecimal1 = new BigDecimal(btc);
        double satoshi = bigDecimal1.divide(new BigDecimal(ilv), 0, RoundingMode.HALF_UP).doubleValue();
        return BigDecimalUtils.formatRoundUp(satoshi, 8);
    }

    public static Double satoshi2Usdt(double satoshi) { //satoshi转USDT
        BigDecimal bigDecimal = new BigDecimal(satoshi);
        double btc = bigDecimal.multiply(decimal).doubleValue();
        double ilv = Double.valueOf(UserCountMsg.getIns().getHUilv());
        BigDecimal bigDecimal1 = new BigDecimal(ilv);
        double usdt = bigDecimal1.multiply(new BigDecimal(btc)).doubleValue();
        return BigDecimalUtils.formatRoundUp(usdt, 2);
    }

    //人民币转USDT
    public static Double rmb2Usd(double rmb) {
        double ilv = Double.valueOf(UserCountMsg.getIns().getHUilv());
        double cny = Double.valueOf(UserCountMsg.getIns().getHUCny());
        // cny and ilv are each the price of one coin, so rmb * ilv / cny converts between them.
        double hui = rmb * ilv;
        BigDecimal bigDecimal = new BigDecimal(hui);
        // Scale 3 with HALF_UP: rmb 7, ilv 3 and cny 21 give 21 / 21 = 1.000.
        double usd = bigDecimal.divide(new BigDecimal(cny), 3, RoundingMode.HALF_UP).doubleValue();
        return BigDecimalUtils.formatRoundUp(usd, 3);
    }

    //USDT转人民币
    public static Double usd2Rmb(double usd) {
        double ilv = Double.valueOf(UserCountMsg.getIns().getHUilv());
        double cny = Double.valueOf(UserCountMsg.getIns().getHUCny());
        double bsv = usd * cny;
        BigDecimal bigBcv2bch = new BigDecimal(bsv);
        // Inverse of rmb2Usd at two decimals: usd 1, cny 21 and ilv 3 give 21 / 3 = 7.00.
        double bch = bigBcv2bch.divide(new BigDecimal(ilv), 2, RoundingMode.HALF_UP).doubleValue();
        return BigDecimalUtils.formatRoundUp(bch, 2);
    }

    /**
     * Returns the star level for amount n and writes the matching display name into model.
     * Comparisons are strict, so an amount exactly on a threshold drops to the next lower tier.
     */
    public static int getRate(double n, BsbMoney model) {
        getCacheRate();
        if (rate == null || rate.size() <= 0) {
            // 没有配置时按默认档位返回: 满10000 满5000 满1000 满100 满10
            if ((n / 10000) > 1) {
                model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_6));
                return 6;
            }
            if ((n / 5000) > 1) {
                model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_5));
                return 5;
            }
            if ((n / 1000) > 1) {
                model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_4));
                return 4;
            }
            if ((n / 100) > 1) {
                model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_3));
                return 3;
            }
            if ((n / 10) > 1) {
                model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_2));
                return 2;
            }
            model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_1));
            return 1;
        }

        // The first entry whose money n strictly exceeds wins, so the table must run from the
        // highest threshold down; in any other order a large n matches an earlier, lower tier.
        for (RateBaan m : rate) {
            if ((n / m.getMoney()) > 1) {
                //名字
                String name;
                // Chinese locales get name; every other locale gets ename.
                boolean isChinese = BMapApiApp.getInstance().getLocalLanguage().startsWith("zh");
                if (isChinese) {
                    name = m.getName();
                } else {
                    name = m.getEname();
                }
                model.setMoneyName(name);
                return m.getStarnum();
            }
        }
        // No entry was exceeded, so the lowest tier applies.
        model.setMoneyName(BMapApiApp.getInstance().getString(R.string.user_rate_1));
        return 1;
    }

    private static List<RateBaan> getCacheRate() {
        // Only a null cache triggers a load, so an empty list returned here stays cached and the
        // default tiers keep applying.
        if (rate == null) {
            rate = UserCountMsg.getIns().getRate();
        }
        return rate;
    }

    /**
     * 格式化金额
     * 格式为{@link #dfMoney} 0.00
     */
    public static String formatMoney(Double money) {
        return dfMoney.format(money);
    }

    /**
     * 格式化金额
     * 格式为{@link #dfMoney} 0.00
     */
    public static String formatMoney(String money) {
        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null.
        return dfMoney.format(Double.valueOf(money));
    }


}
