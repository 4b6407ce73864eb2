// Stands in for the app's server: the request handlers and their in-memory state, loaded from
// the data file (users, groups, feedback, the newest version). Used by StubServer.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StubApi {

	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
	private List<JSONObject> feedback = new ArrayList<JSONObject>();
	private JSONObject version;
	private List<JSONObject> games = new ArrayList<JSONObject>();
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	private List<JSONObject> cashRequests = new ArrayList<JSONObject>();
	private Map<String, Integer> dirCounters = new LinkedHashMap<String, Integer>();
	private List<Long> requestTimes = new ArrayList<Long>();
	private List<String> log = new ArrayList<String>();
	private int maxOne, maxFive, rmbTotal;

	/**
	 * Reads the data file. Dates (regDate, lastActive, feedback date) are "yyyy-MM-dd HH:mm:ss"
	 * or "-Nd": N days before now.
	 */
	static StubApi load(String dataFile) throws IOException {
		StubApi a = new StubApi();
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		JSONArray us = data.getJSONArray("users");
		for (int i = 0; i < us.size(); i++) {
			JSONObject u = us.getJSONObject(i);
			u.put("regDate", a.dateText(u.getString("regDate"), now));
			u.put("lastActive", a.dateText(u.getString("lastActive"), now));
			if (u.getJSONArray("friends") == null)
				u.put("friends", new JSONArray());
			a.users.put(u.getInteger("id"), u);
		}
		JSONArray gs = data.getJSONArray("groups");
		for (int i = 0; gs != null && i < gs.size(); i++)
			a.groups.put(gs.getJSONObject(i).getInteger("id"), gs.getJSONObject(i));
		JSONArray fs = data.getJSONArray("feedback");
		for (int i = 0; fs != null && i < fs.size(); i++) {
			JSONObject f = fs.getJSONObject(i);
			f.put("date", a.dateText(f.getString("date"), now));
			a.feedback.add(f);
		}
		a.version = data.getJSONObject("version");
		return a;
	}

	private String dateText(String s, long now) {
		if (s != null && s.startsWith("-") && s.endsWith("d"))
			return format.format(new Date(now - Long.parseLong(s.substring(1, s.length() - 1)) * DAY));
		return s == null ? format.format(new Date(now)) : s;
	}

	private long millis(String s) {
		try {
			return format.parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	String getDownloadPath() {
		return version == null ? null : version.getString("url");
	}

	byte[] getDownloadBody() {
		String c = version.getString("content");
		return (c == null ? "" : c).getBytes(StandardCharsets.UTF_8);
	}

	/** Answers one request of a module; host (http://host:port) makes relative urls absolute. */
	JSONObject handle(String module, JSONObject req, String host) {
		String action = req.getString("action");
		record(module, action, req);
		JSONObject ans = new JSONObject();
		ans.put("action", action);
		String key = module + "/" + action;
		String result;
		if ("user/login".equals(key))
			result = login(req, ans);
		else if ("user/editUser".equals(key))
			result = editUser(req);
		else if ("user/loadUserById".equals(key))
			result = loadUserById(req, ans);
		else if ("user/exit".equals(key))
			result = exit(req);
		else if ("user/deleteFriend".equals(key))
			result = deleteFriend(req);
		else if ("user/upLoadLocation".equals(key))
			result = upLoadLocation(req);
		else if ("user/addVip".equals(key))
			result = addVip(req);
		else if ("user/statistics".equals(key))
			result = statistics(ans);
		else if ("user/searchUser".equals(key))
			result = searchUser(req, ans);
		else if ("common/statisAction".equals(key))
			result = statisAction(req);
		else if ("common/loadMylog".equals(key))
			result = loadMylog(ans);
		else if ("common/loadDebugList".equals(key))
			result = loadDebugList(req, ans);
		else if ("common/addGame".equals(key))
			result = addGame(req);
		else if ("common/updateVersion".equals(key))
			result = updateVersion(req, ans, host);
		else if ("duihuan/duihuan".equals(key))
			result = duihuan(req, ans);
		else if ("msg/send".equals(key))
			result = send(req, ans);
		else
			result = "未知请求";
		ans.put("result", result);
		return ans;
	}

	private void record(String module, String action, JSONObject req) {
		long now = System.currentTimeMillis();
		requestTimes.add(now);
		maxOne = Math.max(maxOne, countSince(now - MINUTE));
		maxFive = Math.max(maxFive, countSince(now - 5 * MINUTE));
		Object myId = req.containsKey("myId") ? req.get("myId") : req.get("id");
		log.add(format.format(new Date(now)) + " " + module + "/" + action + " myId=" + (myId == null ? "-" : myId));
	}

	private int countSince(long since) {
		int n = 0;
		for (int i = requestTimes.size() - 1; i >= 0 && requestTimes.get(i) >= since; i--)
			n++;
		return n;
	}

	/** A copy of the user without the password. */
	private static JSONObject open(JSONObject u) {
		JSONObject c = new JSONObject(new LinkedHashMap<String, Object>(u));
		c.remove("password");
		return c;
	}

	private String login(JSONObject req, JSONObject ans) {
		String name = req.getString("username"), pass = req.getString("password");
		for (JSONObject u : users.values()) {
			if (name != null && pass != null && name.equals(u.getString("username")) && pass.equals(u.getString("password"))) {
				u.put("online", 1);
				u.put("lastActive", format.format(new Date()));
				ans.put("user", JSON.toJSONString(u));
				return "success";
			}
		}
		return "用户名或密码错误";
	}

	private static final String[] OWN_FIELDS = { "nickname", "note", "adress", "birthday", "emotion", "avator" };
	private static final String[] ADMIN_FIELDS = { "value", "vip", "lv", "admin" };

	private String editUser(JSONObject req) {
		int myId = req.getIntValue("myId"), userId = req.getIntValue("userId");
		JSONObject u = users.get(userId);
		if (u == null)
			return "用户不存在";
		if (myId != userId && myId != 1)
			return "没有修改权限";
		if ((u.getIntValue("admin") & 8) != 0 && myId != 1)
			return "修改已被禁止";
		for (String f : OWN_FIELDS) {
			if (req.get(f) != null)
				u.put(f, req.getString(f));
		}
		if (req.get("sex") != null)
			u.put("sex", req.getIntValue("sex"));
		if (myId == 1) {
			for (String f : ADMIN_FIELDS) {
				if (req.get(f) != null)
					u.put(f, req.getIntValue(f));
			}
			if (req.get("role") != null)
				u.put("role", req.getString("role"));
		}
		return "success";
	}

	private String loadUserById(JSONObject req, JSONObject ans) {
		JSONObject u = users.get(req.getIntValue("userId"));
		if (u == null)
			return "用户不存在";
		ans.put("user", JSON.toJSONString(req.getIntValue("myId") == 1 ? u : open(u)));
		return "success";
	}

	private String exit(JSONObject req) {
		JSONObject u = users.get(req.getIntValue("id"));
		if (u == null)
			return "用户不存在";
		u.put("online", 0);
		return "success";
	}

	private String deleteFriend(JSONObject req) {
		JSONObject u = users.get(req.getIntValue("myId"));
		if (u == null)
			return "用户不存在";
		JSONArray friends = u.getJSONArray("friends");
		friends.removeAll(Collections.singleton(req.getIntValue("friendId")));
		return "success";
	}

	private String upLoadLocation(JSONObject req) {
		JSONObject u = users.get(req.getIntValue("userId"));
		if (u == null)
			return "用户不存在";
		if (req.get("latitude") != null && req.get("longitude") != null) {
			u.put("latitude", req.getDoubleValue("latitude"));
			u.put("longitude", req.getDoubleValue("longitude"));
		}
		if (req.get("location") != null)
			u.put("location", req.getString("location"));
		return "success";
	}

	private String addVip(JSONObject req) {
		if (req.getIntValue("myId") != 1)
			return "没有权限";
		JSONObject u = users.get(req.getIntValue("userId"));
		if (u == null)
			return "用户不存在";
		u.put("vip", u.getIntValue("vip") + req.getIntValue("count"));
		rmbTotal += req.getIntValue("rmb");
		return "success";
	}

	private String statistics(JSONObject ans) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long[] dayStart = new long[8];
		for (int i = 0; i < 8; i++) {
			dayStart[i] = c.getTimeInMillis();
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		long today = dayStart[0], threeDays = now - 3 * DAY;
		int online = 0, male = 0, female = 0, todayActive = 0, active = 0, retain1 = 0, retain3 = 0;
		int[] reg = new int[7];
		Map<String, Integer> versions = new LinkedHashMap<String, Integer>();
		for (JSONObject u : users.values()) {
			long regDate = millis(u.getString("regDate")), last = millis(u.getString("lastActive"));
			if (u.getIntValue("online") == 1)
				online++;
			if (u.getIntValue("sex") == 0)
				male++;
			else if (u.getIntValue("sex") == 1)
				female++;
			if (last >= today)
				todayActive++;
			if (last >= threeDays)
				active++;
			if (regDate < today && last >= today)
				retain1++;
			if (regDate < threeDays && last >= threeDays)
				retain3++;
			for (int i = 0; i < 7; i++) {
				if (regDate >= dayStart[i] && (i == 0 || regDate < dayStart[i - 1]))
					reg[i]++;
			}
			String v = u.getString("version");
			if (v != null && v.length() > 0)
				versions.put(v, versions.containsKey(v) ? versions.get(v) + 1 : 1);
		}
		Runtime rt = Runtime.getRuntime();
		ans.put("all", users.size());
		ans.put("online", online);
		ans.put("male", male);
		ans.put("female", female);
		ans.put("userCache", users.size());
		ans.put("channelMap", online);
		ans.put("totalMemory", (int) (rt.totalMemory() / 1024));
		ans.put("freeMemory", (int) (rt.freeMemory() / 1024));
		ans.put("maxMemory", (int) (rt.maxMemory() / 1024));
		ans.put("availableProcessors", rt.availableProcessors());
		ans.put("oneResult", countSince(now - MINUTE));
		ans.put("fiveResult", countSince(now - 5 * MINUTE));
		ans.put("tenResult", countSince(now - 10 * MINUTE));
		ans.put("minResult", countSince(now - 60 * MINUTE));
		ans.put("maxOne", maxOne);
		ans.put("maxFive", maxFive);
		ans.put("todayActive", todayActive);
		ans.put("active", active);
		ans.put("retain1", retain1);
		ans.put("retain3", retain3);
		for (int i = 0; i < 7; i++)
			ans.put("reg" + i, reg[i]);
		ans.putAll(versions);
		ans.putAll(dirCounters);
		return "success";
	}

	private String searchUser(JSONObject req, JSONObject ans) {
		String key = req.getString("keyword");
		if (key == null)
			key = "";
		key = key.trim();
		JSONArray list = new JSONArray();
		for (JSONObject u : users.values()) {
			String nick = u.getString("nickname"), name = u.getString("username");
			if ((nick != null && nick.contains(key)) || (name != null && name.contains(key))
					|| key.equals(String.valueOf(u.getIntValue("id"))))
				list.add(open(u));
		}
		ans.put("list", JSON.toJSONString(list));
		return "success";
	}

	private String statisAction(JSONObject req) {
		String key = "dir" + req.getIntValue("code");
		dirCounters.put(key, dirCounters.containsKey(key) ? dirCounters.get(key) + 1 : 1);
		return "success";
	}

	private String loadMylog(JSONObject ans) {
		StringBuilder sb = new StringBuilder();
		for (String line : log)
			sb.append(line).append('\n');
		ans.put("list", sb.toString());
		return "success";
	}

	private String loadDebugList(JSONObject req, JSONObject ans) {
		int start = Math.max(0, req.getIntValue("start"));
		JSONArray list = new JSONArray();
		for (int i = start; i < feedback.size() && i < start + 10; i++)
			list.add(feedback.get(i));
		ans.put("list", JSON.toJSONString(list));
		return "success";
	}

	private String addGame(JSONObject req) {
		String name = req.getString("name"), url = req.getString("url");
		if (name == null || name.trim().length() == 0 || url == null || url.trim().length() == 0)
			return "游戏名称和地址不能为空";
		JSONObject g = new JSONObject();
		g.put("id", games.size() + 1);
		g.put("name", name);
		g.put("url", url);
		g.put("orderNo", req.getIntValue("orderNo"));
		g.put("avator", req.getString("avator"));
		games.add(g);
		return "success";
	}

	private String updateVersion(JSONObject req, JSONObject ans, String host) {
		JSONObject u = users.get(req.getIntValue("id"));
		if (u != null && req.getString("version") != null)
			u.put("version", req.getString("version"));
		if (version == null)
			return "没有版本信息";
		JSONObject v = new JSONObject(new LinkedHashMap<String, Object>(version));
		String url = v.getString("url");
		if (url != null && url.startsWith("/"))
			v.put("url", host + url);
		ans.put("version", JSON.toJSONString(v));
		return "success";
	}

	private String duihuan(JSONObject req, JSONObject ans) {
		JSONObject u = users.get(req.getIntValue("myId"));
		if (u == null)
			return "用户不存在";
		int type = req.getIntValue("iType"), points = u.getIntValue("points");
		String pay = req.getString("pay"), payName = req.getString("payName");
		int cost = type == 3 ? 99811 : 12000;
		if (type < 1 || type > 3)
			return "未知兑换类型";
		if (type == 3 && (pay == null || pay.trim().length() == 0 || payName == null || payName.trim().length() == 0))
			return "请填写支付宝账号和名称";
		if (points < cost)
			return "积分不足";
		u.put("points", points - cost);
		if (type == 1) {
			u.put("value", u.getIntValue("value") + 1000);
		} else if (type == 2) {
			u.put("vip", u.getIntValue("vip") + 30);
		} else {
			JSONObject cash = new JSONObject();
			cash.put("userId", u.getIntValue("id"));
			cash.put("pay", pay);
			cash.put("payName", payName);
			cash.put("points", cost);
			cash.put("date", format.format(new Date()));
			cashRequests.add(cash);
		}
		ans.put("user", JSON.toJSONString(u));
		return "success";
	}

	private String send(JSONObject req, JSONObject ans) {
		JSONObject msg;
		try {
			msg = JSON.parseObject(req.getString("msg"));
		} catch (RuntimeException e) {
			msg = null;
		}
		if (msg == null)
			return "消息格式错误";
		JSONObject sender = users.get(msg.getIntValue("sender"));
		String desc = msg.getString("description");
		if (sender == null)
			return "发送者不存在";
		if ((sender.getIntValue("admin") & 4) != 0)
			return "你已被禁止聊天";
		if ("privilege".equals(desc) && !users.containsKey(msg.getIntValue("accepter")))
			return "对方不存在";
		if ("groupChat".equals(desc) && !groups.containsKey(msg.getIntValue("groupId")))
			return "群不存在";
		messages.add(msg);
		ans.put("id", msg.getString("id"));
		return "success";
	}
}
