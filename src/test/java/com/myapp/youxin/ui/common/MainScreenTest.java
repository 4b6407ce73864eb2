/*
 * Drives the main tab activity against the test server. The sessions test stores a private and a
 * group session, checks how the list shows them and that a tap saves the friend or the group in
 * BeanData before opening the matching chat. The me-tab test opens each entry in turn, waits for
 * the version check and its dialog, then exits and checks that the user is logged out locally and
 * shown offline on the server.
 */
package com.myapp.youxin.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The sessions tab opens chats; the me tab's entries and exit. */
public class MainScreenTest extends AppTest {
	/**
	 * Last started intent, kept so a caller can read its extras after next() returns.
	 */
	private Intent next;

	private String next(Activity a) throws Exception {
		// Some screens start only after a background call, so the test waits; each read takes the
		// intent off the queue.
		await(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		// Short class names are relative to the app package, such as
		// ".ui.msg.DlgPrivilegeActivity".
		return next.getComponent().getShortClassName();
	}

	@Test
	public void sessionsAreListedAndOpenTheirChat() throws Exception {
		login("zhangsan", "123456");
		DBSession db = new DBSession(app);
		// Type 0 is a private chat and type 1 a group; date 2 is newer than 1, so this session is
		// listed first.
		db.addSession(JSON.parseObject("{id:3,name:'李四',type:0,content:'你好',date:2}", Session.class));
		db.addSession(JSON.parseObject("{id:1,name:'游信大厅',type:1,content:'王五:嗨',date:1}", Session.class));
		MyTabActivity main = launch(MyTabActivity.class, null);
		ListView lv = (ListView) main.findViewById(R.id.tab_session_list);
		// Each row shows the session name, then its last content.
		assertEquals("李四\n你好\n游信大厅\n王五:嗨\n", shown(lv));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(".ui.msg.DlgPrivilegeActivity", next(main));
		assertEquals("李四", next.getStringExtra("name"));
		assertEquals(3, BeanData.getFriendId(app));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(".ui.msg.DlgGroupActivity", next(main));
		assertEquals(1, BeanData.getGroup(app).getId());
	}

	@Test
	public void meTabOpensItsEntriesAndExits() throws Exception {
		User before = login("zhangsan", "123456");
		MyTabActivity main = launch(MyTabActivity.class, new Intent().putExtra("num", 1));
		// Launch reloads the user from the server and replaces the User object, so the test waits
		// for a different instance.
		await(() -> app.getUser() != before);
		main.findViewById(R.id.tab_console).performClick();
		assertEquals(".ui.console.ConsoleActivity", next(main));
		main.findViewById(R.id.tab_youmi).performClick();
		assertEquals(".ui.common.YoumiActivity", next(main));
		main.findViewById(R.id.tab_card).performClick();
		assertEquals(".ui.user.UserActivity", next(main));
		// The card carries the logged-in user as JSON, whose id is 2.
		assertEquals(2, JSON.parseObject(next.getStringExtra("user"), User.class).getId());
		main.findViewById(R.id.tab_version).performClick();
		// The version name is filled in only after the check answers, together with a dialog
		// offering 升级.
		await(() -> "V3.9.3".equals(((TextView) main.findViewById(R.id.tab_version_name)).getText().toString()));
		assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("升级"));
		main.findViewById(R.id.tab_exit).performClick();
		assertEquals(".ui.user.LoginActivity", next(main));
		assertTrue(main.isFinishing());
		assertNull(app.getUser());
		Action a = new Action("loadUserById", "user");
		a.put("userId", 2);
		a.put("myId", 1);
		// Logging out is reported in the background, so the test polls a lookup of user 2 made as
		// user 1 until it shows offline.
		await(() -> JSON.parseObject((String) call(a).get("user")).getIntValue("online") == 0);
	}
}
