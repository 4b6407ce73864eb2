/*
 * Logs in with a user name and password. onCreate wires the button to login(), which checks both
 * fields and sends them through a JsonTask with a loading hint. On success the parsed User is
 * stored in MyApp, tab 0 is opened, and this screen finishes. A failure shows either the answer's
 * "result" text or the error text.
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

/**
 * Launcher: logs in with user name and password, then opens the main screen.
 */
public class LoginActivity extends BaseActivity {

	private EditText et_username, et_password;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_username = (EditText) findViewById(R.id.login_username);
		et_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The name is trimmed but the password is kept exactly as typed, so spaces around the
		// password are sent with it.
		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString();
		// Either field empty stops here with a hint, and no request is made.
		if (username.length() == 0 || password.length() == 0) {
			ToastUtil.show(this, "请输入用户名和密码");
			return;
		}
		Action a = new Action("login", "user");
		a.put("username", username);
		a.put("password", password);
		JsonTask t = new JsonTask(a);
		t.showLoading(this, "正在登录");
		t.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> m) {
				// Only an answer that carries the user logs in; otherwise it says why not.
				String json = (String) m.get("user");
				if (json != null) {
					// The user must be stored before toTab runs, so the next screen already has
					// it.
					MyApp.getApp(LoginActivity.this).setUser(JSON.parseObject(json, User.class));
					IntentUtil.toTab(LoginActivity.this, 0);
					// Finishing after toTab takes the login screen off the back stack, so back
					// does not return here.
					finish();
				} else {
					ToastUtil.show(LoginActivity.this, m.get("result"));
				}
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(LoginActivity.this, err);
			}
		});
	}
}
