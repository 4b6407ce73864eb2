/*
 * Base adapter over a list of row maps. Count, item and id all come from listItem, with the
 * position used as the item id. Subclasses build the row views with mInflater and act.
 */
package com.telvitor.cmn.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of row maps; subclasses build the row views.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until rows are added.
	 */
	protected List<Map> listItem = new ArrayList<Map>();
	protected LayoutInflater mInflater;
	protected Activity act;

	public MyBaseAdapter(Activity act) {
		this.act = act;
		this.mInflater = LayoutInflater.from(act);
	}

	/** The rows themselves (XListView fills them). */
	public List<Map> getList() {
		// This returns the live list, so changes made through it show only after
		// notifyDataSetChanged.
		return listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, which callers cast to Map.
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
