/*
 * SpanInterfaceTest strategy that turns each AtSpan range into a ClickableSpan, laid over
 * emoji-converted content. Each span is painted with the range's colors, its underline setting and
 * a 16dp text size. Taps follow the same IsClick protocol as the text view listeners. Each tap
 * records whether its span is clickable. A clickable tap right after a long press is dropped and
 * clears that flag. Any other clickable tap reaches the ClickInterface with the span's tag.
 */
package app.raldelin.io.spanstring.span;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.chatui.AtSpan;
import app.raldelin.io.spanstring.IsClick;

import com.app.base.utils.SystemUtils;

import java.util.List;

public class TextSpanTest implements SpanInterfaceTest{
    /**
     * Local copies of the shared IsClick flags, refreshed by initClick just before each read.
     */
    private Boolean mIsNameClick = false;
    private Boolean onLongClickedHead = false;
    private ClickInterface clickInterface;
    public TextSpanTest(ClickInterface clickInterface){
        this.clickInterface = clickInterface;
    }

    /**
     * Pulls both flags from the IsClick singleton, so a long press recorded by TextData is visible
     * to the span handler.
     */
    private void initClick() {

        mIsNameClick = IsClick.getInstance().getMIsNameClick();
        onLongClickedHead = IsClick.getInstance().getOnLongClickedHead();
    }


    @Override
    public SpannableStringBuilder setSpan(List<AtSpan> list, String content,final Context mContext) {
        SpannableStringBuilder spannableStringBuilder = EmojiUtil.getSpannableBuilder(mContext,content);
        Log.d("cniwewjcwc","content: "+content);
        if(list!=null){
            for(final AtSpan atSpan:list){
                int start = atSpan.spanStart;
                int end = atSpan.spanStop;
                Log.d("cniwewjcwc","start: "+start+" end: "+end);
                int color = atSpan.textcolor;
                int bgcolor = atSpan.bgcolor;
                boolean isLine = atSpan.isline;
                boolean isClick = atSpan.isClick;
                spannableStringBuilder.setSpan(new ClickableSpan(){
                    @Override
                    public void onClick(@NonNull View view) {
                        // Recorded first so the TextView click listener can tell this tap hit a
                        // clickable span and skip its own text-tap report.
                        IsClick.getInstance().setMIsNameClick(atSpan.isClick);
                        initClick();
                        if(atSpan.isClick){
                            // A long press just happened: this tap is dropped and the flag
                            // cleared, so only the one release after the long press is swallowed.
                            if(onLongClickedHead){
                                IsClick.getInstance().setOnLongClickedHead(false);
                                return;
                            }
                            Log.d("cqwqdewfdrefre"," 1: ");
                            clickInterface.getClick(true,atSpan.tag);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(color);
                        ds.bgColor = bgcolor;
                        ds.setUnderlineText(isLine);
                        // Text size is set in pixels converted from 16dp, overriding the
                        // TextView's own size inside the span.
                        ds.setTextSize(SystemUtils.dip2px(mContext,16));
                    }
                },start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    public  void getTextColor(){
        int color = SpanStyleUtils.getInstance().getSpanTextColor();
    }

    @Override
    public List<AtSpan> getSpan(Editable editable) {
        return null;
    }
}
