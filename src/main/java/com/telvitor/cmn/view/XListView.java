/*
 * Extends ListView with a header whose height follows a downward drag and a footer that works as a
 * load-more button. A release past threshold sets refreshing and calls onRefresh; a footer click
 * sets loading and calls onLoadMore. The two flags keep the requests exclusive until the owner
 * calls onFinish or onErrFinish. Both of those reset the flags, the hints and the spinners.
 * onFinish also moves the answer's rows into the MyBaseAdapter captured in setAdapter.
 */
package com.telvitor.cmn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telvitor.cmn.R;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A ListView that refreshes when pulled down at the top (released past a threshold) and loads
 * more when its footer is tapped. The answers go back in through onFinish / onErrFinish.
 */
public class XListView extends ListView {
	private static final String HEADER_NORMAL = "下拉刷新";
	private static final String HEADER_READY = "松开刷新";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String LOADING = "正在加载...";

	private View headerContent;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private TextView footerHint;
	private ProgressBar footerProgress;
	/**
	 * Header height in pixels that a pull must pass to start a refresh: 60 dp times density, for
	 * example 120 px at density 2.0.
	 */
	private int threshold;
	/**
	 * -1 means no gesture is being tracked; it is reset on up or cancel.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;
	private MyBaseAdapter adapter;
	private IXListViewListener listener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and opens only through a drag.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.findViewById(R.id.xlistview_footer_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while either request is pending, so only one runs at a time.
				if (loading || refreshing)
					return;
				loading = true;
				footerHint.setText(LOADING);
				footerProgress.setVisibility(View.VISIBLE);
				if (listener != null)
					listener.onLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	/** ListView wraps the adapter for its header and footer; the rows' own adapter is kept here. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a MyBaseAdapter is kept; with any other adapter, onFinish has no rows to update.
		this.adapter = adapter instanceof MyBaseAdapter ? (MyBaseAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// When no ACTION_DOWN was seen, the first move starts tracking from its own position.
			if (lastY == -1)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header changes only at the top of the list, and only when pulling down or when
			// already open, so pushing up closes an open header.
			if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || getHeaderHeight() > 0)) {
				// The drag is damped by 1.8: a 90 px finger move grows the header by 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				headerHint.setText(getHeaderHeight() > threshold ? HEADER_READY : HEADER_NORMAL);
			}
			break;
		default:// up or cancel
			lastY = -1;
			if (!refreshing) {
				// A refresh does not start while load-more is pending; the header then just snaps
				// back.
				if (getHeaderHeight() > threshold && !loading) {
					refreshing = true;
					// The header is held open at the threshold height until onFinish or
					// onErrFinish collapses it.
					setHeaderHeight(threshold);
					headerHint.setText(LOADING);
					headerProgress.setVisibility(View.VISIBLE);
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Always passed on to ListView, so normal scrolling keeps working alongside the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Puts the answer's "list" (a JSON array text) into the adapter: replacing the rows at start
	 * 0, appending otherwise. Ends the pending state and returns how many rows came.
	 */
	public int onFinish(Map m, int start) {
		List<Map> rows = null;
		Object list = m == null ? null : m.get("list");
		// A missing or blank "list" gives zero rows, which with start 0 still empties the adapter.
		if (list != null && list.toString().trim().length() > 0)
			rows = JSON.parseArray(list.toString(), Map.class);
		if (rows == null)
			rows = new ArrayList<Map>();
		if (adapter != null) {
			// start 0 marks the first page, so a refresh replaces the old rows.
			if (start == 0)
				adapter.getList().clear();
			adapter.getList().addAll(rows);
			adapter.notifyDataSetChanged();
		}
		// The state is reset even without an adapter, so the header and footer always leave their
		// pending look.
		onErrFinish();
		return rows.size();
	}

	/** Ends a pending refresh or load-more. */
	public void onErrFinish() {
		refreshing = false;
		loading = false;
		setHeaderHeight(0);
		headerHint.setText(HEADER_NORMAL);
		headerProgress.setVisibility(View.GONE);
		footerHint.setText(FOOTER_NORMAL);
		footerProgress.setVisibility(View.GONE);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights clamp to 0, so upward drags stop at fully collapsed.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}
}
