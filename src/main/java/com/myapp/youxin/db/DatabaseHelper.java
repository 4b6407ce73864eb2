/*
 * Opens the app's SQLite file and creates the user, session and msg tables on first use. Callers
 * wrap each piece of work between getDb and release, as DBMsg does. Each getDb call builds a new
 * helper, and release closes the database that call returned.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: users, sessions and messages, each row kept for one account (myId).
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String NAME = "youxin.db";

	private DatabaseHelper(Context c)
	{
		// This is version 1; raising it would call onUpgrade, which leaves the tables as they are.
		super(c, NAME, null, 1);
	}

	public static SQLiteDatabase getDb(Context c)
	{
		return new DatabaseHelper(c).getWritableDatabase();
	}

	public static void release(SQLiteDatabase db)
	{
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table user (id integer, online integer, vip integer, myId integer, json text)");
		db.execSQL("create table session (id integer, name text, type integer, content text, date integer, avator text, myId integer)");
		// Message ids are text because they hold the 32-character UUID from DlgBaseActivity, and
		// date holds milliseconds.
		db.execSQL("create table msg (id text, sender integer, accepter integer, senderName text, avator text, groupId integer, groupName text, "
				+ "description text, tag text, type integer, content text, state integer, date integer, myId integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
