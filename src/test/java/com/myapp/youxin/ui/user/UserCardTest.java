/*
 * Checks the rows of the user search list and the ways a profile card is opened. next waits for
 * the activity's next started intent, keeps it in the field next and returns its short class name,
 * so the launch(UserActivity.class, next) that follows starts the card with that same intent. from
 * starts a fresh search screen each time. toCardBranches runs UserAction.toCard through an id, an
 * unknown id, a JSON string, a stale password and an admin viewer.
 */
package com.myapp.youxin.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.search.SearchAllUserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search rows, and the card through UserAction.toCard and UserActivity. */
public class UserCardTest extends AppTest {
	private Intent next;

	private String next(Activity a) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call sees only intents
		// started after the previous call.
		await(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		return next.getComponent().getShortClassName();
	}

	private SearchAllUserActivity from() {
		return launch(SearchAllUserActivity.class, null);
	}

	@Test
	public void searchShowsRowsAndATapOpensTheCard() throws Exception {
		login("zhangsan", "123456");
		SearchAllUserActivity s = from();
		((EditText) s.findViewById(R.id.search_et)).setText("ao");
		s.findViewById(R.id.search_btn).performClick();
		ListView lv = (ListView) s.findViewById(R.id.search_list);
		await(() -> lv.getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		// The age is matched as any two digits because it depends on today's date.
		assertTrue(shown(row), shown(row).matches("赵六\nVIP\n100\n♀\\d\\d \n新人报到\n"));
		// The first row is passed back as convertView, which checks that a reused row is fully
		// rewritten with the second result.
		assertEquals("小美\n0\n♀ ?  \n[请勿打扰]请勿打扰\n", shown(lv.getAdapter().getView(1, row, lv)));
		lv.performItemClick(row, 0, 0);
		assertEquals(".ui.user.UserActivity", next(s));
		Activity card = launch(UserActivity.class, next);
		assertTrue(shown(card.getWindow().getDecorView()).contains("赵六\n♀"));
		// For an ordinary viewer the edit button is hidden; the admin case in toCardBranches shows
		// it.
		assertEquals(View.GONE, card.findViewById(R.id.user_edit).getVisibility());
		card.findViewById(R.id.user_send).performClick();
		assertEquals(".ui.msg.DlgPrivilegeActivity", next(card));
		// Sending from the card stores the card user's id, 5 here, as the friend id before the
		// private chat opens.
		assertEquals(5, BeanData.getFriendId(app));
	}

	@Test
	public void toCardBranches() throws Exception {
		User me = login("zhangsan", "123456");
		Action a = Action.build(app, "editUser", "user");
		a.put("userId", 2);
		a.put("note", "新签名");
		call(a);
		SearchAllUserActivity s = from();
		UserAction.toCard(s, 2);
		assertEquals(".ui.user.UserActivity", next(s));
		// Opening user 2's card here also refreshes app.getUser(), so the note just changed
		// through editUser is visible. The hidden send button below marks this as the viewer's own
		// card.
		assertEquals("新签名", app.getUser().getNote());
		assertEquals(View.GONE, launch(UserActivity.class, next).findViewById(R.id.user_send).getVisibility());
		UserAction.toCard(s, 99);
		await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A JSON string is passed on unchanged as the user extra.
		UserAction.toCard(s, "{\"id\":3}");
		assertEquals(".ui.user.UserActivity", next(s));
		assertEquals("{\"id\":3}", next.getStringExtra("user"));
		// With a stored password that no longer matches, toCard leads to the login screen and
		// finishes the current activity.
		me.setPassword("changed");
		app.setUser(me);
		UserAction.toCard(s, 2);
		assertEquals(".ui.user.LoginActivity", next(s));
		assertTrue(s.isFinishing());
		login("admin", "admin123");
		UserAction.toCard(s = from(), 3);
		next(s);
		Activity card = launch(UserActivity.class, next);
		// As admin, the edit button on another user's card opens EditUserActivity with that user's
		// id.
		card.findViewById(R.id.user_edit).performClick();
		assertEquals(".ui.console.EditUserActivity", next(card));
		assertEquals(3, next.getIntExtra("id", 0));
	}
}
