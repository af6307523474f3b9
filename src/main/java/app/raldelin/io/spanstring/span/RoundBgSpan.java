/*
 * Strategy that marks each AtSpan range with a RoundBackgroundColorSpan and reads the AtSpan
 * objects back out of an Editable. This works because every span keeps a reference to the AtSpan
 * that made it, so the range data travels inside the text.
 */
package app.raldelin.io.spanstring.span;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.chatui.AtSpan;
import app.raldelin.io.widget.textview.RoundBackgroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class RoundBgSpan implements SpanInterfaceTest {
    @Override
    public SpannableStringBuilder setSpan(List<AtSpan> list, String content, Context mContext) {
        SpannableStringBuilder spannableStringBuilder = EmojiUtil.getSpannableBuilder(mContext,content);
        if(list!=null){
            for(final AtSpan atSpan:list){
                int start = atSpan.spanStart;
                int end = atSpan.spanStop;
                int color = atSpan.textcolor;
                int bgcolor = atSpan.bgcolor;
                // Exclusive at both ends, so text typed right before or after a range does not
                // join it.
                spannableStringBuilder.setSpan(new RoundBackgroundColorSpan(bgcolor,color,atSpan),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public List<AtSpan> getSpan(Editable editable) {
        List<AtSpan> atList = new ArrayList<>();
        // Searches the whole text, so the list gets one entry for each RoundBackgroundColorSpan
        // found, in the order getSpans returns them.
        RoundBackgroundColorSpan[] roundBackgroundColorSpans = editable.getSpans(0,editable.length(),RoundBackgroundColorSpan.class);
        if(roundBackgroundColorSpans!=null){
            for (int i=0;i<roundBackgroundColorSpans.length;i++){
                AtSpan atSpan = roundBackgroundColorSpans[i].atSpan;
                atList.add(atSpan);
            }
        }else{
            return null;
        }
        return atList;
    }
}
