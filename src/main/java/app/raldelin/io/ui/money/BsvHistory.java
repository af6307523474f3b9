/*
 * Holds one payment record, read and written through plain getters and setters, and adds three
 * derived display strings that are computed on first use and then cached in fields. The cached
 * strings are the payment time as text, the amount converted to USD and the amount formatted as
 * RMB. Each cached string is built from pay_time or money as they stand at its first read, so
 * setting those fields afterwards does not change an already cached string.
 */
package app.raldelin.io.ui.money;

import android.text.TextUtils;

import app.raldelin.io.chatui.DateUtils;
import app.raldelin.io.utils.BsvMoneyUtil;

public class BsvHistory {
    private String tnickname;
    private String money;
    private String tuid;
    private String fuid;
    /**
     * Seconds value; getTimeStr multiplies it by 1000 before formatting, so 1,700 here becomes
     * 1,700,000 milliseconds.
     */
    private long pay_time;
    private String type;
    private String remark;
    private String currency;
    private String id;
    private String pay_type;
    private String fnickname;
    private String timeStr;
    private String usdMoney;
    private String rmbMoney;

    public String getTnickname() {
        return tnickname;
    }

    public void setTnickname(String tnickname) {
        this.tnickname = tnickname;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public long getPay_time() {
        return pay_time;
    }

    public void setPay_time(long pay_time) {
        this.pay_time = pay_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getFnickname() {
        return fnickname;
    }

    public void setFnickname(String fnickname) {
        this.fnickname = fnickname;
    }

    public String getTimeStr() {
        // Cached after the first call, so a later setPay_time does not change the returned text.
        if (timeStr == null) {
            timeStr = pay_time + "";
            timeStr = DateUtils.getTimestampStringForLoop(pay_time * 1000);
        }
        return timeStr;
    }

    public String getUSDMoney() {
        // A failed conversion stores "", which TextUtils.isEmpty still treats as empty, so the
        // conversion is tried again on every call until it succeeds.
        if (TextUtils.isEmpty(usdMoney)) {
            try {
                // Double.valueOf throws on a null or non-numeric money string, for example "abc",
                // and the catch then yields "".
                usdMoney = BsvMoneyUtil.formatMoney(Double.valueOf(BsvMoneyUtil.rmb2Usd(Double.valueOf(money)).doubleValue()));
            } catch (Exception e) {
                usdMoney = "";
            }
        }
        return usdMoney;
    }

    public String getRmbMoney(){
        // Formatted once from money on first call; later setMoney calls leave the cached value as
        // it is.
        if (rmbMoney == null) {
            rmbMoney = money;
            rmbMoney = BsvMoneyUtil.formatMoney(rmbMoney);
        }
        return rmbMoney;
    }
}
