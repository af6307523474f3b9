/*
 * Creates a TextView for tappable span text and routes its touch, click and long-click events to a
 * TextClickListener. It coordinates with the span tap handlers through the IsClick flags. The
 * touch listener records where the finger went down. The long-click handler reports that point and
 * sets the long-press flag, so the next clickable span tap is ignored. The click handler reports
 * whether the tap landed on the text itself or on a clickable span. Each getTextView call builds
 * its own view and its own position array.
 */
package app.raldelin.io.spanstring;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.raldelin.io.R;

public class TextData {
    private Context mContext;
    private TextClickListener textClickListener;
    /**
     * Snapshot of the IsClick flags, refreshed by initClick at construction and on each event.
     */
    private Boolean mIsNameClick ;
    private Boolean onLongClickedHead;
    /**
     * getClick gets true for a tap on plain text and false for one a clickable span already
     * handled. The int arrays hold raw screen x and y from the last finger-down.
     */
    public interface TextClickListener{
        void getClick(Boolean click);
        void getOnLong(Boolean onLong, View view, int[] postion);
        void getOnEvent(Boolean onEvent,int[] postion);
    }
    public TextData(Context context, TextClickListener textClickListener){
        this.mContext = context;
        this.textClickListener = textClickListener;
        initClick();
    }
    /**
     * A listener that ignores every call is set here, since every handler in getTextView calls one.
     */
    public TextData(Context context){
        this.mContext = context;
        this.textClickListener = new TextClickListener() {
            @Override
            public void getClick(Boolean click) {
            }

            @Override
            public void getOnLong(Boolean onLong, View view, int[] postion) {
            }

            @Override
            public void getOnEvent(Boolean onEvent, int[] postion) {
            }
        };
        initClick();
    }
    private void initClick() {
        mIsNameClick = IsClick.getInstance().getMIsNameClick();
        onLongClickedHead = IsClick.getInstance().getOnLongClickedHead();
    }
    public TextView getTextView(){
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)));
        textView.setTextSize(16);
        textView.setPadding(3,4,3,4);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // A transparent highlight keeps LinkMovementMethod from tinting a span while it is
        // pressed.
        textView.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
        // Without a link movement method, ClickableSpan.onClick would never be called on taps
        // inside this view.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initClick();
                Log.d("cdsuchuhsduychsdyc","textClick： "+mIsNameClick);
                // A clickable span set this flag during the same tap, so the flag is cleared here
                // and the tap is reported as not a text tap. This keeps one name tap from also
                // firing the row's click.
                if(mIsNameClick){
                    IsClick.getInstance().setMIsNameClick(false);
                    textClickListener.getClick(false);
                }else{
                    textClickListener.getClick(true);
                }

            }
        });
        // Shared by the touch and long-click listeners: touch writes it and long click reads it,
        // so the long-press callback gets the finger-down point.
        int[] position = new int[2];
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initClick();
                // Only finger-down updates the point. Later move and up events keep the starting
                // coordinates, which are still forwarded on every event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    position[0] = (int)event.getRawX();
                    position[1] = (int)event.getRawY();
                }
                Log.d("cdcurjrujvrvvd","onTouch: "+position);
                textClickListener.getOnEvent(true,position);
                // Returning false lets the event continue to the view's own handling, so clicks,
                // long clicks and span taps still fire.
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initClick();
                // Set before the callback so the span tap that the finger release may produce is
                // swallowed once.
                IsClick.getInstance().setOnLongClickedHead(true);
                textClickListener.getOnLong(true,view,position);
                // Returning true consumes the long click, so no click callback follows it.
                return true;
            }
        });
        return textView;
    }
}
