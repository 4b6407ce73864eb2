/*
 * Static helpers that send "user" requests to the server as Action objects. Each goes either
 * through a JsonTask, whose TaskListener reacts to the reply map, or through a bare post() that
 * ignores the reply. A successful reply that carries user data replaces the current user held by
 * MyApp, and a failed re-login finishes the current screen and opens LoginActivity. upLoadLocation
 * feeds TcentLocation into the same mechanism and posts only when a fix arrives.
 */
package com.myapp.youxin.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.listener.LocationListener;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class UserAction {

	/**
	 * Re-authenticates with the id, username and password stored on the current user. When the
	 * reply holds "user" JSON, it becomes the new current user.
	 */
	public static void updateByLogin(final Activity act) {
		final MyApp app = MyApp.getApp(act);
		User user = app.getUserOrEmpty();
		Action action = new Action("login", "user");
		action.put("id", user.getId());
		action.put("username", user.getUsername());
		action.put("password", user.getPassword());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				// Any result other than "success" ends this screen and opens login, so stale
				// credentials force a fresh sign-in.
				if (!result.equals("success")) {
					act.finish();
					IntentUtil.to(act, LoginActivity.class);
				} else {
					String json = (String) map.get("user");
					if (json != null) {
						User newUser = JSON.parseObject(json, User.class);
						app.setUser(newUser);
					}
				}

			}

			@Override
			public void onErr(String json, String err) {

			}
		});

	}

	// 修改个人信息
	public static void editUser(final User user, final BaseActivity act) {
		// Sends every editable field of the given user. On success that same object, not a copy
		// from the server, becomes the current user in MyApp.
		Action action = Action.build(act, "editUser", "user");
		action.put("userId", user.getId());
		action.put("nickname", user.getNickname());
		action.put("note", user.getNote());
		action.put("adress", user.getAdress());
		action.put("birthday", user.getBirthday());
		action.put("emotion", user.getEmotion());
		action.put("value", user.getValue());
		action.put("avator", user.getAvator());
		action.put("vip", user.getVip());
		action.put("role", user.getRole());
		action.put("androidCode", CommonUtil.getAndroidSDKVersion());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if ("success".equals(result)) {
					ToastUtil.show(act, "修改成功!");
					MyApp.getApp(act).setUser(user);
				} else
					ToastUtil.show(act, result);

			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络错误,修改失败!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 修改头像
	public static void setAvatar(final BaseActivity act, String path) {
		// The avatar URL is derived from path up front and sent in the edit request before the
		// file itself is uploaded.
		final FileURL fileUrl = new FileURL("avator", path);
		final MyApp app = MyApp.getApp(act);
		final User user = app.getUserOrEmpty();
		Action action = Action.build(act, "editUser", "user");
		action.put("userId", user.getId());
		action.put("avator", fileUrl.getUrl());
		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在上传");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// The upload starts as soon as any reply arrives, whatever its result. Only the
				// local user record waits for "success".
				FileTask task = new FileTask(act, fileUrl);
				task.upLoadAvator();
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					user.setAvator(fileUrl.getUrl());
					app.setUser(user);
					ToastUtil.show(act, "上传成功!");
				}
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}

	/**
	 * post() sends the request with no listener, so the reply is never examined.
	 */
	public static void exit(MyApp app) {
		Action action = new Action("exit", "user");
		action.put("id", app.getUserOrEmpty().getId());
		action.post();
	}

	/**
	 * Same pattern as exit. Nothing local is removed here.
	 */
	public static void deleteFriend(int friendId, MyApp app) {
		User user = app.getUserOrEmpty();
		Action action = Action.build(app, "deleteFriend", "user");
		action.put("myId", user.getId());
		action.put("friendId", friendId);
		action.post();
	}

	/**
	 * Opens the card screen directly, with an already serialized user JSON under the "user" extra
	 * and no request.
	 */
	public static void toCard(Activity act, String user) {
		Intent intent = new Intent();
		intent.putExtra("user", user);
		intent.setClass(act, UserActivity.class);
		act.startActivity(intent);
	}

	// 跳转至名片
	public static void toCard(final SuperActivity act, final int id) {
		new LoadingDialog(act, "正在加载");
		final MyApp app = MyApp.getApp(act);
		final User my = app.getUserOrEmpty();

		Action action;
		// 如果是自己 刷新名片
		if (my.getId() == id) {
			action = new Action("login", "user");
			action.put("username", my.getUsername());
			action.put("password", my.getPassword());
		} else {
			action = new Action("loadUserById", "user");
			action.put("userId", id);
			action.put("myId", my.getId());
		}

		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在加载");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String action = (String) map.get("action");
				String json = (String) map.get("user");
				// 根据返回结果更新
				if (action.equals("login")) {
					if (json == null) {
						act.finish();
						IntentUtil.to(act, LoginActivity.class);
						return;
					} else {
						User updateUser = JSON.parseObject(json, User.class);
						app.setUser(updateUser);
					}
				} else {
					String result = (String) map.get("result");
					if (!result.equals("success")) {
						ToastUtil.show(act, result);
						return;
					}
				}

				// Reached for a refreshed own card or a successful lookup, and both pass the raw
				// user JSON to the card screen.
				IntentUtil.toFriendData(act, json);
			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上传位置信息
	 */
	public static void upLoadLocation(Context c) {
		// The listener receives null on timeout or error, and then nothing is posted.
		TcentLocation loc = new TcentLocation(c);
		loc.setListener(new LocationListener() {

			@Override
			public void onLocate(Action action) {
				if (action != null)
					action.post();
			}
		});
		loc.startLocation();
	}

}
