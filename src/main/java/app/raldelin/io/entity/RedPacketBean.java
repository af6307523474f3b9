/*
 * Holds a red packet record and its list of claims, laid out for Gson-style deserialization with
 * private fields named after the JSON keys. Amounts and counts are kept as strings, so any
 * arithmetic needs parsing first. The nested ListBean entries are read-only, and each gives the
 * claimer, the amount and a preformatted time text.
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 红包记录: 红包信息和领取列表
 */
public class RedPacketBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String headsmall;
    private String content;
    /**
     * countmoney and countnum hold the totals as text exactly as received; no parsing happens
     * here.
     */
    private String countmoney;
    private String countnum;
    private String currency;
    /**
     * Stays null when the JSON has no "list" key, so callers should check before iterating.
     */
    private List<ListBean> list;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadsmall() {
        return headsmall;
    }

    public void setHeadsmall(String headsmall) {
        this.headsmall = headsmall;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCountmoney() {
        return countmoney;
    }

    public void setCountmoney(String countmoney) {
        this.countmoney = countmoney;
    }

    public String getCountnum() {
        return countnum;
    }

    public void setCountnum(String countnum) {
        this.countnum = countnum;
    }

    public String getCurrency() {
        return currency;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 领取记录: 领取人、金额、时间
     */
    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String rname;
        private String rheadsmall;
        private String money;
        /**
         * timeStr is already display text, not a timestamp, so it cannot be sorted numerically
         * without parsing.
         */
        private String timeStr;

        public String getRname() {
            return rname;
        }

        public String getRheadsmall() {
            return rheadsmall;
        }

        public String getMoney() {
            return money;
        }

        public String getTimeStr() {
            return timeStr;
        }
    }
}
