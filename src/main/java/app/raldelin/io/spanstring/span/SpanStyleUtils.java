/*
 * Lazily created single holder of a span text color. SpanTest writes it and TextSpanTest reads it.
 * Until it is set, the color is 0.
 */
package app.raldelin.io.spanstring.span;

public class SpanStyleUtils implements SpanStyleInterface {
    public static SpanStyleUtils spanStyleUtils ;
    private int textColor;

    public static SpanStyleUtils getInstance(){
        if(spanStyleUtils==null){
            spanStyleUtils = new SpanStyleUtils();
        }
        return spanStyleUtils;
    }

    @Override
    public void setSpanTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getSpanTextColor() {
        return textColor;
    }
}
