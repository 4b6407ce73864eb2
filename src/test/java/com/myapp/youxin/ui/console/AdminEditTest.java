/*
 * Checks AddVipActivity and EditUserActivity against the test server. Granting vip needs both the
 * user id and the day count; with either blank nothing is sent, and the server log shows a single
 * grant. An admin editing another user sees the profile without its password, toggles block
 * buttons and saves nickname, vip, flags and a removed avatar. Without an id extra the screen
 * edits the logged-in user's own data and hides the vip field.
 */
package com.myapp.youxin.ui.console;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AddVipActivity and EditUserActivity. */
public class AdminEditTest extends AppTest {

	private static TextView tv(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void vipGrantsDaysAndBlankFieldsSendNothing() throws Exception {
		login("admin", "admin123");
		AddVipActivity vip = Robolectric.setupActivity(AddVipActivity.class);
		tv(vip, R.id.vip_add_id).setText("3");
		click(vip, R.id.vip_add_btn);
		// Neither the id alone nor the count alone sends anything: no dialog appears and the
		// screen stays open.
		tv(vip, R.id.vip_add_count).setText("30");
		tv(vip, R.id.vip_add_id).setText("");
		click(vip, R.id.vip_add_btn);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(vip.isFinishing());

		tv(vip, R.id.vip_add_id).setText("3");
		click(vip, R.id.vip_add_btn);
		// A successful grant closes the screen after the server answers.
		await(() -> vip.isFinishing());
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		// The 30 days entered end up as user 3's vip value on the server.
		assertEquals(30, onServer(3).getIntValue("vip"));
		String log = (String) call(new Action("loadMylog", "common")).get("list");
		// Exactly one grant in the server log, so the blank attempts were never sent.
		assertEquals(1, log.split("user/addVip").length - 1);
	}

	@Test
	public void adminEditsAnotherUser() throws Exception {
		login("admin", "admin123");
		Action set = Action.build(app, "editUser", "user");
		set.put("userId", 4);
		set.put("avator", "/image/youxin/avator/a.jpg");
		// Gives user 4 an avatar first so that deleting it can be checked.
		call(set);
		EditUserActivity edit = launch(EditUserActivity.class, new Intent().putExtra("id", 4));
		// The save button turns on only once the user has loaded.
		await(() -> tv(edit, R.id.edituser_edit).isEnabled());
		assertEquals("4", tv(edit, R.id.edituser_id).getText().toString());
		assertEquals("王五", tv(edit, R.id.edituser_nickname).getText().toString());
		assertTrue(tv(edit, R.id.edituser_other).getText().toString().contains("邮箱:wangwu"));
		// The password stored on the server must not appear in the shown details.
		assertFalse(tv(edit, R.id.edituser_other).getText().toString().contains(onServer(4).getString("password")));
		// A blocked action's label ends in 已封; from the start edit and chat are blocked and
		// posting to 动态 is not.
		assertEquals("修改已封", tv(edit, R.id.edituser_admin_edit).getText().toString());
		assertEquals("聊天已封", tv(edit, R.id.edituser_admin_send).getText().toString());
		assertEquals("动态", tv(edit, R.id.edituser_admin_theme).getText().toString());

		click(edit, R.id.edituser_admin_edit);
		click(edit, R.id.edituser_admin_theme);
		click(edit, R.id.edituser_admin_post);
		// Each click toggles one block, so two clicks on 回帖 leave it as it was.
		click(edit, R.id.edituser_admin_post);
		assertEquals("修改", tv(edit, R.id.edituser_admin_edit).getText().toString());
		assertEquals("动态已封", tv(edit, R.id.edituser_admin_theme).getText().toString());
		assertEquals("回帖", tv(edit, R.id.edituser_admin_post).getText().toString());
		tv(edit, R.id.edituser_nickname).setText("老王");
		tv(edit, R.id.edituser_vip).setText("7");
		click(edit, R.id.edituser_deleteAvator);
		click(edit, R.id.edituser_edit);
		await(() -> edit.isFinishing());
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		JSONObject u = onServer(4);
		assertEquals("老王", u.getString("nickname"));
		assertEquals(7, u.getIntValue("vip"));
		// The resulting blocks are saved together as admin value 6.
		assertEquals(6, u.getIntValue("admin"));
		// Deleting the avatar stores an empty string.
		assertEquals("", u.getString("avator"));
	}

	@Test
	public void withoutIdAUserEditsOwnData() throws Exception {
		login("zhangsan", "123456");
		// Launched without an id extra, the screen loads the logged-in user, id 2.
		EditUserActivity edit = Robolectric.setupActivity(EditUserActivity.class);
		await(() -> tv(edit, R.id.edituser_edit).isEnabled());
		assertEquals("2", tv(edit, R.id.edituser_id).getText().toString());
		assertEquals("今天天气不错", tv(edit, R.id.edituser_note).getText().toString());
		// A non-admin cannot see the vip field.
		assertEquals(View.GONE, edit.findViewById(R.id.edituser_vip).getVisibility());
		tv(edit, R.id.edituser_note).setText("改好了");
		click(edit, R.id.edituser_edit);
		await(() -> edit.isFinishing());
		assertEquals("改好了", onServer(2).getString("note"));
	}
}
