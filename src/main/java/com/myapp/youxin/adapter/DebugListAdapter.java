/*
 * Renders feedback entries held as maps in the inherited listItem. Each entry gets one recycled
 * row view, and a ViewHolder is cached in that view's tag.
 */
package com.myapp.youxin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

/**
 * One feedback entry a row: who and when, then the text. The XListView fills listItem.
 */
public class DebugListAdapter extends MyBaseAdapter {

	public DebugListAdapter(BaseActivity act) {
		super(act);
	}

	class ViewHolder {
		TextView title;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has no view to recycle. A recycled view already
		// carries its holder in its tag, so findViewById runs once per view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_debug, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_debug_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_debug_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map item = listItem.get(position);
		// The title is the nickname, two spaces, then the date as CommonUtil.getTime formats it.
		holder.title.setText(CommonUtil.getString(item.get("nickname")) + "  "
				+ CommonUtil.getTime(item.get("date")));
		holder.content.setText(CommonUtil.getString(item.get("content")));
		return convertView;
	}
}
