/*
 * Turns message text into styled, tappable text. The content is first run through EmojiUtil, then
 * every AtSpan range gets a ClickableSpan painted with that range's text and background colors and
 * no underline. Taps go through the shared IsClick flags. Each tap records whether its span is
 * clickable. A clickable tap right after a long press is dropped, and that drop clears the
 * long-press flag. Any other clickable tap reaches the ClickLinteren callback with the span's tag.
 */
package app.raldelin.io.spanstring;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.chatui.AtSpan;
import app.raldelin.io.utils.Logger;
import app.raldelin.io.widget.textview.MyURLSpan;

import java.util.List;
import java.util.regex.Pattern;

public class SpanModel {
    private Context mContext;
    /**
     * Local copies of the IsClick flags; initClick refreshes them before they are read.
     */
    private Boolean mIsNameClick = false;
    private Boolean onLongClickedHead = false;
    /**
     * Builder from the latest call with a non-null list; a call with a null list returns it
     * unchanged, or null before any such call.
     */
    private SpannableStringBuilder spannableStringBuilder;
    private ClickLinteren clickLinteren;
    /**
     * Receives true and the tapped span's tag whenever a clickable span is tapped and no long
     * press is pending.
     */
    public interface ClickLinteren{
        void getClick(boolean clickName,String userId);
    }
    public SpanModel(Context context,ClickLinteren clickLinteren){
        this.mContext = context;
        this.clickLinteren = clickLinteren;
    }

    /**
     * Copies both shared flags, so the values read next reflect what other handlers have set
     * since.
     */
    private void initClick(){
        mIsNameClick = IsClick.getInstance().getMIsNameClick();
        onLongClickedHead = IsClick.getInstance().getOnLongClickedHead();
    }
    /**
     * Builds a fresh builder from the content, then adds one ClickableSpan per AtSpan, using the
     * AtSpan's start and stop as offsets into the emoji-converted text.
     */
    public SpannableStringBuilder getSpanStringByList(String content, List<AtSpan> list){

        if(list!=null){
            Log.d("dfvuihiucdscsd","content: "+content);
            spannableStringBuilder = getSpannableString(content);
            for(AtSpan utils:list){
                Log.d("dfvuihiucdscsd","utils: "+utils);
                // Copied into locals so the anonymous span below can capture them.
                int start = utils.spanStart;
                int end = utils.spanStop;
                int color = utils.textcolor;
                int bgcolor = utils.bgcolor;
                Boolean isLine = utils.isline;
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.d("refvbvgfbvdfv","onLongClickedHead: "+onLongClickedHead);
                        // Stored before anything else so the TextView click listener, which reads
                        // this flag, can tell a tap on a clickable span from a tap on plain text.
                        IsClick.getInstance().setMIsNameClick(utils.isClick);
                        initClick();
                        if(utils.isClick){
                            // A pending long press swallows this one tap and resets the flag, so
                            // the release that ends a long press does not also count as a name
                            // tap.
                            if(onLongClickedHead){
                                IsClick.getInstance().setOnLongClickedHead(false);
                                return;
                            }
                            Log.d("cqwqdewfdrefre"," 1: ");
                            clickLinteren.getClick(true,utils.tag);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(color);
                        ds.bgColor = bgcolor;
                        // Underline is always off here, whatever the AtSpan's isline value is.
                        ds.setUnderlineText(false);
                    }
                },start, end,34);
            }
        }
        return spannableStringBuilder;
    }

    private SpannableStringBuilder getStyleSpannable(SpannableStringBuilder builder, String string){

        Spannable sp1 = new SpannableString(string);
        final String regex ="((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Linkify.addLinks(sp1,
                pattern,
                "");
        URLSpan[] urls = sp1.getSpans(0,string.length(),URLSpan.class);
        SpannableStringBuilder spannable = new SpannableStringBuilder(string);

        //清除所有跨度
        builder.clearSpans();
        for (URLSpan url:urls) {
            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
            Logger.e("testUrl","url:"+url.getURL());
            spannable.setSpan(myURLSpan,sp1.getSpanStart(url),sp1.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }
    /**
     * Returns a new builder on every call, so spans from earlier calls are never carried over.
     */
    private SpannableStringBuilder getSpannableString(String content){
        return new SpannableStringBuilder(new SpannableStringBuilder(EmojiUtil.getExpressionString(mContext, content, "")));
    }
}
