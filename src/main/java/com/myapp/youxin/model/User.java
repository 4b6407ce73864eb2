/*
 * Plain bean for a user, filled from server JSON by fastjson and stored back as JSON by
 * MyApp.setUser. An empty instance, with id 0 and null strings, stands in when nobody is logged
 * in. Action.build and the adapters read their ids from that instance, so both see 0 in that case.
 */
package com.myapp.youxin.model;

/**
 * A user as the server sends it.
 */
public class User {

	/**
	 * The account id: compared with Msg.sender to place chat bubbles, and sent as myId with every
	 * Action built through build.
	 */
	private int id;
	private String username;
	private String password;
	private String nickname;
	private String note;
	private String adress;
	private String birthday;// yyyy-MM-dd
	private String emotion;
	private int value;// 金币
	private String avator;
	/**
	 * The user table keeps this as an integer column; search rows with a value above 0 show the
	 * VIP label.
	 */
	private int vip;
	private String role;
	private int points;
	private int lv;
	private int sex;// 0男 1女
	private String location;
	private String version;
	/**
	 * In search rows, a value above 0 shows the online label.
	 */
	private int online;
	/**
	 * The flags are combined bitwise, so a value of 12 grants both 8 and 4.
	 */
	private int admin;// 8 修改, 4 聊天, 2 动态, 1 回帖 封禁

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}
}
