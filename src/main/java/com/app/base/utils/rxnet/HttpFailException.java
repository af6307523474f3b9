/*
 * Unchecked exception carrying a numeric error code and a message; the message is also passed to
 * super, so getMessage and getErrMsg return the same text.
 */
package com.app.base.utils.rxnet;

/**
 * 请求失败: 带错误码和错误信息, HttpResultBean(Throwable) 把它们放进 state
 */
public class HttpFailException extends RuntimeException {
    private int errCode;
    private String errMsg;

    public HttpFailException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
