/*
 * A TextView that sets text size in sp, colour and a user map's "nickname" in one call;
 * UserActivity passes it the parsed user map.
 */
package com.myapp.youxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Map;

/**
 * Shows a user's nickname.
 */
public class NickView extends TextView {

	public NickView(Context context) {
		super(context);
	}

	public NickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param size text size in sp
	 * @param item a user map; an absent "nickname" shows nothing
	 */
	public void setText(int size, int color, Map item) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		setTextColor(color);
		Object nickname = item.get("nickname");
		// toString lets a non-string nickname value still show as text.
		setText(nickname == null ? "" : nickname.toString());
	}
}
