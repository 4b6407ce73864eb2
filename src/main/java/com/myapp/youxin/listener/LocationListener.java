/*
 * Callback for a finished location lookup; implementations must accept a null action.
 */
package com.myapp.youxin.listener;

import com.myapp.youxin.action.Action;

public interface LocationListener {
	/**
	 * @param action the upload of the fix, or null when there is none
	 */
	void onLocate(Action action);
}
