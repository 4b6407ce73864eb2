/*
 * Null-tolerant checks and conversions of arbitrary objects through their String.valueOf text.
 */
package com.telvitor.cmn.utils;

public class NzhUtil {

	/** False for null or for text that is empty or blank. */
	public static boolean checkObj(Object obj) {
		// Non-strings are judged by their text form, so Integer 0 gives "0" and returns true.
		return obj != null && String.valueOf(obj).trim().length() > 0;
	}

	/** "" for null, otherwise String.valueOf. */
	public static String toString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
}
