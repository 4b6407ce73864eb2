/*
 * Base for request actions. Parameters gather in map, which starts with the "action" entry, and
 * the URL is the subclass's path followed by the module. post() hands the action to a JsonTask,
 * which sends the encrypt() result and passes replies through decrypt().
 */
package com.telvitor.cmn.action;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAction {

	protected Map<String, Object> map = new HashMap<String, Object>();
	public static final String SUCCESS = "success";
	public static final String IMAGE_SPLIT = "#";
	private String module;

	public BaseAction(String action, String module) {
		this.module = module;
		map.put("action", action);
	}

	public String getUrl() {
		return getPath() + module;
	}

	public void put(String key, Object obj) {
		map.put(key, obj);
	}
	public Object get(String key) {
		return map.get(key);
	}
	
	protected abstract String getPath();

	public void post() {
		JsonTask task = new JsonTask(this);
		task.post();
	}

	public abstract String encrypt();

	public abstract String decrypt(String json);
}
