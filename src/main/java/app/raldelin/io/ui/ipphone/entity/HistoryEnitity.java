package app.raldelin.io.ui.ipphone.entity;

/**
 * 通话记录列表接口的返回
 */
public class HistoryEnitity {
}
