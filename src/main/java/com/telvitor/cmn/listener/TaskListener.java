/*
 * Callback interface through which a JsonTask hands back either its decoded result or its failure.
 */
package com.telvitor.cmn.listener;

import java.util.Map;

/**
 * Told the outcome of a JsonTask: the decoded answer, or the raw body and the error text.
 */
public interface TaskListener {
	void onExecute(Map<String, Object> m);

	void onErr(String json, String err);
}
