/*
 * Holds the data for one styled range of chat text: its start and stop offsets, its look (text
 * color, background color, isline flag, text size), whether it is clickable, a tag, and optional
 * login name, id and changed name, shown text, bitmap and a payload of type T. Each constructor
 * fills a different subset of these fields. Some constructors take the values they are not given
 * from the SpanUtils defaults, while others leave them at Java defaults. All fields are public, so
 * callers may also set them directly instead of through the setters.
 */
package app.raldelin.io.chatui;

import android.graphics.Bitmap;

import app.raldelin.io.spanstring.span.SpanUtils;

public class AtSpan<T>
{

    public String loginName;

    public String loginId;

    public String loginChangedName;

    public int spanStart;

    public int spanStop;

    /**
     * Boxed Boolean, so this is null when the no-argument constructor or the name/id constructor
     * was used, and unboxing it there throws NullPointerException.
     */
    public Boolean isClick;

    public Boolean isline;

    public int textcolor;

    public int bgcolor;

    public String tag;

    public int textSize;

    public String showcontext;

    public Bitmap bitmap;

    /**
     * Generic payload carried with the span; no constructor sets it, so it must be assigned
     * directly.
     */
    public T msg;

    public String getShowcontext()
    {
        return showcontext;
    }

    public void setShowcontext(String showcontext)
    {
        this.showcontext = showcontext;
    }

    public int getSpanStart()
    {
        return spanStart;
    }

    public void setSpanStart(int spanStart)
    {
        this.spanStart = spanStart;
    }

    public int getSpanStop()
    {
        return spanStop;
    }

    public void setSpanStop(int spanStop)
    {
        this.spanStop = spanStop;
    }

    /**
     * loginChangedName starts equal to name, so it can later be changed on its own while loginName
     * keeps the first value; colors, flags and tag stay at 0 or null.
     */
    public AtSpan(String name, String id, int spanStart, int spanStop)
    {
        this.loginName =  name;
        this.loginId = id;
        this.loginChangedName = name;
        this.spanStart = spanStart;
        this.spanStop = spanStop;
    }

    /**
     * Sets the range and tag only; color, background, isline and click come from the SpanUtils
     * defaults.
     */
    public AtSpan(int spanStart, int spanStop, String tag)
    {
        this.spanStart = spanStart;
        this.spanStop = spanStop;
        this.tag = tag;
        this.textcolor = SpanUtils.DEFULT_NAMECOLOR;
        this.bgcolor = SpanUtils.DEFULT_BGCOLOR;
        this.isline = SpanUtils.DEFULT_ISLINE;
        this.isClick = SpanUtils.DEFULT_ISCLICK;
    }

    /**
     * Same identity fields as the name/id constructor plus size, shown text and text color; the
     * background and the two flags take the SpanUtils defaults.
     */
    public AtSpan( String name, String id, int spanStart, int spanStop,
                   int textSize, String showcontext , int color )
    {
        this.loginName =  name;
        this.loginId = id;
        this.loginChangedName = name;
        this.spanStart = spanStart;
        this.spanStop = spanStop;
        this.textcolor = color;
        this.bgcolor = SpanUtils.DEFULT_BGCOLOR;
        this.isline = SpanUtils.DEFULT_ISLINE;
        this.isClick = SpanUtils.DEFULT_ISCLICK;
        this.textSize = textSize;
        this.showcontext = showcontext;
    }

    public AtSpan(int spanStart, int spanStop, String tag, Boolean isClick)
    {
        this.spanStart = spanStart;
        this.spanStop = spanStop;
        this.tag = tag;
        this.textcolor = SpanUtils.DEFULT_NAMECOLOR;
        this.bgcolor = SpanUtils.DEFULT_BGCOLOR;
        this.isline = SpanUtils.DEFULT_ISLINE;
        this.isClick = isClick;
    }

    /**
     * Like the tag-and-click constructor but with a caller-chosen text color instead of the
     * default name color.
     */
    public AtSpan(int spanStart, int spanStop, String tag, Boolean isClick,int textcolor) {
        this.spanStart = spanStart;
        this.spanStop = spanStop;
        this.tag = tag;
        this.textcolor = textcolor;
        this.bgcolor = SpanUtils.DEFULT_BGCOLOR;
        this.isline = SpanUtils.DEFULT_ISLINE;
        this.isClick = isClick;
    }

    /**
     * Sets every style field from the arguments and reads no defaults; the identity fields stay
     * null.
     */
    public AtSpan(int spanStart, int spanStop, int textcolor, Boolean isline, int bgcolor, String tag, Boolean isClick)
    {
        this.spanStart = spanStart;
        this.spanStop = spanStop;
        this.textcolor = textcolor;
        this.isline = isline;
        this.bgcolor = bgcolor;
        this.tag = tag;
        this.isClick = isClick;
    }

    public String getLoginChangedName()
    {
        return loginChangedName;
    }

    public void setLoginChangedName(String loginChangedName)
    {
        this.loginChangedName = loginChangedName;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getLoginId()
    {
        return loginId;
    }

    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    /**
     * Leaves every field at its Java default (null, 0), so callers must set whatever they later
     * read.
     */
    public AtSpan()
    {
        super();
    }
}
