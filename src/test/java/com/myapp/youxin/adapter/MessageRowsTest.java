/*
 * Drives a private chat screen under Robolectric and checks what a tap or a long press on each
 * kind of row does. Setup logs in, stores friend 3, opens the chat and writes three messages into
 * its database with rising dates, so rows 0, 1 and 2 are a failed text, an incoming voice and an
 * incoming image. The helpers lay the list out so its rows exist as child views, then press a
 * row's content view and click dialog entries by their text. The tests cover the menu of each
 * kind, copy, resend, delete with confirmation, voice playback, the image viewer and the sender's
 * card.
 */
package com.myapp.youxin.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.ui.msg.DlgPrivilegeActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.telvitor.cmn.ui.ImageActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What a tap or a long press on a chat row does. */
public class MessageRowsTest extends AppTest {
	private DlgPrivilegeActivity a;
	/**
	 * Counter behind each added message's date; it starts at 1 and rises by one per message, so
	 * the rows keep the order they were added in.
	 */
	private long date;

	@Before
	public void openChat() throws Exception {
		login("zhangsan", "123456");
		// Stored before launch, as the session list does before it opens a chat; 3 is the other
		// party of all three messages.
		BeanData.setFriendId(app, 3);
		a = launch(DlgPrivilegeActivity.class, new Intent().putExtra("name", "李四"));
		// Sent by the user with id 2 to friend 3 with state -1, which the row shows as 发送失败 and
		// which adds 重新发送 to its menu.
		add("t", 2, 3, 0, "复制我", null, -1);
		// Incoming voice message of type 2; tapping it writes the bytes that come from this
		// content to the recording file, which the second test reads back as "abc".
		add("v", 3, 2, 2, "YWJj", "3", 1);
		// Incoming image message of type 1; its content is the path the image viewer receives
		// unchanged.
		add("i", 3, 2, 1, "/image/youxin/msg/x.png", null, 1);
		// The messages were written after launch, so the list is reloaded for them to show.
		a.initList();
	}

	private void add(String id, int from, int to, int type, String content, String tag, int state) {
		Msg m = new Msg();
		m.setId(id);
		m.setSender(from);
		m.setAccepter(to);
		m.setDescription("privilege");
		m.setType(type);
		m.setContent(content);
		m.setTag(tag);
		m.setState(state);
		m.setDate(++date);
		a.getDbMsg().addMsg(m);
	}

	private ListView list() {
		ListView l = (ListView) a.findViewById(R.id.dlg_list);
		// Measuring and laying out at a fixed 480x800 makes the list build its row views, which
		// getChildAt needs; it runs on every call so the rows follow changes to the data.
		l.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		return l;
	}

	private View content(int row) {
		// The row index is the child position, which matches the message position only while all
		// rows fit on the screen.
		return list().getChildAt(row).findViewById(R.id.item_msg_content);
	}

	/** Presses and holds the row's content, then the menu item with the given text. */
	private void longPress(int row, String item) {
		View v = content(row);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the main looper a full second while the finger is down lets the long-press
		// timeout fire before the up event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs whatever the up event posted, so the menu dialog exists before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		if (item != null)
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	/**
	 * Depth-first walk that clicks every TextView whose whole text equals the given text; it does
	 * not stop at the first match, and when nothing matches it does nothing.
	 */
	private static void click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				click(((ViewGroup) v).getChildAt(i), text);
	}

	@Test
	public void textRowMenu() throws Exception {
		longPress(0, null);
		assertEquals("操作\n复制内容\n删除消息\n重新发送\n取消\n",
				shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制内容");
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", cb.getPrimaryClip().getItemAt(0).getText().toString());

		// State -1 from setup is shown in the row as a failed send.
		assertTrue(shown(list().getChildAt(0)).contains("发送失败"));
		longPress(0, "重新发送");
		// The resend finishes in the background, so the test waits until the stored state turns
		// from -1 to 1.
		await(() -> (Integer) a.getDbMsg().loadById("t").get("state") == 1);
		assertFalse(shown(list().getChildAt(0)).contains("发送"));

		// Deleting asks for confirmation first; the message stays stored until 确定 is clicked.
		longPress(0, "删除消息");
		assertNotNull(a.getDbMsg().loadById("t"));
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertNull(a.getDbMsg().loadById("t"));
		assertEquals(2, list().getChildCount());
	}

	@Test
	public void tapsPlayVoiceOpenImageAndCard() throws Exception {
		// The image row offers only delete and cancel, and the long press itself must not open the
		// image.
		longPress(2, null);
		assertEquals("操作\n删除消息\n取消\n", shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		assertNull(shadowOf(a).getNextStartedActivity());
		content(2).performClick();
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("/image/youxin/msg/x.png", image.getStringExtra("urls"));

		String file = Environment.getExternalStorageDirectory() + "/audiorecord.amr";
		// Gives the shadow media player a 60000 ms duration and no preparation delay for the file
		// the voice row plays, so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		content(1).performClick();
		assertEquals("正在播放", ShadowToast.getTextOfLatestToast());
		assertEquals("abc", new String(java.nio.file.Files.readAllBytes(new File(file).toPath())));
		// A second tap on the playing row stops playback, which the toast reports.
		content(1).performClick();
		assertEquals("已取消播放", ShadowToast.getTextOfLatestToast());

		// The avatar view opens the sender's card; it starts after a lookup, so the test waits,
		// and the card's JSON carries id 3.
		list().getChildAt(1).findViewById(R.id.item_msg_iv).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.getStringExtra("user").contains("\"id\":3"));
	}
}
