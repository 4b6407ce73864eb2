/*
 * Shows server statistics: user counts, memory, load figures, activity and retention rates, daily
 * registrations, per-version counts and menu clicks. onCreate turns the title bar's text view into
 * a refresh button. Both the first display and each refresh call load(), which requests the
 * statistics and rewrites every text view from the returned map. getPercent turns a count over the
 * total into a two-decimal percentage string.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class StatActivity extends BaseActivity {
	private TextView tv_refresh;
	private TextView tv_all;
	private TextView tv_online;
	private TextView tv_version;
	private TextView tv_reg;
	private TextView tv_active;
	/**
	 * Formats the dates that label the past six days of registrations.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_refresh = ThemeUtil.setTheme(this, R.layout.activity_stat,"统计");
		tv_refresh.setText("刷新");
		tv_refresh.setVisibility(View.VISIBLE);
		
		tv_online = (TextView) findViewById(R.id.stat_tv_online);
		tv_all = (TextView) findViewById(R.id.stat_tv_all);
		tv_version = (TextView) findViewById(R.id.stat_tv_version);
		tv_reg = (TextView) findViewById(R.id.stat_tv_reg);
		tv_active = (TextView) findViewById(R.id.stat_tv_active);
		
		load();
		
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	public void load(){
		Action action = Action.build(this, "statistics", "user");
		
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// Clearing first means a refresh replaces the previous report rather than
				// appending to it.
				tv_online.setText("");
				tv_all.setText("");
				tv_version.setText("");
				tv_reg.setText("");
				tv_active.setText("");
				
				// These keys are unboxed from Integer, so each must be present. Keys that are only
				// concatenated show as "null" when absent.
				int all = (Integer) map.get("all");
				int online = (Integer) map.get("online");
				int male = (Integer) map.get("male");
				int female = (Integer) map.get("female");
				
				// 用户量
				tv_online.setText("用户量:"+all);
				tv_online.append("  缓存:"+map.get("userCache"));
				tv_online.append("  连接:"+map.get("channelMap"));
				tv_online.append("\r\n\r\n");
				
				// cpu mem
				int total = (Integer) map.get("totalMemory");
				int free = (Integer) map.get("freeMemory");
				tv_online.append("max:"+map.get("maxMemory"));
				// Used memory is total minus free; for example, 200 total and 50 free prints 150.
				tv_online.append("  used:"+(total-free));
				tv_online.append("  ap:"+map.get("availableProcessors"));
				tv_online.append("\r\n\r\n");
				
				tv_online.append("1:"+map.get("oneResult"));
				tv_online.append(" | 5:"+map.get("fiveResult"));
				tv_online.append(" | 10:"+map.get("tenResult"));
				tv_online.append(" | 60:"+map.get("minResult"));
				tv_online.append("\r\n");
				tv_online.append(" | M1:"+map.get("maxOne"));
				tv_online.append(" | M5:"+map.get("maxFive"));
				
				// 当前在线
				tv_online.append("\r\n\r\n");
				tv_online.append("当前在线:"+online);
				tv_online.append("    在线率:"+getPercent(all, online));	
			
				// 性别
				tv_all.setText("男:"+male+"   女:"+female);
				tv_all.append("   比例:"+(float)male/female);
				
				// 当天活跃
				int todayActive = (Integer) map.get("todayActive");
				// Each rate below divides its count by all through getPercent, which gives 0% when
				// all is 0.
				tv_active.setText("当天活跃:"+todayActive);
				tv_active.append("    活跃率:"+getPercent(all, todayActive));
			
				// 三天活跃
				tv_active.append("\r\n\r\n");
				int active = (Integer) map.get("active");
				tv_active.append("三天内活跃: "+active+"\t");
				tv_active.append("  活跃率："+getPercent(all, active));
				
				// 当前留存
				tv_active.append("\r\n\r\n");
				int retain1 = (Integer) map.get("retain1");
				tv_active.append("当前留存:"+retain1);
				tv_active.append("    留存率:"+getPercent(all, retain1));

				// 三天留存
				tv_active.append("\r\n\r\n");
				int retain3 = (Integer) map.get("retain3");
				tv_active.append("三天内留存:"+retain3);
				tv_active.append("  留存率:"+getPercent(all, retain3));

				// 每天注册
				tv_reg.setText("每天注册人数:\r\n");
				tv_reg.append("今日注册:  "+map.get("reg0")+"\r\n");
				
				Calendar c = Calendar.getInstance();
				// The calendar starts at today and steps back one day before each format. So reg1
				// gets yesterday's date and reg6 the date six days ago.
				for(int i =  1;i < 7;i++){
					c.add(Calendar.DAY_OF_MONTH, -1);
					String time = format.format(c.getTime());
					tv_reg.append(time+":  "+map.get("reg"+i)+"\r\n");
				}
				
				// 各版本用户数量
				tv_version.setText("各版本用户数量:\r\n");
				// Both loops walk the same key set in the map's own iteration order. They pick
				// version keys by substring and menu keys by the dir prefix.
				Set<String> set = map.keySet();
				for(String s : set){
					if(s.contains("V3.9")){
						tv_version.append(s+":   "+map.get(s)+"\r\n");
					}
				}
				
				// 菜单点击
				tv_version.append("\r\n\r\n菜单点击");
				tv_version.append("\r\n");
				for(String s : set){
					if(s.startsWith("dir")){
						// replace removes every occurrence of dir, so a key like dirHome prints as
						// Home.
						tv_version.append(s.replace("dir", "")+":   "+map.get(s)+"\r\n");
					}
				}
			}
			
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}

	
	
    public String getPercent(int all,int active){
    	// No users gives 0 rather than NaN, which BigDecimal cannot take.
    	float percent = all == 0 ? 0 : (float) active / all * 100;
    	// Rounds half up to two decimals. For example, all 3 and active 1 gives about 33.3333,
    	// rounded to 33.33 and returned as "33.33%"; all 300 and active 45 gives "15.0%".
    	float newPercent = new BigDecimal(percent).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	    return newPercent + "%";	
    }
}
