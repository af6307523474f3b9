/*
 * Single no-argument callback for a click on a list footer view.
 */
package app.raldelin.io.ui.ipphone.listener;

/**
 * 通话记录底部按钮点击监听
 */
public interface ListViewFootViewClick {
    void clickFootView();
}
