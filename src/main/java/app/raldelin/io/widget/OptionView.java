/*
 * A frame layout that inflates its own child layout and drives an icon, a text label, a count
 * badge and a marker image. Every constructor calls init to inflate and look up the children;
 * initData then sets the icon and text, and showTip shows or hides the badge and marker from a
 * count.
 */
package app.raldelin.io.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.raldelin.io.R;

public class OptionView extends FrameLayout {
    private ImageView tip;
    private ImageView icon;
    private TextView tv;
    private TextView new_friend_count;

    public OptionView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public OptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this frame, so the
     * findViewById lookups that follow search that inflated tree.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.optionview, this);
        tip = findViewById(R.id.tip);
        icon = findViewById(R.id.img);
        tv = findViewById(R.id.tv);
        new_friend_count = findViewById(R.id.tip_count);
    }

    public void initData(@DrawableRes int iconRes, @StringRes int textRes) {
        // Each setter repeats the lookup for any field still null before using it.
        if (tv == null) {
            tv = findViewById(R.id.tv);
        }
        tv.setText(textRes);
        if (icon == null) {
            icon = findViewById(R.id.img);
        }
        icon.setImageResource(iconRes);
    }

    public void showTip(int count) {
        Log.d("nxcuisdncuids", "count: " + count);
        if (tip == null) {
            tip = findViewById(R.id.tip);
        }
        if (new_friend_count == null) {
            new_friend_count = findViewById(R.id.tip_count);
        }
        // For example, count 3 shows both views with badge text +3; count 0 or below hides both,
        // though the text is still set, such as +0.
        new_friend_count.setVisibility(count > 0 ? VISIBLE : GONE);
        new_friend_count.setText("+" + String.valueOf(count));
        tip.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
