/*
 * Group conversation: the group stored in BeanData by the opening screen drives both the message
 * query and the fields of new messages.
 */
package com.myapp.youxin.ui.msg;

import android.os.Bundle;

import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;

import java.util.List;
import java.util.Map;

/**
 * Group chat in the group of BeanData.getGroup; extra "name" is the title.
 */
public class DlgGroupActivity extends DlgBaseActivity {

	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadMsg first runs in onResume, after this line, so group is already set when it runs.
		group = BeanData.getGroup(this);
	}

	@Override
	protected List<Map> loadMsg() {
		return getDbMsg().loadGroup(group.getId());
	}

	@Override
	protected void fillMsg(Msg m) {
		m.setDescription("groupChat");
		m.setGroupId(group.getId());
		m.setGroupName(group.getName());
	}

	@Override
	protected Session newSession(Msg m) {
		return new Session(m);
	}
}
