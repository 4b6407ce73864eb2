/*
 * Stores chat messages in the msg table, scoped to the logged-in account so that several accounts
 * on one device keep separate histories. Every method opens its own database through
 * DatabaseHelper.getDb and closes it in finally. Every query adds myId to its where clause. Reads
 * go through load, which turns each row into a map of Integer, Long and String values that
 * MessageListAdapter casts back.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.youxin.model.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message rows of the logged-in account (myId). Rows are read back as maps keyed by Msg's
 * property names.
 */
public class DBMsg extends DBInit
{

	public DBMsg(Context c)
	{
		super(c);
	}

	public void addMsg(Msg m)
	{
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		try
		{
			ContentValues iv = values(m);
			// id and myId are set only on insert. values leaves them out, so update cannot move a
			// row to another id or account.
			iv.put("id", m.getId());
			iv.put("myId", my.getId());
			db.insert("msg", null, iv);
		} finally
		{
			DatabaseHelper.release(db);
		}
	}

	/**
	 * Null when no row has this id.
	 */
	public Map<String, Object> loadById(String id)
	{
		// Bind arguments are strings, so the int account id is appended to an empty string. If
		// several rows matched, the first one read is returned.
		List<Map> list = load("select * from msg where id=? and myId=?", new String[]
		{ id, my.getId() + "" });
		if (list.isEmpty())
			return null;
		return list.get(0);
	}

	public void delete(String id)
	{
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		try
		{
			db.delete("msg", "id=? and myId=?", new String[]
			{ id, my.getId() + "" });
		} finally
		{
			DatabaseHelper.release(db);
		}
	}

	public void update(Msg m)
	{
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		try
		{
			// Rewrites every column except id and myId from m; DlgBaseActivity uses this to record
			// a message's new state after sending.
			db.update("msg", values(m), "id=? and myId=?", new String[]
			{ m.getId(), my.getId() + "" });
		} finally
		{
			DatabaseHelper.release(db);
		}
	}

	/**
	 * The private chat between me and the friend, oldest first.
	 */
	public List<Map> loadPrivilege(int friendId)
	{
		String me = my.getId() + "";
		String friend = friendId + "";
		// Matches both directions, me to the friend and the friend to me, ordered by the
		// millisecond date. For example, me 5 and friend 9 bind as 5, privilege, 5, 9, 9, 5.
		return load("select * from msg where myId=? and description=? and "
				+ "((sender=? and accepter=?) or (sender=? and accepter=?)) order by date asc",
				new String[]
				{ me, "privilege", me, friend, friend, me });
	}

	/**
	 * One group's chat, oldest first.
	 */
	public List<Map> loadGroup(int groupId)
	{
		// Group rows need no sender or accepter test; the group id alone selects them within my
		// account.
		return load("select * from msg where myId=? and description=? and groupId=? order by date asc",
				new String[]
				{ my.getId() + "", "groupChat", groupId + "" });
	}

	private ContentValues values(Msg m)
	{
		// Column names equal Msg's property names, so rows read back by load look like the Msg
		// JSON.
		ContentValues iv = new ContentValues();
		iv.put("sender", m.getSender());
		iv.put("accepter", m.getAccepter());
		iv.put("senderName", m.getSenderName());
		iv.put("avator", m.getAvator());
		iv.put("groupId", m.getGroupId());
		iv.put("groupName", m.getGroupName());
		iv.put("description", m.getDescription());
		iv.put("tag", m.getTag());
		iv.put("type", m.getType());
		iv.put("content", m.getContent());
		iv.put("state", m.getState());
		iv.put("date", m.getDate());
		return iv;
	}

	private List<Map> load(String sql, String[] args)
	{
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		// This local cursor hides the context field c for the rest of the method; the database was
		// already opened with the field.
		Cursor c = null;
		List<Map> list = new ArrayList<Map>();
		try
		{
			c = db.rawQuery(sql, args);
			while (c.moveToNext())
			{
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("id", c.getString(c.getColumnIndex("id")));
				// The boxed types matter: MessageListAdapter casts sender, type and state to
				// Integer.
				m.put("sender", c.getInt(c.getColumnIndex("sender")));
				m.put("accepter", c.getInt(c.getColumnIndex("accepter")));
				m.put("senderName", c.getString(c.getColumnIndex("senderName")));
				m.put("avator", c.getString(c.getColumnIndex("avator")));
				m.put("groupId", c.getInt(c.getColumnIndex("groupId")));
				m.put("groupName", c.getString(c.getColumnIndex("groupName")));
				m.put("description", c.getString(c.getColumnIndex("description")));
				m.put("tag", c.getString(c.getColumnIndex("tag")));
				m.put("type", c.getInt(c.getColumnIndex("type")));
				m.put("content", c.getString(c.getColumnIndex("content")));
				m.put("state", c.getInt(c.getColumnIndex("state")));
				m.put("date", c.getLong(c.getColumnIndex("date")));
				list.add(m);
			}
		} finally
		{
			// rawQuery can fail before a cursor exists, so the null check keeps the finally block
			// from throwing a second error.
			if (c != null)
				c.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
}
