/*
 * Input filter for amount fields. It allows digits and one decimal point with no sign, and at most
 * `digits` places after the point (2 by default). A leading point becomes "0.".
 */
package app.raldelin.io.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class MoneyValueFilter extends DigitsKeyListener {

    private static final String TAG = "MoneyValueFilter";
    private int digits = 2;

    public MoneyValueFilter() {
        super(false, true);
    }

    public MoneyValueFilter setDigits(int d) {
        digits = d;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // When the parent filter strips characters, its result replaces the source range.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        if (len == 0) {
            return source;
        }
        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }

        // Once the field holds just "0", anything but a point is rejected, so "05" cannot be
        // typed.
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }
        int dlen = dest.length();

        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // When dest already has a point before the insertion, its existing fraction
                // characters plus the inserted ones must fit. With digits 2, typing "7" at the end
                // of "1.5" gives 1 + 1 = 2 and is kept; then "8" into "1.57" gives 3 and is
                // dropped.
                return (dlen - (i + 1) + len > digits)
                        ? ""
                        : new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // When a point is inserted, the characters after it in the source plus dest's text
                // after dend become the fraction. For example, "." typed into "1234" at 1 leaves 3
                // digits, so it is dropped.
                if ((dlen - dend) + (end - (i + 1)) > digits) {
                    return "";
                } else {
                    break;
                }
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }

}
