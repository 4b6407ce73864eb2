/*
 * A two-button question dialog, shown from the constructor. The listener may be set afterwards,
 * because clicks read it later. Null or empty content hides the content line, and null button
 * labels fall back to fixed default texts. Either button dismisses first and then calls onCancel
 * (left) or onConfirm (right); closing by back calls neither.
 */
package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * A question with two buttons, shown at once: the right one confirms, the left one cancels;
 * either closes the dialog.
 */
public class SelectDialog {
	private Dialog dialog;
	private OnSelectListener listener;

	public interface OnSelectListener {
		void onConfirm();

		void onCancel();
	}

	public SelectDialog(Context c, String title) {
		// The short form passes nulls: no content line and both default labels.
		this(c, title, null, null, null);
	}

	public SelectDialog(Context c, String title, String content, String left, String right) {
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_select);
		((TextView) dialog.findViewById(R.id.dialog_select_title)).setText(title);
		TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_select_content);
		// Both null and empty content hide the line, so an empty string leaves no blank gap.
		if (content == null || content.length() == 0)
			tvContent.setVisibility(View.GONE);
		else
			tvContent.setText(content);
		TextView tvLeft = (TextView) dialog.findViewById(R.id.dialog_select_left);
		TextView tvRight = (TextView) dialog.findViewById(R.id.dialog_select_right);
		tvLeft.setText(left == null ? "取消" : left);
		tvRight.setText(right == null ? "确定" : right);
		// Left is the cancel side, whatever its label says.
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With no listener a click only closes the dialog.
				if (listener != null)
					listener.onCancel();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null)
					listener.onConfirm();
			}
		});
		dialog.show();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
}
