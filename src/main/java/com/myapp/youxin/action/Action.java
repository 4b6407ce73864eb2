/*
 * Builds requests to the app's server: the parameter map is sent as Base64 of its JSON text, and
 * replies are decoded from Base64 back into text. build adds the logged-in user's id, and getPath
 * resolves against HostUtil's host.
 */
package com.myapp.youxin.action;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.action.BaseAction;

import java.nio.charset.Charset;

/**
 * A request to the app's server; the map travels as Base64 of its JSON.
 */
public class Action extends BaseAction {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public Action(String action, String module) {
		super(action, module);
	}

	/**
	 * Also carries the logged-in user's id as myId.
	 */
	public static Action build(Context c, String action, String module) {
		Action a = new Action(action, module);
		// With nobody logged in, this is the empty user's id, 0.
		a.put("myId", MyApp.getApp(c).getUserOrEmpty().getId());
		return a;
	}

	@Override
	protected String getPath() {
		return HostUtil.getHost() + "/youxin/";
	}

	@Override
	public String encrypt() {
		// NO_WRAP keeps the encoded map on one line, with no line breaks.
		return Base64.encodeToString(JSON.toJSONString(map).getBytes(UTF8), Base64.NO_WRAP);
	}

	@Override
	public String decrypt(String json) {
		// Reverses encrypt's encoding for replies and reads the bytes as UTF-8.
		return new String(Base64.decode(json, Base64.DEFAULT), UTF8);
	}
}
