/*
 * Clickable link span that opens WebViewActivity with its URL passed as both the "url" and "title"
 * extras. It draws the link underlined in its text color, a dark blue by default.
 */
package app.raldelin.io.widget.textview;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.raldelin.io.WebViewActivity;

public class MyURLSpan extends ClickableSpan {

    private String mUrl;

    private int textColor = Color.rgb(51, 75, 127);

    public MyURLSpan(String url) {
        mUrl = url;
    }

    public MyURLSpan(String url, int textColor) {
        mUrl = url;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        Log.e("spanner","cloick");
        // A non-null tag stored under the widget's own id acts as a one-shot skip: the tag is
        // cleared and this click opens nothing.
        if (widget.getTag(widget.getId()) != null) {
            widget.setTag(widget.getId(), null);
            return;
        }
        Intent intent = new Intent(widget.getContext(),WebViewActivity.class);
        intent.putExtra("url",mUrl);
        intent.putExtra("title",mUrl);
        widget.getContext().startActivity(intent);
        // After the activity is launched, the widget's background is set to fully transparent.
        widget.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(true);
        ds.bgColor = 0;
    }

}
