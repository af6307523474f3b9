/*
 * Mutable holder for a response status: code, msg and errorMsg are public fields that also have
 * matching getters and setters, so both routes read and write the same values; code starts at 0
 * and the strings at null.
 */
package com.app.base.utils.rxnet.bean;

/**
 * 接口返回的 "state": {"code":0,"msg":"","errorMsg":""}, code 0 为成功
 */
public class HttpStateBean {
    public int code;
    public String msg;
    public String errorMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
