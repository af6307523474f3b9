/*
 * Callback through which a caller is told which option, identified by an int, was clicked.
 */
package app.raldelin.io.ui.mine.interfaces;

public interface OptionClickListener {
    void onOptionClick(int optNum);
}
