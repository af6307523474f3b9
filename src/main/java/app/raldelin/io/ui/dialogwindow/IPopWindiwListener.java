package app.raldelin.io.ui.dialogwindow;

/**
 * Callback pair reporting a clicked position and a clicked child position.
 */
public interface IPopWindiwListener {
    void onClickPosition(int position);
    void onClickChildPosition(int cp);
}
