/*
 * Screen where the user spends points. It shows the balance, lets the user pick one of three
 * rewards from a list dialog, and on confirmation posts an exchange request whose reply replaces
 * the stored user. The chosen reward is kept as an integer tag on tv_type (1, 2 or 3), which both
 * the confirm text and duihuan read. The list dialog's click handler keeps that label, the tag and
 * the visibility of the payout account fields in step. A separate button logs a statistic and
 * opens the Youmi offers wall.
 */
package com.myapp.youxin.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.OffersManager;

public class YoumiActivity extends BaseActivity {
	
	private YoumiActivity act;
	
	private Button btn_select, btn_dui, btn_get;
	private TextView tv_type, tv_points;
	private EditText et_pay, et_name;
	
	/**
	 * Read in onCreate and replaced only after a successful exchange; duihuan checks its points
	 * against the thresholds.
	 */
	private User user;
	private LinearLayout lay_parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		user = MyApp.getApp(this).getUserOrEmpty();
		ThemeUtil.setImgTheme(this, R.layout.activity_youmi, "免费挣会员");
		initView();
	}
	
	private void initView(){
		lay_parent = (LinearLayout) findViewById(R.id.youmi_parent);
		tv_type = (TextView) findViewById(R.id.youmi_type);
		tv_points = (TextView) findViewById(R.id.youmi_points);
		String tip = "点击下面的“选择”按钮可以选择兑换现金，金币。之后点击“兑换”按钮即可兑换成功";
		tv_points.setText("我的积分：" + user.getPoints() + "\n" + tip);
		et_pay = (EditText) findViewById(R.id.youmi_pay);
		et_name = (EditText) findViewById(R.id.youmi_pay_name);
		
		// Starts as type 2, so confirming before any pick from the list is handled as the VIP
		// exchange, with the 12000 point check.
		tv_type.setTag(2);
		btn_select = (Button) findViewById(R.id.youmi_select);
		btn_dui = (Button) findViewById(R.id.youmi_dui);
		btn_get = (Button) findViewById(R.id.youmi_get);
		
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListDialog();
			}
		});
		
		btn_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//公用统计接口
				Action a = new Action("statisAction", "common");
				// post() is called with no listener, so no reply is handled here, and the offers
				// wall opens right after.
				a.put("code", 20);
				a.put("id", app.getUserOrEmpty().getId());
				JsonTask t = new JsonTask(a);
				t.post();
				//赚钱
				OffersManager.getInstance(act).showOffersWall(new Interface_ActivityListener() {
					@Override
					public void onActivityDestroy(Context context) {
					}
				});
			}
		});

		btn_dui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
		
	}
	
	private void showListDialog(){
		List<String> list = new ArrayList<String>();
		list.add("使用12000积分 兑换 1000个金币");
		list.add("使用12000积分 兑换 1个月VIP");
		list.add("使用99811积分 兑换 50元现金");
		ListDialog dialog = new ListDialog(this, "选择", list);
		dialog.setOnListClickListener(new ListDialog.OnListClickListener() {
			@Override
			public void onClick(String item) {
				tv_type.setText(item);
				lay_parent.setVisibility(View.GONE);
				// Matching is by the words in the item text, so the list order does not matter:
				// the gold item gives 1, the VIP item 2, and anything else, here the cash item,
				// gives 3 and shows the account fields hidden just above.
				if(item.contains("金币")){
					tv_type.setTag(1);
				}else if(item.contains("VIP")){
					tv_type.setTag(2);
				}else{
					tv_type.setTag(3);
					lay_parent.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void showSelectDialog(){
		String text = tv_type.getText().toString();
		// Keeps the text after the two-character exchange word, so only the reward part goes into
		// the question; if the label lacks that word, indexOf gives -1 and the substring starts at
		// index 1.
		String des = text.substring(text.indexOf("兑换") + 2);
		SelectDialog dialog = new SelectDialog(act, "您将兑换" + des +",并消耗相应的积分，确认兑换吗？");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				duihuan();
			}
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void duihuan(){
		int iType = (Integer) tv_type.getTag();
		String pay = "", payName = "";
		// 支付宝提现，提交账号信息
		if (iType == 3) {
			// Cash (type 3) needs 99811 points and both account fields filled; a user with 50000
			// points is stopped here before the fields are read, while the same user picking gold
			// passes the 12000 check below.
			if (user.getPoints() < 99811) {
				ToastUtil.show(act, "积分不足");
				return;
			}
			pay = et_pay.getText().toString().trim();
			payName = et_name.getText().toString().trim();
			if (pay.length() == 0) {
				ToastUtil.show(act, "请输入支付宝账号!");
				return;
			}
			if (payName.length() == 0) {
				ToastUtil.show(act, "请输入支付宝名称");
				return;
			}

		} else if (user.getPoints() < 12000) {
			ToastUtil.show(act, "积分不足");
			return;
		}

		// pay and payName stay empty strings for types 1 and 2, and the points sent are the local
		// balance held in user.
		Action a = Action.build(this, "duihuan", "duihuan");
		a.put("iType", iType);
		a.put("pay", pay);
		a.put("payName", payName);
		a.put("points", user.getPoints());
		JsonTask t = new JsonTask(a);
		t.start(new TaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onExecute(Map<String, Object> m) {
				boolean ret = JsonTask.prompt(act, m, "兑换成功");
				if (ret) {
					// The reply carries the updated user as a JSON string; it replaces both this
					// screen's copy and the app-wide one, so later checks use the new balance.
					String u = (String) m.get("user");
					user = JSON.parseObject(u, User.class);
					app.setUser(user);
					// The label shows the new balance, keeping the tip below it.
					String text = tv_points.getText().toString();
					tv_points.setText("我的积分：" + user.getPoints() + text.substring(text.indexOf("\n")));
				}
			}
			@Override
			public void onErr(String json, String e) {}
		});
	}
	
}
