/*
 * Holds the bill-list response: a state code, the bills and the paging info. There are only
 * getters, so instances get their values from deserialization.
 */
package app.raldelin.io.ui.ipphone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 账单列表接口的返回: {"state":{...},"data":[账单],"pageInfo":{"hasMore":1}}
 */
public class BillEntity {
    private StateBean state;
    private List<BillBean> data;
    private PageInfoBean pageInfo;

    public StateBean getState() {
        return state;
    }

    public List<BillBean> getData() {
        return data;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public static class StateBean {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class PageInfoBean {
        private int hasMore;

        public int getHasMore() {
            return hasMore;
        }
    }

    /**
     * 一条账单: money 以 "+" 开头为充值, 其余为扣费
     */
    public static class BillBean implements Serializable {
        /**
         * Fixed, so serialized bills stay readable while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        /**
         * Kept as text, so the leading sign that separates recharges from charges is preserved.
         */
        private String money;
        private String ctime;
        private String ubank;
        private String out_trade_no;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getCtime() {
            return ctime;
        }

        public String getUbank() {
            return ubank;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
