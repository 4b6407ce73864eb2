/*
 * Creates a game entry with a name, link, order number and icon. Tapping the icon opens the photo
 * picker with request code 1, and onActivityResult shows the chosen image and keeps its path in
 * the image view's tag. The button checks the fields and the tag. add() then registers the game
 * with the server using a URL built from that path, and uploads the icon file only after the
 * server answers success.
 */
package com.myapp.youxin.ui.console;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.ui.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

// 游戏添加
public class GameAddActivity extends BaseActivity {
	/**
	 * Referenced by the listeners and task callbacks as their context.
	 */
	private GameAddActivity act;
	private EditText et_name;
	private EditText et_url;
	private EditText et_index;
	private ImageView iv_avator;
	private Button btn;
	protected void onCreate(Bundle savedInstanceState) {
		act = this;
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_game_add, "游戏增加");
		initView();
	}
	
	private void initView(){
		iv_avator = (ImageView) findViewById(R.id.game_add_avator);
		et_name = (EditText) findViewById(R.id.game_add_name);
		et_url = (EditText) findViewById(R.id.game_add_url);
		et_index = (EditText) findViewById(R.id.game_add_index);
		btn = (Button) findViewById(R.id.game_add_btn);
		
		iv_avator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.toPhotoActivity(act, 1);
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String url = et_url.getText().toString().trim();
				String index = et_index.getText().toString().trim();
				
				// 检测必填项
				if(name.length() == 0 || url.length() == 0 || index.length() == 0){
					ToastUtil.show(act, "信息填写不完整");
					return ;
				}
				
				// 检测图标
				if(iv_avator.getTag() == null){
					ToastUtil.show(act, "请选择游戏图标");
					return ;
				}
				
				try {
					// A non-numeric index such as "abc" throws here and shows the input error
					// toast instead of sending.
					int orderNo = Integer.parseInt(index);
					add(name,url,orderNo);
				} catch (Exception e) {
					ToastUtil.show(act, "信息填写有误");
				}
			}
		});
	}
	
	private void add(String name,String url,int orderNo){
		// file
		String path = (String) iv_avator.getTag();
		// The "theme" category and the picked path build the remote URL, which is sent with the
		// request and reused for the later upload.
		final FileURL fileUrl = new FileURL("theme", path);
		
		// http
		Action action = new Action("addGame", "common");
		action.put("name", name);
		action.put("url", url);
		action.put("orderNo", orderNo);
		action.put("avator", fileUrl.getUrl());
		
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "正在添加");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				// Any result other than "success" is shown as the message and the screen stays
				// open. Putting the constant first means a null result needs no separate check.
				if(!"success".equals(result)){
					ToastUtil.show(act, result);
				}else{
					FileTask task = new FileTask(act, fileUrl);
					task.upLoadAvator();
					ToastUtil.show(act, "添加成功!");
					act.finish();
				}
			}
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reacts to any return carrying RESULT_PHOTO; the path stored in the tag is what add()
		// later uploads.
		if(resultCode == PhotoActivity.RESULT_PHOTO){
			String path = CommonUtil.getPath(data);
			Bitmap bitmap = ByteFactory.getAvatorBitmap(path);
			iv_avator.setImageBitmap(bitmap);
			iv_avator.setTag(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
