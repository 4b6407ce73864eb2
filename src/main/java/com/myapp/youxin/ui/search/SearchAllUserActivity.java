/*
 * Searches users by a typed keyword and lists the answer. onCreate binds the field, button and
 * list to a SearchUserAdapter; search() sends the request through a JsonTask, and its listener
 * fills that same adapter. The row click then reads from the adapter. Rows are maps parsed from
 * the answer's "list" JSON string, and a row's "id" is the user id passed to UserAction.toCard.
 */
package com.myapp.youxin.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.SearchUserAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

/**
 * Searches users by keyword; a tap on a row opens that user's card.
 */
public class SearchAllUserActivity extends BaseActivity {

	private EditText et_search;
	private Button btn_search;
	private ListView listView;
	private SearchUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_search_user, "搜索用户");
		et_search = (EditText) findViewById(R.id.search_et);
		btn_search = (Button) findViewById(R.id.search_btn);
		listView = (ListView) findViewById(R.id.search_list);
		adapter = new SearchUserAdapter(this);
		listView.setAdapter(adapter);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is one of the maps last set in search(); the Integer cast relies on
				// fastjson having parsed "id" as an int-sized number.
				int userId = (Integer) ((Map) adapter.getItem(position)).get("id");
				UserAction.toCard(SearchAllUserActivity.this, userId);
			}
		});
	}

	private void search() {
		// Trimming means a keyword of only spaces counts as empty, so no request is sent.
		String keyword = et_search.getText().toString().trim();
		if (keyword.length() == 0) {
			ToastUtil.show(this, "请输入关键字");
			return;
		}
		Action a = Action.build(this, "searchUser", "user");
		a.put("keyword", keyword);
		JsonTask t = new JsonTask(a);
		t.showLoading(this, "正在搜索");
		t.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> m) {
				// An answer without "list" only shows its "result" text and keeps the rows already
				// listed.
				String list = (String) m.get("list");
				if (list == null) {
					ToastUtil.show(act, m.get("result"));
					return;
				}
				// The whole adapter list is replaced by the new rows, so results never accumulate
				// across searches.
				adapter.setList(JSON.parseArray(list, Map.class));
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}
}
