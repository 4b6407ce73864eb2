/*
 * Paged list of feedback entries loaded with loadDebugList. start is the offset sent with each
 * request and is shared by the first load, pull-to-refresh and load-more.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.DebugListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

public class DebugListActivity extends BaseActivity {
	
	private XListView listView;
	private DebugListAdapter adapter;

	private DebugListActivity act;
	/**
	 * Offset of the next page: reset to 0 on refresh, advanced only by a successful load.
	 */
	private int start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this,
				R.layout.activity_debug_list, "反馈管理");
		act = this;
		start = 0;
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.debug_list_listview);
		adapter = new DebugListAdapter(this);
		listView.setAdapter(adapter);
		loadList();

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				start = 0;
				loadList();
			}
			@Override
			public void onLoadMore() {
				loadList();
			}
		});
	}

	private void loadList() {
		Action a = new Action("loadDebugList", "common");
		a.put("start", start);
		JsonTask t = new JsonTask(a);
		t.start(new TaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onExecute(Map<String, Object> m) {
				// Whatever onFinish returns is added to the offset; from 0, a reply for which it
				// returns 20 makes the next load-more send start 20, while an error leaves start
				// unchanged so a retry asks for the same page.
				start += listView.onFinish(m, start);
			}
			@Override
			public void onErr(String json, String e) {
				listView.onErrFinish();
			}
		});
	}

}
