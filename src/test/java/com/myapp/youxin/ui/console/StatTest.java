/*
 * Logs in as the admin, opens the statistics screen and checks the five text lines it fills from
 * the server's answer. It then changes the data with a direct action and checks that clicking the
 * head button shows the new figure. Each line is read through the tv cast, and every wait goes
 * through await.
 */
package com.myapp.youxin.ui.console;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The figures, and 刷新 reloading them. */
public class StatTest extends AppTest {

	private static TextView tv(StatActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void showsTheFiguresAndRefreshReloadsThem() throws Exception {
		login("admin", "admin123");
		StatActivity stat = Robolectric.setupActivity(StatActivity.class);
		TextView online = tv(stat, R.id.stat_tv_online), all = tv(stat, R.id.stat_tv_all),
				version = tv(stat, R.id.stat_tv_version), active = tv(stat, R.id.stat_tv_active),
				reg = tv(stat, R.id.stat_tv_reg);
		// A garbage collection while the answer waits for the main thread must not lose it.
		await(() -> {
			System.gc();
			return all.getText().length() > 0;
		});
		String o = online.getText().toString();
		// Two of six users online gives the rate 2/6 = 0.3333, shown as 33.33%. Three of six
		// active gives 50.0%.
		assertTrue(o, o.startsWith("用户量:6  缓存:6  连接:2") && o.contains("当前在线:2    在线率:33.33%"));
		assertEquals("男:3   女:3   比例:1.0", all.getText().toString());
		assertTrue(active.getText().toString().startsWith("当天活跃:3    活跃率:50.0%"));
		assertTrue(reg.getText().toString().contains("今日注册:  1"));
		assertTrue(version.getText().toString().contains("V3.9.1:   3"));
		// This is asserted false first, so the await at the end shows that the refresh brought the
		// row, not the first load.
		assertFalse(version.getText().toString().contains("7:   1"));

		// The action is sent directly, not through the screen, so the screen still shows the old
		// figures until the button asks again.
		Action click = new Action("statisAction", "common");
		click.put("code", 7);
		call(click);
		TextView refresh = tv(stat, com.telvitor.cmn.R.id.head_common_btn);
		assertEquals("刷新", refresh.getText().toString());
		refresh.performClick();
		await(() -> version.getText().toString().contains("7:   1"));
	}
}
