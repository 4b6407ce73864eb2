/*
 * Shows a user's card from the "user" extra, parsed twice: into a User for its fields and into a
 * plain map for NickView. The viewer's id, compared with the card's id, decides which controls
 * work. On another user's card the send button appears, and the edit button too when the viewer's
 * id is 1. On my own card the avatar opens PhotoActivity, whose result returns through
 * onActivityResult to UserAction.setAvatar.
 */
package com.myapp.youxin.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.console.EditUserActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.ui.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

/**
 * A user's card from the JSON of extra "user". Another user's card can open the private chat
 * (and, for user 1, the edit screen); on my own card a tap on the avatar picks a new one.
 */
public class UserActivity extends BaseActivity {

	private User user;
	private ImageView iv_avator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_user, "名片");
		String json = getIntent().getStringExtra("user");
		user = JSON.parseObject(json, User.class);
		// NickView.setText reads "nickname" from this map form, not from the User.
		Map item = JSON.parseObject(json);

		iv_avator = (ImageView) findViewById(R.id.user_avator);
		NickView nick = (NickView) findViewById(R.id.user_nick);
		TextView tv_sex = (TextView) findViewById(R.id.user_sex);
		TextView tv_note = (TextView) findViewById(R.id.user_note);
		TextView tv_location = (TextView) findViewById(R.id.user_location);
		Button btn_send = (Button) findViewById(R.id.user_send);
		Button btn_edit = (Button) findViewById(R.id.user_edit);

		ImgLoader.loadAvator(this, iv_avator, user.getAvator(), R.drawable.avator);
		nick.setText(19, Color.DKGRAY, item);
		// getAge gives 0 for a missing or unparsable birthday, which prints "?"; since the test is
		// age > 0, a real age of 0 also prints "?".
		int age = CommonUtil.getAge(user.getBirthday());
		// Only sex 0 is drawn as male; every other value takes the female branch.
		if (user.getSex() == 0) {
			tv_sex.setBackgroundResource(R.drawable.bg_male);
			tv_sex.setText("♂ " + (age > 0 ? age + "" : "?"));
		} else {
			tv_sex.setBackgroundResource(R.drawable.bg_female);
			tv_sex.setText("♀ " + (age > 0 ? age + "" : "?"));
		}
		// Note and location go through CommonUtil.getString, which turns the values into text
		// before they are shown.
		tv_note.setText(CommonUtil.getString(user.getNote()));
		tv_location.setText(CommonUtil.getString(user.getLocation()));

		// Both buttons and the avatar tap depend on this one comparison, made once when the screen
		// is created.
		int myId = app.getUserOrEmpty().getId();
		if (myId != user.getId()) {
			btn_send.setVisibility(View.VISIBLE);
			btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend id is stored in BeanData before the chat screen is opened with
					// the nickname and avatar.
					BeanData.setFriendId(act, user.getId());
					IntentUtil.toPrivilege(act, user.getNickname(), user.getAvator());
				}
			});
			if (myId == 1) {
				btn_edit.setVisibility(View.VISIBLE);
				btn_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, EditUserActivity.class);
						// EditUserActivity receives only the id, not the JSON shown here.
						intent.putExtra("id", user.getId());
						startActivity(intent);
					}
				});
			}
		} else {
			iv_avator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The photo picked there comes back through onActivityResult below.
					IntentUtil.toPhotoActivity(act, 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any child screen returning RESULT_PHOTO
		// sets the avatar from its "path" extra.
		if (resultCode == PhotoActivity.RESULT_PHOTO) {
			UserAction.setAvatar(this, CommonUtil.getPath(data));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
