/*
 * Adds a game as an admin and checks its refusals, the icon picked through PhotoActivity, the
 * stored game and its uploaded icon. Native graphics mode lets the test write a real PNG and
 * decode the icon fetched from the image host. The activity-for-result round trip is done by hand:
 * the pick intent launches PhotoActivity, and its result is fed back to the game screen. The
 * stored game is read from the test server's fields by reflection.
 */
package com.myapp.youxin.ui.console;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.HostUtil;
import com.telvitor.cmn.ui.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Refusals, the icon through PhotoActivity, the game stored and its icon uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameAddTest extends AppTest {

	/**
	 * Reads a private field declared on the object's own class; inherited fields are not found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void addsAGameWithItsIcon() throws Exception {
		login("admin", "admin123");
		GameAddActivity game = Robolectric.setupActivity(GameAddActivity.class);
		game.findViewById(R.id.game_add_btn).performClick();
		// Nothing filled in yet.
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		((TextView) game.findViewById(R.id.game_add_name)).setText("消消乐");
		((TextView) game.findViewById(R.id.game_add_url)).setText("http://game.example/xxl");
		((TextView) game.findViewById(R.id.game_add_index)).setText("3");
		game.findViewById(R.id.game_add_btn).performClick();
		// Every field filled in but no icon picked.
		assertEquals("请选择游戏图标", ShadowToast.getTextOfLatestToast());

		File png = new File(Environment.getExternalStorageDirectory(), "icon.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 40x30 PNG on external storage is the only image PhotoActivity can list.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		game.findViewById(R.id.game_add_avator).performClick();
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		PhotoActivity photo = launch(PhotoActivity.class, pick.intent);
		GridView grid = (GridView) photo.findViewById(com.telvitor.cmn.R.id.photo_gridView);
		assertEquals(1, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(photo.isFinishing());
		// PhotoActivity answers a pick with result code 6666, which is passed back to the game
		// screen along with its result intent.
		assertEquals(6666, shadowOf(photo).getResultCode());
		shadowOf(game).receiveResult(pick.intent, 6666, shadowOf(photo).getResultIntent());

		game.findViewById(R.id.game_add_btn).performClick();
		await(() -> game.isFinishing());
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// Reads the games the test server stored.
		List<JSONObject> games = (List<JSONObject>) field(field(server, "api"), "games");
		assertEquals("消消乐", games.get(0).getString("name"));
		// The index entered is stored as orderNo.
		assertEquals(3, games.get(0).getIntValue("orderNo"));
		String icon = HostUtil.getImageHost() + games.get(0).getString("avator");
		// The icon is uploaded after the screen closes, so the test polls until its URL answers
		// 200.
		await(() -> ((HttpURLConnection) new URL(icon).openConnection()).getResponseCode() == 200);
		HttpURLConnection conn = (HttpURLConnection) new URL(icon).openConnection();
		// The uploaded icon is 256 px wide, not the 40 px of the picked image.
		assertEquals(256, BitmapFactory.decodeStream(conn.getInputStream()).getWidth());
		conn.disconnect();
	}
}
