/*
 * Form that sends an addVip request with a day count, a user id and an amount, then shows the
 * server's result and closes. The user id can be prefilled from an int intent extra named id.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class AddVipActivity extends BaseActivity {
	
	private AddVipActivity act;
	private EditText et_count, et_id, et_rmb;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_vip_add, "增加会员");
		act = this;
		initView();
		
		// 0 is the default when the extra is absent, and only positive ids are written into the
		// field.
		int uId = getIntent().getIntExtra("id", 0);
		if(uId > 0){
			et_id.setText(uId + "");
		}
		
	}
	
	private void initView(){
		et_count = (EditText) findViewById(R.id.vip_add_count);
		et_id = (EditText) findViewById(R.id.vip_add_id);
		et_rmb = (EditText) findViewById(R.id.vip_add_rmb);
		btn = (Button) findViewById(R.id.vip_add_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field goes through getInt, so empty or non-numeric text counts as 0; the
				// request is sent only when count and id are both nonzero, while rmb may be 0.
				int count = getInt(et_count);
				int id = getInt(et_id);
				int rmb = getInt(et_rmb);
				if(count * id != 0){
					add(count, id, rmb);
				}
			}
		});
	}
	
	private int getInt(EditText et){
		String s = et.getText().toString();
		int i = 0;
		try {
			i = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return i;
	}
	
	private void add(int vipDay, int userId, int rmb){
		Action a = Action.build(this, "addVip", "user");
		a.put("count", vipDay);
		a.put("userId", userId);
		a.put("rmb", rmb);
		JsonTask t = new JsonTask(a);
		t.showLoading(this, "");
		t.start(new TaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onExecute(Map<String, Object> m) {
				// The screen finishes after any successful reply, whatever result text it holds;
				// on error it stays open for another try.
				ToastUtil.show(act, m.get("result"));
				act.finish();
			}
			@Override
			public void onErr(String json, String e) {
				ToastUtil.show(act, e);
			}
		});
		
	}
	
}
