package app.raldelin.io.videodown.listener;

/**
 * 下载监听
 */
public interface ThreadListener {

    /**
     * 下载错误
     */
    void downError();

    /**
     * 取消下载
     */
    void downCancel();

    /**
     * 开始下载
     */
    void startDown();

    /**
     * 下载中的回调
     *
     * @param readLength 当前已读长度
     * @param count      总长度
     */
    void downing(long readLength, long count, boolean isFinish);

    /**
     * 下载成功
     */
    void downSuccess();

    /**
     * 线程结束
     */
    void downFinish();

}
