/*
 * Holds two process-wide flags that span tap handlers and text view listeners share: whether the
 * last span tap hit a clickable span, and whether a long press has happened that the next span tap
 * must ignore.
 */
package app.raldelin.io.spanstring;

public class IsClick {

    public static IsClick isClick;
    private Boolean mIsNameClick = false;
    private Boolean onLongClickedHead = false;


    /**
     * Lazily creates the single instance on first call and hands the same object to every later
     * caller.
     */
    public static IsClick getInstance() {
        if (isClick == null) {
            isClick = new IsClick();
        }
        return isClick;
    }

    public void setMIsNameClick(boolean bool) {
        this.mIsNameClick = bool;
    }

    public boolean getMIsNameClick() {
        return mIsNameClick;
    }

    public void setOnLongClickedHead(boolean bool) {
        this.onLongClickedHead = bool;
    }

    public boolean getOnLongClickedHead() {
        return onLongClickedHead;
    }
}
