/*
 * Private conversation with one friend. The friend id from BeanData selects the messages and
 * becomes the accepter, while the extras name and avator describe the session that each message
 * updates.
 */
package com.myapp.youxin.ui.msg;

import android.os.Bundle;

import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;

import java.util.List;
import java.util.Map;

/**
 * Private chat with the friend of BeanData.getFriendId; extras "name" and "avator" are the
 * friend's.
 */
public class DlgPrivilegeActivity extends DlgBaseActivity {

	private int friendId;
	private String avator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the first onResume, whose initList calls loadPrivilege with this id.
		friendId = BeanData.getFriendId(this);
		avator = getIntent().getStringExtra("avator");
	}

	@Override
	protected List<Map> loadMsg() {
		return getDbMsg().loadPrivilege(friendId);
	}

	@Override
	protected void fillMsg(Msg m) {
		m.setDescription("privilege");
		m.setAccepter(friendId);
	}

	@Override
	protected Session newSession(Msg m) {
		// The session gets the friend's name and avatar, taken from the extras, instead of the
		// sender's own.
		return new Session(m, app, name, avator);
	}
}
