/*
 * Fills list-item containers for posts: one method lays out a post's pipe-separated image
 * addresses as a grid of square thumbnails, three per row, each opening the full-screen viewer at
 * its own position; the other renders a post's replies as styled text lines under a thin divider.
 * Both clear the container first, so they can be called again on a reused view.
 */
package com.myapp.youxin.utils;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.view.FaceImageGetter;

import java.util.List;
import java.util.Map;

public class TweetUtil {
	/**
	 * 添加图片列表
	 * 
	 * @param act
	 *            所属activity
	 * @param item
	 *            内容的map对象
	 * @param parentWidth
	 *            父容器的宽度
	 * */
	public static void setImageLayout(final LinearLayout parent,
			final BaseActivity act, final Map item, final float parentWidth) {
		parent.removeAllViews();
		final String images = (String) item.get("images");
		if (images == null || images.equals(""))
			return;
		// The grid is built in a task posted to the activity's handler, so the thumbnails are
		// added after this method has already returned.
		act.handler.post(new Runnable() {
			@Override
			public void run() {
				// Each thumbnail is a third of the parent width minus 10, e.g. a 330-pixel parent
				// gives 100x100 squares, each with 5-pixel left and top margins.
				float width = parentWidth / 3.0f - 10.0f;
				LinearLayout child = null;
				final String[] arr = ((String) item.get("images")).split("[|]");
				int index = 0;
				/** 构建图片列表 **/
				for (String str : arr) {
					// A new horizontal row starts at indexes 0, 3, 6 and so on, so child is always
					// set before the first image is added to it.
					if (index % 3 == 0) {
						child = new LinearLayout(act);
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						child.setOrientation(LinearLayout.HORIZONTAL);
						child.setLayoutParams(params);
						parent.addView(child);
					}
					ImageView iv = new ImageView(act);
					LayoutParams param = new LayoutParams((int) width,
							(int) width);
					param.leftMargin = 5;
					param.topMargin = 5;
					iv.setLayoutParams(param);
					ImgLoader.with(act).limit(100, 100)
							.size((int) width, (int) width).load(iv, str);
					// Copying index into a final local gives each click listener its own position;
					// the viewer gets the unsplit string plus arr.length as the count.
					final int currIndex = index;
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							IntentUtil.toImage(act, images, arr.length,
									currIndex);
						}
					});

					child.addView(iv);
					index++;
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public static void addPostChild(LinearLayout child, Map item, BaseActivity act) {
		child.removeAllViews();
		// childCount is unboxed directly, so the map must hold it as an Integer.
		int childCount = (Integer) item.get("childCount");
		if (childCount > 0) {
			View line = new View(act);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			line.setBackgroundColor(0xDDDDDDDD);
			params.bottomMargin = 15;
			line.setLayoutParams(params);
			child.addView(line);
			String json = (String) item.get("child");
			List<Map> children = JSON.parseArray(json, Map.class);
			for (Map m : children) {
				String nickname = CommonUtil.getString(m.get("nickname")) + "：";

				String content = CommonUtil.getString(m.get("content")) + "  ";
				String c_time = CommonUtil.getTime(m.get("date"));
				// text holds only "nickname：time"; c1 marks the end of the nickname part and c2
				// the end of the time part, so the two spans cover exactly those ranges.
				String text = nickname + c_time;
				int c1 = nickname.length();
				int c2 = text.length();
				Spanned cont = Html.fromHtml(content, new FaceImageGetter(act, 0, 27), null);
				SpannableStringBuilder styledText = new SpannableStringBuilder(text);
				styledText.setSpan(new TextAppearanceSpan(act, R.style.post_style1), 0, c1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(act, R.style.post_style3), c1, c2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				TextView tv = new TextView(act);
				tv.setTextIsSelectable(true);
				tv.setTag(m);
				tv.setTextColor(0xff666666);
				LayoutParams param = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param.bottomMargin = 5;
				tv.setLayoutParams(param);
				// Inserting the HTML-rendered reply at c1 places it between nickname and time and
				// shifts the time span right, giving "nickname：reply  time"; the reply keeps its
				// own spans from Html.fromHtml.
				styledText.insert(c1, cont);
				tv.setText(styledText, BufferType.SPANNABLE);
				child.addView(tv);
			}
		}
	}
}
