/*
 * Application subclass that holds the session user. getUser loads the user lazily from BeanData,
 * and setUser writes it back as JSON, so the in-memory and stored copies change together.
 */
package com.myapp.youxin.myapp;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;

/**
 * Holds the logged-in user, kept through BeanData so that it survives a restart.
 */
public class MyApp extends Application {

	private User user;

	public static MyApp getApp(Context c) {
		// Works only when MyApp is the application class; otherwise the cast throws.
		return (MyApp) c.getApplicationContext();
	}

	/**
	 * Null when nobody is logged in.
	 */
	public User getUser() {
		if (user == null)
			user = BeanData.getUser(this);
		return user;
	}

	/**
	 * Never null: an empty user (id 0) when nobody is logged in.
	 */
	public User getUserOrEmpty() {
		User u = getUser();
		// Returns a fresh User on every call, so changes made to it are not kept.
		return u == null ? new User() : u;
	}

	public void setUser(User user) {
		this.user = user;
		// A null user is passed through to BeanData as null, as the logout path in MyTabActivity
		// does.
		BeanData.setUser(user == null ? null : JSON.toJSONString(user), this);
	}
}
