package app.raldelin.io.listener;

/**
 * Implementers get back key presses and may consume them by returning true.
 */
public interface DialogKeyBack {

    /**
     * Called on a back key press.
     * @param keyCode the pressed key
     * @return whether the event was handled
     */
    boolean onKeyBack(int keyCode);
}
