package app.raldelin.io.chatui;

import app.raldelin.io.entity.MessageInfo;

/**
 * 消息发送异步回调
 */
public interface MessageSendCallBack {
    /**
     * 发送成功
     * @param message 将返回一个消息数据对象
     */
    public void onSuccess(MessageInfo message);

    /**
     * 发送进度
     * @param process 进度
     * @param strResult 实时返回结果
     */
    public void onProgress(int process, String strResult);

    /**
     * 发送失败
     * @param code 错误码
     * @param strResult 错误原因
     */
    public void onError(int code, String strResult);
}
