/*
 * Holds one entry of the conversation list: the partner or group id, a type telling which it is, a
 * display name and avatar, and the latest message preview with its time. The two Msg constructors
 * build the entry for a private or a group message, and both set date to the current time.
 */
package com.myapp.youxin.model;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.CommonUtil;

public class Session
{

    private String name;
    private String avator;
    private String content;
    private int type;// 0-个人,1-群组
    private long date;
    private int id;
    public static final int TYPE_PRIVILEGE = 0;
    public static final int TYPE_GROUP = 1;

    public Session()
    {

    }

    /**
     * Private chat entry. When app.getUserOrEmpty() has the sender's id, the entry is keyed by the
     * accepter and uses the name and avatar passed in. Otherwise it is keyed by the sender and
     * takes the sender's name and avatar from the message.
     */
    public Session(Msg msg, MyApp app, String name, String avator)
    {
        this.content = CommonUtil.transContent(msg);
        this.date = System.currentTimeMillis();
        this.type = TYPE_PRIVILEGE;
        if (app.getUserOrEmpty().getId() == msg.getSender())
        {
            this.id = msg.getAccepter();
            this.name = name;
            this.avator = avator;
        } else
        {
            this.id = msg.getSender();
            this.name = msg.getSenderName();
            this.avator = msg.getAvator();
        }
    }

    public Session(Msg msg)
    {
        this.date = System.currentTimeMillis();
        this.type = TYPE_GROUP;
        this.id = msg.getGroupId();
        this.name = msg.getGroupName();
        // The group preview is prefixed with the sender name and a colon. For example, sender name
        // A and translated content hi give A:hi. avator is not set and stays null.
        this.content = msg.getSenderName() + ":" + CommonUtil.transContent(msg);
    }

    public String getAvator()
    {
        return avator;
    }

    public String getContent()
    {
        return content;
    }

    public long getDate()
    {
        return date;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public void setAvator(String avator)
    {
        this.avator = avator;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(int type)
    {
        this.type = type;
    }

}
