/*
 * Stores the conversation list in the session table, one row per id, type and myId, where myId
 * always comes from my.getId(), so each query sees only rows for that value. addSession inserts or
 * updates a row, getSession reads the rows newest first, and clear, deleteById and delExpire
 * remove them. Each method takes a database from DatabaseHelper.getDb and hands it back through
 * DatabaseHelper.release when done.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.myapp.youxin.model.Session;

import java.util.ArrayList;
import java.util.List;

public class DBSession extends DBInit
{

    public DBSession(Context c)
    {
        super(c);
    }

    /**
     * Builds one Session per row, ordered by date descending. Any exception is caught and ignored,
     * so the caller gets whatever rows were read before it, possibly an empty list.
     */
    public List<Session> getSession()
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        // This local cursor hides the inherited c, which the line above already used to get the
        // database.
        Cursor c = null;
        List<Session> list = new ArrayList<Session>();
        try
        {
            String sql = "select * from session where myId=? order by date desc";
            c = db.rawQuery(sql, new String[]
            { my.getId() + "" });

            while (c.moveToNext())
            {
                Session s = new Session();
                s.setId(c.getInt(c.getColumnIndex("id")));
                s.setName(c.getString(c.getColumnIndex("name")));
                s.setType(c.getInt(c.getColumnIndex("type")));
                s.setContent(c.getString(c.getColumnIndex("content")));
                s.setDate(c.getLong(c.getColumnIndex("date")));
                s.setAvator(c.getString(c.getColumnIndex("avator")));
                list.add(s);
            }
        } catch (Exception e)
        {

        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }
        return list;
    }

    public void clear()
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        db.delete("session", "myId=?", new String[]
        { my.getId() + "" });
        DatabaseHelper.release(db);
    }

    public void deleteById(int id, int type)
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        db.delete("session", "myId=? and id=? and type=?", new String[]
        { my.getId() + "", id + "", type + "" });
        DatabaseHelper.release(db);
    }

    /**
     * Keyed on id, type and myId: the count query decides between insert and update. Being
     * synchronized stops two calls on this object from both seeing a count of zero and both
     * inserting.
     */
    public synchronized void addSession(Session s)
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        Cursor c = null;
        try
        {
            c = db.rawQuery("select count(*) as count from session where id = ? and type=? and myId=?",
                    new String[]
                    { s.getId() + "", s.getType() + "", my.getId() + "" });
            int i = 0;
            if (c.moveToFirst())
            {
                i = c.getInt(c.getColumnIndex("count"));
            }
            ContentValues iv = new ContentValues();
            iv.put("id", s.getId());
            iv.put("name", s.getName());
            iv.put("content", s.getContent());
            iv.put("type", s.getType());
            iv.put("myId", my.getId());
            iv.put("date", s.getDate());
            iv.put("avator", s.getAvator());
            // For example, a count of 1 for id 5 and type 1 updates that row in place, replacing
            // its name, content, date and avatar.
            if (i == 0)
                db.insert("session", null, iv);
            else
                db.update("session", iv, "id=? and type=? and myId=?", new String[]
                { s.getId() + "", s.getType() + "", my.getId() + "" });
        } catch (Exception e)
        {

        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }

    }

    /**
     * Removes rows older than three days. 3 * 86,400,000 = 259,200,000 ms is subtracted from the
     * current time, and every row whose date is below that cutoff is deleted.
     */
    public void delExpire()
    {
        long time = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        db.delete("session", "myId=? and date<?", new String[]
        { my.getId() + "", time + "" });
        DatabaseHelper.release(db);
    }
}
