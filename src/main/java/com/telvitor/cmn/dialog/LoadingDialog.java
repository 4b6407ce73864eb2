/*
 * A titleless spinner dialog with a hint text. It is created hidden, shown only by show(), and
 * closed by cancel(). cancel() swallows any exception, so calling it after the owning screen has
 * ended does not crash.
 */
package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * A spinner with a hint text; shown only by show().
 */
public class LoadingDialog {
	private Dialog dialog;

	public LoadingDialog(Context c, String hint) {
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pb);
		((TextView) dialog.findViewById(R.id.dialog_tv)).setText(hint);
		// Outside touches do not close it; back still can, since cancelable stays at its default.
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		try {
			dialog.cancel();
		} catch (Exception e) {
			// the screen that showed it is already gone
		}
	}
}
