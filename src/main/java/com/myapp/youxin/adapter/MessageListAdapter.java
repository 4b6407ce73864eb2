/*
 * Turns the conversation's message maps into chat bubbles. getItemViewType compares each row's
 * sender with the logged-in user to pick the left or right layout, so recycled views never mix the
 * two. MessageAdapterUtil shares the same list and handles clicks and voice text through tags set
 * on each row. Images are drawn through MessageImageGetter and other content through
 * FaceImageGetter, and the state field drives the status label.
 */
package com.myapp.youxin.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.ScreenUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.MessageImageGetter;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of one conversation (maps from DBMsg): others' messages on the left, mine on the right.
 */
public class MessageListAdapter extends MyBaseAdapter {

	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private MessageAdapterUtil util;
	/**
	 * Size for face images inside text: 20, translated by ScreenUtil for this screen.
	 */
	private int faceSize;

	public MessageListAdapter(BaseActivity act, List<Map> listItem) {
		super(act);
		// The list is shared by reference with the activity, so the activity's clear, addAll and
		// notifyDataSetChanged refresh these rows.
		this.listItem = listItem;
		util = new MessageAdapterUtil(act, this, listItem);
		faceSize = ScreenUtil.translate(act, 20.0F);
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView content;
		public TextView state;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types give ListView separate recycling pools for left and right bubbles.
		// getView relies on this when it reuses a view without checking its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A message is mine when its sender equals the logged-in user's id; for example, sender 42
		// with my id 42 gives TYPE_RIGHT. With nobody logged in, my id is 0.
		int sender = (Integer) listItem.get(position).get("sender");
		return sender == MyApp.getApp(act).getUserOrEmpty().getId() ? TYPE_RIGHT : TYPE_LEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean mine = getItemViewType(position) == TYPE_RIGHT;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mine ? R.layout.item_msg_right : R.layout.item_msg_left, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_msg_iv);
			holder.content = (TextView) convertView.findViewById(R.id.item_msg_content);
			holder.state = (TextView) convertView.findViewById(R.id.item_msg_state);
			// Listeners are attached once per inflated view. They find the current row through the
			// tags that are set below on every bind.
			util.setListener(holder);
			util.setContentListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = listItem.get(position);
		// MessageAdapterUtil reads these tags: the sender id and the row index
		holder.iv.setTag(item.get("sender"));
		holder.content.setTag(position);
		ImgLoader.loadAvator(act, holder.iv, item.get("avator"), R.drawable.avator);

		int type = (Integer) item.get("type");
		String content = (String) item.get("content");
		// The image URL is wrapped in an img tag so that MessageImageGetter can fetch the picture
		// into the TextView.
		if (type == 1)// 图片
			holder.content.setText(Html.fromHtml("<img src=\"" + content + "\">", new MessageImageGetter(act), null));
		else
			// text as is, voice as its icon and seconds
			holder.content.setText(Html.fromHtml(util.decodeVoice(item, mine ? "right" : "left"),
					new FaceImageGetter(act, 0, faceSize), null));

		// The label shows only for state 0 and -1. Any other value, such as 1 once sent, hides it.
		int state = (Integer) item.get("state");
		if (state == 0) {
			holder.state.setText("发送中");
			holder.state.setVisibility(View.VISIBLE);
		} else if (state == -1) {
			holder.state.setText("发送失败");
			holder.state.setVisibility(View.VISIBLE);
		} else {
			// GONE is set explicitly because a recycled view may still show the label of an
			// earlier row.
			holder.state.setVisibility(View.GONE);
		}
		return convertView;
	}
}
