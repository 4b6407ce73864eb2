/*
 * Pages through the feedback list in DebugListActivity as an admin. The first page holds 10 rows,
 * the footer loads 3 more, and a third press finds nothing more and only resets the footer. A pull
 * down from the top made of raw touch events refreshes the list back to its first page, after
 * which loading more works again.
 */
package com.myapp.youxin.ui.console;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.telvitor.cmn.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The feedback list's pages through the XListView. */
public class FeedbackTest extends AppTest {

	private static void touch(View v, int action, float y) {
		// Events use the current uptime, so the list sees consistent event times across the
		// gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	@Test
	public void firstPageLoadMoreAndRefresh() throws Exception {
		login("admin", "admin123");
		DebugListActivity debug = Robolectric.setupActivity(DebugListActivity.class);
		XListView list = (XListView) debug.findViewById(R.id.debug_list_listview);
		// The list wraps its adapter with header and footer rows; the wrapped adapter counts the
		// feedback rows only.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> rows.getCount() == 10);
		String first = shown(rows.getView(0, null, list));
		assertTrue(first, first.startsWith("张三  ") && first.endsWith("\n聊天发送图片很慢\n"));

		View more = list.findViewById(com.telvitor.cmn.R.id.xlistview_footer_content);
		more.performClick();
		await(() -> rows.getCount() == 13);
		more.performClick();
		// With nothing left to load, the footer text returns to 查看更多 and the count stays 13.
		await(() -> "查看更多".equals(shown(more).trim()));
		assertEquals(13, rows.getCount());

		// Dragging down 390 px from the top of the list triggers a refresh, which replaces the
		// rows with the first page.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		await(() -> rows.getCount() == 10);
		more.performClick();
		await(() -> rows.getCount() == 13);
	}
}
