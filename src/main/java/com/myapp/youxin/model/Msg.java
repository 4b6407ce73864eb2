/*
 * Message bean shared by the database, the JSON posted to msg/send and the chat screens. DBMsg
 * maps each field to the msg column of the same name. DlgBaseActivity fills in the common fields,
 * and fillMsg then sets the accepter for a private chat or the group fields for a group chat.
 */
package com.myapp.youxin.model;

/**
 * A chat message.
 */
public class Msg {

	/**
	 * A UUID without dashes, made on the client before the message is stored.
	 */
	private String id;
	private int sender;
	/**
	 * Set by private chats; group messages leave it at 0.
	 */
	private int accepter;
	private String senderName;
	private String avator;
	/**
	 * Set with groupName by group chats; 0 in private messages.
	 */
	private int groupId;
	private String groupName;
	private String description;// privilege, groupChat or checkMessage
	private String tag;// 语音的秒数
	private int type;// 0文字 1图片 2语音
	private String content;
	private int state;// 0发送中 1已发送 -1失败
	/**
	 * System.currentTimeMillis at creation; both chat queries sort by this value.
	 */
	private long date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public int getAccepter() {
		return accepter;
	}

	public void setAccepter(int accepter) {
		this.accepter = accepter;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
