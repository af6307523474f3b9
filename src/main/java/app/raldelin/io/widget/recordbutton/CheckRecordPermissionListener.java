/*
 * Single callback for checking recording permission, with no arguments or result.
 */
package app.raldelin.io.widget.recordbutton;

public interface CheckRecordPermissionListener {
    public void checkRecordPermission();
}
