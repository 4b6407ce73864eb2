/*
 * Reads the screen size in pixels from the activity's default display.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/** Screen width in pixels. */
	public static int getWip(Activity act) {
		return getMetrics(act).widthPixels;
	}

	/** Screen height in pixels. */
	public static int getHip(Activity act) {
		return getMetrics(act).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity act) {
		// A new DisplayMetrics is filled on every call, so each result reflects the display at
		// that moment.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
