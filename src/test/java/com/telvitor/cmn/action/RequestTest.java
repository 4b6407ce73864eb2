/*
 * Sends editUser and login actions through JsonTask to the test server. call with JsonTask.prompt
 * covers an accepted edit and a refused edit. post is checked by logging in again until the note
 * changes. networkErrorsAndCancel covers an unreachable host and a request cancelled along with
 * its activity. keep stores whichever answer arrives in answer: the map on success, or err plus
 * the message on error.
 */
package com.telvitor.cmn.action;

import static org.junit.Assert.*;

import android.app.Activity;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.action.Action;
import com.telvitor.cmn.listener.TaskListener;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Requests through JsonTask with Action's encoding. */
public class RequestTest extends AppTest {
	private Object answer;

	private TaskListener keep() {
		return new TaskListener() {
			public void onExecute(Map<String, Object> m) {
				answer = m;
			}

			public void onErr(String json, String err) {
				answer = "err " + err;
			}
		};
	}

	private Action edit(int userId, String note) {
		Action a = Action.build(app, "editUser", "user");
		a.put("userId", userId);
		a.put("note", note);
		return a;
	}

	@Test
	public void startPostAndPrompt() throws Exception {
		login("lisi", "123456");
		// prompt returns true and toasts the given text on success. The Chinese note reading back
		// unchanged shows that the encoding keeps it intact.
		assertTrue(JsonTask.prompt(app, call(edit(3, "中文备注")), "已保存"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("中文备注", login("lisi", "123456").getNote());

		assertFalse(JsonTask.prompt(app, call(edit(2, "x")), "已保存"));
		// Editing another user's note is refused, and prompt toasts the server's message instead
		// of the given text.
		assertEquals("没有修改权限", ShadowToast.getTextOfLatestToast());

		edit(3, "第二").post();
		await(() -> "第二".equals(login("lisi", "123456").getNote()));
	}

	@Test
	public void networkErrorsAndCancel() throws Exception {
		int port;
		// A socket opened on port 0 gets a free port, and once closed that port has no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String host = System.getProperty("youxin.host");
		// The property is restored below, so only this one request goes to the dead port.
		System.setProperty("youxin.host", "http://localhost:" + port);
		new JsonTask(new Action("login", "user")).start(keep());
		await(() -> answer != null);
		assertTrue(answer.toString().startsWith("err "));

		System.setProperty("youxin.host", host);
		answer = null;
		Activity act = Robolectric.setupActivity(Activity.class);
		JsonTask task = new JsonTask(new Action("login", "user"));
		task.showLoading(act, "正在加载");
		synchronized (server) { // the server answers after the cancel
			task.start(keep());
			JsonTask.cancel(act);
		}
		login("admin", "admin123");
		// The login shows that the server has answered again. answer still being null shows that
		// the cancelled task called neither callback.
		assertNull(answer);
	}
}
