/*
 * Lets a viewer inspect and edit one user's profile and restriction bits, then sends the changes
 * to the server. onCreate reads the target id from the intent, falling back to the signed-in user.
 * loadUserData then fetches that user and fills the fields. It also stores the avatar and the
 * admin bit mask, and only then enables the edit and avatar buttons. The four admin buttons flip
 * bits in the shared admin field, and the avatar button clears the shared avator field. edit()
 * parses every field and posts them together with those two fields. The extra fields are hidden
 * unless the signed-in user's id is 1.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class EditUserActivity extends BaseActivity{
	/**
	 * admin is a bit mask where 8, 4, 2 and 1 each mark one blocked action shown on one admin
	 * button. It starts at 0 and is overwritten by the loaded user's value.
	 */
	private int id,admin;
	/**
	 * Sent as-is by edit(). Holds the loaded user's avatar until the delete button sets it to the
	 * empty string.
	 */
	private String avator = "";
	private User user;
	private EditText et_role;
	private EditText et_id;
	private EditText et_nickname;
	private EditText et_note;
	private EditText et_value;
	private EditText et_vip;
	private EditText et_lv;
	private EditText et_sex;
	private Button btn_edit;
	private Button btn_deleteAvator;
	private Button admin_edit,admin_send,admin_theme,admin_post;
	private TextView tv_other;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_edituser, "修改信息");
		initView();
		
		// 查看本人信息
		user = app.getUserOrEmpty();
			
		// 查看别人的信息，没有id时查看本人
		id = getIntent().getIntExtra("id", user.getId());
		// With no positive id nothing is loaded and the fields stay empty, so edit() fails parsing
		// the id and shows the input error toast.
		if(id > 0){
			et_id.setText(id+"");
			loadUserData();
		}
		
		et_id.setEnabled(false);
		
		// role limit
		if(user.getId() != 1){
			et_role.setVisibility(View.GONE);
			et_value.setVisibility(View.GONE);
			et_vip.setVisibility(View.GONE);
			tv_other.setVisibility(View.GONE);
			et_lv.setVisibility(View.GONE);
		}
	}
	
	public void initView(){
		/****************     加入admin操作  ******************/
		admin_edit = (Button) findViewById(R.id.edituser_admin_edit);
		admin_send = (Button) findViewById(R.id.edituser_admin_send);
		admin_theme = (Button) findViewById(R.id.edituser_admin_theme);
		admin_post = (Button) findViewById(R.id.edituser_admin_post);
		
		AdminClickListener listener = new AdminClickListener();
		
		admin_edit.setOnClickListener(listener);
		admin_send.setOnClickListener(listener);
		admin_theme.setOnClickListener(listener);
		admin_post.setOnClickListener(listener);
		
		et_role = (EditText) findViewById(R.id.edituser_role);
		et_id = (EditText) findViewById(R.id.edituser_id);
		et_nickname = (EditText) findViewById(R.id.edituser_nickname);
		et_sex = (EditText) findViewById(R.id.edituser_sex);
		et_note = (EditText) findViewById(R.id.edituser_note);
		et_value = (EditText) findViewById(R.id.edituser_value);
		et_vip = (EditText) findViewById(R.id.edituser_vip);
		et_lv = (EditText) findViewById(R.id.edituser_lv);
		btn_edit = (Button) findViewById(R.id.edituser_edit);
		btn_deleteAvator = (Button) findViewById(R.id.edituser_deleteAvator);
		tv_other = (TextView) findViewById(R.id.edituser_other);
		
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					edit();
				} catch (Exception e) {
					// Any parse failure in edit(), such as an empty or non-numeric number field,
					// lands here and nothing is sent.
					ToastUtil.show(act, "信息填写有误");
				} 
			}
		});
		
		btn_deleteAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes the local value; the server sees the empty avatar when the edit is
				// submitted.
				avator = "";
				btn_deleteAvator.setEnabled(false);
				btn_deleteAvator.setText("头像已删除");
			}
		});
	}
	
	
	/***********  提交修改  *********/
	private void edit(){
		String nickname = et_nickname.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		String role = et_role.getText().toString().trim();
		
		
		// common 
		int userId = Integer.parseInt(et_id.getText().toString().trim());
		// Integer.parseInt throws on empty or non-numeric text, which the edit button's catch
		// turns into a toast.
		int value = Integer.parseInt(et_value.getText().toString().trim());
		int vip = Integer.parseInt(et_vip.getText().toString().trim());
		int lv = Integer.parseInt(et_lv.getText().toString().trim());
		int sex = Integer.parseInt(et_sex.getText().toString().trim());
		
		Action action = Action.build(act, "editUser", "user");
		action.put("userId", userId);
		action.put("nickname", nickname);
		action.put("note", note);
		action.put("vip", vip);
		action.put("value", value);
		action.put("sex", sex);
		action.put("lv", lv);
		action.put("role", role);
		action.put("avator", avator);
		action.put("admin",admin);
		
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				ToastUtil.show(act, map.get("result"));
				// Closes the screen whatever text the result holds; only onErr keeps it open.
				act.finish();
			}
			
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}

	
	
	/******************
	 * 加载用户数据
	 ******************/
	public void loadUserData(){
		// 数据加载完毕前，不可编辑
		btn_edit.setText("等待数据");
		// Both buttons stay disabled until a user is loaded, so edit() cannot submit before the
		// fields and avatar are filled. If the user is null or the request fails, they stay
		// disabled.
		btn_edit.setEnabled(false);
		btn_deleteAvator.setText("等待数据");
		btn_deleteAvator.setEnabled(false);
		
		Action action = new Action("loadUserById", "user");
		action.put("userId", id);
		action.put("myId", app.getUserOrEmpty().getId());
		
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String json = (String) map.get("user");
				User user = JSON.parseObject(json, User.class);
				 
				// A null result means no user was returned, and the form stays locked.
				if(user == null){
					Toast.makeText(act, "用户不存在！", Toast.LENGTH_SHORT).show();
				}else{
					et_nickname.setText(user.getNickname());
					et_note.setText(user.getNote());
					et_role.setText(user.getRole());
					et_value.setText(user.getValue()+"");
					et_vip.setText(user.getVip()+"");
					et_lv.setText(user.getLv()+"");
					et_sex.setText(user.getSex()+"");
					
					avator = user.getAvator();
					
					// other
					tv_other.setText("");
					tv_other.append("邮箱:"+user.getUsername());	
					tv_other.append("\r\n");
					tv_other.append("位置:"+user.getLocation());	
					tv_other.append("\r\n");
					tv_other.append("版本:"+user.getVersion()+"   ");
					tv_other.append("在线状态:"+user.getOnline());
					tv_other.append("\r\n");
					// 密码不以明文显示
					tv_other.append("密码:******");	
					
					// 数据加载完毕，可编辑
					btn_edit.setText("修改");
					btn_edit.setEnabled(true);
					btn_deleteAvator.setText("删除头像");
					btn_deleteAvator.setEnabled(true);
					
					
					// 查看该用户admin
					admin = user.getAdmin();
					if((admin & 8) > 0){
						admin_edit.setText("修改已封");
					}
					if((admin & 4) > 0){
						admin_send.setText("聊天已封");
					}
					if((admin & 2) > 0){
						admin_theme.setText("动态已封");
					}
					if((admin & 1) > 0){
						admin_post.setText("回帖已封");
					}
				}
			}
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}
	
	/**
	 * Uses each button's current label as its state: the plain label sets the bit, and any other
	 * label clears it. Example: with admin 5 and the chat button showing blocked, a click gives 5
	 * & ~4 = 1. The change lives only in admin until edit() submits it.
	 */
	class AdminClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			int id = v.getId();
			Button btn = (Button) v;
			String text = btn.getText().toString();
			switch (id) {
			case R.id.edituser_admin_edit:
				if(text.equals("修改")){
					admin = admin | 8;
					btn.setText("修改已封");
				}else{
					admin = admin & ~8;
					btn.setText("修改");
				}
				break;
			case R.id.edituser_admin_send:
				if(text.equals("聊天")){
					admin = admin | 4;
					btn.setText("聊天已封");
				}else{
					admin = admin & ~4;
					btn.setText("聊天");
				}
				break;
			case R.id.edituser_admin_theme:
				if(text.equals("动态")){
					admin = admin | 2;
					btn.setText("动态已封");
				}else{
					admin = admin & ~2;
					btn.setText("动态");
				}
				break;
			case R.id.edituser_admin_post:
				if(text.equals("回帖")){
					admin = admin | 1;
					btn.setText("回帖已封");
				}else{
					admin = admin & ~1;
					btn.setText("回帖");
				}
				break;	
			default:
				break;
			}
		}
	}
}
