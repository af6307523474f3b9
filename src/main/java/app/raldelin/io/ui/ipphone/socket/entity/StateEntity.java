/*
 * Reply read from the IP-phone WebSocket. Both code and msg are Strings, so code must be compared
 * as text.
 */
package app.raldelin.io.ui.ipphone.socket.entity;

/**
 * IP电话 WebSocket 的回复: {"data":{"code":"","msg":""}}
 */
public class StateEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
