/*
 * Renders each user map of listItem into the shared item_user row layout, reusing recycled rows
 * through a ViewHolder kept in the view tag. getView fills the common parts: nickname,
 * do-not-disturb mark, sex and age badge, signature and avatar. It then calls setItem last, so
 * each subclass can fill or override the rest for that position.
 */
package com.myapp.youxin.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public abstract class BaseUserAdapter extends MyBaseAdapter {

	public BaseUserAdapter(BaseActivity act) {
		super(act);
	}

	public abstract void setItem(ViewHolder vh, int position);

	/**
	 * coin, circle and other are looked up in getView but never written there, so setItem is where
	 * they get content.
	 */
	public class ViewHolder {
		public ImageView iv;
		public NickView title;
		public TextView vip;
		public TextView coin;
		public TextView circle;
		public TextView sex;
		public TextView other;
		public TextView desc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_user_img);
			holder.title = (NickView) convertView.findViewById(R.id.item_user_title);
			holder.vip = (TextView) convertView.findViewById(R.id.item_user_vip);
			holder.coin = (TextView) convertView.findViewById(R.id.item_user_coin);
			holder.circle = (TextView) convertView.findViewById(R.id.item_user_circle);
			holder.sex = (TextView) convertView.findViewById(R.id.item_user_sex);
			holder.other = (TextView) convertView.findViewById(R.id.item_user_other);
			holder.desc = (TextView) convertView.findViewById(R.id.item_user_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map item = listItem.get(position);
		// Reset first, because a recycled row still shows the previous user's vip badge and
		// description.
		holder.vip.setVisibility(View.GONE);
		holder.desc.setText("");
		if (item.get("state") != null) {
			int state = (Integer) item.get("state");
			if (state > 0) {
				holder.desc.setText("[请勿打扰]");
			}
		}
		holder.title.setText(19, Color.DKGRAY, item);
		/** 性别年龄显示 */
		int sex = (Integer) item.get("sex");
		if (sex == 0)// 男
			holder.sex.setBackgroundResource(R.drawable.bg_male);
		else
			// 女
			holder.sex.setBackgroundResource(R.drawable.bg_female);
		Object birthday = item.get("birthday");
		String ssex = getSex(sex);
		if (birthday != null) {
			int age = CommonUtil.getAge((String) birthday);
			// Pads by age width: 7 gives "♂ 7  " and 23 gives "♂23 ". An age of 0 or below, or no
			// birthday at all, gives "♂ ?  ".
			if (age <= 0)
				holder.sex.setText(ssex + " ?  ");
			else if (age < 10)
				holder.sex.setText(ssex + " " + age + "  ");
			else
				holder.sex.setText(ssex + age + " ");
		} else
			holder.sex.setText(ssex + " ?  ");
		/**** 设置个性签名 ********/
		Object note = item.get("note");
		if (note != null) {
			// Appended after any do-not-disturb prefix set above, so both show in the same text
			// view.
			holder.desc.append((String) note);
		} else
			holder.desc.append("");

		ImgLoader.loadAvator(act, holder.iv, item.get("avator"), R.drawable.avator);

		setItem(holder, position);
		return convertView;
	}

	private String getSex(int sex) {
		return sex == 0 ? "♂" : "♀";
	}

}
