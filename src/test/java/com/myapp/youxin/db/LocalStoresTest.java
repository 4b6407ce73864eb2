/*
 * Checks the small stores kept around the logged-in account: the user held by MyApp, BeanData,
 * BlackList and Setting. restarted() attaches a new MyApp to the running app's base context, so it
 * reads the same storage and shows what persists. BeanData keeps lists per account but the
 * selected friend and group across accounts, and one unparseable stored value makes every BeanData
 * read come back empty. Setting's notice plays a sound and vibrates as long as its switches are
 * on.
 */
package com.myapp.youxin.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.SoundPool;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** BeanData, BlackList, Setting and the logged-in user kept by MyApp. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
	MyApp app = (MyApp) RuntimeEnvironment.getApplication();

	/**
	 * Minimal user with only an id and username "u" plus the id; DatabaseTest uses it too.
	 */
	static User user(int id) {
		User u = new User();
		u.setId(id);
		u.setUsername("u" + id);
		return u;
	}

	/** A new MyApp on the same storage, as after a restart. */
	MyApp restarted() {
		MyApp fresh = new MyApp();
		// attachBaseContext is protected, so it is called by reflection; the shared base context
		// gives the new MyApp the same storage as the running app.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		return fresh;
	}

	@Test
	public void theLoggedInUserSurvivesARestart() {
		app.setUser(user(7));
		assertEquals("u7", restarted().getUser().getUsername());
		app.setUser(null);
		assertNull(restarted().getUser());
		// With no user stored, the fallback user has id 0 instead of being null.
		assertEquals(0, restarted().getUserOrEmpty().getId());
	}

	@Test
	public void listsBelongToTheLoggedInAccountAndACorruptValueWipesTheFile() {
		app.setUser(user(7));
		BeanData.setList(app, BeanData.MYGROUP, Collections.<Map>singletonList(JSON.parseObject("{id:3,name:'g3'}")));
		BeanData.setFriendId(app, 9);
		BeanData.setGroup(BeanData.getMyGroupById(app, 3), app);
		assertEquals("g3", BeanData.getMyGroupById(app, 3).getName());
		assertNull(BeanData.getMyGroupById(app, 4));
		assertEquals(1, BeanData.getList(app, BeanData.MYGROUP).size());

		// Lists are stored per account, so account 8 sees neither the list nor group 3 from it,
		// while the friend id and the selected group stay.
		app.setUser(user(8));
		assertNull(BeanData.getList(app, BeanData.MYGROUP));
		assertNull(BeanData.getMyGroupById(app, 3));
		assertEquals(9, BeanData.getFriendId(app));
		assertEquals(3, BeanData.getGroup(app).getId());

		// Writes unparseable JSON directly under account 8's list key in the BEAN store.
		new Share(app, "BEAN").putValue(BeanData.MYGROUP + ":8", "[{oops");
		assertNull(BeanData.getMyGroupById(app, 3));
		// After the corrupt value every BeanData read comes back empty, the friend id as 0, and
		// account 7's list is gone as well.
		assertNull(BeanData.getUser(app));
		assertEquals(0, BeanData.getFriendId(app));
		assertNull(BeanData.getGroup(app));
		app.setUser(user(7));
		assertNull(BeanData.getMyGroupById(app, 3));

		// Storing a null group or list clears it.
		BeanData.setGroup((Group) null, app);
		assertNull(BeanData.getGroup(app));
		BeanData.setList(app, BeanData.MYGROUP, null);
		assertNull(BeanData.getList(app, BeanData.MYGROUP));
	}

	@Test
	public void blackList() {
		BlackList.put(app, 3);
		assertTrue(BlackList.contain(app, 3));
		assertFalse(BlackList.contain(app, 4));
		BlackList.remove(app, 3);
		assertFalse(BlackList.contain(app, 3));
	}

	@Test
	public void noticePlaysAndVibratesUnlessSwitchedOff() {
		// Both switches start on.
		assertTrue(Setting.getState("1", app) && Setting.getState("2", app));
		Setting on = new Setting(app);
		on.notice();
		assertTrue(played(on));
		// The pattern waits 0 ms, vibrates 50, pauses 200 and vibrates 50; repeat -1 means it runs
		// once.
		assertArrayEquals(new long[] { 0, 50, 200, 50 }, vibrator().getPattern());
		assertEquals(-1, vibrator().getRepeat());

		Setting.setState("1", false, app);
		Setting.setState("2", false, app);
		assertFalse(Setting.getState("1", app) || Setting.getState("2", app));
		// Resets the shadow vibrator so the pattern from the first notice cannot satisfy the
		// checks below.
		org.robolectric.shadows.ShadowVibrator.reset();
		Setting off = new Setting(app);
		off.notice();
		assertFalse(played(off));
		assertNull(vibrator().getPattern());

		// With only switch 2 back on, the notice vibrates again.
		Setting.setState("2", true, app);
		new Setting(app).notice();
		assertNotNull(vibrator().getPattern());
	}

	org.robolectric.shadows.ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	static boolean played(Setting s) {
		// The sound pool is a private field, read by reflection to ask whether R.raw.a was played.
		SoundPool pool = ReflectionHelpers.getField(s, "soundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.a);
	}
}
