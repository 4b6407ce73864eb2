/*
 * Keeps one list object for the activity's whole life and refills it, so the adapter built in
 * initListView always sees the current rows. initListView must run during onCreate, before the
 * first onResume, because initList uses both adapter and listView.
 */
package com.myapp.youxin.ui.msg;

import android.widget.ListView;

import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One conversation's messages from the store. Subclasses give the ListView (initListView) and
 * say which messages (loadMsg); the rows are reloaded on every resume.
 */
public abstract class RecordBaseActivity extends BaseActivity {

	protected ListView listView;
	protected List<Map> listItem = new ArrayList<Map>();
	protected MessageListAdapter adapter;

	/** This conversation's messages, oldest first. */
	protected abstract List<Map> loadMsg();

	protected void initListView(ListView listView) {
		this.listView = listView;
		adapter = new MessageListAdapter(this, listItem);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initList();
	}

	/** Reloads the rows from the store and scrolls to the newest. */
	public void initList() {
		listItem.clear();
		listItem.addAll(loadMsg());
		adapter.notifyDataSetChanged();
		// The newest row is last because loadMsg sorts by date ascending; for example, 12 messages
		// select position 11.
		listView.setSelection(listItem.size() - 1);
	}
}
