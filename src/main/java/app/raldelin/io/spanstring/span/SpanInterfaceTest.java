/*
 * Strategy contract: build styled text from content plus AtSpan ranges, and read AtSpan ranges
 * back from edited text.
 */
package app.raldelin.io.spanstring.span;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import app.raldelin.io.chatui.AtSpan;

import java.util.List;

public  interface SpanInterfaceTest  {
    public SpannableStringBuilder setSpan(List<AtSpan> list, String content, Context mContext);
    public List<AtSpan> getSpan(Editable editable);
}
