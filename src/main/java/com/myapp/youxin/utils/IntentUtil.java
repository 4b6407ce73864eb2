/*
 * Static helpers that build an Intent, attach the extras each target screen reads and start that
 * screen from the given Activity. Objects and maps travel as JSON text produced by fastjson, so
 * receivers must parse the same keys back. The friend-profile helpers use startActivityForResult
 * with request code 1, so the calling activity can react when the profile screen closes.
 */
package com.myapp.youxin.utils;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.HostUtil;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.ContentActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.console.ConsoleActivity;
import com.myapp.youxin.ui.msg.DlgGroupActivity;
import com.myapp.youxin.ui.msg.DlgPrivilegeActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.telvitor.cmn.ui.ImageActivity;
import com.telvitor.cmn.utils.IntentBaseUtil;

import java.util.Map;

public class IntentUtil extends IntentBaseUtil{
	/**
	 * 跳转到MyTAbActivity
	 * @param num 要显示的tab页的序号
	 */
	public static void toTab(Activity from,int num){
		Intent intent = new Intent();
		intent.putExtra("num", num);
		intent.setClass(from, MyTabActivity.class);
		from.startActivity(intent);
	}

	/** 
	 * 跳转到好友资料
	 * @param from 来源Activity
	 * @param user 要展示的用户资料，里面必须包含用户id
	 */
	public static void toFriendData(Activity from, User user){
		Intent intent = new Intent();
		// The User is serialized to a JSON string under "user", the same extra format the String
		// overload passes through; the caller's onActivityResult sees request code 1.
		intent.putExtra("user", JSON.toJSONString(user));
		intent.setClass(from, UserActivity.class);
		from.startActivityForResult(intent,1);
	}

	/** 
	 * 跳转到好友资料
	 * @param from 来源Activity
	 * @param user 要展示的用户资料，里面必须包含用户id
	 */
	public static void toFriendData(Activity from, String user){
		Intent intent = new Intent();
		// The string goes in unchanged, so it should match what the User overload would put here:
		// the user's JSON text.
		intent.putExtra("user", user);
		intent.setClass(from, UserActivity.class);
		from.startActivityForResult(intent,1);
	}

	/** 
	 * 跳转到ImageActivity
	 * @param from 来源Activity
	 * @param urls 图片列表
	 * @param currIndex 当前位置 
	 */
	public static void toImage(Activity from, String urls, int count,int currIndex){
		Intent intent = new Intent();
		// urls is one string holding all image addresses, while count and currIndex tell the
		// viewer how many there are and which to show first; cachePath and basePath are fixed, so
		// every caller shares the same cache directory and image host.
		intent.putExtra("urls", urls);
		intent.putExtra("count", count);
		intent.putExtra("currIndex", currIndex);
		intent.putExtra("cachePath", ".Youxin");
		intent.putExtra("basePath", HostUtil.getImageHost());
		intent.setClass(from, ImageActivity.class);
		from.startActivity(intent);
	}

	/** 
	 * 跳转到ImageActivity
	 * @param from 来源Activity
	 * @param urls 图片列表
	 */
	public static void toImage(Activity from, String urls){
		// Single-image shortcut: count 1, opening at index 0.
		toImage(from,urls,1,0);
	}
	
	/** 
	 * 跳转到用户列表
	 * @param from 来源Activity
	 * @param to 目标Activity
	 * @param title 标题 */
	public static void toUserList(Activity from,Class to,String title){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.setClass(from, to);
		from.startActivity(intent);
	}	

	/** 从ConsoleActivity跳转 
	 * @param to 要跳转到的目标
	 * @param act 来源Activity*/
	public static void consoleTo(ConsoleActivity act,Class to) {
		Intent intent = new Intent();
		intent.setClass(act, to);
		act.startActivity(intent);
	}

	/**
	 * 将一个map对象转化为intent
	 */
	public static void putItemTo(Activity from,Class to,Map<String,Object> item) {
		Intent intent = new Intent(from, to);
		// The whole map travels as one JSON string under "json", so the target must parse it back
		// rather than read individual extras.
		intent.putExtra("json", JSON.toJSONString(item));
		from.startActivity(intent);
	}

	public static void toPrivilege(Activity act,String name,String avator) {
		Intent intent = new Intent(act, DlgPrivilegeActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("avator", avator);
		act.startActivity(intent);
	}

	public static void toGroup(Activity act,String name) {
		Intent intent = new Intent(act, DlgGroupActivity.class);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}

	public static void toContentActivity(Activity act,String title,String content) {
		Intent intent = new Intent(act,ContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		act.startActivity(intent);
	}
}
