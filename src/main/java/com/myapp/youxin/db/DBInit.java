/*
 * my is read once, in the constructor, so a store created before login keeps the empty user, with
 * id 0.
 */
package com.myapp.youxin.db;

import android.content.Context;

import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;

/**
 * Base of the stores: the context and the logged-in user whose rows they keep.
 */
public class DBInit
{
	protected Context c;
	protected User my;

	public DBInit(Context c)
	{
		this.c = c;
		this.my = MyApp.getApp(c).getUserOrEmpty();
	}
}
