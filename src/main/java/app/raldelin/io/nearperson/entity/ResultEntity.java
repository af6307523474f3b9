/*
 * Read-only reply model with one state holding an integer code and a message; these are 0 and null
 * when absent from the source.
 */
package app.raldelin.io.nearperson.entity;

/**
 * 打招呼操作的返回: {"state":{"code":0,"msg":""}}
 */
public class ResultEntity {
    private StateBean state;

    public StateBean getState() {
        return state;
    }

    public static class StateBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
