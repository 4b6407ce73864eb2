/*
 * Base for the app's Robolectric tests. Before each test it starts a StubServer loaded from the
 * stub data file and points the youxin.host property at it; after each test it stops the server.
 * Helpers let subclasses send Actions through the app's JsonTask path, log in, read users as the
 * server holds them, launch and follow activities, and dump visible text. Asynchronous outcomes
 * are awaited by polling while draining the main looper's queued work.
 */
package com.myapp.youxin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs each test against a fresh server replacement on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected MyApp app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort reports the one actually bound.
		server = StubServer.start(0, "stubs/server-data.json");
		// The port changes per test, so this is set anew in every setup before any request is
		// built.
		System.setProperty("youxin.host", "http://localhost:" + server.getPort());
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until cond holds, for at most 10 s. */
	public static void await(Callable<Boolean> cond) throws Exception {
		// The deadline is 10000 ms from the first check.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Running queued main-looper work lets posted callbacks fire; without it a condition
			// that depends on them would never turn true. The short sleep gives background threads
			// time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Sends an action the way the app does and waits for the decoded answer. */
	public static Map<String, Object> call(Action action) throws Exception {
		final AtomicReference<Map<String, Object>> answer = new AtomicReference<Map<String, Object>>();
		new JsonTask(action).start(new TaskListener() {
			public void onExecute(Map<String, Object> m) {
				answer.set(m);
			}

			public void onErr(String json, String err) {
				// Any error answer fails the test at once, so call suits only requests expected to
				// succeed.
				fail(err);
			}
		});
		// Waits until onExecute has stored a map; a null answer would run into the timeout.
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** Logs a user of the server's data file in and keeps it as the app's user. */
	protected User login(String username, String password) throws Exception {
		Action a = new Action("login", "user");
		a.put("username", username);
		a.put("password", password);
		// The "user" entry is JSON text, parsed a second time into a User.
		User user = JSON.parseObject((String) call(a).get("user"), User.class);
		app.setUser(user);
		return user;
	}

	/** A user as the server holds it, read as user 1 (so with the password). */
	protected JSONObject onServer(int id) throws Exception {
		Action a = new Action("loadUserById", "user");
		a.put("userId", id);
		a.put("myId", 1);
		return JSON.parseObject((String) call(a).get("user"));
	}

	protected <T extends Activity> T launch(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The activity the given one started last, launched. */
	protected Activity follow(Activity from) throws Exception {
		// Takes the intent off the shadow's queue, so a second follow sees the next activity
		// started after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail("nothing started");
		// The class is resolved from the intent's component and launched with that same intent, so
		// its extras arrive.
		return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** The texts of the visible TextViews (buttons too) under v, one per line. */
	public static String shown(View v) {
		// An invisible or GONE view contributes nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		// Empty texts are skipped, so empty fields add no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(shown(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
