/*
 * Facade that passes building and reading of span text to whichever SpanInterfaceTest strategy was
 * last set, such as RoundBgSpan or TextSpanTest. The strategy field starts null, so
 * setSpanInterfaceTest must be called before either span method.
 */
package app.raldelin.io.spanstring.span;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import app.raldelin.io.chatui.AtSpan;

import java.util.List;

public class SpanTest {

    private SpanInterfaceTest spanInterfaceTest;


    public void setSpanInterfaceTest(SpanInterfaceTest spanInterfaceTest){
        this.spanInterfaceTest = spanInterfaceTest;
    }

    public SpannableStringBuilder getSpannableByList(List<AtSpan> list, String content, Context mContext){
        return spanInterfaceTest.setSpan(list,content,mContext);
    }

    public List<AtSpan> getSpanList(Editable editable){
        return spanInterfaceTest.getSpan(editable);
    }

    /**
     * Writes the shared color in SpanStyleUtils rather than any state of this object.
     */
    public void setSpanTextColor(int textColor){
        SpanStyleUtils.getInstance().setSpanTextColor(textColor);
    }
}
