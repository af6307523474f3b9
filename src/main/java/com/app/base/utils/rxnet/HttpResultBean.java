/*
 * Generic response envelope holding a payload, a status (HttpStateBean) and paging info. The
 * Throwable constructor turns a failed request into a status with a code and a readable message.
 * MyObserve uses that constructor to deliver errors through the same onResult path as results.
 */
package com.app.base.utils.rxnet;

import com.app.base.BaseApp;
import com.app.base.R;
import com.app.base.utils.rxnet.bean.HttpPageBean;
import com.app.base.utils.rxnet.bean.HttpStateBean;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;
import java.util.concurrent.TimeoutException;

public class HttpResultBean<T> {
    private T data;
    private HttpStateBean state;
    private HttpPageBean pageInfo;

    public HttpStateBean getState() {
        return state;
    }

    public void setState(HttpStateBean state) {
        this.state = state;
    }

    public HttpPageBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(HttpPageBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public HttpResultBean() {
    }

    public HttpResultBean( Throwable e) {
        // Code -1 and the exception message are set first as defaults; each branch below then
        // overwrites them.
        state = new HttpStateBean();
        state.setCode(-1);
        state.setMsg(e.getMessage());
        state.setErrorMsg(e.getMessage());
        // A server-reported failure keeps its own code and message.
        if (e instanceof HttpFailException) {
            HttpFailException httpFailException = (HttpFailException) e;
            state.setCode(httpFailException.getErrCode());
            state.setMsg(httpFailException.getErrMsg());
            state.setErrorMsg(httpFailException.getErrMsg());
        }else {
            state.setCode(-1);
            // Example: a SocketTimeoutException gives code -1 and the app's timeout string in both
            // msg and errorMsg, while an UnknownHostException gives the error_host string instead.
            // These lookups need BaseApp.getBaseIns() to return a live instance.
            if(e instanceof SocketTimeoutException||e instanceof TimeoutException){
                state.setMsg(BaseApp.getBaseIns().getString(R.string.timeout));
                state.setErrorMsg(BaseApp.getBaseIns().getString(R.string.timeout));
            }else if(e instanceof UnknownHostException || e instanceof UnresolvedAddressException){
                state.setMsg(BaseApp.getBaseIns().getString(R.string.error_host));
                state.setErrorMsg(BaseApp.getBaseIns().getString(R.string.error_host));
            }else {
                state.setMsg(e.getMessage());
                state.setErrorMsg(e.getMessage());
            }
        }

    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResultBean{" +
                "data=" + (data == null ? "null" : data.toString()) +
                ", state=" + state +
                ", pageInfo=" + pageInfo +
                '}';
    }
}
