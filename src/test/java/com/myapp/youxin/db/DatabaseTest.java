/*
 * Checks the user, session and message tables kept per account. Each store is created while a user
 * is logged in and stays bound to that account: a store created after switching to another account
 * sees none of the first account's rows and cannot delete them, while the earlier store still
 * reaches its own rows. The tests trace how users are sorted, how duplicate inserts and updates
 * behave, how sessions are ordered, replaced and expired, and how messages are filtered by peer or
 * by group. The helpers build model objects and pull one column out of row maps.
 */
package com.myapp.youxin.db;

import static org.junit.Assert.*;

import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DBUser, DBSession and DBMsg keep the rows of the logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	MyApp app = (MyApp) RuntimeEnvironment.getApplication();

	/**
	 * Switching the logged-in user changes the account that stores created afterwards belong to.
	 */
	void login(int id) {
		app.setUser(LocalStoresTest.user(id));
	}

	static User user(int id, int online, int vip) {
		User u = LocalStoresTest.user(id);
		u.setOnline(online);
		u.setVip(vip);
		return u;
	}

	/**
	 * Collects one value per row map in row order; a row without the key adds null.
	 */
	static List<Object> col(List<Map> rows, String key) {
		List<Object> l = new ArrayList<Object>();
		for (Map m : rows)
			l.add(m.get(key));
		return l;
	}

	@Test
	public void users() {
		login(7);
		DBUser db = new DBUser(app);
		// User 11 is offline with vip 99, 12 is online with vip 3, and 13 is offline with vip 1.
		db.addUser(user(11, 0, 99));
		db.addUser(user(12, 1, 3));
		db.addUser(user(13, 0, 1));
		User again = user(11, 0, 99);
		again.setNickname("again");
		// Adding an existing id again is ignored, so the count stays 3 and the stored nickname
		// stays null.
		db.addUser(again);
		assertEquals(3, db.countAllUser());
		assertNull(db.getUserById(11).getNickname());
		// Online users come first, then higher vip: 12 (online) before 11 (vip 99) before 13 (vip
		// 1).
		assertEquals(Arrays.asList(12, 11, 13), col(db.loadUserList(), "id"));

		again.setOnline(1);
		// Once 11 is online as well, it goes before 12 because 99 is more than 3; updating 14,
		// which was never added, inserts nothing, as the id set below shows.
		db.updateUser(again);
		db.updateUser(user(14, 1, 1));
		assertEquals("again", db.getUserById(11).getNickname());
		assertEquals(Arrays.asList(11, 12, 13), col(db.loadUserList(), "id"));
		assertEquals(new HashSet<Integer>(Arrays.asList(11, 12, 13)), db.loadAllFriendIds());

		login(8);
		DBUser other = new DBUser(app);
		// The store of account 8 cannot delete account 7's user 12.
		other.deleteById(12);
		assertEquals(0, other.countAllUser());
		assertNull(other.getUserById(11));
		assertTrue(other.loadUserList().isEmpty() && other.loadAllFriendIds().isEmpty());

		// The first store still works on account 7 after the login changed.
		db.deleteById(12);
		assertNull(db.getUserById(12));
		assertEquals(2, db.countAllUser());
	}

	static Session session(int id, int type, String content, long age) {
		Session s = new Session();
		s.setId(id);
		s.setType(type);
		s.setContent(content);
		s.setDate(System.currentTimeMillis() - age);
		return s;
	}

	static List<String> contents(DBSession db) {
		List<String> l = new ArrayList<String>();
		for (Session s : db.getSession())
			l.add(s.getId() + "/" + s.getType() + " " + s.getContent());
		return l;
	}

	@Test
	public void sessions() {
		// One day in milliseconds; the ages below sit one minute on either side of three days.
		long day = 24 * 3600 * 1000L;
		login(7);
		DBSession db = new DBSession(app);
		db.addSession(session(5, Session.TYPE_PRIVILEGE, "a", 3000));
		db.addSession(session(6, Session.TYPE_PRIVILEGE, "old", 3 * day + 60000));
		db.addSession(session(5, Session.TYPE_GROUP, "g", 2000));
		db.addSession(session(6, Session.TYPE_GROUP, "c", 3 * day - 60000));
		// Sessions are kept per id and type and listed newest first: ages 2000 ms, 3000 ms, three
		// days less a minute, three days plus a minute.
		assertEquals(Arrays.asList("5/1 g", "5/0 a", "6/1 c", "6/0 old"), contents(db));
		// The same id and type replaces the stored content and date, so session 5/0 moves to the
		// top with its new content.
		db.addSession(session(5, Session.TYPE_PRIVILEGE, "new", 1000));
		assertEquals(Arrays.asList("5/0 new", "5/1 g", "6/1 c", "6/0 old"), contents(db));

		db.deleteById(5, Session.TYPE_GROUP);
		// Expiry drops 6/0, three days and a minute old, and keeps 6/1, a minute under three days,
		// so the cutoff lies between these ages.
		db.delExpire();
		assertEquals(Arrays.asList("5/0 new", "6/1 c"), contents(db));

		login(8);
		DBSession other = new DBSession(app);
		// Clearing as account 8 leaves account 7's two sessions in place.
		other.clear();
		assertTrue(other.getSession().isEmpty());
		assertEquals(2, db.getSession().size());
		db.clear();
		assertTrue(db.getSession().isEmpty());
	}

	static Msg msg(String id, int sender, int accepter, String description, int groupId, long date) {
		Msg m = new Msg();
		m.setId(id);
		m.setSender(sender);
		m.setAccepter(accepter);
		m.setDescription(description);
		m.setGroupId(groupId);
		m.setDate(date);
		m.setContent("text " + id);
		return m;
	}

	@Test
	public void messages() {
		login(7);
		DBMsg db = new DBMsg(app);
		db.addMsg(msg("b", 9, 7, "privilege", 0, 20));
		db.addMsg(msg("a", 7, 9, "privilege", 0, 10));
		db.addMsg(msg("c", 10, 7, "privilege", 0, 30));
		db.addMsg(msg("d", 9, 0, "groupChat", 20, 40));
		db.addMsg(msg("e", 9, 0, "groupChat", 21, 50));
		// A private conversation holds messages between 7 and 9 in either direction, in ascending
		// date order, without c from 10 or group messages from 9.
		assertEquals(Arrays.asList("a", "b"), col(db.loadPrivilege(9), "id"));
		assertEquals(Arrays.asList("d"), col(db.loadGroup(20), "id"));

		Map<String, Object> b = db.loadById("b");
		assertEquals("b", b.get("id"));
		assertEquals(9, b.get("sender"));
		assertEquals(7, b.get("accepter"));
		// Dates are read back as Long and ids as Integer, so the boxed expected values must match
		// these types.
		assertEquals(20L, b.get("date"));
		assertEquals("text b", b.get("content"));
		assertEquals("privilege", b.get("description"));

		Msg a = msg("a", 7, 9, "privilege", 0, 10);
		a.setState(-1);
		a.setType(2);
		a.setTag("3");
		// Updating by id replaces state, type and tag.
		db.update(a);
		Map<String, Object> read = db.loadById("a");
		assertEquals(-1, read.get("state"));
		assertEquals(2, read.get("type"));
		assertEquals("3", read.get("tag"));
		db.delete("a");
		assertNull(db.loadById("a"));

		login(8);
		DBMsg other = new DBMsg(app);
		// Account 8 can neither delete nor read account 7's message b.
		other.delete("b");
		assertNull(other.loadById("b"));
		assertTrue(other.loadPrivilege(9).isEmpty() && other.loadGroup(20).isEmpty());
		assertNotNull(db.loadById("b"));
	}
}
