/*
 * Callback for a tap on a clickable span, given a flag and the span's tag.
 */
package app.raldelin.io.spanstring.span;

public interface ClickInterface {
    public void getClick(Boolean isClick, String tag);
}
