/*
 * Replaces every URLSpan in a TextView's spannable text with a MyURLSpan that has the same URL and
 * range, so link taps and drawing go through MyURLSpan. Text that is not Spannable is left as it
 * is.
 */
package app.raldelin.io.widget.textview;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.widget.TextView;

public class AutoLinkTextUtil {
    public static void setLinkSpan(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The builder copies the original spans, so clearing them drops the old URLSpans;
            // otherwise each range would carry both spans.
            style.clearSpans();//should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                // Start and end are read from sp, the original text, because the builder's own
                // spans were just cleared.
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }
}
