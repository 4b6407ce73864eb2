/*
 * Fills the search results' extra user fields into the holder that BaseUserAdapter creates.
 * setList swaps in a whole result list and redraws.
 */
package com.myapp.youxin.adapter;

import android.view.View;

import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * Rows of SearchAllUserActivity: vip, coins, online state and location on top of the common
 * fields.
 */
public class SearchUserAdapter extends BaseUserAdapter {

	public SearchUserAdapter(BaseActivity act) {
		super(act);
	}

	/**
	 * Replaces the rows with list.
	 */
	public void setList(List<Map> list) {
		listItem.clear();
		// A null list leaves the adapter empty instead of failing.
		if (list != null)
			listItem.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void setItem(ViewHolder vh, int position) {
		Map item = listItem.get(position);
		// Any vip value above 0 shows the plain label VIP.
		if (getInt(item.get("vip")) > 0) {
			vh.vip.setVisibility(View.VISIBLE);
			vh.vip.setText("VIP");
		}
		vh.coin.setText(CommonUtil.getString(item.get("value")));
		vh.circle.setText(getInt(item.get("online")) > 0 ? "在线" : "");
		vh.other.setText(CommonUtil.getString(item.get("location")));
	}

	private int getInt(Object o) {
		// Missing or non-numeric values count as 0, so absent vip or online fields show nothing.
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}
}
