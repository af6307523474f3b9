/*
 * Response of the calls that add, edit or delete IP contacts or call records: a state code plus
 * data carrying the affected record's id. There are only getters.
 */
package app.raldelin.io.ui.ipphone.entity;

/**
 * 增删改IP电话联系人/通话记录的返回: {"state":{"code":0},"data":{"id":...}}
 */
public class OpraContactEnity {
    private StateBean state;
    private DataBean data;

    public StateBean getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class StateBean {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
