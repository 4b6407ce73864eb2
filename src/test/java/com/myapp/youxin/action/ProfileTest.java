/*
 * Exercises UserAction's profile calls against the stub server, each checking the app's cached
 * user and the server's copy read through onServer. It covers editing, setting an avatar through
 * the picker result, refreshing the login, deleting a friend, and uploading a location. Native
 * graphics mode lets Bitmap encode real image bytes.
 */
package com.myapp.youxin.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.ContentActivity;
import com.myapp.youxin.ui.user.UserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Profile calls of UserAction, and the location upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	private ContentActivity screen() {
		// A bare ContentActivity serves as the host screen for calls that need an Activity.
		return launch(ContentActivity.class, null);
	}

	@Test
	public void editUserSavesMineButNotABannedUsers() throws Exception {
		User me = login("zhangsan", "123456");
		me.setNickname("张三丰");
		UserAction.editUser(me, screen());
		await(() -> "修改成功!".equals(getTextOfLatestToast()));
		assertEquals("张三丰", app.getUser().getNickname());
		// These asserts read zhangsan back as server user 2.
		assertEquals("张三丰", onServer(2).getString("nickname"));
		// The JSON round trip gives a separate copy, so renaming it leaves the object that login
		// stored untouched.
		User banned = JSON.parseObject(JSON.toJSONString(login("wangwu", "123456")), User.class);
		banned.setNickname("王六");
		UserAction.editUser(banned, screen());
		await(() -> "修改已被禁止".equals(getTextOfLatestToast()));
		// The refused edit must leave both the cached and the server nickname at the old value.
		assertEquals("王五", app.getUser().getNickname());
		assertEquals("王五", onServer(4).getString("nickname"));
	}

	@Test
	public void myCardSetsANewAvatar() throws Exception {
		User me = login("zhangsan", "123456");
		File f = new File(app.getCacheDir(), "a.png");
		// Writes a real 300x200 PNG for the upload to read.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(f));
		UserActivity card = launch(UserActivity.class, new Intent().putExtra("user", JSON.toJSONString(me)));
		card.findViewById(R.id.user_avator).performClick();
		Intent pick = shadowOf(card).getNextStartedActivity();
		// Answers the picker's intent as PhotoActivity would, with result code 6666 and the "path"
		// extra, without running the picker.
		shadowOf(card).receiveResult(pick, 6666, new Intent().putExtra("path", f.getPath()));
		await(() -> "上传成功!".equals(getTextOfLatestToast()));
		String url = app.getUser().getAvator();
		// The stored name is a date path plus 32 word characters with a .png ending.
		assertTrue(url, url.matches("/image/youxin/avator/\\d{4}/\\d\\d/\\d\\d/\\w{32}\\.png"));
		assertEquals(url, onServer(2).getString("avator"));
		// Polls until the image host serves the new avatar, which shows the file was really
		// stored.
		await(() -> ((HttpURLConnection) new URL(HostUtil.getImageHost() + url).openConnection())
				.getResponseCode() == 200);
	}

	@Test
	public void updateByLoginAndDeleteFriend() throws Exception {
		User me = login("zhangsan", "123456");
		Action a = Action.build(app, "editUser", "user");
		// Edits the server directly through a raw action, so only updateByLogin can bring the new
		// note into the app.
		a.put("userId", 2);
		a.put("note", "新签名");
		call(a);
		UserAction.updateByLogin(screen());
		await(() -> "新签名".equals(app.getUser().getNote()));
		UserAction.deleteFriend(3, app);
		// Polls the server until friend 3 is gone from user 2's friend list.
		await(() -> onServer(2).getJSONArray("friends").toString().equals("[1,5]"));
		// A wrong cached password makes updateByLogin's re-login fail, which must close the screen
		// and open LoginActivity.
		me.setPassword("changed");
		app.setUser(me);
		Activity act = screen();
		UserAction.updateByLogin(act);
		await(() -> act.isFinishing());
		assertEquals(".ui.user.LoginActivity", shadowOf(act).getNextStartedActivity().getComponent().getShortClassName());
	}

	@Test
	public void locationIsUploadedOnlyWithAFix() throws Exception {
		login("zhangsan", "123456");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// This first call has no location fix yet; the log count at the end shows it uploaded
		// nothing.
		UserAction.upLoadLocation(app);
		shadowOf(Looper.getMainLooper()).idle();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.5);
		l.setLongitude(121.25);
		Bundle b = new Bundle();
		b.putString("province", "上海市");
		b.putString("street", "南京路");
		// Only province and street are set, so the other parts of the stored location text come
		// out empty between the dashes.
		l.setExtras(b);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		UserAction.upLoadLocation(app);
		await(() -> onServer(2).getDoubleValue("latitude") == 31.5);
		assertEquals(121.25, onServer(2).getDoubleValue("longitude"), 0);
		assertEquals("上海市----南京路--", onServer(2).getString("location"));
		String log = (String) call(new Action("loadMylog", "common")).get("list");
		// Splitting on the action name and subtracting one counts its log entries, and exactly one
		// must exist.
		assertEquals(1, log.split("upLoadLocation").length - 1);
	}
}
