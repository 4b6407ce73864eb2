/*
 * Checks which console buttons each user sees and where they lead. opened clicks a button and
 * loads the class of the started activity, which fails the test if nothing was started. The admin
 * sees every button; the log button loads first and then opens ContentActivity, while the cache
 * button only shows a toast. Other users see statistics, feedback and search only.
 */
package com.myapp.youxin.ui.console;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.ContentActivity;
import com.myapp.youxin.ui.search.SearchAllUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The console's buttons by user. */
public class ConsoleTest extends AppTest {

	/**
	 * A button that starts nothing leaves a null intent here, which fails the test.
	 */
	private Class<?> opened(Activity console, int button) throws Exception {
		console.findViewById(button).performClick();
		Intent next = shadowOf(console).getNextStartedActivity();
		return Class.forName(next.getComponent().getClassName());
	}

	@Test
	public void adminSeesAndOpensEveryButton() throws Exception {
		login("admin", "admin123");
		ConsoleActivity console = Robolectric.setupActivity(ConsoleActivity.class);
		// The shown text lists the header and then the buttons in layout order.
		assertEquals("返回\n控制台\n修改用户\n统计\n增加会员\n反馈\n积分墙\n日志\n搜索用户\n增加游戏\n",
				shown(console.getWindow().getDecorView()));
		assertEquals(EditUserActivity.class, opened(console, R.id.main_user));
		assertEquals(StatActivity.class, opened(console, R.id.main_stats));
		assertEquals(AddVipActivity.class, opened(console, R.id.main_vip));
		assertEquals(DebugListActivity.class, opened(console, R.id.main_debug));
		assertEquals(SearchAllUserActivity.class, opened(console, R.id.main_search));
		assertEquals(GameAddActivity.class, opened(console, R.id.main_game));

		console.findViewById(R.id.main_log).performClick();
		// The log opens only after a background load, so the test waits before following the
		// intent.
		await(() -> shadowOf(console).peekNextStartedActivity() != null);
		Activity log = follow(console);
		assertTrue(log instanceof ContentActivity);
		String text = shown(log.getWindow().getDecorView());
		// The log lists the user's calls to the server, including this login and the log request
		// itself.
		assertTrue(text, text.startsWith("返回\n日志\n") && text.contains("user/login") && text.contains("common/loadMylog"));

		console.findViewById(R.id.main_cache).performClick();
		await(() -> "全屏积分墙退出了".equals(ShadowToast.getTextOfLatestToast()));
		// The cache button starts no activity.
		assertNull(shadowOf(console).getNextStartedActivity());
	}

	@Test
	public void othersSeeOnlyStatsFeedbackAndSearch() throws Exception {
		login("zhangsan", "123456");
		ConsoleActivity console = Robolectric.setupActivity(ConsoleActivity.class);
		// A non-admin sees only statistics, feedback and search.
		assertEquals("返回\n控制台\n统计\n反馈\n搜索用户\n", shown(console.getWindow().getDecorView()));
	}
}
