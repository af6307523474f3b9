package app.raldelin.io.ui.main;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum FragType {
    //聊天列表
    Chat,
    //朋友圈
    TimeLine,
    //附近
    Near,
    //我的
    Mine
}
