/*
 * Declares an empty public class with no fields or methods.
 */
package app.raldelin.io.widget.textview;

public class UrlImageSpan{
}
