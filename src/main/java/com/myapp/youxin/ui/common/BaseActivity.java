/*
 * Common base for the app's screens. After onCreate, app and act are set, and getDbMsg lazily
 * makes one DBMsg per activity.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.os.Handler;

import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.ui.SuperActivity;

public class BaseActivity extends SuperActivity {

	protected MyApp app;
	protected BaseActivity act;
	/**
	 * Created with the activity, on the main thread, so runnables posted to it run there.
	 */
	public Handler handler = new Handler();
	private DBMsg dbMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApp.getApp(this);
		act = this;
	}

	public DBMsg getDbMsg() {
		// The DBMsg keeps the user it saw on its first creation, so a login after that point is
		// not reflected.
		if (dbMsg == null)
			dbMsg = new DBMsg(this);
		return dbMsg;
	}
}
