package app.raldelin.io.adapter.chat.msgbean;

/**
 * Pop-up action kinds. Ordinals follow declaration order.
 */
public enum POP_TYPE {
    /**
     * 复制
     */
    COPY,
    /**
     * 转发
     */
    FORWARD,
    /**
     * 喜欢
     */
    LIKE,
    /**
     * 删除
     */
    DEL,
    /**
     * 重新拨打
     */
    RELCALL,
    /**
     * 添加好友
     */
    ADD
}
