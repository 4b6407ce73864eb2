/*
 * Builds a post's image grid and reply list into a bare LinearLayout on a ContentActivity started
 * before each test. setImageLayout splits images on | into rows of three. addPostChild adds a
 * divider and then one styled TextView per reply parsed from the child JSON. The second call in
 * each test shows that the parent is cleared first.
 */
package com.myapp.youxin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.common.ContentActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** A post's image grid and its child replies. */
public class TweetUtilTest extends AppTest {
	private BaseActivity act;
	private LinearLayout parent;
	/**
	 * This post map is shared by each test, which puts in the fields the method under test reads.
	 */
	private Map<String, Object> item = new HashMap<String, Object>();

	@Before
	public void screen() {
		act = launch(ContentActivity.class, new Intent().putExtra("title", "动态"));
		parent = new LinearLayout(act);
	}

	private LinearLayout row(int i) {
		return (LinearLayout) parent.getChildAt(i);
	}

	@Test
	public void imageGridInRowsOfThree() throws Exception {
		item.put("images", "a.png|b.png|c.png|d.png");
		// Four images at width 330 give one full row of three and a row of one, and each image is
		// 100 wide.
		TweetUtil.setImageLayout(parent, act, item, 330);
		// Idling the main looper runs any posted layout work before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, parent.getChildCount());
		assertEquals(3, row(0).getChildCount());
		assertEquals(1, row(1).getChildCount());
		assertEquals(100, row(1).getChildAt(0).getLayoutParams().width);
		row(1).getChildAt(0).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		// The fourth image has index 3. The click passes that index, the total and the full url
		// list to the started viewer.
		assertEquals(3, i.getIntExtra("currIndex", -1));
		assertEquals(4, i.getIntExtra("count", -1));
		assertEquals("a.png|b.png|c.png|d.png", i.getStringExtra("urls"));

		item.put("images", "");
		TweetUtil.setImageLayout(parent, act, item, 330);
		// An empty images field leaves no rows, so the rows from the first call are removed.
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void childRepliesStyleNameAndTime() {
		long date = System.currentTimeMillis();
		item.put("childCount", 1);
		item.put("child", "[{\"nickname\":\"Ann\",\"content\":\"好的\",\"date\":" + date + "}]");
		TweetUtil.addPostChild(parent, item, act);
		assertEquals(2, parent.getChildCount()); // the line, then the reply
		Spanned text = (Spanned) ((TextView) parent.getChildAt(1)).getText();
		TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
		// There are two appearance spans: the name with its full-width colon, and the time, which
		// runs to the end of the text.
		assertEquals(2, spans.length);
		String s = text.toString();
		int nameEnd = text.getSpanEnd(spans[0]), timeStart = text.getSpanStart(spans[1]);
		assertEquals("Ann：", s.substring(text.getSpanStart(spans[0]), nameEnd));
		assertEquals(CommonUtil.getTime(date), s.substring(timeStart, text.getSpanEnd(spans[1])));
		assertEquals(s.length(), text.getSpanEnd(spans[1]));
		// The reply content sits between the two spans, with whitespace around it.
		assertEquals("好的", s.substring(nameEnd, timeStart).trim());

		item.put("childCount", 0);
		TweetUtil.addPostChild(parent, item, act);
		// childCount 0 clears the parent and adds nothing, not even the divider.
		assertEquals(0, parent.getChildCount());
	}
}
