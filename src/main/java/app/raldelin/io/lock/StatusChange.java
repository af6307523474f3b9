/*
 * Relays gesture results from GestureLockView to listeners through PropertyChangeSupport as a
 * "status" property whose new value is the code as an Integer. Listeners run synchronously on the
 * thread that calls setStatus.
 */
package app.raldelin.io.lock;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * 手势绘制的结果, 由 GestureLockView 发出: 2 验证/设置成功, 3 不匹配, 4 第一次绘制完成待确认
 */
public class StatusChange {
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void setStatus(int status) {
        // 旧值传 null, 相同的结果连续出现时也会通知
        support.firePropertyChange("status", null, status);
    }
}
