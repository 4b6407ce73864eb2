/*
 * Wraps one private SharedPreferences file whose name the caller chooses. Every write is committed
 * synchronously before the method returns, so a later read in the same process sees it.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values in one SharedPreferences file.
 */
public class Share
{
	private SharedPreferences sp;

	public Share(Context context, String file)
	{
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public void putValue(String key, String value)
	{
		if (value == null)
			sp.edit().remove(key).commit();
		else
			sp.edit().putString(key, value).commit();
	}

	/**
	 * Null when absent.
	 */
	public String getValue(String key)
	{
		return sp.getString(key, null);
	}

	public void clear()
	{
		// Removes every key in this file only.
		sp.edit().clear().commit();
	}
}
