/*
 * Caches the friend list in the user table. Each User is stored as a fastjson string in the json
 * column, next to id, online and vip columns that SQL can filter and sort on. Rows are scoped by
 * the myId column, matched against my.getId(). addUser inserts only new ids and updateUser
 * rewrites an existing row. loadUserList and getUserById decode the json back, while the count,
 * id-set and delete methods use the plain columns. Every method gets a database from
 * DatabaseHelper.getDb and returns it through DatabaseHelper.release.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBUser extends DBInit
{
    public DBUser(Context c)
    {
        super(c);
    }

    /**
     * This checks, then inserts. getUserById opens and releases its own database first, and only
     * an unknown id is inserted, so an existing user is left unchanged here and must be changed
     * through updateUser. Being synchronized stops two calls on this object from inserting the
     * same id.
     */
    public synchronized void addUser(User user)
    {
        User friend = getUserById(user.getId());
        if (friend == null)
        {
            SQLiteDatabase db = DatabaseHelper.getDb(c);
            ContentValues iv = new ContentValues();
            iv.put("id", user.getId());
            iv.put("online", user.getOnline());
            iv.put("vip", user.getVip());
            iv.put("myId", my.getId());
            iv.put("json", JSON.toJSONString(user));
            db.insert("user", null, iv);
            DatabaseHelper.release(db);
        }
    }

    /**
     * Only overwrites a row that already exists for this id and myId. If there is none, update
     * matches nothing and no row is written.
     */
    public void updateUser(User user)
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        Cursor c = null;
        try
        {
            ContentValues iv = new ContentValues();
            iv.put("online", user.getOnline());
            iv.put("vip", user.getVip());
            iv.put("json", JSON.toJSONString(user));
            db.update("user", iv, "id=? and myId=?", new String[]
            { user.getId() + "", my.getId() + "" });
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
     * Returns each row's stored json parsed into a map, not a User. If reading or parsing fails,
     * it returns null rather than a partial list.
     */
    public List<Map> loadUserList()
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        // The computed d puts online users first. Online 1 with vip 2 gives 102, and online 0 with
        // vip 5 gives 5, so the online user sorts higher as long as vip stays below 100.
        String sql = "select *,(online*100+vip) as d from user where myId=? order by d desc";
        Cursor c = db.rawQuery(sql, new String[]
        { my.getId() + "" });
        List<Map> list = new ArrayList<Map>();
        try
        {
            while (c.moveToNext())
            {
                String json = c.getString(c.getColumnIndex("json"));
                Map m = JSON.parseObject(json);
                list.add(m);
            }
            return list;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }
        return null;
    }

    public User getUserById(int id)
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        String sql = "select * from user where id=? and myId=?";
        Cursor c = db.rawQuery(sql, new String[]
        { id + "", my.getId() + "" });
        try
        {
            if (c.moveToFirst())
            {
                String json = c.getString(c.getColumnIndex("json"));
                return JSON.parseObject(json, User.class);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }
        return null;
    }

    public void deleteAllUser()
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        db.delete("user", "myId=?", new String[]
        { my.getId() + "" });
        DatabaseHelper.release(db);
    }

    public int countAllUser()
    {
        int count = 0;
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        String sql = "select count(*) as count from user where myId=?";
        Cursor c = db.rawQuery(sql, new String[]
        { my.getId() + "" });
        try
        {
            // A count(*) query always yields exactly one row, so the cursor is moved without
            // checking. If this fails, count stays 0.
            c.moveToNext();
            count = c.getInt(c.getColumnIndex("count"));
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }
        return count;
    }

    public void deleteById(int id)
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        db.delete("user", "id=? and myId=?", new String[]
        { id + "", my.getId() + "" });
        DatabaseHelper.release(db);
    }

    /**
     * Reads only the id column into a set, so duplicate ids collapse into one. Returns null if
     * reading fails, and an empty set when there are no rows.
     */
    public Set<Integer> loadAllFriendIds()
    {
        SQLiteDatabase db = DatabaseHelper.getDb(c);
        String sql = "select id from user where myId=?";
        Cursor c = db.rawQuery(sql, new String[]
        { my.getId() + "" });
        try
        {
            Set<Integer> set = new HashSet<Integer>();
            while (c.moveToNext())
            {
                set.add(c.getInt(c.getColumnIndex("id")));
            }
            return set;
        } catch (Exception e)
        {
        } finally
        {
            if (c != null)
                c.close();
            DatabaseHelper.release(db);
        }
        return null;
    }
}
