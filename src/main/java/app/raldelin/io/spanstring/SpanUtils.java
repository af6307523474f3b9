/*
 * Plain data holder for one styled text range: its text, start and end offsets, text color,
 * underline flag, background color, tag and clickable flag. The fields are package-private, so
 * code in this package reads tag and isClick directly, since neither has accessors. The nested
 * Span holds only the range and its style values.
 */
package app.raldelin.io.spanstring;

public class SpanUtils {
    String context;
    int start;
    int end;
    int textcolor;
    Boolean isline;
    int bgcolor;
    String tag;
    Boolean isClick;
    /**
     * Leaves the int fields at 0 and the String and Boolean fields null until setters run.
     */
    public SpanUtils(){

    }

    public SpanUtils(String v_context, int v_start, int v_end, int v_textColor, Boolean v_isline, int v_bgcolor, String tag, Boolean isClick){
        this.context = v_context;
        this.start = v_start;
        this.end = v_end;
        this.textcolor = v_textColor;
        this.isline = v_isline;
        this.bgcolor = v_bgcolor;
        this.tag = tag;
        this.isClick = isClick;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public Boolean getIsline() {
        return isline;
    }

    public void setIsline(Boolean isline) {
        this.isline = isline;
    }

    public int getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * Leaves out tag and isClick.
     */
    @Override
    public String toString() {
        return "SpanUtils{" +
                "context='" + context + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", textcolor=" + textcolor +
                ", isline=" + isline +
                ", bgcolor=" + bgcolor +
                '}';
    }

    public static class Span{
        int start;
        int end;
        int textcolor;
        Boolean isline;
        int bgcolor;

        public Span(int v_start, int v_end, int v_textColor, Boolean v_isline, int v_bgcolor){
            this.start = v_start;
            this.end = v_end;
            this.textcolor = v_textColor;
            this.isline = v_isline;
            this.bgcolor = v_bgcolor;
        }
    }
}
