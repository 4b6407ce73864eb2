/*
 * Drives the login screen end to end against the stub server. A valid login must finish
 * LoginActivity, start MyTabActivity and store the user. A wrong password must only show a toast.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example: -Dlogin.user and -Dlogin.password pick the user.
 */
public class StartTest extends AppTest {

	private LoginActivity loginWith(String username, String password) {
		// Fills both fields and clicks the button; the request runs asynchronously, so callers
		// must await its outcome.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginOpensTheMainScreen() throws Exception {
		// The defaults apply when the system properties are not set.
		String username = System.getProperty("login.user", "zhangsan");
		final LoginActivity login = loginWith(username, System.getProperty("login.password", "123456"));
		await(() -> login.isFinishing());
		Activity main = follow(login);
		assertTrue(main instanceof MyTabActivity);
		assertEquals(username, app.getUser().getUsername());
		// Prints the visible texts for a manual look; nothing here is asserted.
		System.out.println("Logged in as " + app.getUser().getNickname() + "; the main screen shows:\n"
				+ shown(main.getWindow().getDecorView()));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		final LoginActivity login = loginWith("zhangsan", "wrong");
		// Waits for any toast first, then checks that its text is the refusal.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Nothing logged in earlier in this test, so a null user shows the refusal stored no one.
		assertNull(app.getUser());
	}
}
