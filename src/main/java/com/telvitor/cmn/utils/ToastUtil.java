/*
 * Short-toast helper that accepts any object and quietly ignores a null context or message.
 */
package com.telvitor.cmn.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/** Shows String.valueOf(obj); nothing when either argument is null. */
	public static void show(Context c, Object obj) {
		if (c == null || obj == null)
			return;
		// Non-string values appear as their String.valueOf text, for example 5 as "5".
		Toast.makeText(c, String.valueOf(obj), Toast.LENGTH_SHORT).show();
	}
}
