/*
 * Tracks blocked user ids in a Share store named "BlackList", each keyed by the id as text.
 */
package com.myapp.youxin.db;

import android.content.Context;

public class BlackList
{
	public static void put(Context context, int id)
	{
		Share share = new Share(context, "BlackList");
		share.putValue(id + "", System.currentTimeMillis() + "");
	}

	public static void remove(Context context, int id)
	{
		Share share = new Share(context, "BlackList");
		share.putValue(id + "", null);
	}

	public static boolean contain(Context context, int id)
	{
		Share share = new Share(context, "BlackList");
		// Any non-null stored value counts as blocked; the stored time is not read here.
		if (share.getValue(id + "") != null)
			return true;

		return false;
	}
}
