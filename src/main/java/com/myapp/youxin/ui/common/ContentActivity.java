/*
 * ThemeUtil installs the layout and title before the TextView is looked up.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.telvitor.cmn.utils.ThemeUtil;

/**
 * Shows the text of extra "content" under the title of extra "title".
 */
public class ContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		// Must run before findViewById, which needs this layout in place; a missing extra leaves
		// the view with null text.
		ThemeUtil.setTheme(this, R.layout.activity_content, title);
		TextView tv = (TextView) findViewById(R.id.content_tv);
		tv.setText(content);
	}
}
