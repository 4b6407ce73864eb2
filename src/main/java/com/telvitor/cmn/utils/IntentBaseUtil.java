/*
 * Static helpers that start screens from an Activity: a plain start, and the picture picker
 * started for a result.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.content.Intent;

import com.telvitor.cmn.ui.PhotoActivity;

public class IntentBaseUtil {
	/** Request code of toPhotoActivity; the picked file comes back with result code 6666. */
	private static final int PHOTO_REQUEST = 6666;

	/**
	 * Starts the given class with a bare explicit intent: no extras and no result expected.
	 */
	public static void to(Activity from, Class to) {
		from.startActivity(new Intent(from, to));
	}

	/** Opens the picture picker; its result carries the file path as extra "path". */
	public static void toPhotoActivity(Activity from, int count) {
		Intent intent = new Intent(from, PhotoActivity.class);
		intent.putExtra("count", count);
		from.startActivityForResult(intent, PHOTO_REQUEST);
	}
}
