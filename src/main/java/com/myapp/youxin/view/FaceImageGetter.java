/*
 * Resolves the img sources of Html text to this app's drawables by resource name, each bounded to
 * a square of size by size pixels.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Turns <img src="NAME"> into the app's drawable NAME, size x size px.
 */
public class FaceImageGetter implements Html.ImageGetter {

	private Activity act;
	private int size;

	/**
	 * @param type not used
	 */
	public FaceImageGetter(Activity act, int type, int size) {
		this.act = act;
		this.size = size;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = act.getResources().getIdentifier(source, "drawable", act.getPackageName());
		// getIdentifier gives 0 for an unknown name, and then no drawable is returned for that
		// source.
		if (id == 0)
			return null;
		Drawable d = act.getResources().getDrawable(id);
		// Without bounds the drawable would have zero size and draw nothing.
		d.setBounds(0, 0, size, size);
		return d;
	}
}
