/*
 * Small shared helpers for the app: turning a birthday into an age, a message type into list text,
 * and a time into a short label, plus a brief vibration and the path extra returned by
 * PhotoActivity. getString delegates to NzhUtil.toString.
 */
package com.myapp.youxin.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.format.DateUtils;

import com.myapp.youxin.model.Msg;
import com.telvitor.cmn.utils.NzhUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * checkObj comes from NzhUtil.
 */
public class CommonUtil extends NzhUtil {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Whole years since a yyyy-MM-dd birthday; 0 when unknown.
	 */
	public static int getAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			// Year difference first, then one less if this year's birthday is still ahead. Month
			// times 100 plus day gives comparable numbers (Calendar months start at 0): on 5 March
			// (205), a birthday of 10 April (310) is ahead, so the age drops by one.
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100
					+ birth.get(Calendar.DAY_OF_MONTH))
				age--;
			// A null or unparsable birthday throws and lands in the catch, giving 0; a birthday in
			// the future is clamped to 0.
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The text a session or notification shows for a message.
	 */
	public static String transContent(Msg msg) {
		// Types 1 and 2 get fixed placeholder labels; every other type shows the content itself.
		if (msg.getType() == 1)
			return "[图片]";
		if (msg.getType() == 2)
			return "[语音]";
		return msg.getContent();
	}

	public static void vibrator(Context c) {
		Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 50 ms.
		v.vibrate(50);
	}

	public static String getString(Object obj) {
		return NzhUtil.toString(obj);
	}

	/**
	 * A time in milliseconds as HH:mm for today, MM-dd HH:mm before; other values as text.
	 */
	public static String getTime(Object date) {
		if (!(date instanceof Number))
			return getString(date);
		long time = ((Number) date).longValue();
		// isToday compares with the device's current day, so a time from yesterday gets the date
		// as well.
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * The file PhotoActivity picked.
	 */
	public static String getPath(Intent data) {
		return data.getStringExtra("path");
	}
}
