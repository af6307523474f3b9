/*
 * Turns chat text into styled Spannables. Bracketed tokens such as [name] are matched and replaced
 * with emoji images, looked up by name in the app's animation emoji list. Session previews gain an
 * orange mention label and a send-failed or sending icon. Links found by a URL regex are re-set as
 * MyURLSpan. getExpressionString and getExpressionStringForSession both pass their text to
 * dealExpression, which does the image lookup. setSpanText combines emoji parsing with link
 * handling and puts the result straight on a TextView. All methods are static and share only
 * LINK_PATTERN and the global emoji list.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.animation.AnimationEmoji;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.utils.Logger;
import app.raldelin.io.widget.textview.MyURLSpan;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    private static Pattern LINK_PATTERN = Pattern.compile(
            "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|" +
                    "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Scans spannableString with patten. Each match at or after start whose text equals a name in
     * the emoji list gets an ImageSpan of the matching drawable, and unknown tokens stay as text.
     * The spans are set on the passed string itself, so callers get their result through that
     * argument.
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern
                                      patten, int start) throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        //imgeId的集合
        ArrayList<AnimationEmoji> list = BMapApiApp.getInstance().getAnimation().emojiList;
        //匹配  [微笑]，得到的key为[微笑]
        while (matcher.find()) {
            int resId = 0;
            String key = matcher.group();
            // Matches beginning before start are skipped but still consumed, so start only limits
            // where images are placed, not where matching begins.
            if (matcher.start() < start) {
                continue;
            }
            //  查找资源文件包里面是否存在这个资源名称，存在  resId 大于 0 ，不存在，resId =0
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(key)) {
                    String fileName = list.get(i).fileName;
                    resId = context.getResources().getIdentifier(fileName, "drawable", context
                            .getPackageName());
                    break;
                }

            }
            if (resId != 0) {
                Drawable drawable = context.getDrawable(resId);
                // Both sides come from pl_emoji, so every emoji is drawn square. A non-positive
                // size leaves w and h at 0, and the image then takes no visible area.
                int width = context.getResources().getDimensionPixelSize(R.dimen
                        .pl_emoji);
                int w = 0;
                int h = 0;
                if (width > 0) {
                    w = width;
                }
                if (width > 0) {
                    h = width;
                }
                drawable.setBounds(0, 0, w, h);
                ImageSpan imageSpan = new ImageSpan(drawable);
                // end is exclusive. For "a[x]" the match starts at 1 with length 3, so the span
                // covers 1 to 4.
                int end = matcher.start() + key.length();
                //设置SpannableString表情
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
                // Once a span reaches the end of the text no further match can follow, so the scan
                // stops. In the "a[x]" example end 4 equals length 4, and the method returns.
                if (end >= spannableString.length()) {
                    return;
                }
            }
        }
    }

    /**
     * Returns null both for null or empty input and when dealExpression throws, where the error is
     * only logged. Callers must therefore handle null; getSpannableBuilder falls back to the raw
     * text in that case.
     */
    public static SpannableString getExpressionString(Context context, String str, String
            zhengze) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(str);
        //正则表达式匹配   [微笑]
        Pattern sinaPatten = Pattern.compile("\\[([^\\[\\]]+)\\]", Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0);
            return spannableString;
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return null;
    }

    /**
     * Session preview without emoji parsing. Prefixes are added only for a mention or a sendError
     * of 0 (the failed icon); otherwise the text is returned unchanged.
     */
    public static SpannableString getStringForSession(Context context, String str, boolean
            isContainsAtStyle1, int sendError) {
        // sendError 2 passes this test but neither prefix step below applies to it, so its text
        // comes back unchanged, as in the plain return at the end.
        if (isContainsAtStyle1 || sendError == 2 || sendError == 0) {
            String s = "";
            String finalStr = "";
            String atStr = "";
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();

            // getLanguage gives a bare code such as "zh" for Chinese locales, which selects the
            // Chinese mention label; every other language gets the English one.
            if (language.endsWith("zh")) {
                atStr = "[有人@我]";
                //中英文
            } else {
                atStr = "[You were mentioned]";
            }

            if (isContainsAtStyle1) {
                finalStr += atStr;
            }

            // "[send]" is a six-character placeholder that the ImageSpan below covers with the
            // failure icon.
            if (sendError == 0) {
                finalStr = finalStr + "[send]";
            }

            finalStr += str;

            SpannableString spannableString = new SpannableString(finalStr);

            if (isContainsAtStyle1) {
                // The colour span covers exactly the label, from 0 to atStr.length(). s records
                // the label so that the icon span can start right after it.
                spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255, 119, 0)), 0, atStr
                        .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                s = atStr;
            }
            if (sendError == 0) {//发送失败
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable
                        .icon_send_error);
                Drawable drawable = new BitmapDrawable(context.getResources(), b);
                int width = context.getResources().getDimensionPixelSize(R.dimen.session_error);
                int w = 0;
                int h = 0;
                if (width > 0) {
                    w = width;
                }
                if (width > 0) {
                    h = width;
                }
                drawable.setBounds(0, -2, w, h);
                ImageSpan span = new ImageSpan(drawable);
                // With a mention the icon covers s.length() to s.length()+6, for example 20 to 26
                // after the 20-character English label. Without a mention s is empty and the icon
                // covers 0 to 6.
                spannableString.setSpan(span, s.length(), s.length() + 6, Spanned
                        .SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return spannableString;
        }
        return new SpannableString(str);
    }

    /**
     * Uses the same prefix logic as getStringForSession. It adds a sending icon for sendError 2
     * and an all-members label, and runs emoji parsing over the whole result. containsAtall is
     * unboxed, so it must not be null.
     */
    public static SpannableString getExpressionStringForSession(Context context, String str,
                                                                String zhengze, boolean
                                                                        isContainsAtStyle1, int
                                                                        sendError,
                                                                Boolean containsAtall) {

        Log.d("dfverfwefdeffrefre", "sendState: " + sendError);
        String atStr = "";
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // The all-members label takes priority over the locale choice. Like the other labels, it
        // is only added when isContainsAtStyle1 is true.
        if (containsAtall) {
            atStr = "[@" + context.getResources().getString(R.string.all_members) + "]";
        } else if (language.endsWith("zh")) {
            atStr = "[有人@我]";
            //中英文
        } else {
            atStr = "[You were mentioned]";
        }

        String finalStr = "";
        String s = "";
        if (isContainsAtStyle1) {
            finalStr += atStr;
            s = atStr;
        }

        // States 0 and 2 both reserve the six-character "[send]" placeholder, and exactly one of
        // the icon spans below covers it, chosen by sendError. Any other value adds no placeholder
        // and no icon.
        if (sendError == 2 || sendError == 0) {
            finalStr = finalStr + "[send]";
        }

        finalStr += str;

        // For English, a mention, sendError 0 and str "hi", finalStr is "[You were
        // mentioned][send]hi". The orange span covers 0 to 20 and the error icon covers 20 to 26.
        SpannableString spannableString = new SpannableString(finalStr);

        if (isContainsAtStyle1) {
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255, 119, 0)), 0, atStr.length
                    (), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            s = atStr;
        }

        if (sendError == 0) {//发送失败
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable
                    .icon_send_error);
            Drawable drawable = new BitmapDrawable(context.getResources(), b);
            int width = context.getResources().getDimensionPixelSize(R.dimen.session_error);
            int w = 0;
            int h = 0;
            if (width > 0) {
                w = width;
            }
            if (width > 0) {
                h = width;
            }
            drawable.setBounds(0, -2, w, h);
            ImageSpan span = new ImageSpan(drawable);
            spannableString.setSpan(span, s.length(), s.length() + 6, Spanned
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (sendError == 2) {//正在发送
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable
                    .icon_sending);
            Drawable drawable = new BitmapDrawable(context.getResources(), b);
            int width = context.getResources().getDimensionPixelSize(R.dimen.session_error);
            int w = 0;
            int h = 0;
            if (width > 0) {
                w = width;
            }
            if (width > 0) {
                h = width;
            }
            drawable.setBounds(0, -2, w, h);
            ImageSpan span = new ImageSpan(drawable);
            spannableString.setSpan(span, s.length(), s.length() + 6, Spanned
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }

        //正则表达式匹配   [微笑]
        Pattern sinaPatten = Pattern.compile("\\[([^\\[\\]]+)\\]", Pattern.CASE_INSENSITIVE);
        try {
            // On any exception the spans set above are discarded and null is returned.
            dealExpression(context, spannableString, sinaPatten, 0);
            return spannableString;
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return null;
    }

    /**
     * Reads the TextView's current text and finds links with the same regex as LINK_PATTERN. It
     * returns a new builder of that text, with each link re-set as a MyURLSpan over the same
     * range. The passed builder s only has its spans cleared and is not part of the result.
     */
    public static SpannableStringBuilder getStyleSpannable(SpannableStringBuilder s, TextView
            textView) {

        SpannableString spannableString = new SpannableString(textView.getText());//要解析的文本
        // With an empty scheme prefix the matched text is used as the URL as it stands, so a www
        // link gets no scheme added.
        Linkify.addLinks(spannableString, Pattern.compile(
                "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|" +
                        "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
                Pattern.CASE_INSENSITIVE), "");//解析文本中有相关格式的

        URLSpan[] urlSpans = spannableString.getSpans(0, textView.length(), URLSpan.class);

        // Built from the view's text, not from spannableString, so it carries the view's existing
        // spans but not Linkify's URLSpans; the only link spans it gets are the MyURLSpans added
        // in the loop.
        SpannableStringBuilder cashtagSpannable = new SpannableStringBuilder
                (textView.getText());

        //下面遍历所有跳转链接的Span进行处理
        s.clearSpans();

        for (URLSpan urlSpan : urlSpans) {

            //使用自己定义的处理跳转链接的Span来替换要用的Span

            MyURLSpan myURLSpan = new MyURLSpan(urlSpan
                    .getURL());

            Logger.e("testUrl", "url:" + urlSpan.getURL());


            cashtagSpannable
                    .setSpan(

                            myURLSpan,

                            spannableString

                                    .getSpanStart(urlSpan),

                            spannableString


                                    .getSpanEnd(urlSpan),

                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE

                    );


        }

        return cashtagSpannable;

    }

    /**
     * Wraps the emoji-parsed text in a builder. When parsing yields null, because of empty input
     * or a parse error, the raw source is used, or "" for null. Callers therefore always get a
     * non-null builder.
     */
    public static SpannableStringBuilder getSpannableBuilder(Context context, String source) {
        SpannableString name = EmojiUtil.getExpressionString(context, source, "");
        if (name == null) {
            return new SpannableStringBuilder(source == null ? "" : source);
        }
        return new SpannableStringBuilder(new SpannableStringBuilder(name));
    }


    /**
     * 消息中表情匹配
     *
     * @param raw     带有表情的消息
     * @param textView 显示消息的控件
     */
    public static void setSpanText(String raw, TextView textView) {
        // A null view makes the call a no-op, and an empty raw string just clears the text.
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(raw)) {
            textView.setText("");
        } else {
            // The emoji spans are applied through setText and then read back from the view. The
            // builder is copied before Linkify runs, so it keeps the image spans and gets links
            // only as the MyURLSpans added below.
            SpannableString spannableString = getExpressionString(textView.getContext(), raw, "");
            textView.setText(spannableString);
            spannableString = new SpannableString(textView.getText());
            SpannableStringBuilder cashtagSpannable = new SpannableStringBuilder(spannableString);
            // Linkify runs on spannableString only to find link ranges. getSpanStart and
            // getSpanEnd then read those ranges from it.
            Linkify.addLinks(spannableString, LINK_PATTERN, "");
            int length = spannableString.length();
            URLSpan[] urlSpans = spannableString.getSpans(0, length, URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan
                        .getURL());
                cashtagSpannable
                        .setSpan(

                                myURLSpan,

                                spannableString

                                        .getSpanStart(urlSpan),

                                spannableString

                                        .getSpanEnd(urlSpan),

                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE

                        );
            }
            textView.setText(cashtagSpannable);
            // LinkMovementMethod is what lets clickable spans in the text respond to taps; without
            // it the links are drawn but do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }
}
