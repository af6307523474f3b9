/*
 * Getter and setter pair for one span text color value.
 */
package app.raldelin.io.spanstring.span;

public interface SpanStyleInterface {

    void setSpanTextColor(int textColor);

    int getSpanTextColor();

}
