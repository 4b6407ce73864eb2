/*
 * Template for chat screens: subclasses say where a message goes through fillMsg, and which
 * session it refreshes through newSession. Text and voice both pass through sendNew, which saves
 * the message before posting, so the bubble appears at once with its sending label. The reply
 * callback then rewrites the stored row and reloads the list from the database. The in-memory list
 * is never edited directly; every change goes through DBMsg and initList.
 */
package com.myapp.youxin.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.model.User;
import com.myapp.youxin.view.VoicePicker;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;
import java.util.UUID;

/**
 * A chat screen: text box, send button and voice picker. Each message is stored (state 0), its
 * session updated, then posted to msg/send and marked sent (1) or failed (-1).
 */
public abstract class DlgBaseActivity extends RecordBaseActivity implements OnSendListener {

	/** The title, from the extra "name". */
	protected String name;
	private EditText et;

	/** Fills what the conversation decides: description, accepter or group. */
	protected abstract void fillMsg(Msg m);

	/** The session this message updates. */
	protected abstract Session newSession(Msg m);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		ThemeUtil.setTheme(this, R.layout.activity_dlg, name);
		initListView((ListView) findViewById(R.id.dlg_list));
		et = (EditText) findViewById(R.id.dlg_et);
		Button btn = (Button) findViewById(R.id.dlg_send);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et.getText().toString();
				// Only an empty box is skipped; text made only of spaces is still sent.
				if (text.length() == 0)
					return;
				et.setText("");
				sendNew(0, text, null);
			}
		});
		VoicePicker voice = (VoicePicker) findViewById(R.id.dlg_voice);
		voice.setOnSendListener(this);
	}

	@Override
	public void sendVoice(String voice, String second) {
		sendNew(2, voice, second);
	}

	private void sendNew(int type, String content, String tag) {
		User my = app.getUserOrEmpty();
		Msg m = new Msg();
		// 32 hex characters, made here so the same id names both the stored row and the posted
		// message.
		m.setId(UUID.randomUUID().toString().replace("-", ""));
		m.setSender(my.getId());
		m.setSenderName(my.getNickname());
		m.setAvator(my.getAvator());
		m.setType(type);
		m.setContent(content);
		m.setTag(tag);
		m.setState(0);
		m.setDate(System.currentTimeMillis());
		// Runs after the common fields are set, so a subclass only has to set the target.
		fillMsg(m);
		// Stored with state 0 before posting, so the row shows as sending and is kept even if the
		// post never returns.
		getDbMsg().addMsg(m);
		// newSession runs after fillMsg, so it already sees the accepter or group.
		new DBSession(this).addSession(newSession(m));
		initList();
		send(m);
	}

	/** Posts the message; its state becomes 1 on success, -1 otherwise. */
	public void send(final Msg m) {
		Action action = Action.build(this, "send", "msg");
		// The whole Msg travels as JSON inside the request map, with state 0 included.
		action.put("msg", JSON.toJSONString(m));
		new JsonTask(action).start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = NzhUtil.toString(map.get("result"));
				// Any result other than JsonTask.SUCCESS counts as a failure, and the returned
				// text is shown as a toast.
				if (JsonTask.SUCCESS.equals(result)) {
					m.setState(1);
				} else {
					m.setState(-1);
					ToastUtil.show(act, result);
				}
				// Both callbacks end in sent, which stores the new state and redraws the list.
				sent(m);
			}

			@Override
			public void onErr(String json, String err) {
				m.setState(-1);
				sent(m);
			}
		});
	}

	private void sent(Msg m) {
		// update matches on id and myId, so it finds the row that sendNew saved.
		getDbMsg().update(m);
		initList();
	}
}
