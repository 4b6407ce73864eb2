/*
 * Adds a dp-to-pixel conversion to the shared ScreenUtil.
 */
package com.myapp.youxin.utils;

import android.app.Activity;

public class ScreenUtil extends com.telvitor.cmn.utils.ScreenUtil {

	/**
	 * dp to px.
	 */
	public static int translate(Activity act, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 11 dp at density 1.5 gives 16.5 + 0.5 = 17
		// px.
		return (int) (dp * act.getResources().getDisplayMetrics().density + 0.5f);
	}
}
