/*
 * Console whose buttons share one click listener that dispatches on view id, either opening
 * another console screen, opening the Youmi offers wall, or loading a log from the server. Which
 * buttons appear depends on the signed-in user's id, checked once in onCreate.
 */
package com.myapp.youxin.ui.console;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.search.SearchAllUserActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersManager;

public class ConsoleActivity extends BaseActivity {

	private Button btn_user;
	private Button btn_stat;
	private Button btn_vip;
	private Button btn_debug;
	private Button btn_cache;
	private Button btn_log;
	private Button btn_search;
	private Button btn_game;
	private ConsoleActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_console, "控制台");
		act = this;
		btn_user = (Button) findViewById(R.id.main_user);
		btn_stat = (Button) findViewById(R.id.main_stats);
		btn_vip = (Button) findViewById(R.id.main_vip);
		btn_debug = (Button) findViewById(R.id.main_debug);
		btn_cache = (Button) findViewById(R.id.main_cache);
		btn_log = (Button) findViewById(R.id.main_log);
		btn_search = (Button) findViewById(R.id.main_search);
		btn_game = (Button) findViewById(R.id.main_game);

		// One listener instance serves all eight buttons; MyOnClickListener tells them apart by
		// view id, so a new button needs both a case there and a registration here.
		MyOnClickListener li = new MyOnClickListener();
		btn_user.setOnClickListener(li);
		btn_stat.setOnClickListener(li);
		btn_vip.setOnClickListener(li);
		btn_debug.setOnClickListener(li);
		btn_cache.setOnClickListener(li);
		btn_log.setOnClickListener(li);
		btn_search.setOnClickListener(li);
		btn_game.setOnClickListener(li);

		// Only user id 1 sees the cache, log, VIP, user and game buttons. Everyone else keeps
		// stats, debug and search.
		if (app.getUserOrEmpty().getId() != 1) {
			btn_cache.setVisibility(View.GONE);
			btn_log.setVisibility(View.GONE);
			btn_vip.setVisibility(View.GONE);
			btn_user.setVisibility(View.GONE);
			btn_game.setVisibility(View.GONE);
		}

	}

	/**
	 * Inner class so it can reach act; ids without a case fall to default and do nothing.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The button bound to main_cache opens the offers wall rather than a cache action; a
			// short toast shows in the passed context when the wall's activity is destroyed.
			case R.id.main_cache:
				OffersManager.getInstance(act).showOffersWall(new Interface_ActivityListener() {
					@Override
					public void onActivityDestroy(Context context) {
						Toast.makeText(context, "全屏积分墙退出了", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.main_user:
				IntentUtil.consoleTo(act, EditUserActivity.class);
				break;
			case R.id.main_vip:
				IntentUtil.consoleTo(act, AddVipActivity.class);
				break;
			case R.id.main_stats:
				IntentUtil.consoleTo(act, StatActivity.class);
				break;
			case R.id.main_debug:
				IntentUtil.consoleTo(act, DebugListActivity.class);
				break;
			case R.id.main_log:
				loadLog();
				break;
			case R.id.main_game:
				IntentUtil.consoleTo(act, GameAddActivity.class);
				break;
			// Search is the only target opened through IntentUtil.to rather than consoleTo.
			case R.id.main_search:
				IntentUtil.to(act, SearchAllUserActivity.class);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks for confirmation first; only onConfirm posts clearCache, with no listener for the
	 * reply.
	 */
	@SuppressWarnings("unused")
	private void clearCache() {
		SelectDialog dialog = new SelectDialog(act, "确认要清空缓存吗?");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				Action a = new Action("clearCache", "common");
				JsonTask t = new JsonTask(a);
				t.post();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Loads the log as one string under the list key and opens it in a content screen; the loading
	 * indicator is requested before the task starts, and the empty onErr leaves the screen as it
	 * is.
	 */
	private void loadLog() {
		Action a = new Action("loadMylog", "common");
		JsonTask task = new JsonTask(a);
		task.showLoading(this, "正在加载");
		task.start(new TaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onExecute(Map<String, Object> m) {
				String l = (String) m.get("list");
				IntentUtil.toContentActivity(act, "日志", l);
			}

			@Override
			public void onErr(String json, String e) {
			}
		});
	}

}
