/*
 * Failure kinds BeatWebSocketListener reports through verfiFailed before closing the socket.
 */
package app.raldelin.io.ui.ipphone.enumtype;

/**
 *
 * 验证失败类型
 */
public enum VerFiType {
    ERROR_APPKEY,
    ERROR_NO_MONEY
}
