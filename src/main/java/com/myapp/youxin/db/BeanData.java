/*
 * Caches the logged-in user, a current group, a friend id and JSON lists in a Share store named
 * "BEAN". setList and getList append ":" and the current user's id from MyApp to the key, so key
 * "myGroups" for user 7 becomes "myGroups:7" and each account keeps its own lists. getMyGroupById
 * reads the list saved under MYGROUP this way. The user, group and friend id entries use fixed
 * keys that every account shares.
 */
package com.myapp.youxin.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * 缓存数据工具类
 */
public class BeanData
{

	private final static String FILE = "BEAN";

	public final static String MY = "user";

	public final static String MYGROUP = "myGroups"; // 我加入的群组

	/**
	 * A null list is written as an empty string, overwriting any earlier list under this user's
	 * key.
	 */
	public static void setList(Context context, String key, List<Map> list)
	{
		Share share = new Share(context, FILE);
		int uid = MyApp.getApp(context).getUser().getId();
		key = key + ":" + uid;
		if (list == null)
		{
			share.putValue(key, "");
		}
		else
		{
			share.putValue(key, JSON.toJSONString(list));
		}
	}

	public static Group getMyGroupById(Context context, int id)
	{
		Share share = new Share(context, FILE);
		try
		{
			// Builds the same user-scoped key as setList, so the groups must have been saved with
			// setList(context, MYGROUP, ...).
			int uid = MyApp.getApp(context).getUser().getId();
			String key = MYGROUP + ":" + uid;
			String val = share.getValue(key);
			if (!CommonUtil.checkObj(val))
				return null;
			List<Group> gs = JSON.parseArray(val, Group.class);
			for (Group group : gs)
			{
				if (id == group.getId())
					return group;
			}
			return null;
		}
		catch (Exception e)
		{
			// A value that fails to parse clears the whole store, including the cached user and
			// friend id, and null is returned.
			share.clear();
		}
		return null;
	}

	public static List<Map> getList(Context context, String key)
	{
		Share share = new Share(context, FILE);
		int uid = MyApp.getApp(context).getUser().getId();
		key = key + ":" + uid;
		String val = share.getValue(key);
		if (!CommonUtil.checkObj(val))
			return null;
		return JSON.parseArray(val, Map.class);
	}

	public static final String FRIEND = "friendId";

	public static void setFriendId(Context context, int id)
	{
		Share share = new Share(context, FILE);
		share.putValue(FRIEND, id + "");
	}

	public static int getFriendId(Context context)
	{
		// Stays 0 when no id is stored or the stored text is not an integer.
		int id = 0;
		try
		{
			id = Integer.parseInt(new Share(context, FILE).getValue(FRIEND));
		}
		catch (Exception e)
		{
		}
		return id;
	}

	public static void setUser(String user, Context context)
	{
		Share share = new Share(context, FILE);
		share.putValue(MY, user);
	}

	public static User getUser(Context context)
	{
		Share share = new Share(context, FILE);
		try
		{
			String val = share.getValue(MY);
			if (!CommonUtil.checkObj(val))
				return null;
			return JSON.parseObject(val, User.class);
		}
		catch (Exception e)
		{
			// Unreadable user JSON wipes every entry in the store, not only this key.
			share.clear();
		}
		return null;
	}

	public static void setGroup(String g, Context context)
	{
		Share share = new Share(context, FILE);
		share.putValue("group", g);
	}

	public static void setGroup(Group g, Context context)
	{
		if (g == null)
		{
			setGroup("", context);
		}
		else
		{
			setGroup(JSON.toJSONString(g), context);
		}
	}

	public static Group getGroup(Context context)
	{
		Share share = new Share(context, FILE);
		String val = share.getValue("group");
		if (!CommonUtil.checkObj(val))
			return null;
		return JSON.parseObject(val, Group.class);

	}

}
