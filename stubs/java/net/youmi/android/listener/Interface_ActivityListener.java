// Stand-in for the Youmi offers SDK's Interface_ActivityListener (not served here).
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {

	/** Told when the offers wall has closed. */
	void onActivityDestroy(Context context);
}
