/*
 * A download progress dialog, shown from the constructor. Callers feed update() with percents, and
 * the dialog dismisses itself once 100 is reached; there is no other dismiss method.
 */
package com.telvitor.cmn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * Download progress, shown at once; closes itself at 100 percent.
 */
public class DownLoadDialog {
	private Dialog dialog;
	private TextView title;
	private ProgressBar progress;

	public DownLoadDialog(Activity act) {
		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_down);
		// Touches outside do not close it; back still can, since cancelable is left at its
		// default.
		dialog.setCanceledOnTouchOutside(false);
		title = (TextView) dialog.findViewById(R.id.dialog_down_title);
		progress = (ProgressBar) dialog.findViewById(R.id.dialog_down_progress);
		// Starts at 0% before it is shown.
		update(0);
		dialog.show();
	}

	public void update(float percent) {
		// Clamped to 0..100 and truncated: 99.9 shows 99 and keeps the dialog open, while -5 shows
		// 0.
		int p = (int) Math.max(0, Math.min(100, percent));
		progress.setProgress(p);
		title.setText("正在下载 " + p + "%");
		if (p >= 100) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the screen that showed it is already gone
			}
		}
	}
}
