/*
 * Drives the chat screen end to end. open stores the group (friend 0) or the friend id in
 * BeanData, sends the intent the app uses and follows it to the started DlgBaseActivity. say types
 * and sends a text, then waits until the last stored message leaves state 0. row renders the
 * newest list item as text. The private test sends a text and then a voice clip recorded by a
 * press held over a second; the group test adds two sends the server refuses.
 */
package com.myapp.youxin.ui.msg;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.utils.IntentUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Private and group chat. */
public class ChatTest extends AppTest {

	private DlgBaseActivity open(int friend) throws Exception {
		Activity from = Robolectric.setupActivity(Activity.class);
		// Friend id 0 means the group chat: the group with id 1 is stored in BeanData before the
		// intent is sent.
		if (friend == 0) {
			Group g = new Group();
			g.setId(1);
			g.setName("游信大厅");
			BeanData.setGroup(g, app);
			IntentUtil.toGroup(from, "游信大厅");
		} else {
			BeanData.setFriendId(app, friend);
			IntentUtil.toPrivilege(from, "李四", "a.png");
		}
		return (DlgBaseActivity) follow(from);
	}

	/** Types and sends a text; the stored row once it is no longer sending, and what it shows. */
	private static Map say(DlgBaseActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.dlg_et)).setText(text);
		a.findViewById(R.id.dlg_send).performClick();
		// State 0 counts as still sending. The tests assert that 1 (sent) or -1 (refused) ends
		// this wait.
		await(() -> (Integer) last(a).get("state") != 0);
		return last(a);
	}

	private static Map last(DlgBaseActivity a) {
		// loadMsg is called twice; its last element is the newest message, so at least one message
		// must exist.
		return a.loadMsg().get(a.loadMsg().size() - 1);
	}

	private static String row(DlgBaseActivity a) {
		ListView l = (ListView) a.findViewById(R.id.dlg_list);
		// The view is built for the last position with no recycled view, so it reflects the
		// adapter's current data.
		return shown(l.getAdapter().getView(l.getCount() - 1, null, l));
	}

	/** A finger's press or release inside the record area, through the chat screen's window. */
	private static void touch(DlgBaseActivity a, int action) {
		int[] at = new int[2];
		a.findViewById(R.id.voicePicker_start).getLocationInWindow(at);
		// Down time, event time and meta state are 0. The point lies 5 pixels inside the record
		// button's top-left corner in window coordinates, so the activity's dispatch routes the
		// event to that button.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
	}

	@Test
	public void privateChatSendsTextAndVoice() throws Exception {
		login("zhangsan", "123456");
		DlgBaseActivity a = open(3);
		Map m = say(a, "你好");
		assertEquals(1, m.get("state"));
		assertEquals("你好", m.get("content"));
		assertEquals("你好\n", row(a));
		Session s = new DBSession(app).getSession().get(0);
		assertEquals(3, s.getId());
		assertEquals("李四", s.getName());
		assertEquals("你好", s.getContent());

		// The sent content must equal the bytes of audiorecord.amr on external storage. Storage is
		// marked mounted and the file is written before the press.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] voice = { 35, 33, 65, 77, 82, 10, 1, 2, 3 };
		Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecord.amr").toPath(), voice);
		touch(a, MotionEvent.ACTION_DOWN);
		long t = System.currentTimeMillis();
		// The press is held a little over 1100 ms, so the clip's length tag comes out as at least
		// 1 second.
		await(() -> System.currentTimeMillis() - t > 1100);
		touch(a, MotionEvent.ACTION_UP);
		a.findViewById(R.id.voicePicker_send).performClick();
		await(() -> (Integer) last(a).get("type") == 2 && (Integer) last(a).get("state") == 1);
		m = last(a);
		String sec = (String) m.get("tag");
		// tag carries the clip length in seconds as a string. The list row begins with it,
		// followed by two quote marks.
		assertTrue(Integer.parseInt(sec) >= 1);
		assertArrayEquals(voice, Base64.decode((String) m.get("content"), Base64.DEFAULT));
		assertTrue(row(a).startsWith(sec + "''"));
		assertEquals("[语音]", new DBSession(app).getSession().get(0).getContent());
	}

	@Test
	public void groupChatAndRefusedSends() throws Exception {
		login("zhangsan", "123456");
		DlgBaseActivity a = open(0);
		// In the group chat, the session's content is prefixed with the sender's nickname and a
		// colon.
		assertEquals(1, say(a, "大家好").get("state"));
		Session s = new DBSession(app).getSession().get(0);
		assertEquals(Session.TYPE_GROUP, s.getType());
		assertEquals("张三:大家好", s.getContent());

		// Friend 99 does not exist, so the send ends in state -1 and the reason is shown as a
		// toast.
		assertEquals(-1, say(open(99), "在吗").get("state"));
		assertEquals("对方不存在", ShadowToast.getTextOfLatestToast());

		// This user is barred from chatting by the server. The refused row stays in the list with
		// a failure label.
		login("wangwu", "123456");
		a = open(0);
		assertEquals(-1, say(a, "hi").get("state"));
		assertEquals("你已被禁止聊天", ShadowToast.getTextOfLatestToast());
		assertTrue(row(a).contains("发送失败"));
	}
}
