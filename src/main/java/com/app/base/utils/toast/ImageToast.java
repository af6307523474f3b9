/*
 * Builds a toast view in code and shows it for the short duration at the centre of the screen: a
 * vertical, centred LinearLayout on a translucent black rounded background, holding the system
 * alert icon above white message text. All sizes are given in dp and converted with the display
 * density.
 */
package com.app.base.utils.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 屏幕中间带提示图标的 Toast
 */
public class ImageToast {

	public static void toast(Context context, String msg) {
		float density = context.getResources().getDisplayMetrics().density;
		// With density 2.0 this gives 32 px padding, a 16 px corner radius and a 16 px gap between
		// icon and text.
		int padding = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackground(background);
		ImageView icon = new ImageView(context);
		icon.setImageResource(android.R.drawable.ic_dialog_alert);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(msg);
		// Half the padding on top only separates the text from the icon above it.
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Gravity CENTER with zero offsets places the toast in the middle of the screen instead of
		// the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
