/*
 * Shows two tabs by toggling the visibility of the session list and the "me" panel, without
 * switching activities. Sessions are read from DBSession on every resume and shown through a
 * SimpleAdapter, and the sessions field keeps the same order so a tapped position maps back to its
 * Session. Opening a session first stores the friend id or the group in BeanData, which the chat
 * screens read in their onCreate.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.console.ConsoleActivity;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.VersionUtil;
import com.telvitor.cmn.ui.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen. Tab 0 lists the chat sessions, tab 1 holds my entries. Not a BaseActivity, so it
 * keeps its own public handler for VersionUtil.
 */
public class MyTabActivity extends SuperActivity {

	public Handler handler = new Handler();

	private MyTabActivity act;
	private MyApp app;
	private ListView lv_session;
	private View lay_me;
	private TextView tv_version;
	/**
	 * Kept in the same order as the rows on screen, and replaced on every loadSession.
	 */
	private List<Session> sessions = new ArrayList<Session>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		act = this;
		app = MyApp.getApp(this);
		initView();
		// The extra num picks the starting tab, 0 by default; any value other than 0 or 1 hides
		// both tabs.
		showTab(getIntent().getIntExtra("num", 0));
		UserAction.updateByLogin(this);
		UserAction.upLoadLocation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows sessions that a chat screen changed before the user came
		// back.
		loadSession();
	}

	private void initView() {
		lv_session = (ListView) findViewById(R.id.tab_session_list);
		lay_me = findViewById(R.id.tab_me);
		tv_version = (TextView) findViewById(R.id.tab_version_name);
		tv_version.setText(VersionUtil.getAppVersionName(this));

		findViewById(R.id.tab_btn_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		findViewById(R.id.tab_btn_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		lv_session.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes sessions directly, because the rows were built from that list
				// in the same order.
				openSession(sessions.get(position));
			}
		});

		MyOnClickListener li = new MyOnClickListener();
		((Button) findViewById(R.id.tab_console)).setOnClickListener(li);
		((Button) findViewById(R.id.tab_youmi)).setOnClickListener(li);
		((Button) findViewById(R.id.tab_card)).setOnClickListener(li);
		((Button) findViewById(R.id.tab_version)).setOnClickListener(li);
		((Button) findViewById(R.id.tab_exit)).setOnClickListener(li);
	}

	private void showTab(int num) {
		// Exactly one tab is visible for 0 or 1, since each view checks its own number.
		lv_session.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
		lay_me.setVisibility(num == 1 ? View.VISIBLE : View.GONE);
	}

	private void loadSession() {
		sessions = new DBSession(this).getSession();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Session s : sessions) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", s.getName());
			row.put("content", s.getContent());
			rows.add(row);
		}
		// Builds a new adapter each time; the keys name and content bind to the two TextViews of
		// item_session.
		lv_session.setAdapter(new SimpleAdapter(this, rows, R.layout.item_session,
				new String[] { "name", "content" },
				new int[] { R.id.item_session_name, R.id.item_session_content }));
	}

	private void openSession(Session s) {
		// Tapping a session of any other type does nothing.
		if (s.getType() == Session.TYPE_PRIVILEGE) {
			// The friend id travels through BeanData because DlgPrivilegeActivity reads it there,
			// not from the intent.
			BeanData.setFriendId(this, s.getId());
			IntentUtil.toPrivilege(this, s.getName(), s.getAvator());
		} else if (s.getType() == Session.TYPE_GROUP) {
			// Only the id and name are known from the session, and these are the only fields
			// DlgGroupActivity uses.
			Group g = new Group();
			g.setId(s.getId());
			g.setName(s.getName());
			BeanData.setGroup(g, this);
			IntentUtil.toGroup(this, s.getName());
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_console:
				IntentUtil.to(act, ConsoleActivity.class);
				break;
			case R.id.tab_youmi:
				IntentUtil.to(act, YoumiActivity.class);
				break;
			case R.id.tab_card:
				// Opens my own card; with nobody logged in, the id is 0.
				UserAction.toCard(act, app.getUserOrEmpty().getId());
				break;
			case R.id.tab_version:
				VersionUtil.updateVersion(act, tv_version);
				break;
			case R.id.tab_exit:
				// UserAction.exit runs while the user is still set; the user is then cleared and
				// login opened. finish removes this screen so that Back does not return to it.
				UserAction.exit(app);
				app.setUser(null);
				IntentUtil.to(act, LoginActivity.class);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
