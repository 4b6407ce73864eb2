/*
 * Builds a titleless dialog with the title text and one TextView row per string, and shows it from
 * the constructor. The listener may be set after construction, because it is read only when a row
 * is tapped. A tap always dismisses the dialog first, then reports the tapped text if a listener
 * is set.
 */
package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;

import java.util.Arrays;
import java.util.List;

/**
 * A titled list of texts, shown at once; a tap reports the text and closes the dialog.
 */
public class ListDialog {
	private Dialog dialog;
	private OnListClickListener listener;

	public interface OnListClickListener {
		void onClick(String text);
	}

	public ListDialog(Context c, String title, String[] items) {
		// Arrays.asList wraps the array as a fixed-size list for the main constructor.
		this(c, title, Arrays.asList(items));
	}

	public ListDialog(Context c, String title, List<String> items) {
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_list);
		((TextView) dialog.findViewById(R.id.dialog_list_tv)).setText(title);
		LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.dialog_list_parent);
		// 12 dp is converted to pixels with the display metrics; rows get twice that on the sides
		// and once above and below.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, c.getResources().getDisplayMetrics());
		// An empty list shows only the title; text is final so each click handler reports its own
		// row.
		for (final String text : items) {
			TextView tv = new TextView(c);
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Without a listener a tap only closes the dialog.
					if (listener != null)
						listener.onClick(text);
				}
			});
			parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		dialog.show();
	}

	public void setOnListClickListener(OnListClickListener listener) {
		this.listener = listener;
	}
}
