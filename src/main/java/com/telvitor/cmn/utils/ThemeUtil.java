/*
 * Builds a screen by hand: a vertical LinearLayout with the inflated common header on top and the
 * caller's layout below it. That layout is set as the activity's content. The two public methods
 * differ only in which header control they return for the caller to configure.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * Puts a layout under the common header (head_common): back closes the screen, title in the
 * middle, a right-hand button that stays hidden until the caller shows it.
 */
public class ThemeUtil {

	/** Returns the header's right-hand text button (GONE). */
	public static TextView setTheme(Activity act, int layout, String title) {
		return (TextView) init(act, layout, title).findViewById(R.id.head_common_btn);
	}

	/** Same, but returns the header's right-hand image (GONE). */
	public static ImageView setImgTheme(Activity act, int layout, String title) {
		return (ImageView) init(act, layout, title).findViewById(R.id.head_common_iv);
	}

	private static View init(final Activity act, int layout, String title) {
		LinearLayout root = new LinearLayout(act);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(act);
		// Inflated against root without attaching, so the XML's layout params are kept and addView
		// adds the view exactly once.
		View head = inflater.inflate(R.layout.head_common, root, false);
		root.addView(head);
		View body = inflater.inflate(layout, root, false);
		// Zero height with weight 1 makes the body take all the space left under the header.
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		((TextView) head.findViewById(R.id.head_common_title)).setText(title);
		head.findViewById(R.id.head_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		// Replaces any earlier content view, so the caller's findViewById works only on these
		// views after this call.
		act.setContentView(root);
		// The header is returned so the public methods can look up its buttons in it.
		return head;
	}
}
